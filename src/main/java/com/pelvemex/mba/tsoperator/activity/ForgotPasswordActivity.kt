/*
 * Runs a two-step password recovery screen: the user enters an e-mail or mobile number, a
 * forgot-password request is sent, and for a mobile number the returned key unlocks a form for the
 * OTP and new password. Both requests go through ApiRepo.callRetrofit, and the replies come back
 * to success, which tells them apart by comparing the url it receives with forgotPasswordUrl and
 * resetPasswordUrl. The fields emailOrMobile, otpKey and resetWithOtp carry state from the first
 * step to the second. The reset button expects the generate-OTP button to have run first, because
 * only that branch assigns emailOrMobile.
 */
package com.pelvemex.mba.tsoperator.activity

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.text.InputFilter
import android.util.Log
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.pojo.forgot_password.ForgotPasswordModel
import com.pelvemex.mba.tsoperator.pojo.forgot_password.ResetPasswordModel
import com.pelvemex.mba.tsoperator.pojo.forgot_password.forgot_password_request.ForgotPasswordRequest
import com.pelvemex.mba.tsoperator.pojo.forgot_password.forgot_password_request.User
import com.pelvemex.mba.tsoperator.pojo.reset_password.reset_password_request.ResetPasswordRequest
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.common.isEmailValid
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.pelvemex.mba.tsoperator.util.extentions.visible
import com.bumptech.glide.Glide
import kotlinx.android.synthetic.main.activity_forgot_password.*

import retrofit2.Call

/**
 * Acts as its own click handler and as the ApiListener that receives the results of both network
 * calls.
 */
class ForgotPasswordActivity : AppCompatActivity(), View.OnClickListener,ApiListener {
    private val TAG = "ForgotPasswordActivity"

    /**
     * Key taken from a successful forgot-password reply and sent back as the key of the reset
     * request; stays empty until that reply arrives.
     */
    private var otpKey = ""
    /**
     * These three fixed values are copied into every reset request.
     */
    private var action = "reset_password_with_mobile_number"
    private var controller = "api2"
    private var format = "json"
    /**
     * Assigned only when the generate-OTP button is pressed; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var emailOrMobile: String
    /**
     * String form of the last forgot-password request, used by success to recognise which reply it
     * is handling.
     */
    private lateinit var forgotPasswordUrl: String
    /**
     * Same role as forgotPasswordUrl for the reset call; a reply whose url matches neither field
     * is ignored by success.
     */
    private lateinit var resetPasswordUrl: String
    /**
     * True selects the mobile flow: it decides which User field is filled and whether success
     * shows the reset form or a confirmation dialog.
     */
    private var resetWithOtp: Boolean = false;

    /**
     * Applies the saved color scheme; when no scheme is stored, the layout's own colors stay.
     * Color.parseColor throws IllegalArgumentException if the stored placeholder color cannot be
     * parsed.
     */
    fun setColorTheme() {
        val appColorCodes = ModelPreferencesManager.getAppColorResponse()

        if (appColorCodes!=null){
            changeColorCode(appColorCodes.navBgColor,toolbar,3,appColorCodes.textTitleColor)
            val color = Color.parseColor(appColorCodes.textFieldPlaceholderColor)
            toolbar_image_back.setColorFilter(color, PorterDuff.Mode.SRC_IN)
            changeColorCode(appColorCodes.textFieldPlaceholderColor,tv_back,0,appColorCodes.textFieldPlaceholderColor)
            changeColorCode(appColorCodes.iconsAndButtonsColor,tv_having_account,0,appColorCodes.textTitleColor)
            changeColorCode(appColorCodes.iconsAndButtonsColor,text_signup,0,appColorCodes.textTitleColor)
            changeColorCode(appColorCodes.iconsAndButtonsColor,btnLogin,11,appColorCodes.textTitleColor)
            changeColorCode(appColorCodes.textTitleColor,btnLoginWithOtp,11,appColorCodes.iconsAndButtonsColor)
            changeColorCode(appColorCodes.iconsAndButtonsColor,btnGenerateOtp,11,appColorCodes.textTitleColor)
            changeColorCode(appColorCodes.iconsAndButtonsColor,btnResetSubmit,11,appColorCodes.textTitleColor)
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgot_password)
       init()
        setColorTheme()
    }

    private fun init() {

        tv_back.text = this.resources.getString(R.string.forgotPassword_)
        clickListener()

        // Uses the login-page logo URL when it is non-null and non-empty, otherwise falls back to
        // bigLogo.
        if (!com.pelvemex.mba.tsoperator.app_data.AppData.mobileLoginPageLogoURL.isNullOrEmpty()) {
            Glide.with(this).load(com.pelvemex.mba.tsoperator.app_data.AppData.mobileLoginPageLogoURL).into(img_logo)
        } else {
            Glide.with(this).load(com.pelvemex.mba.tsoperator.app_data.AppData.bigLogo).into(img_logo)
        }
    }

