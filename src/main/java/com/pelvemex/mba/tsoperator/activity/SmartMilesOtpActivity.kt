/*
 * Runs a two-step OTP flow that moves the smart-mile points of one transaction to a mobile number.
 * onCreate reads the auth token and customer number from stored login data, binds the views and
 * reads the transaction id and points from the intent. The sendOTP button first requests an OTP.
 * When that response has no code, the button is relabelled to the approve string and the OTP field
 * is shown, so the next press sends the OTP, secret key and number for verification. Results
 * arrive in success, which tells the two calls apart by the request string saved when each call
 * was built. A dialog shown after verification closes the screen through okClick or cancelClick.
 */
package com.pelvemex.mba.tsoperator.activity

import android.app.AlertDialog
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.listener.AlertDialogListener
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.pojo.angular_meta.AppColorCodes
import com.pelvemex.mba.tsoperator.pojo.send_otp_to_transfer_smart_mile.request.SendOTPToTransferSmartMileRequest
import com.pelvemex.mba.tsoperator.pojo.send_otp_to_transfer_smart_mile.response.SendOTPToTransferSmartMileResponse
import com.pelvemex.mba.tsoperator.pojo.verify_otp_and_transfer_points.request.VerifyOtpAndTransferPointsRequest
import com.pelvemex.mba.tsoperator.pojo.verify_otp_and_transfer_points.response.VerifyOTPAndTransferPointsResponse
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.dialog.DialogUtils
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.pelvemex.mba.tsoperator.util.extentions.visible
import com.google.android.material.textfield.TextInputEditText

import java.util.concurrent.TimeUnit

