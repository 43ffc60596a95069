/*
 * Shows a hire-booking form for bus, car or general packages, guarded by a math captcha, and posts
 * the form as JSON to the booking endpoint. Flags in the launch intent choose the package id and
 * labels in init, and setColorTheme recolours the toolbar and buttons from saved app colours. A
 * submit click checks the captcha first, then packageSubmit builds the body and hands the call to
 * ApiRepo.callRetrofit. ApiRepo.callRetrofit reports back through success, error or failure.
 * success tells responses apart by the request string stored just before the call starts.
 */
package com.pelvemex.mba.tsoperator.activity

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ArrayAdapter

import androidx.appcompat.app.AppCompatActivity

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.activity.ui.home.HomeFragment
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.pojo.packageBooking.BuscartourpackagesModel
import com.pelvemex.mba.tsoperator.pojo.packageBooking.PackageBookingSuccess
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.captcha.MathCaptcha
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast

import kotlinx.android.synthetic.main.activity_package_booking.*

import okhttp3.MediaType
import okhttp3.RequestBody

import org.json.JSONObject

import retrofit2.Call

class PackageBooking : AppCompatActivity(), View.OnClickListener, ApiListener {
    private val TAG = PackageBooking::class.java.simpleName
    private lateinit var packageFormVerificationUrl: String
    private lateinit var packageSubmitUrl: String
    /**
     * Read from the intent in init. bushirepackage wins over carhirepackage, and the last branch
     * runs whenever both are false, whatever packagehire holds.
     */
    private var bushirepackage = false
    private var carhirepackage = false
    private var packagehire = false
    /**
     * Sent as package_type: 1 for bus hire, 2 for car hire and 4 otherwise.
     */
    private var packageId = 0
    /**
     * Stays empty without a saved login. A null anywhere in the token chain becomes the text
     * "null" through toString.
     */
    private var authToken = ""
    private var spamEncodeAnswer = ""
    /**
     * Replaced on every regeneration, so onClick always checks against the image currently shown.
     */
    private lateinit var mathCaptcha: MathCaptcha
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_package_booking)
        init()
        setColorTheme()
        if (ModelPreferencesManager.getLoginResponse() != null) {
            val loginList = ModelPreferencesManager.getLoginResponse()
            authToken =
                loginList?.body?.customer?.authenticationToken.toString()
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    fun setColorTheme() {
        // With no saved colours, the layout's own colours stay in place.
        val appColor = ModelPreferencesManager.getAppColorResponse()
        if (appColor != null) {
            changeColorCode(
                appColor.navBgColor,
                toolbar,
                3,
                appColor.textTitleColor
            )
            changeColorCode(
                appColor.textFieldPlaceholderColor,
                tv_back,
                0,
                appColor.textFieldPlaceholderColor
            )
            // Color.parseColor throws IllegalArgumentException if the stored text is not a colour
            // string.
            val parsedColor = Color.parseColor(appColor.textFieldPlaceholderColor)
            toolbar_image_back.setColorFilter(parsedColor, PorterDuff.Mode.SRC_IN)
            changeColorCode(
                appColor.iconsAndButtonsColor,
                packaeSubmit,
                11,
                appColor.textTitleColor
            )
            changeColorCode(
                appColor.textTitleColor,
                btn_cancel,
                11,
                appColor.iconsAndButtonsColor
            )
        }
    }

    private fun init() {
        val intent = intent
        // A missing extra leaves the flag at its false default.
        if (intent.hasExtra(getString(R.string.bushirepackage))) {
            bushirepackage = intent.getBooleanExtra(getString(R.string.bushirepackage), false)
        }
        if (intent.hasExtra(getString(R.string.carhirepackage))) {
            carhirepackage = intent.getBooleanExtra(getString(R.string.carhirepackage), false)
        }
        if (intent.hasExtra(getString(R.string.packagehire))) {
            packagehire = intent.getBooleanExtra(getString(R.string.packagehire), false)
        }

        // For example, an intent carrying only carhirepackage=true gives the car label, "Car Type"
        // and packageId 2.
        if (bushirepackage) {
            tv_back.text = getString(R.string.bushirepackage)
            packageId = 1
            text_bustype.text = "Bus Type"
        } else if (carhirepackage) {
            tv_back.text = getString(R.string.carhirepackage)
            text_bustype.text = "Car Type"
            packageId = 2
        } else {
            tv_back.text = getString(R.string.packagehire)
            packageId = 4
            text_bustype.text = "Bus Type"
        }
        captchaGenerate()
        clickListener()
        // The same BusTypes list fills the spinner for both bus and car packages.
        val items =  resources.getStringArray(R.array.BusTypes)
        val adapter = ArrayAdapter(this, R.layout.spinner_layout, items)
        spinner_bustype.adapter = adapter
        // A missing network only shows a toast, and the form stays usable.
        if (!this.isNetworkAvailable()) {
            noNetworkToast(this)
        }
    }

    /*Set Captcha*/
    private fun captchaGenerate() {
        // Builds a fresh 600 by 150 image with a plus or minus problem, which makes any earlier
        // answer invalid.
        mathCaptcha = MathCaptcha(600, 150, MathCaptcha.MathOptions.PLUS_MINUS)
        ivMathCaptcha.setImageBitmap(mathCaptcha.image)
    }


    @SuppressLint("LongLogTag")
    private fun packageFormVerificationApi(){
        val apiService =
            APIClient.getClient()!!.create(ApiInterface::class.java)
        val apiCall: Call<BuscartourpackagesModel> = apiService.getpackageFormVerification(authToken)
        // The request's string form is the key that success compares against, so it must be stored
        // before the call is made.
        packageFormVerificationUrl = apiCall.request().toString()
        Log.d(TAG,"packageFormVerificationCall: packageFormVerificationUrl $packageFormVerificationUrl")
        ApiRepo.callRetrofit(apiCall,this,packageFormVerificationUrl,this,
            progress_bar,this)
    }


    private fun clickListener() {
        btn_back.setOnClickListener(this)
        packaeSubmit.setOnClickListener(this)
        btn_cancel.setOnClickListener(this)
        refreshBtn.setOnClickListener(this)
    }


    @SuppressLint("LongLogTag")
    private fun packageSubmit(){
        val apiService =
            APIClient.getClient()!!.create(ApiInterface::class.java)
        val requestJson = JSONObject()
        // bus_type is 0 when the chosen item's text equals the R.string.ac text, and 1 for any
        // other item.
        val selectedBusType = if (spinner_bustype.selectedItem.toString() == getString(R.string.ac)){
            0
        }else{
            1
        }
        requestJson.put("passenger_name", etPackName.text.toString())
        requestJson.put("mobile_number", etPackPhone.text.toString())
        requestJson.put("email", etPackEmail.text.toString())
        requestJson.put("package_type", packageId)
        requestJson.put("from", etPackFrom.text.toString())
        requestJson.put("to", etPackTo.text.toString())
        // Sent as the raw text the user typed, with no number check.
        requestJson.put("no_of_seats", etPackseat.text.toString())
        requestJson.put("bus_type", selectedBusType)
        requestJson.put("remarks", etPackspcrqst.text.toString())
        // Uses the OkHttp 3 create(MediaType, String) form, sending the JSON text as UTF-8.
        val body = RequestBody
            .create(MediaType.parse("application/json; charset=utf-8"), requestJson.toString())
        // The auth token goes with the body. It is empty or "null" when no login was found in
        // onCreate.
        val apiCall: Call<PackageBookingSuccess> = apiService.package_booking(authToken,body)
        packageSubmitUrl = apiCall.request().toString()
        Log.d(TAG,"packageSubmitCall: packageSubmitUrl $packageSubmitUrl ${"passenger_name => ${etPackName.text} mobile_number=>${etPackPhone.text} email${etPackEmail.text}"}")
        ApiRepo.callRetrofit(apiCall,this,packageSubmitUrl,this,
            progress_bar,this)
    }
    @SuppressLint("LongLogTag")
    override fun onClick(v: View?) {
        // The listener is shared by the four views registered in clickListener, and is dispatched
        // by view id.
        when(v?.id){
            R.id.btn_back ->{
                onBackPressed()
            }
            R.id.btn_cancel ->{
                onBackPressed()
            }
            R.id.packaeSubmit ->{
                // The typed answer is trimmed before checking. A wrong answer marks the field and
                // draws a new captcha, so the user must solve the new one.
                if (!mathCaptcha.checkAnswer(verificationAnsw.text.toString().trim())) {
                    verificationAnsw.error = getString(R.string.captchaDoesNotMatch)

                    captchaGenerate()
                }
                else {
                    packageSubmit()
                }
            }

            R.id.refreshBtn -> {
                captchaGenerate()
            }
        }
    }

    override fun success(url: String, response: Any) {
        try {
            // Responses whose request string differs from the stored submit string are ignored
            // here. If no submit has run yet, reading the lateinit throws, and the catch below
            // absorbs it.
            if (url.equals(packageSubmitUrl, ignoreCase = true)) {
                val packageBookingSuccess = response as PackageBookingSuccess
                // The screen closes only when code is 200 and the message contains the thank-you
                // phrase. A 200 with any other message falls through to the toast below, and the
                // user stays on the form.
                if (packageBookingSuccess.code != null && packageBookingSuccess.code == 200) {
                    // If message is null, the !! throws, and the exception ends up in the catch
                    // below.
                    if (packageBookingSuccess.message!!.contains("Thank you for posting")) {
                        toast(this, packageBookingSuccess.message.toString())
                        finish()
                        return;
                    }
                }
                toast(this, packageBookingSuccess.message.toString())
                if (!this.isNetworkAvailable()) {
                    noNetworkToast(this)
                }
            }
        }catch (e:Exception){
            // Cast and null errors are only logged, under HomeFragment's tag, and nothing is shown
            // to the user.
            Log.d(HomeFragment.TAG, "exceptionMsg " + e.message)
        }
    }

    /**
     * error and failure both show the text as a toast and leave the form as filled in.
     */
    override fun error(error: String) {
        toast(this, error)
    }

    override fun failure(message: String, url: String) {
        toast(this, message)
    }
}