    private fun clickListener() {
        btn_back.setOnClickListener(this)
        btnGenerateOtp.setOnClickListener(this)
        btnResetSubmit.setOnClickListener(this)
        btnLoginWithOtp.setOnClickListener(this)
        tv_having_account.setOnClickListener(this)
        tvSignUp.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        val containsLetters: Regex = Regex("[a-zA-Z]")

        when (v?.id) {
            R.id.btn_back -> {
                onBackPressed()
            }

            R.id.btnGenerateOtp -> {
                emailOrMobile = etEmailMobile.text.toString()
                if (emailOrMobile.isEmpty()) {
                    toast(this,this.resources.getString(R.string.pleaseEnterMobileEmail))
                } else if (containsLetters.containsMatchIn(emailOrMobile)) {
                    // input with letters is treated as an e-mail, digits only as a mobile number
                    resetWithOtp = false
                    if (isEmailValid(emailOrMobile)) {
                        if (this.isNetworkAvailable()) {
                            forgotPasswordApi()
                        } else {
                            this.noNetworkToast()
                        }
                    } else {
                        toast(this,this.resources.getString(R.string.enterValidEmail))
                    }
                } else {
                    // The mode is reset from the content of the input on each press, whatever the
                    // toggle button set before.
                    resetWithOtp = true
                    // Length is counted in characters, so spaces or a plus sign count too; with
                    // phoneNumCount 10, "98765" fails and the toast names the required count.
                    if (emailOrMobile.length >= com.pelvemex.mba.tsoperator.app_data.AppData.phoneNumCount) {
                        if (this.isNetworkAvailable()) {
                            forgotPasswordApi()
                        } else {
                            this.noNetworkToast()
                        }
                    } else {
                        toast(this,this.resources.getString(R.string.pleaseEnter) + " " + com.pelvemex.mba.tsoperator.app_data.AppData.phoneNumCount + " "+  this.resources.getString(R.string.digitMobileNumber))
                    }
                }
            }
            R.id.btnResetSubmit -> {
                // Checks run in order and the first failure shows its message and stops. The
                // password needs at least 8 characters, so "abc12345" passes and "abc1234" does
                // not, and it must equal the confirmation exactly.
                if (emailOrMobile.isEmpty()) {
                    otpKey = ""
                    toast(this,this.resources.getString(R.string.pleaseEnterMobileEmail))

                } else if (etOtp.text!!.isEmpty()) {

                    toast(this,this.resources.getString(R.string.pleaseEnterOtp))
                } else if (etPassword.text!!.isEmpty()) {
                    toast(this,this.resources.getString(R.string.pleaseEnterNewPassword))
                } else if (etPassword.text.toString().length < 8) {

                    toast(this,this.resources.getString(R.string.passwordLength8Characters))
                } else if (etConfirmPassword.text!!.isEmpty())  {
                    toast(this,this.resources.getString(R.string.pleaseEnterConfirmPassword))
                } else if (etPassword.text.toString() != etConfirmPassword.text.toString()) {
                    toast(this,this.resources.getString(R.string.passwordConfirmMismatch))

                } else {
                    val resetPasswordRequest = ResetPasswordRequest()
                    resetPasswordRequest.key = otpKey
                    resetPasswordRequest.newPassword = etPassword.text.toString()
                    resetPasswordRequest.confirmPassword = etConfirmPassword.text.toString()
                    resetPasswordRequest.newOtp = etOtp.text.toString()
                    // The entered value goes into mobileNumber whether it was an e-mail or a
                    // number.
                    resetPasswordRequest.mobileNumber = emailOrMobile

                    resetPasswordRequest.action = action
                    resetPasswordRequest.controller = controller
                    resetPasswordRequest.format = format
                    if (this.isNetworkAvailable()) {
                        resetPasswordApi(resetPasswordRequest)
                    } else {
                        this.noNetworkToast()
                    }
                }
            }
            // Toggles the input mode: it flips resetWithOtp, swaps the button label and field
            // hint, and limits the field to 100 characters for e-mail or 10 for mobile.
            R.id.btnLoginWithOtp -> {
                val maxLength: Int
                if (resetWithOtp) {
                    maxLength = 100
                    btnLoginWithOtp.text = this.resources.getString(R.string.loginWithOtp)
                    txtInputMobile.hint = this.resources.getString(R.string.email_id)
                    resetWithOtp = false
                } else {
                    maxLength = 10
                    btnLoginWithOtp.text = this.resources.getString(R.string.loginWithUsername)
                    txtInputMobile.hint = this.resources.getString(R.string.mobileNumber)
                    resetWithOtp = true
                }

                val filter = InputFilter.LengthFilter(maxLength)
                // Assigning this array replaces every filter the field had before with the single
                // length filter.
                etEmailMobile.filters = arrayOf<InputFilter>(filter)
            }
            R.id.tv_having_account -> {
                intent = Intent(this, MainActivity::class.java)
                startActivity(intent)
                finish()
            }
            R.id.tvSignUp -> {
                intent = Intent(this, SignupActivity::class.java)
                startActivity(intent)
                finish()
            }
        }
    }

