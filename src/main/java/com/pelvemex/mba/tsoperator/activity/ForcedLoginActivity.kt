/*
 * Runs the mobile-number login screen, where one number leads either to sign-up or to an OTP
 * login, and each server reply returns through the single success callback. The callback tells
 * replies apart by comparing their URL with the request strings kept in the *Url fields, so each
 * field is set before its call goes out. The phone-number check decides the path: a 200 reply
 * shows the OTP and referral fields for a new number, and a 422 reply requests a login OTP for an
 * existing one. isExistingNumber then decides whether submitting checks the OTP for sign-up or
 * confirms the login. A confirmed login saves the login response, sends the FCM token, loads the
 * site settings into AppData and preferences, and fetches recent searches, whose reply opens
 * HomeActivity.
 */
package com.pelvemex.mba.tsoperator.activity

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.provider.Settings
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.AlertDialogListener
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.pojo.angular_meta.AngularMetaModel
import com.pelvemex.mba.tsoperator.pojo.angular_meta.AngularMetaResult
import com.pelvemex.mba.tsoperator.pojo.angular_meta.WhatsappConfiguration
import com.pelvemex.mba.tsoperator.pojo.deactivate_account.DeactivateAccountRequest
import com.pelvemex.mba.tsoperator.pojo.forced_login.ValidateOTPRequest
import com.pelvemex.mba.tsoperator.pojo.forced_login.ValidateOTPResponse
import com.pelvemex.mba.tsoperator.pojo.forced_login.ValidatePhoneNumber
import com.pelvemex.mba.tsoperator.pojo.forced_login.ValidatePhoneNumberModel
import com.pelvemex.mba.tsoperator.pojo.forgot_password.ForgotPasswordModel
import com.pelvemex.mba.tsoperator.pojo.login.LoginModel
import com.pelvemex.mba.tsoperator.pojo.recent_search.RecentSearch
import com.pelvemex.mba.tsoperator.pojo.recent_search.RecentSearchModel
import com.pelvemex.mba.tsoperator.pojo.service_details.PayGayType
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.common.encryptToBase64
import com.pelvemex.mba.tsoperator.util.common.getServerDateFormat
import com.pelvemex.mba.tsoperator.util.common.isValidMobileNo
import com.pelvemex.mba.tsoperator.util.common.mobileNumberLengthSet
import com.pelvemex.mba.tsoperator.util.common.setPayGateWay
import com.pelvemex.mba.tsoperator.util.common.setPgCharges
import com.pelvemex.mba.tsoperator.util.common.setRbVirtualBanks1
import com.pelvemex.mba.tsoperator.util.common.updateFirebase
import com.pelvemex.mba.tsoperator.util.dialog.DialogUtils
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.pelvemex.mba.tsoperator.util.extentions.visible
import com.bumptech.glide.Glide
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_forced_login.*
import java.text.DecimalFormat

/**
 * Passing this to ApiRepo.callRetrofit routes every reply into success, error or failure, and
 * passing it to DialogUtils routes the deactivation dialog's buttons into okClick and cancelClick.
 */
class ForcedLoginActivity : AppCompatActivity(), View.OnClickListener, ApiListener, AlertDialogListener {

    /**
     * The tag is taken from LoginWithOtpActivity, so this screen's log lines carry that class's
     * name.
     */
    private val TAG = LoginWithOtpActivity::class.java.simpleName
    /**
     * Each of these holds the string form of the last request of its kind, and success matches an
     * incoming url against them.
     */
    private lateinit var loginWithOtpUrl: String
    private lateinit var confirmOtpUrl: String
    private lateinit var recentSearchApiUrl: String
    private lateinit var angularMetaUrl: String
    private lateinit var validatePhoneNumberUrl: String
    private val deviceId: String = ""
    /**
     * Captured from the input in apiCall and reused by loginWithOtpApi and confirmOtpApi, so those
     * calls send the number as it was when Send was pressed.
     */
    private lateinit var mobileNumber: String
    /**
     * Set by a 200 phone-validation reply for sign-up or by a 200 login-OTP reply, and sent back
     * with the typed OTP to confirm or validate it.
     */
    private var otpKey: String = ""
    private var resend: Boolean = false
    private var validateOTPUrl: String? = ""
    /**
     * Filled from the body of a 491 login-OTP reply or from the customer of a confirmed login,
     * then passed to the FCM, settings, recent-search and account-activation calls.
     */
    private var authToken: String? = ""
    /**
     * Built once in init and sent with every FCM token upload.
     */
    private var androidUniqueID: String = ""
    private val platform: String = "Android"
    private var dialog: AlertDialog? = null
    /**
     * Stays empty until chatconfig runs, and success also requires it to be non-empty before
     * matching it.
     */
    private var chatConfigUrl: String = ""
    /**
     * False after a 200 phone-validation reply and true after a 422 one. Only non-null values are
     * ever assigned, which the !! in onClick relies on.
     */
    private var isExistingNumber: Boolean? = false
    private  var activateAccountUrl: String? = ""
    /**
     * At most one countdown is kept, because startTimer cancels the previous one before replacing
     * it and onDestroy cancels the last one.
     */
    private var countDownTimer: CountDownTimer? = null

