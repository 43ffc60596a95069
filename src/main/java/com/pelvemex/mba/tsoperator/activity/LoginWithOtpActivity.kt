/*
 * Runs a login screen that works by phone number and one-time password. The number is sent to
 * request an OTP, and the key that comes back is sent with the typed OTP to confirm the login. A
 * confirmed login then uploads the FCM token, fetches the operator configuration and fetches
 * recent searches before it opens HomeActivity. Every request goes through ApiRepo.callRetrofit
 * with this activity as listener. success routes each reply by comparing its url with the request
 * string saved in a field when that call was built. otpKey, mobileNumber and authToken carry state
 * between these steps, and a 491 reply from either OTP step offers to reactivate the account
 * through a dialog.
 */
package com.pelvemex.mba.tsoperator.activity

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.AlertDialogListener
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.pojo.angular_meta.AngularMetaModel
import com.pelvemex.mba.tsoperator.pojo.angular_meta.FeedbackType
import com.pelvemex.mba.tsoperator.pojo.angular_meta.WhatsappConfiguration
import com.pelvemex.mba.tsoperator.pojo.cancellation_policies.CancelDataPojo
import com.pelvemex.mba.tsoperator.pojo.deactivate_account.DeactivateAccountRequest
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
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson

import retrofit2.Call

/**
 * Implements the click, API and dialog callbacks in one class, so every step of the flow reads and
 * writes the same instance fields.
 */
class LoginWithOtpActivity : AppCompatActivity(), View.OnClickListener, ApiListener, AlertDialogListener {

    private val TAG = LoginWithOtpActivity::class.java.simpleName
    private lateinit var mobileNumber: String
    /**
     * Key from the send-OTP reply; it stays empty until that reply arrives and is sent with the
     * typed OTP in confirmOtpApi.
     */
    private var otpKey: String = ""
    /**
     * Empty until a 491 reply or a confirmed login sets it. sendFCMTokenApi, angularMetaApi,
     * recentSearchApi and activateAccountApi send its current value, so the FCM upload started
     * from init goes out with an empty token.
     */
    private var authToken: String = ""
    /**
     * Never reassigned, so both OTP requests send an empty device id.
     */
    private val deviceId: String = ""
    private val platform = "Android"
    /**
     * Built in init from ANDROID_ID and the package name, and sent with each FCM token upload.
     */
    private var androidUniqueID: String = ""
    /**
     * Each url field holds the request string of the last call of its kind, and success compares
     * incoming urls against these. The lateinit ones stay unset until their call is first built.
     */
    private lateinit var loginWithOtpUrl: String
    private lateinit var confirmOtpUrl: String
    private lateinit var angularMetaUrl: String
    /**
     * chatConfigUrl starts empty and is set only when chatconfig runs.
     */
    private var chatConfigUrl:String = ""
    private lateinit var recentSearchApiUrl: String
    private var resend: Boolean = false
    /**
     * Holds the reactivation dialog returned by DialogUtils.alertFunction.
     */
    private var dialog: AlertDialog? = null
    private var activateAccountUrl: String =""