    private fun resetPasswordApi(resetPasswordRequest: ResetPasswordRequest) {
        // The !! throws a NullPointerException if APIClient returns no client.
        val apiInterface = APIClient.getClient()!!.create(ApiInterface::class.java)

        val resetPasswordCall: Call<ResetPasswordModel> = apiInterface.resetPassword(resetPasswordRequest)
        // The request's string form serves as the key that success compares against, so it must be
        // stored before the call starts.
        resetPasswordUrl = resetPasswordCall.request().toString()

        Log.d(TAG, "resetPasswordCall: resetPasswordUrl $resetPasswordUrl")

        // Shows progress_bar during the call; the outcome arrives through success, error or
        // failure on this activity.
        ApiRepo.callRetrofit(resetPasswordCall, this,resetPasswordUrl,this,progress_bar,this)

    }

    private fun forgotPasswordApi() {
        val apiInterface = APIClient.getClient()!!.create(ApiInterface::class.java)
        val forgotPasswordRequest = ForgotPasswordRequest()
        val user = User()

        // Only one of the two User fields is set, chosen by the current mode.
        if (resetWithOtp) {
            user.mobileNumber = emailOrMobile
        } else {
            user.email = emailOrMobile
        }

        forgotPasswordRequest.user = user
        val forgotPasswordCall: Call<ForgotPasswordModel> = apiInterface.forgotPassword(forgotPasswordRequest)
        forgotPasswordUrl = forgotPasswordCall.request().toString()

        Log.d(TAG, "forgotPasswordCall: forgotPasswordUrl $forgotPasswordUrl")

        ApiRepo.callRetrofit(forgotPasswordCall, this, forgotPasswordUrl, this,progress_bar,this)

    }

    /**
     * Routes a reply by comparing url with the stored request strings; a new request of the same
     * kind overwrites its stored string.
     */
    override fun success(url: String, response: Any) {
        if (url == forgotPasswordUrl) {
            val wrapResponse: ForgotPasswordModel = response as ForgotPasswordModel

            // The status code is compared as the string "200"; any other value falls into the
            // error branch.
            if (wrapResponse.code == "200") {
                // A 200 reply without a body throws a NullPointerException here, which is not
                // caught.
                otpKey = wrapResponse.body!!.key.toString()
                if (resetWithOtp) {
                    // In the mobile flow, a non-empty key hides the entry layout and the generate
                    // button and shows the reset form; an empty key keeps or restores the entry
                    // layout.
                    if (otpKey.length > 0) {
                        gone(main_layout)
                        visible(layoutResetPassword)
                        gone(btnGenerateOtp)
                    } else {
                        visible(main_layout)
                        gone(layoutResetPassword)
                        visible(btnGenerateOtp)

                    }
                } else {
                    // In the e-mail flow, a dialog that cannot be cancelled confirms the
                    // instructions were sent; its OK button opens MainActivity and closes this
                    // screen.
                    val builder = AlertDialog.Builder(this)
                    builder.setTitle(this.resources.getString(R.string.success))
                    builder.setMessage(this.resources.getString(R.string.passwordResetInstructionSent))

                    builder.setPositiveButton(this.resources.getString(R.string.ok)) { dialog, which ->
                        intent = Intent(this, MainActivity::class.java)
                        startActivity(intent)
                        finish()
                    }
                    val alertDialog: android.app.AlertDialog = builder.create()
                    alertDialog.setCancelable(false)
                    alertDialog.show()
                }
            } else {
                // Shows the top-level message and the body message when each is present, then
                // returns to the entry layout; any exception here is only logged.
                try {
                    wrapResponse.message?.let { toast(this,it) }
                    wrapResponse.body?.message?.let { toast(this,it) }
                    visible(main_layout)
                    gone(layoutResetPassword)
                    visible(btnGenerateOtp)
                } catch (e: Exception){
                    Log.d(TAG, "exceptionMsg " + e.message)
                }
            }
        } else if (url == resetPasswordUrl) {

            try {
                val wrapResponse: ResetPasswordModel = response as ResetPasswordModel
                val statusCode = wrapResponse.code
                val msg = wrapResponse.message
                // Defaults to an empty string so the comparison and the fallback toast below never
                // see null.
                var body = ""
                if (wrapResponse.body != null) {
                    body = wrapResponse.body!!
                }

                Log.d(TAG, "statusCode $statusCode body $body")

                // Accepts either a "200" code or a body reading exactly "Password Changed". On
                // success MainActivity is started without calling finish, so this screen stays on
                // the back stack.
                if (statusCode == "200" || body == "Password Changed") {
                    toast(this,this.resources.getString(R.string.passwordChangedSuccess))

                    intent = Intent(this, MainActivity::class.java)
                    startActivity(intent)

                } else {
                    // Shows the server message, or the body text when there is no message.
                    toast(this, msg ?: body)
                }
            }catch (e: Exception){
                Log.d(TAG, "exceptionMsg " + e.message)
            }

        }
    }

    /**
     * Both error and failure only show the given text, and the visible layout stays as it is.
     */
    override fun error(error: String) {
        toast(this,error)
    }

    override fun failure(message: String, url: String) {
        toast(this,message)
    }

}