    /**
     * Applies the saved colour codes to the buttons and links, and does nothing when none are
     * saved. btnLoginWithUsername and btnResendOtp get the two colours swapped compared with the
     * others, so they stand out against the main actions.
     */
    fun setColorTheme(){
        val colorCode = ModelPreferencesManager.getAppColorResponse()

        if (colorCode != null) {
            changeColorCode(colorCode.iconsAndButtonsColor, tvForgotPassword, 0, colorCode.textTitleColor)
            changeColorCode(colorCode.iconsAndButtonsColor, tvSignUp, 0, colorCode.textTitleColor)
            changeColorCode(colorCode.iconsAndButtonsColor, btnSendOtp, 11, colorCode.textTitleColor)
            changeColorCode(colorCode.iconsAndButtonsColor, submitOtp, 11, colorCode.textTitleColor)
            changeColorCode(colorCode.textTitleColor,  btnLoginWithUsername, 11, colorCode.iconsAndButtonsColor)
            changeColorCode(colorCode.textTitleColor, btnResendOtp, 11, colorCode.iconsAndButtonsColor)
            changeColorCode(colorCode.iconsAndButtonsColor, btnLogin, 11, colorCode.textTitleColor)
        }
    }

    /**
     * setContentView must run before init and setColorTheme, because both reach the views through
     * the synthetic layout properties.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forced_login)
        init()
        setColorTheme()
        updateFirebase("login", "loginWithOtp", this)
        // The login-page logo from the settings is preferred, and AppData.bigLogo is loaded when
        // that URL is null or empty.
        if (!AppData.mobileLoginPageLogoURL.isNullOrEmpty()) {
            Glide.with(this)
                .load(AppData.mobileLoginPageLogoURL)
                .into(img_logo1)
        } else
            Glide.with(this)
                .load(AppData.bigLogo)
                .into(img_logo1)

    }

    /**
     * Prepares the screen: the device ID, the number-length limit, an early FCM token upload,
     * click handling, a reset on number edits, and focus on the number field.
     */
    private fun init() {
        // The device's ANDROID_ID is joined with the package name before encoding, so the same
        // device yields a different value for each app package.
        androidUniqueID = encryptToBase64(
            Settings.Secure.getString(
                contentResolver, Settings.Secure.ANDROID_ID
            ) + applicationContext.packageName
        )

        // The allowed number length comes from AppData.phoneNumCount, which a settings reply can
        // update later.
        val phoneNumCount = AppData.phoneNumCount
        mobileNumberLengthSet(phoneNumCount, etMobileNumber)
        // The token goes out before any login, so authToken has not yet been set by a login reply
        // at this point.
        if (isNetworkAvailable(this)) {
            sendFCMTokenApi()
        } else noNetworkToast(this)
        clickListener()

        // Editing the number while the OTP field is shown puts the screen back into its default
        // view, so an OTP has to be requested again for the new number.
        etMobileNumber.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                if (etOtp.visibility == View.VISIBLE) {
                    viewVisibilityHandling(true)
                }
            }

        })


        activateMobileInputField()
    }

    /*To dismiss keyboard*/
    fun hideKeyboard() {
        // Uses the number field's window token, and is called after every submit tap whether or
        // not the OTP passed the check.
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(etMobileNumber.windowToken, 0)
    }


    /**
     * Mobile Number input field enable
     * When screen opens, EditText should be Activate
     */
    private fun activateMobileInputField() {

        // The number field gets focus and the keyboard is forced open, so the user can type as
        // soon as the screen appears.
        etMobileNumber.requestFocus()

        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // toggleSoftInput switches the keyboard's state rather than only showing it, so it hides a
        // keyboard that is already open.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY)
    }

    /**
     * Every tap is sent to the onClick of this class, which dispatches on the view id.
     */
    private fun clickListener() {
        btnSendOtp.setOnClickListener(this)
        btnResendOtp.setOnClickListener(this)
        btnLoginWithUsername.setOnClickListener(this)
        tvForgotPassword.setOnClickListener(this)
        tvSignUp.setOnClickListener(this)
        btnLogin.setOnClickListener(this)
        etMobileNumber.setOnClickListener(this)
        submitOtp.setOnClickListener(this)
    }

    /**
     * Send and Resend take the same validation path. btnLogin and submitOtp both confirm an OTP,
     * but only submitOtp checks isExistingNumber first.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> {
                onBackPressed()
            }
            // apiCall checks the number locally and then asks the server whether it is already
            // registered.
            R.id.btnSendOtp -> {
                apiCall()

            }
            // The old OTP is cleared, and the server check then runs again, so a new otpKey
            // replaces the earlier one.
            R.id.btnResendOtp -> {
                etOtp.text!!.clear()
                apiCall()
            }
            // Confirms the typed OTP as a login, whether the number is new or existing.
            R.id.btnLogin -> {
                if (etOtp.text?.isEmpty()!!) {
                    toast(this, "Please Enter OTP")
                } else {
                    if (isNetworkAvailable(this)) {
                        confirmOtpApi(etOtp.text.toString())
                    } else noNetworkToast(this)
                }
            }

            // Each of these three links opens its screen and finishes this one, so Back does not
            // return here.
            R.id.btnLoginWithUsername -> {
                intent = Intent(this, MainActivity::class.java)
                startActivity(intent)
                finish()
            }

            R.id.tvForgotPassword -> {
                intent = Intent(this, ForgotPasswordActivity::class.java)
                startActivity(intent)
                finish()
            }

            R.id.tvSignUp -> {
                intent = Intent(this, SignupActivity::class.java)
                startActivity(intent)
                finish()
            }

            // A new number has its OTP validated and then goes on to sign-up, while an existing
            // number confirms the login directly.
            R.id.submitOtp -> {
                if (isValidOTP()) {
                    if (isExistingNumber!!) {
                        if (isNetworkAvailable(this)) {
                            confirmOtpApi(etOtp.text.toString())
                        } else noNetworkToast(this)

                    } else {
                        checkOTPApi()
                    }
                }
                hideKeyboard()
            }
        }
    }

    /**
     * The number, OTP, otpKey and referral code go to sign-up as extras. This screen is not
     * finished, so Back returns to it.
     */
    private fun goToSignUpActivity() {
        intent = Intent(this, SignupActivity::class.java)
        intent.putExtra("mobile_number", etMobileNumber.text.toString())
        intent.putExtra("otp", etOtp.text.toString())
        intent.putExtra("otp_key", otpKey)
        intent.putExtra("referral_code", etReferalCode.text.toString())
        startActivity(intent)
    }

    /**
     * Only rejects an empty OTP, with a toast, and leaves length and format checks to the server.
     */
    private fun isValidOTP(): Boolean {
        val message: String
        if (etOtp.text!!.isEmpty()) {
            message = baseContext!!.getString(R.string.please_enter_otp)
            toast(this, message)
            return false
        }
        return true
    }

    /**
     * Sends platform in two argument positions, with "json" as the format and otpKey from the
     * earlier OTP request. The reply is matched in success through confirmOtpUrl.
     */
    private fun confirmOtpApi(otp: String) {
        val call =
            APIClient.getClient()!!.create(ApiInterface::class.java)
                .confirmLoginWithOtp(
                    platform,
                    mobileNumber,
                    deviceId,
                    otp,
                    platform, "json",
                    otpKey
                )
        // The built request's string form becomes the key that success compares against, so it is
        // assigned before callRetrofit can deliver a reply.
        confirmOtpUrl = call.request().toString()
        Log.d(TAG, "confirmOtpCallCall: confirmOtpUrl $confirmOtpUrl")
        ApiRepo.callRetrofit(call, this, confirmOtpUrl, this, progress_bar, this)
    }

    /*To call otp and resend otp api*/
    private fun apiCall() {
        // The number is captured here for the later login calls, and isValidMobileNo checks it
        // against the configured length before any network call.
        mobileNumber = etMobileNumber.text.toString()
        val phoneNumCount = AppData.phoneNumCount
        if (isValidMobileNo(phoneNumCount, mobileNumber, baseContext)) {
            if (isNetworkAvailable(this)) {
                validatePhoneNumber()
            } else noNetworkToast(this)
        }
    }

    /**
     * Runs only after a 422 phone-validation reply, so only for numbers the server already knows.
     */
    private fun loginWithOtpApi() {
        val call =
            APIClient.getClient()!!.create(ApiInterface::class.java)
                .loginWithOtp(mobileNumber, deviceId)
        loginWithOtpUrl = call.request().toString()
        Log.d(TAG, "loginOtpCallCall: loginWithOtpUrl $loginWithOtpUrl")
        ApiRepo.callRetrofit(call, this, loginWithOtpUrl, this, progress_bar, this)
    }

    /**
     * Reads the field text again, which matches mobileNumber because apiCall has just copied it.
     */
    private fun validatePhoneNumber() {
        val validatePhoneNumberRequest = ValidatePhoneNumber()
        validatePhoneNumberRequest.phoneNumber = etMobileNumber.text.toString()
        val call =
            APIClient.getClient()!!.create(ApiInterface::class.java).validatePhoneNumber(
                validatePhoneNumberRequest
            )
        validatePhoneNumberUrl = call.request().toString()
        Log.d(TAG, "validatePhoneNumberCall: validatePhoneNumberUrl $validatePhoneNumberUrl")
        ApiRepo.callRetrofit(call, this, validatePhoneNumberUrl, this, progress_bar, this)
    }

    /**
     * Sends the key from the phone-validation reply with the typed OTP. A valid reply leads to
     * sign-up.
     */
    private fun checkOTPApi() {
        val validateOTPRequest = ValidateOTPRequest()
        validateOTPRequest.key = otpKey
        validateOTPRequest.otp = etOtp.text.toString()
        val call =
            APIClient.getClient()!!.create(ApiInterface::class.java).validateOTP(
                validateOTPRequest
            )
        validateOTPUrl = call.request().toString()
        Log.d(TAG, "validateOTPCall: validateOTPCallUrl $validateOTPUrl")
        ApiRepo.callRetrofit(call, this, validateOTPUrl!!, this, progress_bar, this)
    }

    /**
     * Called only after a confirmed login, with the new authToken. Its reply fills AppData.
     */
    private fun angularMetaApi() {
        val angularMeta =
            APIClient.getClient()!!.create(ApiInterface::class.java)
                .getAngularMeta("Android", authToken)
        angularMetaUrl = angularMeta.request().toString()
        Log.d(TAG, "angularMetaCall: angularMetaUrl $angularMetaUrl")
        ApiRepo.callRetrofit(angularMeta, this, angularMetaUrl, this, progress_bar, this)
    }

    /**
     * Called from the settings reply, and its own reply ends the login chain by opening
     * HomeActivity.
     */
    private fun recentSearchApi() {
        val recentSearch =
            APIClient.getClient()!!.create(ApiInterface::class.java)
                .getRecentSearch(authToken)
        recentSearchApiUrl = recentSearch.request().toString()
        Log.d(TAG, "recentSearchApiCall: recentSearchApiUrl $recentSearchApiUrl")
        ApiRepo.callRetrofit(recentSearch, this, recentSearchApiUrl, this, progress_bar, this)
    }


    /**
     * The first branch whose stored URL equals url handles the reply. The FCM token reply has no
     * stored URL and falls into the empty else. Any exception, such as a failed cast or a !! on
     * null, is caught by the outer catch and logged, and the rest of that branch is skipped.
     */
    override fun success(url: String, response: Any) {
        Log.d(TAG, "url $url")
        try {
            when {
                url == validatePhoneNumberUrl -> {
                    val validatePhoneNumberResponse = (response as ValidatePhoneNumberModel)
                    val body = validatePhoneNumberResponse.body
                    when (validatePhoneNumberResponse.code) {
                        // A 200 reply means a new number: the key is kept, the OTP view is shown,
                        // and the referral field, used only by sign-up, is revealed.
                        200 -> {
                            otpKey = body!!.otpKey
                            isExistingNumber = false
                            viewVisibilityHandling(false)
                            visible(etReferalCode)

                        }
                        // A 422 reply means the number is registered, so a login OTP is requested
                        // instead of the sign-up path.
                        422 -> {
                            isExistingNumber = true
                            loginWithOtpApi()
                        }
                        else -> {
                            toast(this, body?.message!!)
                            viewVisibilityHandling(true)
                        }
                    }
                }

                url == validateOTPUrl -> {
                    val validateOTPResponse = (response as ValidateOTPResponse)
                    if (validateOTPResponse.valid) {
                        goToSignUpActivity()
                    } else {
                        toast(this, getString(R.string.invalid_otp))
                    }
                }

                // This reply is read as a ForgotPasswordModel, and its code is compared as a
                // string, unlike the other branches, which compare numbers.
                url == loginWithOtpUrl -> {   //login with Otp response
                    val loginWithOtpResponse = (response as ForgotPasswordModel)
                    val code = loginWithOtpResponse.code
                    val message = loginWithOtpResponse.message

                    if (code == "200") {
                        toast(this, resources.getString(R.string.otpSentSuccess))
                        otpKey = loginWithOtpResponse.body!!.key.toString()
                        viewVisibilityHandling(false)
                        Log.d(
                            TAG,
                            "otpKey $otpKey"
                        )
                    }else if (code == "491") {
                        updateFirebase("login", "loginWithOtpFailure", this)
                        authToken = loginWithOtpResponse.body?.authToken!!
                        dialog = DialogUtils.alertFunction(
                            this, "Account Deactivated!",
                            "Your account is deactivated!\n Do you want to activate it?", "Yes", "No", this
                        )

                    }else {
                        toast(this, message!!)
                        viewVisibilityHandling(true)
                    }
                }

                // Only reports the outcome with a toast. The login does not continue from here, so
                // the user has to request an OTP again.
                url == activateAccountUrl -> {          // Response for activate account
                    val activateAccountResponse =
                        ( response as LoginModel)
                    Log.d(TAG, "personalInfoCall: personalInfoResponse ${Gson().toJson(activateAccountResponse)}")
                    if (activateAccountResponse.code != 200) {
                        toast(this, activateAccountResponse.message.toString())
                    } else {
                        toast(this, "Account activated successfully!")
                    }
                }

                // The toast message prefers the body's message and falls back to the top-level
                // one. The 401 branch uses only the top-level message.
                url == confirmOtpUrl -> {   //login response after confirm otp
                    val confirmOtpResponse = response as LoginModel
                    val code = confirmOtpResponse.code
                    val message = confirmOtpResponse.body?.message ?: confirmOtpResponse.message
                    when (code) {
                        // The token is saved before the FCM upload so the upload goes out tied to
                        // the logged-in user. When offline, neither call is made and the screen
                        // stays as it is.
                        200 -> {
                            confirmOtpResponse.body!!.message
                            authToken = confirmOtpResponse.body?.customer!!.authenticationToken!!
                            ModelPreferencesManager.putLoginResponse(confirmOtpResponse)
                            updateFirebase("login", "loginWithOtpSuccess", this)
                            if (isNetworkAvailable(this)) {
                                sendFCMTokenApi()
                                angularMetaApi()
                            }
                        }
                        401 -> {
                            val responseMessage = confirmOtpResponse.message
                            if (responseMessage != null)
                                toast(this, responseMessage)
                            updateFirebase("login", "loginWithOtpFailure", this)
                        }
                        422 -> {
                            if (message != null)
                                toast(this, message)
                            updateFirebase("login", "loginWithOtpFailure", this)
                        }
                        else -> {
                            if (message != null)
                                toast(this, message)
                            updateFirebase("login", "loginWithOtpFailure", this)
                        }
                    }

                }

                // The recent-search request goes out before the copying below, so it is still sent
                // if a later step throws and cuts the copying short.
                url == angularMetaUrl -> {  // angular meta response
                    val angularMetaResponse = response as AngularMetaModel
                    val code = angularMetaResponse.code
                    if (code == 200) {

                        if (isNetworkAvailable(this)) {
                            recentSearchApi()
                        } else noNetworkToast(this)
                        // Only the first result is used, and an empty list throws into the outer
                        // catch before anything is copied.
                        val result = angularMetaResponse.result as List<AngularMetaResult>
                        AppData.subDomainName = result[0].subdomain!!
                        AppData.operatorName = result[0].travelsName!!
                        AppData.headOfficeNumber = result[0].headOfficeNumber!!
                        AppData.smallLogo = result[0].favicon!!
                        AppData.maxSeats = result[0].maxseatsPerEticket!!
                        AppData.hideBusTicketText = result[0].hideBusTicketText
                        AppData.hideHomeBackgroundColor = result[0].hideHomeBackgroundColor
                        AppData.mobileHomeLogoCenterURL = result[0].mobileHomeLogoCenterURL
                        AppData.mobileHomeLogoURL = result[0].mobileHomeLogoURL
                        AppData.mobileNavigationLogoURL = result[0].mobileNavigationLogoURL
                        AppData.mobileLoginPageLogoURL = result[0].mobileLoginPageLogoURL
                        // toString never returns null, and a null count becomes the text "null",
                        // which is not empty. The !! then throws into this inner catch, so
                        // AppData.phoneNumCount keeps its previous value.
                        try {
                            val phoneNumCount =
                                result[0].phoneNumberCount.toString()
                            if (phoneNumCount != null) if (phoneNumCount.isNotEmpty()) {
                                AppData.phoneNumCount = result[0].phoneNumberCount!!
                            }
                        } catch (e: Exception) {
                            Log.d(TAG, "Exception in angularMeta ${e.message}")
                        }
                        AppData.androidUrl = result[0].androidUrl!!
                        AppData.iosUrl = result[0].iosUrl!!
                        AppData.operatorEmail = result[0].operatorEmail!!
                        AppData.currencyType = result[0].currencyType!!
                        AppData.offerMessage = result[0].offerMessage.toString()
                        AppData.isBimaEnabled = result[0].isBimaEnabled!!
                        AppData.isWhatsappChatEnabled = result[0].showWhatsappChatInPublic!!
                        AppData.nationalityList = result[0].nationality
                        AppData.allowCashCouponValidationWithPhoneNumber = result[0].allowCashCouponValidationWithPhoneNumber
                        // The chat settings are fetched only when WhatsApp chat is enabled, and a
                        // failure there does not stop the copying that follows.
                        try {
                            if (AppData.isWhatsappChatEnabled) {
                                chatconfig()
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        AppData.cancelProtect = result[0].isCancelProtect == true
                        AppData.cancelProtectMandatory = result[0].isCancelProtectMandatory == true
                        AppData.popUpEnabled = result[0].isPopUpEnabled == true
                        // A missing percentage is stored as 0.00 instead of keeping an older
                        // value.
                        if (result[0].cancelProtectPercentage != null) {
                            AppData.cancelProtectPercentage = result[0].cancelProtectPercentage!!
                        } else {
                            AppData.cancelProtectPercentage = 0.00
                        }
                        AppData.isRoundTrip = result[0].isRoundTrip!!
                        AppData.enableOtpOnSignUp = result[0].enableOtpOnSignup!!
                        AppData.feedbackTypesHash = result[0].feedbackType!!
                        AppData.offerDropDown = result[0].offersDropdown!!
                        AppData.hidePostPone = result[0].hidePrepostPone!!
                        AppData.isRoundTrip = result[0].isRoundTrip!!
                        AppData.offerPages = result[0].offerPages!!
                        AppData.sendBookingViaWhatsapp = result[0].sendBookingViaWhatsapp!!
                        AppData.passengerDetailsConfig = result[0].passengerDetailsConfig!!
                        AppData.allowedCountryCodes = result[0].allowedCountryCodes!!
                        AppData.passportDetailEnabled = result[0].isPassportDetailEnabled!!
                        AppData.chargesInclusive = result[0].chargesInclusive!!
                        AppData.phoneBookingAllowed = result[0].isPhoneBookingAllowed!!
                        AppData.walletBooking = result[0].walletBooking!!
                        AppData.couponAllowed = result[0].isCouponAllowed!!
                        AppData.isAllowBpDpFare = result[0].allowBpDpFare!!
                        AppData.removeCancelOptionFromPublicSide = result[0].isRemoveCancelOptionFromPublicSide!!
                        AppData.isPromotionalWallet = result[0].isPromotionalWallet
                        AppData.payment_types = result[0].paymentTypes
                        isVirtualPaymentEnabled(AppData.payment_types)
                        AppData.couponValidateWithOtp = result[0].isCouponValidateWithOtp!!
                        AppData.customerHelplineNumber = result[0].customerHelplineNumber!!
                        // A null or empty login type falls back to "Manual".
                        if (result[0].loginType != null && result[0].loginType.toString().length > 0) {
                            AppData.loginType = result[0].loginType!!
                        } else {
                            AppData.loginType = "Manual"
                        }
                        // These four flags default to false when the server omits them.
                        AppData.searchAutocomplete = result[0].searchAutocomplete ?: false
                        AppData.recentSearches = result[0].isRecentSearches ?: false
                        AppData.sortWithCity = result[0].sortWithCity ?: false
                        AppData.allowSmartMiles = result[0].isAllowSmartMiles ?: false
                        // The list is cleared before refilling, so a repeated settings reply does
                        // not add the banks twice.
                        AppData.rbVirtualBanks.clear()
                        for(i in result[0].rbVirtualBanks) {
                            AppData.rbVirtualBanks.add(i)
                            Log.d("TAG", "success: ${i.name}")
                        }
                        setRbVirtualBanks1(AppData.rbVirtualBanks)
                        // Each value has its own try, so a null background image does not leave
                        // allowPackageRequest unset.
                        try {
                            AppData.backgroundImage = result[0].backgroundImage!!
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        try {
                            AppData.allowPackageRequest = (result[0].allowPackageRequest!!)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        AppData.showContactUs = (result[0].showContactUs ?: false)
                        AppData.razorPayPGUsed = result[0].isRazorPayPGUsed
                        AppData.serverDate = result[0].serverDate.toString()
                        AppData.enableInAppStoreRating = result[0].enableInAppStoreRating
                        // The tracking URL and key are stored only when both are non-empty.
                        // Otherwise the previous AppData values stay.
                        val trackingoUrl = result[0].trackingoUrl
                        if (!trackingoUrl.isNullOrEmpty()) {
                            val trackingoApiKey = result[0].trackingoApiKey
                            if (!trackingoApiKey.isNullOrEmpty()) {
                                AppData.trackingo_url = result[0].trackingoUrl!!
                                AppData.trackingo_api_key = result[0].trackingoApiKey!!
                            }
                        }
                        if (result[0].pgCharges != null) {
                            setPgCharges(result[0].pgCharges!!)
                        }

                        // Entries are comma-separated id:name pairs, for example "12:Wallet,15:EBS
                        // Net". Only 12/Wallet is kept, because the uppercased name "EBS NET"
                        // contains EBS.
                        val paymentTypes = result[0].paymentTypes
                        if (!paymentTypes.isNullOrEmpty()) {
                            val paymentTypeEntries: List<String> = paymentTypes.split(",")
                            val payGatwayList = java.util.ArrayList<PayGayType>()

                            for (i in paymentTypeEntries) {
                                // An entry without ":" makes idAndName[1] throw. That abandons the
                                // rest of this block through the outer catch.
                                val idAndName: List<String> = i.split(":")

                                val payGayType = PayGayType()
                                // EBS gateways are left out of the list
                                if (idAndName[1].uppercase().contains("EBS")) {
                                } else {
                                    payGayType.payGayTypeId = idAndName[0]
                                    payGayType.payGayTypeName = idAndName[1]
                                    payGatwayList.add(payGayType)
                                }
                            }

                            // Called even when every entry was filtered out, in which case the
                            // gateway list is empty.
                            setPayGateWay(payGatwayList)

                        }

                        // The stored ID card types are replaced only when the reply lists at least
                        // one.
                        val idCardTypes = result[0].idCardTypes
                        if (idCardTypes!= null && idCardTypes.isNotEmpty()) {
                            if (result[0].idCardTypes!!.size > 0) {
                                AppData.idCardTypes = result[0].idCardTypes!!
                            }
                        }
                        // Saved for later reads of getAppColorResponse. This screen's colours were
                        // already applied in onCreate and are not applied again.
                        if (result[0].appColorCodes != null) {
                            ModelPreferencesManager.putAppColorCodes(result[0].appColorCodes)
                        }
                        ModelPreferencesManager.putGSTValidation(result[0].gstValidation)
                        if (result[0].serverDateFormat != null) {
                            val serverDateFormat = result[0].serverDateFormat
                            ModelPreferencesManager.putServerDateFormat(getServerDateFormat(serverDateFormat!!))
                        }
                        // A missing coupon flag is stored as false rather than left as it was.
                        if (result[0].couponIdDetails != null){
                            val couponIdDetails = result[0].couponIdDetails
                            ModelPreferencesManager.putPromotionBoolean("promotion coupon",couponIdDetails!!)

                        }else {
                            ModelPreferencesManager.putPromotionBoolean("promotion coupon",false)
                        }

                        //OPEN TIc and PRE POST TnC Contants
                        ModelPreferencesManager.putString("pref open_tic_tnc",result[0].openTicTnc)
                        ModelPreferencesManager.putString("pref pre_post_tnc",result[0].prePostTnc)


                        AppData.hideBusTicketText = result[0].hideBusTicketText


                    } else {
                        // A non-200 settings reply shows its message and goes no further, so
                        // HomeActivity is not opened.
                        val message = angularMetaResponse.message
                        if (message != null)
                            toast(this, message)
                    }
                }
                // HomeActivity is opened and this screen finished even when the reply has no
                // recent searches.
                url == recentSearchApiUrl -> {   //recent search response
                    val recentSearchResponse = response as RecentSearchModel
                    if (recentSearchResponse.recentSearch != null) {
                        AppData.recentSearch = recentSearchResponse.recentSearch as MutableList<RecentSearch>
                    }
                    intent = Intent(this, HomeActivity::class.java)
                    startActivity(intent)
                    finish()
                }
                // Saves the WhatsApp chat settings requested by chatconfig during the settings
                // reply.
                chatConfigUrl.isNotEmpty() && url == chatConfigUrl -> {
                    val whatsappConfigMeta = response as WhatsappConfiguration
                    ModelPreferencesManager.putChatConfig(whatsappConfigMeta)
                }
                else -> {
                }
            }
        } catch (e: Exception) {
            // Every exception from the dispatch ends here with a log line and no toast, so the
            // screen stays as it was.
            Log.d(TAG, "exceptionMsg ${e.message}")
        }

    }

    /*otp screen view handling*/
    private fun viewVisibilityHandling(isDefaultView: Boolean) {
        // true returns to the number-only view and clears the OTP and referral text. false shows
        // the OTP view and starts the resend countdown. The referral field is shown separately, by
        // the sign-up branch only.
        if (isDefaultView) {
            visible(btnSendOtp)
            gone(btnResendOtp)
            gone(etOtp)
            etOtp.text!!.clear()
            gone(etReferalCode)
            etReferalCode.text!!.clear()
            gone(submitOtp)

        } else {
            startTimer()
            gone(btnSendOtp)
            visible(btnResendOtp)
            visible(etOtp);
            visible(submitOtp)
            etMobileNumber.clearFocus();
            etOtp.requestFocus();
        }
    }

    /**
     * error and failure only show a toast and leave the view and stored state as they are.
     */
    override fun error(error: String) {
        Log.d(TAG, "error $error")
        toast(this, error)
    }

    override fun failure(message: String, url: String) {
        Log.d(TAG, "message $message")
        toast(this, message)
    }

    /**
     * FCM Token Api
     */
    private fun sendFCMTokenApi() {
        val cachedFcmToken = ModelPreferencesManager.getString("pref fcm token")
        // With no cached token, auto-init is switched on and the token is fetched asynchronously,
        // and the upload happens inside the completion listener.
        if (cachedFcmToken == null || cachedFcmToken.isEmpty()) {
            FirebaseMessaging.getInstance().isAutoInitEnabled = true
            FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                if (!task.isSuccessful) {
                    // A failed fetch is only logged, so no token is sent on this pass.
                    Log.w("TAG", "getInstanceId failed", task.exception)
                    return@addOnCompleteListener
                }
                val token = task.result
                // Only a non-empty token is cached, so the next call can skip Firebase.
                if (token != null && token.isNotEmpty()) {
                    ModelPreferencesManager.putString("pref fcm token", token)
                }
                Log.d("TAG", token!!)

                val call =
                    APIClient.getClient()!!.create(ApiInterface::class.java)
                        .sendFCMToken(token, authToken, androidUniqueID)
                val fcmApiUrl = call.request().toString()
                Log.d(TAG, "fcmApiCall: fcmApiUrl $fcmApiUrl")
                ApiRepo.callRetrofit(call, this, fcmApiUrl, this, progress_bar, this)
            }
        } else {
            // With a cached token, the upload goes out at once.
            val call =
                APIClient.getClient()!!.create(ApiInterface::class.java)
                    .sendFCMToken(cachedFcmToken, authToken, androidUniqueID)
            val fcmApiUrl = call.request().toString()
            Log.d(TAG, "fcmApiCall: fcmApiUrl $fcmApiUrl")
            ApiRepo.callRetrofit(call, this, fcmApiUrl, this, progress_bar, this)
        }
    }

    /**
     * Stores chatConfigUrl before the call so the reply can be matched in success.
     */
    private fun chatconfig() {
        val call =
            APIClient.getClient()!!.create(ApiInterface::class.java).getChatConfig("true")
        chatConfigUrl = call.request().toString()
        Log.d(TAG, "chatConfigCall: chatConfigUrl $chatConfigUrl")
        ApiRepo.callRetrofit(call, this, chatConfigUrl, this, progress_bar, this)
    }

    /**
     * Looks for the substring "Rb Pass" anywhere in the raw payment-types text, and stores false
     * when the text is null or lacks it.
     */
    private fun isVirtualPaymentEnabled(payment_types: String?) {
        Log.d("TAG", "isVirtualPaymentEnabled: ${payment_types?.contains("Rb Pass")}")

        if (payment_types != null && payment_types.contains("Rb Pass")) {
            ModelPreferencesManager.putVirtualPayment(true)
        }else {
            ModelPreferencesManager.putVirtualPayment(false)
        }

    }

    /**
     * Counts down 30 seconds in one-second ticks and keeps Resend disabled while it runs. For
     * example, at 25400 ms left, minutes = 25400/60/1000 = 0 and seconds = 25400%60000/1000 = 25,
     * so the label ends in "( 00 : 25 )".
     */
    private fun startTimer() {
        countDownTimer?.cancel()
        countDownTimer = object : CountDownTimer(30000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                if (btnResendOtp.isEnabled)
                    btnResendOtp.isEnabled = false
                val minutes = millisUntilFinished / 60 / 1000
                val seconds = millisUntilFinished % 60000 / 1000
                val f = DecimalFormat("00")
                btnResendOtp.text =
                    (baseContext!!.getString(R.string.resendOtp) + " ( " + f.format(minutes) + " : " + f.format(
                        seconds
                    )
                            + " )")
            }

            // Re-enables Resend and restores its plain label.
            override fun onFinish() {
                btnResendOtp.isEnabled = true
                btnResendOtp.text = baseContext!!.getString(R.string.resendOtp)
            }
        }.start()
    }


    /**
     * Stops the countdown so its callbacks do not touch views after the screen is destroyed.
     */
    override fun onDestroy() {
        countDownTimer?.cancel()
        countDownTimer = null
        super.onDestroy()
    }

    /**
     * The Yes button of the deactivation dialog, which activates the account with the token from
     * the 491 reply.
     */
    override fun okClick() {
        activateAccountApi()
    }

    /**
     * The No button does nothing, so the user stays on the number entry with no OTP sent.
     */
    override fun cancelClick() {
    }

    /**
     * Status "1" with the token saved from the 491 reply asks for activation, and the outcome is
     * reported in the activateAccountUrl branch of success.
     */
    private fun activateAccountApi() {
        val activateAccountRequest = DeactivateAccountRequest()
        activateAccountRequest.authTtoken = authToken!!
        activateAccountRequest.status = "1"

        val activateAccount =
            APIClient.getClient()!!.create(ApiInterface::class.java).activateDeactivateAccountApi(
                "",
                activateAccountRequest
            )
        activateAccountUrl = activateAccount.request().toString()
        Log.d(TAG, "activateDeactivateAccountCall: activateAccountUrl $activateAccountUrl")
        ApiRepo.callRetrofit(activateAccount, this, activateAccountUrl!!,this, progress_bar, this)
    }
}