class SmartMilesOtpActivity : AppCompatActivity(), ApiListener, View.OnClickListener,
    AlertDialogListener {

    private val TAG = "SmartMilesOtpActivity"
    /**
     * Taken from the intent extra "id" and falls back to 0 when the extra is absent.
     */
    private var transactionId: Int = 0
    private var smartMilePoints: Double = 0.0
    private var authToken: String = ""
    private lateinit var smartMilePointsTextView: TextView
    private lateinit var countDownTimer: CountDownTimer
    private lateinit var otpTimer: TextView
    private lateinit var resendOtp: TextView
    private lateinit var userMobileNumber: TextView
    /**
     * Holds the request string of the latest send call, so success can recognise that call's
     * result; it stays empty until a call is made.
     */
    private var sendOTPToTransferSmartMilesURL: String = ""
    private var verifyOtpAndTransferPointsURL: String = ""
    /**
     * Read from the phone field on each send or resend and reused by the verify request, so
     * verification uses the number from the last send rather than the field's current text.
     */
    private var mobileNumber: String = ""
    private lateinit var sendOTP: Button
    private lateinit var cancel: Button
    private lateinit var etPhoneNumber: TextInputEditText
    private lateinit var otpDetailsLayout: LinearLayout
    private lateinit var etOtp: TextInputEditText
    /**
     * Filled from a successful send response and returned unchanged in the verify request.
     */
    private var secretKey: String = ""
    private var OTP: String = ""
    private var customerMobileNumber: String = ""
    /**
     * Kept so okClick and cancelClick can dismiss the result dialog before finishing.
     */
    private var alertDialog: AlertDialog? = null

    /**
     * Must run after setContentView and after getPref, because it writes customerMobileNumber into
     * a view. The OTP entry area stays hidden until a send call succeeds.
     */
    private fun initViews() {
        smartMilePointsTextView = findViewById(R.id.smartMilePoints)
        otpTimer = findViewById(com.pelvemex.mba.canarapintotravel.R.id.otpTimer)
        resendOtp = findViewById(R.id.resendOtp)
        userMobileNumber = findViewById(R.id.userMobileNumber)
        userMobileNumber.text = customerMobileNumber
        sendOTP = findViewById(R.id.sendOTP)
        cancel = findViewById(R.id.cancel)
        etPhoneNumber = findViewById(com.pelvemex.mba.canarapintotravel.R.id.etPhoneNumber)
        otpDetailsLayout = findViewById(R.id.otpDetailsLayout)
        otpDetailsLayout.gone()
        etOtp = findViewById(com.pelvemex.mba.canarapintotravel.R.id.etOtp)
    }

    private fun clickListener() {
        findViewById<LinearLayout>(R.id.btn_back).setOnClickListener(this)
        resendOtp.setOnClickListener(this)
        sendOTP.setOnClickListener(this)
        cancel.setOnClickListener(this)
    }

    /**
     * The sendOTP button's label acts as the step marker: any label other than approve means
     * request an OTP, and approve means verify.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            com.pelvemex.mba.canarapintotravel.R.id.btn_back -> {
                onBackPressed()
            }
            R.id.resendOtp -> {
                mobileNumber = etPhoneNumber.text.toString()
                if (isNetworkAvailable(this)) {
                    callSendOTPToTransferSmartMileApi()
                    // The countdown starts as soon as the request is dispatched, whether or not
                    // the send later succeeds.
                    startTimer()
                } else {
                    noNetworkToast(this)
                }
            }
            R.id.sendOTP -> {
                // The only place the label becomes approve is success, after a send response
                // without a code.
                if (sendOTP.text != getString(R.string.approve)) {
                    mobileNumber = etPhoneNumber.text.toString()
                    if (isNetworkAvailable(this)) {
                        callSendOTPToTransferSmartMileApi()
                        startTimer()
                    } else {
                        noNetworkToast(this)
                    }
                } else {
                    if (isNetworkAvailable(this)) {
                        callVerifyOtpAndTransferPointsApi()
                    } else {
                        noNetworkToast(this)
                    }
                }
            }
            R.id.cancel -> {
                onBackPressed()
            }
        }
    }

    /**
     * The unchecked casts are inside the try, so a response of an unexpected type shows the
     * generic error toast. A url that matches neither saved string is ignored, with matching done
     * case-insensitively.
     */
    override fun success(url: String, response: Any) {
        try {
            Log.d(TAG, "success: $response")
            when{
                url.equals(this.sendOTPToTransferSmartMilesURL, true) -> {
                    val response = response as SendOTPToTransferSmartMileResponse
                    // A null code is treated as a successful send, and a non-null code shows the
                    // server's message while leaving the button on its send label.
                    if (response.code == null) {
                        secretKey = response.secretKey.toString()
                        sendOTP.text = getString(R.string.approve)
                        otpDetailsLayout.visible()
                    } else {
                        toast(this, response.message.toString())
                    }
                }

                url.equals(this.verifyOtpAndTransferPointsURL, true) -> {
                    val response = response as VerifyOTPAndTransferPointsResponse
                    // Passing this as the listener routes both dialog buttons to okClick and
                    // cancelClick, which finish the activity.
                    alertDialog = DialogUtils.smartMilesOTPDialog(
                        this,
                        "", response.message.toString(), getString(R.string.ok), this
                    )
                }
            }
        } catch (e: Exception) {
            toast(this, getString(R.string.something_went_wrong))
            Log.d(TAG, "Exception : $e")
        }
    }

    override fun error(error: String) {
        toast(this, error)
        Log.d(TAG, error)
    }

    override fun failure(message: String, url: String) {
        toast(this, message)
        Log.d(TAG, message)
    }

    private fun getPref() {
        val loginResponse = ModelPreferencesManager.getLoginResponse()
        // Calling toString on a null chain yields the text "null", so a missing login response
        // gives "null" rather than an empty string.
        authToken = loginResponse?.body?.customer?.authenticationToken.toString()
        customerMobileNumber = loginResponse?.body?.customer?.mobileNumber.toString()
    }

    /**
     * Depends on smartMilePointsTextView, so it must follow initViews. For example, an extra of
     * 12.5 shows "12.5" followed by a space and the points string.
     */
    private fun getIntentData() {
        transactionId = intent.getIntExtra("id", 0)
        smartMilePoints = intent.getDoubleExtra("points", 0.0)
        smartMilePointsTextView.text = "$smartMilePoints" + " " + getString(R.string.points)
    }

    private fun callSendOTPToTransferSmartMileApi() {

        val apiInterface = APIClient.getClient()!!.create(ApiInterface::class.java)
        val request = SendOTPToTransferSmartMileRequest(transactionId, mobileNumber)
        val call = apiInterface.sendOTPToTransferSmartMileApi(authToken, request)
        // Saved before dispatch so success can compare the returned url with it.
        sendOTPToTransferSmartMilesURL = call.request().toString()
        Log.d(
            TAG,
            "smartMilesPointCall: smartMilesPointURL $sendOTPToTransferSmartMilesURL $request"
        )
        ApiRepo.callRetrofit(
            call,
            this,
            sendOTPToTransferSmartMilesURL,
            this,
            findViewById(R.id.progress_bar),
            this
        )

    }

    /**
     * Cancelling the earlier timer first keeps two countdowns from writing the same label after a
     * resend.
     */
    private fun startTimer() {
        otpTimer.visible()
        resendOtp.gone()
        if (::countDownTimer.isInitialized) {
            countDownTimer.cancel()
        }
        // For 60000 ms with 1000 ms ticks, the first tick shows "01:00", because 1 % 60 is 1
        // minute and 60 % 60 is 0 seconds. Later ticks show values such as "00:59".
        countDownTimer = object :
            CountDownTimer(60000, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    otpTimer.text = String.format("%02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % 60,
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % 60)
                }

                // When the countdown ends, the timer label is hidden and the resend link is shown
                // again.
                override fun onFinish() {
                    otpTimer.text = "00:00"
                    otpTimer.gone()
                    resendOtp.visible()
                }
            }.start()
    }

    private fun callVerifyOtpAndTransferPointsApi() {
        try {
            // The OTP is read at the moment the button is pressed, so any edit made after the send
            // is included.
            OTP = etOtp.text.toString()
            val apiInterface = APIClient.getClient()!!.create(ApiInterface::class.java)
            val request = VerifyOtpAndTransferPointsRequest(transactionId, OTP, secretKey, mobileNumber)
            val call = apiInterface.verifyOTPAndTransferPointsApi(authToken, request)
            verifyOtpAndTransferPointsURL = call.request().toString()
            Log.d(
                TAG,
                "verifyOtpAndTransferPointsCall: verifyOtpAndTransferPointsURL $verifyOtpAndTransferPointsURL"
            )

            ApiRepo.callRetrofit(
                call,
                this,
                verifyOtpAndTransferPointsURL,
                this,
                findViewById(R.id.progress_bar),
                this
            )
        } catch (e: Exception) {
            toast(this, e.message.toString())
            Log.d(TAG, "callVerifyOtpAndTransferPointsApi: Exception: ${e.message}")
        }
    }

    /**
     * Recolours sendOTP only when colour codes have been stored, and otherwise keeps the layout's
     * own colours.
     */
    fun setColorTheme(){
        val appColorResponse: AppColorCodes? = ModelPreferencesManager.getAppColorResponse()
        if (appColorResponse != null) {
            changeColorCode(
                appColorResponse.iconsAndButtonsColor,
                sendOTP, 11, appColorResponse.textTitleColor
            )
        }

    }

    /**
     * Both dialog buttons close the dialog and end the screen in the same way.
     */
    override fun okClick() {
        alertDialog?.cancel()
        finish()
    }

    override fun cancelClick() {
        alertDialog?.cancel()
        finish()
    }

    /**
     * The call order matters: getPref supplies the number used by initViews, and initViews binds
     * the views that getIntentData, clickListener and setColorTheme use.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_smart_miles_otp)
        findViewById<TextView>(R.id.tv_back).text = getString(R.string.smartMilesOtpVerification)
        getPref()
        initViews()
        getIntentData()
        clickListener()
        setColorTheme()
    }

    /**
     * Stopping the timer prevents ticks from updating views after the activity is gone.
     */
    override fun onDestroy() {
        if (::countDownTimer.isInitialized) {
            countDownTimer.cancel()
        }
        super.onDestroy()
    }
}