    /**
     * Applies the saved operator colors to the toolbar, back arrow and buttons. When no colors are
     * saved, nothing changes and the layout defaults stay. The numeric third argument of
     * changeColorCode is passed through as given.
     */
    fun setColorTheme() {
        val appcodes = ModelPreferencesManager.getAppColorResponse()
        appcodes?.let {
            changeColorCode(it.navBgColor, findViewById(R.id.toolbar), 3, it.textTitleColor)
            // Color.parseColor throws IllegalArgumentException on a malformed color string, and
            // nothing here catches it.
            val placeholderColor: Int = Color.parseColor(it.textFieldPlaceholderColor)
            findViewById<ImageView>(R.id.toolbar_image_back).setColorFilter(placeholderColor, PorterDuff.Mode.SRC_IN)
            changeColorCode(it.textFieldPlaceholderColor, findViewById(R.id.tv_back), 0, it.textFieldPlaceholderColor)
            changeColorCode(it.iconsAndButtonsColor, findViewById(R.id.tvForgotPassword), 0, it.textTitleColor)
            changeColorCode(it.iconsAndButtonsColor, findViewById(R.id.tvSignUp), 0, it.textTitleColor)
            changeColorCode(it.iconsAndButtonsColor, findViewById(R.id.btnSendOtp), 11, it.textTitleColor)
            changeColorCode(it.textTitleColor, findViewById(R.id.btnLoginWithUsername), 11, it.iconsAndButtonsColor)
            changeColorCode(it.textTitleColor, findViewById(R.id.btnResendOtp), 11, it.iconsAndButtonsColor)
            changeColorCode(it.iconsAndButtonsColor, findViewById(R.id.btnLogin), 11, it.textTitleColor)
        }
    }
    /**
     * init runs before the theme is applied, so listeners, the number length limit and the first
     * FCM upload are set up first. The login-page logo from AppData is used when it is non-empty;
     * otherwise AppData.bigLogo is shown.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_with_otp)

        init()
        setColorTheme()
        updateFirebase("login","loginWithOtp",this)

        if(!AppData.mobileLoginPageLogoURL.isNullOrEmpty()) {
            Glide.with(this)
                .load(AppData.mobileLoginPageLogoURL)
                .into(findViewById(R.id.img_logo1))
        }else{
            Glide.with(this)
                .load(AppData.bigLogo)
                .into(findViewById(R.id.img_logo1))
        }
    }

    /**
     * Prepares the device id, limits the number field, starts the first FCM upload and wires the
     * buttons.
     */
    private fun init() {
        var screenName = findViewById<TextView>(R.id.tv_back)
        screenName.setText("Login with OTP")

        // ANDROID_ID followed by the package name is passed through encryptToBase64, and the
        // result is kept for the FCM request.
        androidUniqueID = Settings.Secure.getString(this.contentResolver, Settings.Secure.ANDROID_ID).toString()

        androidUniqueID += applicationContext.packageName

        androidUniqueID = encryptToBase64(androidUniqueID)

        // Limits the number field to AppData.phoneNumCount, a value that an earlier configuration
        // fetch may have set.
        mobileNumberLengthSet(AppData.phoneNumCount,findViewById(R.id.etMobileNumber))

        // Without network no upload happens now; the next attempt comes only after a confirmed
        // login.
        if (isNetworkAvailable(this)) {
            sendFCMTokenApi()
        } else {
            noNetworkToast(this)
        }

        clickListener()
    }

    private fun clickListener() {
        findViewById<Button>(R.id.btnSendOtp).setOnClickListener(this)
        findViewById<Button>(R.id.btnResendOtp).setOnClickListener(this)
        findViewById<Button>(R.id.btnLoginWithUsername).setOnClickListener(this)
        findViewById<TextView>(R.id.tvForgotPassword).setOnClickListener(this)
        findViewById<TextView>(R.id.tvSignUp).setOnClickListener(this)
        findViewById<Button>(R.id.btnLogin).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.btn_back).setOnClickListener(this)
    }

    /**
     * Send and resend both call apiCall. A resend therefore repeats the whole request and, on
     * success, replaces otpKey.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> {
               onBackPressed()
            }
            R.id.btnSendOtp -> {
                apiCall()
            }
            R.id.btnResendOtp -> {
                apiCall()
            }
            R.id.btnLogin -> {
                // Only emptiness is checked here; anything else about the OTP is left to the
                // server reply.
                if (findViewById<TextInputEditText>(R.id.etOtp).text!!.isEmpty()) {
                    toast(this, "Please Enter OTP")
                }else {
                    if (isNetworkAvailable(this)) {
                        confirmOtpApi(findViewById<TextInputEditText>(R.id.etOtp).text.toString())
                    } else {
                        noNetworkToast(this)
                    }
                }
            }
            R.id.btnLoginWithUsername -> {
                // setIntent replaces this activity's intent and startActivity launches it. finish
                // then removes the OTP screen from the back stack, and the two branches below work
                // the same way.
                setIntent(Intent(this, MainActivity::class.java))
                startActivity(intent)
                finish()
            }
            R.id.tvForgotPassword -> {
                setIntent(Intent(this, ForgotPasswordActivity::class.java))
                startActivity(intent)
                finish()
            }
            R.id.tvSignUp -> {
                setIntent(Intent(this, SignupActivity::class.java))
                startActivity(intent)
                finish()
            }
        }
    }

    /**
     * Sends the number captured by apiCall, the typed OTP and otpKey. mobileNumber is lateinit and
     * only apiCall assigns it, so a confirm before any send attempt throws
     * UninitializedPropertyAccessException.
     */
    private fun confirmOtpApi(otp: String) {
        val apiService = APIClient.getClient()!!.create(ApiInterface::class.java)
        val confirmOtpCall: Call<LoginModel> = apiService.confirmLoginWithOtp(
            platform,
            mobileNumber,
            deviceId,
            otp,
            platform,
            "json",
            otpKey
        )

        // This request string is the key that success matches the reply against.
        confirmOtpUrl = confirmOtpCall.request().toString()
        Log.d(TAG, "confirmOtpCallCall: confirmOtpUrl $confirmOtpUrl")
        ApiRepo.callRetrofit(confirmOtpCall,this,confirmOtpUrl,this,findViewById(R.id.progress_bar),this)
    }

    /**
     * The number is stored before validation, so even a rejected number replaces mobileNumber.
     * Only a number accepted by isValidMobileNo, with network available, is sent.
     */
    private fun apiCall() {
        mobileNumber = findViewById<TextInputEditText>(R.id.etMobileNumber).text.toString()
        if (isValidMobileNo(AppData.phoneNumCount,mobileNumber, baseContext)) {
            if (isNetworkAvailable(this)) {
                loginWithOtpApi()
            } else {
                noNetworkToast(this)
            }
        }
    }

    /**
     * The reply is parsed as ForgotPasswordModel, whose code success compares as a string.
     */
    private fun loginWithOtpApi() {
        val apiService = APIClient.getClient()!!.create(ApiInterface::class.java)
        val loginOtpCall: Call<ForgotPasswordModel> =
            apiService.loginWithOtp(mobileNumber, deviceId)

        loginWithOtpUrl = loginOtpCall.request().toString()
        Log.d(TAG, "loginOtpCallCall: loginWithOtpUrl $loginWithOtpUrl")
        ApiRepo.callRetrofit(loginOtpCall,this,loginWithOtpUrl,this,findViewById(R.id.progress_bar),this)
    }

    /**
     * Fetches the operator configuration using the authToken set by a confirmed login.
     */
    private fun angularMetaApi() {
        val apiService = APIClient.getClient()!!.create(ApiInterface::class.java)
        val angularMetaCall: Call<AngularMetaModel> =
            apiService.getAngularMeta("Android", authToken)
        angularMetaUrl = angularMetaCall.request().toString()
        Log.d(TAG, "angularMetaCall: angularMetaUrl $angularMetaUrl")
        ApiRepo.callRetrofit(angularMetaCall,this,angularMetaUrl,this,findViewById(R.id.progress_bar),this)

    }

    /**
     * Its reply is the last step before the jump to HomeActivity.
     */
    private fun recentSearchApi() {
        val apiService = APIClient.getClient()!!.create(ApiInterface::class.java)
        val recentSearchApiCall: Call<RecentSearchModel> = apiService.getRecentSearch(authToken)
        recentSearchApiUrl = recentSearchApiCall.request().toString()
        Log.d(TAG, "recentSearchApiCall: recentSearchApiUrl $recentSearchApiUrl")
        ApiRepo.callRetrofit(recentSearchApiCall,this,recentSearchApiUrl,this,findViewById(R.id.progress_bar),this)
    }

    /**
     * Matches url against the stored request strings in a fixed order, and the first equal field
     * wins. A url that matches none, such as the FCM upload's, is only logged. The whole body sits
     * in one try, so a failed cast, an out-of-range index or a null hit by !! stops handling of
     * that reply and is only logged.
     */
    override fun success(url: String, response: Any) {
        Log.d(TAG, "url " + url)

        try {
            if (url == loginWithOtpUrl) {
                val loginModel = (response as ForgotPasswordModel)
                var code = loginModel.code
                val message = loginModel.message

                // Example: code "200" with a key shows the OTP field and login button and hides
                // the number field. "200" with an empty key keeps the number field. Either way the
                // send button gives way to resend.
                if (code == "200") {
                    toast(this,resources.getString(R.string.otpSentSuccess))
                    otpKey = loginModel.body!!.key.toString()
                    Log.d(TAG, "otpKey " + otpKey)
                    if (otpKey.length > 0) {
                        visible(findViewById(R.id.txtInputOtp))
                        visible(findViewById(R.id.btnLogin))
                        gone(findViewById(R.id.txtInputMobile))
                    }else{
                        gone(findViewById(R.id.txtInputOtp))
                        gone(findViewById(R.id.btnLogin))
                        visible(findViewById(R.id.txtInputMobile))
                    }
                    gone(findViewById(R.id.btnSendOtp))
                    visible(findViewById(R.id.btnResendOtp))
                } else if(code == "491")  {
                    // The token from a 491 reply is kept for activateAccountApi, which runs only
                    // if the user answers Yes in the dialog.
                    authToken = loginModel.body?.authToken!!
                    //login event failure
                    updateFirebase("login","loginWithOtpFailure",this)
                    dialog = DialogUtils.alertFunction(this,"Account Deactivated!","Your account is deactivated!\n Do you want to activate it?","Yes","No",this)
                } else {
                    // Any other code shows the server message and restores the number-entry state,
                    // with the send button back and resend hidden.
                    toast(this,message!!)

                    gone(findViewById(R.id.txtInputOtp))
                    gone(findViewById(R.id.btnLogin))
                    visible(findViewById(R.id.txtInputMobile))
                    visible(findViewById(R.id.btnSendOtp))
                    gone(findViewById(R.id.btnResendOtp))
                }
            }else if(url == activateAccountUrl){
                // A reactivation reply only shows a toast; login is not resumed, so the user has
                // to confirm an OTP again.
                var activeAccountResponseJson = response as LoginModel
                var activeAccountResponseGson = Gson()
                Log.d(TAG, "personalInfoCall: personalInfoResponse ${activeAccountResponseGson.toJson(activeAccountResponseJson)}")
                var code = activeAccountResponseJson.code

                // code is compared as a number here, unlike the string code of the send-OTP reply.
                if (code != 200) {
                    toast(this,activeAccountResponseJson.message.toString())
                }else{
                    toast(this,getString(R.string.account_activated_successfully))
                }
            }else if (url == confirmOtpUrl) {
                // message takes the body message first and falls back to the top-level one.
                val loginModel = (response as LoginModel)
                val code = loginModel.code
                var message = loginModel.body?.message ?: loginModel.message
                when (code) {
                    200 -> {
                        message = loginModel.body!!.message

                        // The session token from the customer object replaces any token kept from
                        // a 491 reply, and every later request uses it.
                        authToken = loginModel.body?.customer!!.authenticationToken!!

                        ModelPreferencesManager.putLoginResponse(loginModel)

                        //login event success
                        updateFirebase("login","loginWithOtpSuccess",this)
                        // The FCM upload is repeated now that authToken is set. The configuration
                        // reply leads on to the recent-search fetch and then to HomeActivity;
                        // without network, the chain stops on this screen without a message.
                        if (isNetworkAvailable(this)) {
                            sendFCMTokenApi()
                            angularMetaApi()
                        }
                    }
                    491 -> {
                        authToken = loginModel.body?.authToken!!

                        //login event failure
                        updateFirebase("login","loginWithOtpFailure",this)
                        dialog = DialogUtils.alertFunction(this,"Account Deactivated!","Your account is deactivated!\n Do you want to activate it?","Yes","No",this)
                    }
                    // A 401 reply shows only the top-level message, not the body message.
                    401 -> {
                        message = loginModel.message

                        if (message != null) {
                            toast(this,message)
                        }
                        //login event failure
                        updateFirebase("login","loginWithOtpFailure",this)
                    }
                    422 -> {
                        if (message != null) {
                            toast(this,message)
                        }
                        //login event failure
                        updateFirebase("login","loginWithOtpFailure",this)
                    }
                    else -> {
                        if (message != null) {
                            toast(this,message)
                        }
                        //login event failure
                        updateFirebase("login","loginWithOtpFailure",this)
                    }
                }
            }else if(url == activateAccountUrl){
                var activeAccountResponseJson = response as LoginModel
                var activeAccountResponseGson = Gson()
                Log.d(TAG, "personalInfoCall: personalInfoResponse ${activeAccountResponseGson.toJson(activeAccountResponseJson)}")
                var code = activeAccountResponseJson.code

                if (code != 200) {
                    toast(this,activeAccountResponseJson.message.toString())
                }else{
                    toast(this,"Account activated successfully!")
                }
            } else if (url == angularMetaUrl) {
                // Only the first result entry is read.
                val angularMetaModel = (response as AngularMetaModel)
                if (angularMetaModel?.code == 200) {
                    // Recent searches are requested before the fields below are copied. Without
                    // network, no request is made and the screen does not move on to HomeActivity.
                    if (isNetworkAvailable(this)) {
                        recentSearchApi()
                    } else {
                        noNetworkToast(this)
                    }
                    // Fields are copied one by one. A null at any !! throws, ends handling through
                    // the outer catch, and leaves the remaining AppData values as they were.
                    AppData.subDomainName = angularMetaModel.result?.get(0)?.subdomain!!
                    AppData.operatorName = angularMetaModel.result?.get(0)?.travelsName!!
                    AppData.headOfficeNumber = angularMetaModel.result?.get(0)?.headOfficeNumber!!
                    AppData.smallLogo = angularMetaModel.result?.get(0)?.favicon!!
                    AppData.maxSeats = angularMetaModel.result?.get(0)?.maxseatsPerEticket!!
                    AppData.hideBusTicketText = angularMetaModel.result?.get(0)?.hideBusTicketText
                    AppData.hideHomeBackgroundColor = angularMetaModel.result?.get(0)?.hideHomeBackgroundColor
                    AppData.mobileHomeLogoCenterURL =
                        angularMetaModel.result?.get(0)?.mobileHomeLogoCenterURL
                    AppData.mobileHomeLogoURL = angularMetaModel.result?.get(0)?.mobileHomeLogoURL
                    AppData.mobileNavigationLogoURL = angularMetaModel.result?.get(0)?.mobileNavigationLogoURL
                    AppData.mobileLoginPageLogoURL = angularMetaModel.result?.get(0)?.mobileLoginPageLogoURL
                    // A null count turns into the non-empty text "null", so the check passes and
                    // the !! throws. This inner catch keeps the old AppData.phoneNumCount and lets
                    // the copy go on.
                    try {
                        if (angularMetaModel.result?.get(0)?.phoneNumberCount.toString()
                                .isNotEmpty()
                        ) {
                            AppData.phoneNumCount = angularMetaModel.result?.get(0)?.phoneNumberCount!!
                        }
                    } catch (e: Exception) {
                        Log.d(TAG, "Exception in angularMeta ${e.message}")
                    }
                    AppData.androidUrl = angularMetaModel.result?.get(0)?.androidUrl!!
                    AppData.iosUrl = angularMetaModel.result?.get(0)?.iosUrl!!
                    AppData.operatorEmail = angularMetaModel.result?.get(0)?.operatorEmail!!
                    AppData.currencyType = angularMetaModel.result?.get(0)?.currencyType!!
                    AppData.offerMessage =
                        angularMetaModel.result?.get(0)?.offerMessage.toString()
                    AppData.isBimaEnabled = angularMetaModel.result?.get(0)?.isBimaEnabled!!
                    AppData.isWhatsappChatEnabled = angularMetaModel.result?.get(0)?.showWhatsappChatInPublic!!
                    AppData.nationalityList = angularMetaModel.result?.get(0)?.nationality
                    AppData.allowCashCouponValidationWithPhoneNumber = angularMetaModel.result?.get(0)!!.allowCashCouponValidationWithPhoneNumber

                    // Chat configuration is requested only when WhatsApp chat is enabled. An
                    // exception while starting it is printed and the copy continues.
                    try {
                        if(AppData.isWhatsappChatEnabled)
                            chatconfig()
                    }catch (e:Exception){
                        e.printStackTrace()
                    }

                    AppData.cancelProtect = angularMetaModel.result?.get(0)?.isCancelProtect == true
                    AppData.cancelProtectMandatory =
                        angularMetaModel.result?.get(0)?.isCancelProtectMandatory == true
                    AppData.popUpEnabled = angularMetaModel.result?.get(0)?.isPopUpEnabled == true
                    // A missing percentage becomes 0.0.
                    AppData.cancelProtectPercentage =
                        if (angularMetaModel.result?.get(0)?.cancelProtectPercentage != null)
                            angularMetaModel.result?.get(0)?.cancelProtectPercentage as Double
                        else 0.0
                    AppData.isRoundTrip = angularMetaModel.result?.get(0)?.isRoundTrip!!
                    AppData.enableOtpOnSignUp = angularMetaModel.result?.get(0)?.enableOtpOnSignup!!
                    AppData.feedbackTypesHash = angularMetaModel.result?.get(0)
                        ?.feedbackType!!
                    AppData.offerDropDown = angularMetaModel.result?.get(0)?.offersDropdown!!
                    AppData.hidePostPone = angularMetaModel.result?.get(0)?.hidePrepostPone!!
                    AppData.isRoundTrip = angularMetaModel.result?.get(0)?.isRoundTrip!!
                    AppData.offerPages = angularMetaModel.result?.get(0)?.offerPages!!
                    AppData.sendBookingViaWhatsapp =
                        angularMetaModel.result?.get(0)?.sendBookingViaWhatsapp!!
                    AppData.passengerDetailsConfig =
                        angularMetaModel.result?.get(0)?.passengerDetailsConfig!!
                    AppData.allowedCountryCodes = angularMetaModel.result?.get(0)?.allowedCountryCodes!!
                    AppData.passportDetailEnabled =
                        angularMetaModel.result?.get(0)?.isPassportDetailEnabled!!
                    AppData.chargesInclusive = angularMetaModel.result?.get(0)?.chargesInclusive!!
                    AppData.phoneBookingAllowed =
                        angularMetaModel.result?.get(0)?.isPhoneBookingAllowed!!
                    AppData.walletBooking = angularMetaModel.result?.get(0)?.walletBooking!!
                    AppData.couponAllowed = angularMetaModel.result?.get(0)?.isCouponAllowed!!
                    AppData.isAllowBpDpFare = angularMetaModel.result?.get(0)?.allowBpDpFare!!
                    AppData.removeCancelOptionFromPublicSide =
                        angularMetaModel.result?.get(0)?.isRemoveCancelOptionFromPublicSide!!
                    AppData.isPromotionalWallet =
                        angularMetaModel.result?.get(0)?.isPromotionalWallet!!

                    AppData.payment_types =
                        angularMetaModel.result?.get(0)?.paymentTypes

                    // Saves whether the payment types text mentions Rb Pass.
                    isVirtualPaymentEnabled(AppData.payment_types)
                    AppData.couponValidateWithOtp =
                        angularMetaModel.result?.get(0)?.isCouponValidateWithOtp!!
                    //operator contact number
                    AppData.customerHelplineNumber =
                        angularMetaModel.result?.get(0)?.customerHelplineNumber!!
                    // The "Manual" fallback applies when loginType is null or an empty string.
                    AppData.loginType = if (angularMetaModel.result?.get(0)?.loginType?.toString().orEmpty()
                            .isNotEmpty()
                    ) angularMetaModel.result?.get(0)?.loginType!! else "Manual"
                    // These search and display flags default to false when missing.
                    AppData.searchAutocomplete =
                        angularMetaModel.result?.get(0)?.searchAutocomplete ?: false
                    AppData.recentSearches = angularMetaModel.result?.get(0)?.isRecentSearches ?: false
                    AppData.sortWithCity = angularMetaModel.result?.get(0)?.sortWithCity ?: false
                    AppData.allowSmartMiles =
                        angularMetaModel.result?.get(0)?.isAllowSmartMiles ?: false
                    // Clearing first keeps the list from growing when the configuration is fetched
                    // again.
                    AppData.rbVirtualBanks.clear()
                    angularMetaModel.result?.get(0)?.rbVirtualBanks?.forEach {
                        // Access each element in the rbVirtualBanks array
                        AppData.rbVirtualBanks.add(it)
                        Log.d("TAG", "success: "+it.name)
                    }
                    setRbVirtualBanks1(AppData.rbVirtualBanks)

                    // Each of these two values has its own try, so a null keeps the old value and
                    // the rest still runs.
                    try {
                        AppData.backgroundImage = angularMetaModel?.result?.get(0)?.backgroundImage!!
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    try {
                        AppData.allowPackageRequest = angularMetaModel?.result?.get(0)?.allowPackageRequest!!

                    }catch (e:Exception){
                    e.printStackTrace()
                }

                    AppData.showContactUs =
                        angularMetaModel?.result?.get(0)?.showContactUs ?: false
                    AppData.razorPayPGUsed =
                        angularMetaModel?.result?.get(0)?.isRazorPayPGUsed
                    AppData.serverDate =
                        angularMetaModel?.result?.get(0)?.serverDate.toString()
                    AppData.enableInAppStoreRating =
                        angularMetaModel?.result?.get(0)?.enableInAppStoreRating
                    // Tracking settings are stored only when both url and key are non-empty;
                    // otherwise the earlier values stay.
                    val trackingoUrl = angularMetaModel?.result?.get(0)?.trackingoUrl
                    if ((trackingoUrl?.isNotEmpty() == true
                                && angularMetaModel?.result?.get(0)?.trackingoApiKey?.isNotEmpty() == true)
                    ) {
                        AppData.trackingo_url =
                            angularMetaModel?.result?.get(0)?.trackingoUrl!!
                        AppData.trackingo_api_key =
                            angularMetaModel?.result?.get(0)?.trackingoApiKey!!
                    }
                    if (angularMetaModel?.result?.get(0)?.pgCharges != null) {
                        setPgCharges(angularMetaModel?.result?.get(0)?.pgCharges!!)
                    }

                    if (!angularMetaModel?.result?.get(0)?.paymentTypes.isNullOrEmpty()) {
                        // entries look like "id:name", separated by commas; EBS gateways are skipped
                        val paymentTypes =
                            angularMetaModel?.result?.get(0)?.paymentTypes?.split(",")
                        // Example: "4:Card,9:ebs net" gives one PayGayType with id "4" and name
                        // "Card", because "EBS NET" contains EBS and is skipped. An entry without
                        // a colon makes types[1] throw, which ends handling through the outer
                        // catch.
                        val payTypeModel: ArrayList<PayGayType> = ArrayList()
                        paymentTypes?.forEach {
                            val types = it.split(":")

                            val payGayType = PayGayType()
                            val paymentTypeName = types[1].uppercase()
                            if (!paymentTypeName.contains("EBS")) {
                                payGayType.payGayTypeId = types[0]
                                payGayType.payGayTypeName = types[1]
                                payTypeModel.add(payGayType)
                            }
                        }
                        setPayGateWay(payTypeModel)
                    }
                    // AppData.idCardTypes is replaced only when the list has entries.
                    if (!angularMetaModel?.result?.get(0)?.idCardTypes.isNullOrEmpty() && angularMetaModel.result?.get(0)?.idCardTypes!!.size > 0) {
                        AppData.idCardTypes = angularMetaModel.result?.get(0)?.idCardTypes!!
                    }
                    if (angularMetaModel.result?.get(0)?.appColorCodes != null)
                        ModelPreferencesManager.putAppColorCodes(angularMetaModel.result?.get(0)?.appColorCodes!!)
                    ModelPreferencesManager.putGSTValidation(angularMetaModel.result?.get(0)?.gstValidation)

                    if (angularMetaModel.result?.get(0)?.serverDateFormat != null)
                        ModelPreferencesManager.putServerDateFormat(
                            getServerDateFormat(angularMetaModel.result?.get(0)?.serverDateFormat!!))

                    // A missing coupon flag is saved as false.
                    if(angularMetaModel.result?.get(0)?.couponIdDetails!= null)
                        ModelPreferencesManager.putPromotionBoolean("promotion coupon",angularMetaModel.result?.get(0)?.couponIdDetails!!)
                    else
                        ModelPreferencesManager.putPromotionBoolean("promotion coupon",false)

                    // Both terms texts are saved under these preference keys as they come.
                    ModelPreferencesManager.putString( "pref open_tic_tnc", angularMetaModel.result?.get(0)?.openTicTnc)
                    ModelPreferencesManager.putString( "pref pre_post_tnc", angularMetaModel.result?.get(0)?.prePostTnc)
                    AppData.hideBusTicketText = angularMetaModel.result?.get(0)?.hideBusTicketText
                } else {
                    if (angularMetaModel?.message != null)
                        toast(this,angularMetaModel.message)
                }
            }else if(url == recentSearchApiUrl) {
                // A null recentSearch list leaves AppData.recentSearch as it was. Either way, this
                // reply opens HomeActivity and closes the login screen.
                val recentSearchModel = (response as RecentSearchModel)
                if (recentSearchModel?.recentSearch != null) {
                    AppData.recentSearch = recentSearchModel.recentSearch as MutableList<RecentSearch>
                }

                setIntent(Intent(this, HomeActivity::class.java))
                startActivity(intent)
                finish()

            } else if (chatConfigUrl.isNotEmpty() && url == chatConfigUrl) {
                // chatConfigUrl is empty until chatconfig runs, so this branch cannot match before
                // then.
                val whatsappConfig = (response as WhatsappConfiguration)
                ModelPreferencesManager.putChatConfig(whatsappConfig)
            }

        } catch (ex: Exception) {
            Log.d(TAG, "exceptionMsg " + ex.message)
        }
    }

    /**
     * Both error callbacks log and toast the text and leave the screen state as it is, so the user
     * can try again.
     */
    override fun error(error: String) {
        Log.d(TAG, "error " + error)
        toast(this,error)
    }

    override fun failure(message: String, url: String) {
        Log.d(TAG, "message " + message)
        toast(this,message)
    }

    /**
     * Uses the cached token when one is saved. Otherwise it asks FirebaseMessaging for a token,
     * caches a non-empty result and uploads it from the completion callback. The request string
     * lives only in the local fcmApiUrl, so success never matches this reply. It runs from init
     * with an empty authToken and again after a confirmed login.
     */
    private fun sendFCMTokenApi() {
        var fcmApiUrl = ""
        val cachedFcmToken = ModelPreferencesManager.getString("pref fcm token")
        if (cachedFcmToken?.length == 0 || cachedFcmToken == null) {
            // Turns on automatic FCM initialisation before the token is requested.
            FirebaseMessaging.getInstance().isAutoInitEnabled = true
            FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                if (!task.isSuccessful) {
                    // A failed token fetch returns here without any upload.
                    Log.w("TAG", "getInstanceId failed", task.exception)
                    return@addOnCompleteListener
                }
                var fcmToken = task.result
                if (fcmToken != null && fcmToken.length > 0)
                    ModelPreferencesManager.putString("pref fcm token", fcmToken)
                Log.d("TAG", fcmToken!!)

                val apiService = APIClient.getClient()!!.create(ApiInterface::class.java)
                val fcmApiCall: Call<CancelDataPojo> =
                    apiService.sendFCMToken(fcmToken, authToken, androidUniqueID)

                fcmApiUrl = fcmApiCall.request().toString()
                Log.d(TAG, "fcmApiCall: fcmApiUrl $fcmApiUrl")

                ApiRepo.callRetrofit(fcmApiCall,this,fcmApiUrl,this,findViewById(R.id.progress_bar),this)
            }
        } else {
            var fcmToken = cachedFcmToken
            val apiService = APIClient.getClient()!!.create(ApiInterface::class.java)
            val fcmApiCall: Call<CancelDataPojo> =
                apiService.sendFCMToken(fcmToken!!, authToken, androidUniqueID)

            fcmApiUrl = fcmApiCall.request().toString()
            Log.d(TAG, "fcmApiCall: fcmApiUrl $fcmApiUrl")

            ApiRepo.callRetrofit(fcmApiCall,this,fcmApiUrl,this,findViewById(R.id.progress_bar),this)
        }
    }
    /**
     * Saves its request string in chatConfigUrl before the call, so success can store the reply
     * with putChatConfig.
     */
    private fun chatconfig() {
        val apiService = APIClient.getClient()!!.create(ApiInterface::class.java)
        val chatConfig: Call<WhatsappConfiguration> =
            apiService.getChatConfig("true")

        chatConfigUrl = chatConfig.request().toString()
        Log.d(TAG, "chatConfigCall: chatConfigUrl $chatConfigUrl")

        ApiRepo.callRetrofit(chatConfig, this, chatConfigUrl, this, findViewById(
            R.id.progress_bar
        ), this)
    }
    /**
     * The test is a case-sensitive substring match. For example, "3:Rb Pass,4:Card" saves true,
     * while null or text without "Rb Pass" saves false.
     */
    private fun isVirtualPaymentEnabled(payment_types: String?) {
        Log.d("TAG", "isVirtualPaymentEnabled: "+payment_types?.contains("Rb Pass"))
        if(payment_types?.contains("Rb Pass") == true)
            ModelPreferencesManager.putVirtualPayment(true)
        else
            ModelPreferencesManager.putVirtualPayment(false)

    }

    /**
     * Yes in the reactivation dialog sends the token kept from the 491 reply.
     */
    override fun okClick() {
        activateAccountApi()
    }

    /**
     * No in the reactivation dialog does nothing further here.
     */
    override fun cancelClick() {

    }

    /**
     * Sends status "1" with authToken, so it relies on a 491 reply having set the token first.
     * success recognises the reply through activateAccountUrl.
     */
    private fun activateAccountApi() {
        val activateAccountRequest = DeactivateAccountRequest()
        activateAccountRequest.authTtoken = authToken
        activateAccountRequest.status = "1"

        val apiService = APIClient.getClient()!!.create(ApiInterface::class.java)
        val activateAccount: Call<LoginModel> =
            apiService.activateDeactivateAccountApi("", activateAccountRequest)

        activateAccountUrl = activateAccount.request().toString()
        Log.d(TAG, "activateDeactivateAccountCall: activateAccountUrl $activateAccountUrl")

        ApiRepo.callRetrofit(activateAccount,this,activateAccountUrl,this,findViewById(R.id.progress_bar),this)
    }
}
