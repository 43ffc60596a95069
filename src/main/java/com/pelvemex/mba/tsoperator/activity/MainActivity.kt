/*
 * Runs the login screen: it checks the entered credentials, posts them, and on a successful login
 * chains more requests before opening HomeActivity. Every request goes through
 * ApiRepo.callRetrofit with this activity as the listener. success() routes each response by
 * comparing its URL argument with the request string saved in a field when that call was built, so
 * those URL fields are the shared state that decides which branch runs. A login code 200 saves the
 * token and then requests the FCM token registration and the operator metadata. A metadata code
 * 200 copies the operator settings into AppData and preferences and requests recent searches, and
 * that response opens HomeActivity and finishes this screen. A login code 491 instead opens a
 * dialog whose Yes button sends an account activation request.
 */
package com.pelvemex.mba.tsoperator.activity

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.AlertDialogListener
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.pojo.angular_meta.AngularMetaModel
import com.pelvemex.mba.tsoperator.pojo.angular_meta.IdCardType
import com.pelvemex.mba.tsoperator.pojo.angular_meta.OfferPage
import com.pelvemex.mba.tsoperator.pojo.angular_meta.WhatsappConfiguration
import com.pelvemex.mba.tsoperator.pojo.cancellation_policies.CancelDataPojo
import com.pelvemex.mba.tsoperator.pojo.deactivate_account.DeactivateAccountRequest
import com.pelvemex.mba.tsoperator.pojo.login.LoginModel
import com.pelvemex.mba.tsoperator.pojo.login.login_request.LoginRequest
import com.pelvemex.mba.tsoperator.pojo.login.login_request.User
import com.pelvemex.mba.tsoperator.pojo.recent_search.RecentSearch
import com.pelvemex.mba.tsoperator.pojo.recent_search.RecentSearchModel
import com.pelvemex.mba.tsoperator.pojo.service_details.PayGayType
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.common.encryptToBase64
import com.pelvemex.mba.tsoperator.util.common.getServerDateFormat
import com.pelvemex.mba.tsoperator.util.common.isEmailValid
import com.pelvemex.mba.tsoperator.util.common.setPayGateWay
import com.pelvemex.mba.tsoperator.util.common.setPgCharges
import com.pelvemex.mba.tsoperator.util.common.setRbVirtualBanks1
import com.pelvemex.mba.tsoperator.util.common.updateFirebase
import com.pelvemex.mba.tsoperator.util.dialog.DialogUtils
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.bumptech.glide.Glide
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_main.*
import retrofit2.Call

class MainActivity : AppCompatActivity(), View.OnClickListener, ApiListener,
    DialogInterface.OnClickListener, AlertDialogListener {

    private val TAG = MainActivity::class.java.simpleName
    /**
     * Set by loginApi. success() reads it first, so any response that arrives before a login
     * attempt throws on this uninitialized property, and the outer catch in success() only logs
     * it.
     */
    private lateinit var loginUrl: String
    /**
     * Set by angularMetaApi, which runs only after a code 200 login. An activation response
     * reaches the angular meta check with this still unset, so that check throws after the
     * activation toast has already been shown.
     */
    private lateinit var angularMetaUrl: String
    /**
     * Sent as the first argument of the login call. The metadata call passes the same text as a
     * literal.
     */
    private val platform = "Android"
    /**
     * Empty until a login response with code 200 or 491 fills it. The FCM registration sent from
     * onCreate therefore carries an empty token.
     */
    private var authToken = ""
    /**
     * Holds the SCREEN_TAG extra, if there is one. When it is non-empty, back navigation goes to a
     * fresh HomeActivity task instead of the previous screen.
     */
    private var isBackPress = ""
    /**
     * Checked only in the else branch after the metadata check, so it is read only when a response
     * URL differs from angularMetaUrl.
     */
    private lateinit var recentSearchApiUrl: String
    /**
     * Starts empty, and success() tests isNotEmpty before comparing, so no response matches it
     * until chatconfig has run.
     */
    private var chatConfigUrl: String = ""
    private var activateAccountUrl: String = ""
    /**
     * Base64 form, produced by encryptToBase64, of the device's ANDROID_ID followed by the package
     * name. It is sent with every FCM token registration.
     */
    private var androidUniqueID = ""
    /**
     * Keeps a reference to the most recent dialog: either the deactivation prompt or the failure
     * dialog.
     */
    private var dialog: AlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        findViewById<TextView>(R.id.tv_back).text = "Login"
        val bundle = intent
        // The extra is read once here. Later assignments to intent in onClick replace the
        // activity's intent, but they do not change isBackPress.
        if (bundle.hasExtra(getString(R.string.SCREEN_TAG))) {
            isBackPress = bundle.getStringExtra(getString(R.string.SCREEN_TAG))!!
        }
        // Uses the login-page logo from AppData when it is set and otherwise falls back to
        // bigLogo. Both values may have been filled by an earlier metadata response.
        if (!AppData.mobileLoginPageLogoURL.isNullOrEmpty()){
            Glide.with(this).load(AppData.mobileLoginPageLogoURL).into(img_logo)
        }else{
            Glide.with(this).load(AppData.bigLogo).into(img_logo)
        }
        val value = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID) +
                applicationContext.packageName
        androidUniqueID = encryptToBase64(value)
        // At this point authToken is still empty, so this registration runs without a user token.
        // After a code 200 login it runs again with the token.
        if (isNetworkAvailable(this)) {
            sendFCMTokenApi()
        } else {
            noNetworkToast(this)
        }
        clickListener()
        setColorTheme()

        updateFirebase("login", "login", this)
    }

    /**
     * Does nothing when no color record is stored, which leaves the layout's own colors. The
     * numeric third argument of changeColorCode is passed through unchanged.
     */
    fun setColorTheme(){
        val record = ModelPreferencesManager.getAppColorResponse()
        if (record != null) {
            val defaultColor = record.navBgColor
            changeColorCode(
                defaultColor,
                findViewById<Toolbar>(R.id.toolbar),
                3,
                record.textTitleColor
            )

            // Color.parseColor throws IllegalArgumentException on a string it cannot parse, and
            // this method does not catch it.
            val color = Color.parseColor(record.textFieldPlaceholderColor)
            toolbar_image_back.setColorFilter(color, android.graphics.PorterDuff.Mode.SRC_IN);
            changeColorCode(record.textFieldPlaceholderColor, findViewById<TextView>(R.id.tv_back),0,record.textFieldPlaceholderColor)
            changeColorCode(record.iconsAndButtonsColor, findViewById<TextView>(R.id.tvForgotPassword),0,record.textTitleColor)
            changeColorCode(record.iconsAndButtonsColor, findViewById<TextView>(R.id.tvSignUp),0,record.textTitleColor)
            changeColorCode(record.iconsAndButtonsColor, findViewById<Button>(R.id.btnLogin),11,record.textTitleColor)
            // Passes the two colors in the opposite order from btnLogin.
            changeColorCode(record.textTitleColor, findViewById<Button>(R.id.btnOtpLogin),11,record.iconsAndButtonsColor)

        }
    }

    /**
     * All five views share the onClick(View) handler below, which branches on the view id.
     */
    private fun clickListener() {
        btnLogin.setOnClickListener(this)
        btnOtpLogin.setOnClickListener(this)
        tvSignUp.setOnClickListener(this)
        tvForgotPassword.setOnClickListener(this)
        btn_back.setOnClickListener(this)
    }

    /**
     * Assigning intent in these branches calls the Activity's setIntent, which replaces the
     * launching intent before the next screen starts.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvForgotPassword -> {
                intent = Intent(this, ForgotPasswordActivity::class.java)
                startActivity(intent)
            }
            R.id.btnLogin -> {
                // The checks run in order and stop at the first failure, so only one toast
                // appears. For example, an empty username with an empty password shows only the
                // username message, and a request is made only when all three checks pass and the
                // network is available.
                when {
                    etUsername.text!!.isEmpty() -> {
                        toast(this, "Please enter a username")
                    }
                    !isEmailValid(etUsername.text.toString()) -> {
                        toast(this, "Please enter valid username")
                    }
                    etPassword.text!!.isEmpty() -> {
                        toast(this, "Please enter a password")
                    }
                    else -> {
                        if (isNetworkAvailable(this)) {
                            loginApi()
                        } else {
                            noNetworkToast(this)
                        }
                    }
                }
            }
            R.id.tvSignUp -> {
                intent = Intent(this, SignupActivity::class.java)
                startActivity(intent)
            }
            R.id.btnOtpLogin -> {
                intent = Intent(this, LoginWithOtpActivity::class.java)
                startActivity(intent)
            }
            R.id.btn_back -> {
                handleBackPress()
            }
        }
    }

    /**
     * An empty tag falls back to normal back handling. Otherwise NEW_TASK together with CLEAR_TASK
     * empties the back stack under a new HomeActivity, and finish() closes this screen.
     */
    private fun handleBackPress() {
        if (isBackPress.isEmpty()) {
            onBackPressed()

        } else {
            val intent = Intent(this, HomeActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)
            finish()
        }

    }

    /**
     * The request's string form is saved in loginUrl before the call is queued, so success() can
     * recognize the response when it returns.
     */
    private fun loginApi() {
        val apiService = APIClient.getClient()!!.create(ApiInterface::class.java)
        val loginRequest = LoginRequest()
        val user = User()
        user.email = etUsername.text.toString()
        user.password = etPassword.text.toString()
        loginRequest.user = user
        val call: Call<LoginModel> = apiService.login(platform, loginRequest)
        loginUrl = call.request().toString()
        Log.d(TAG, "loginCall: loginUrl $loginUrl")
        ApiRepo.callRetrofit(call, this, loginUrl, this, progress_bar, this)
    }

    /**
     * Sends the token from the code 200 login, so it must run after authToken has been set.
     */
    private fun angularMetaApi() {
        val apiService = APIClient.getClient()!!.create(ApiInterface::class.java)
        val call = apiService.getAngularMeta("Android", authToken)
        angularMetaUrl = call.request().toString()
        Log.d(TAG, "angularMetaCall: angularMetaUrl $angularMetaUrl")
        ApiRepo.callRetrofit(call, this, angularMetaUrl, this, progress_bar, this)
    }

    /**
     * Its response is what moves the user on to HomeActivity.
     */
    private fun recentSearchApi() {
        val apiService = APIClient.getClient()!!.create(ApiInterface::class.java)
        val call = apiService.getRecentSearch(authToken)
        recentSearchApiUrl = call.request().toString()
        Log.d(TAG, "recentSearchApiCall: recentSearchApiUrl $recentSearchApiUrl")
        ApiRepo.callRetrofit(call, this, recentSearchApiUrl, this, progress_bar, this)
    }

    /**
     * Responses are matched by URL equality in three separate checks: login, then chat config or
     * activation, then metadata or recent search. Any exception from a cast or a !! jumps to the
     * final catch and is only logged, so the rest of that branch is skipped without any message to
     * the user.
     */
    override fun success(url: String, response: Any) {

        try {
            if (url == loginUrl) {
                val loginModel = response as LoginModel
                Log.d(TAG, "loginCall code ${loginModel.code}")
                Log.d(TAG, "loginCall success ${loginModel.success}")
                Log.d(TAG, "loginCall body ${loginModel.body}")
                // Prefers the message inside the body and falls back to the top-level message. The
                // 422 and default branches use this value, but the 401 branch reads only the
                // top-level message.
                val message = loginModel.body?.message ?: loginModel.message
                when (loginModel.code) {
                    200 -> {
                        // The selected language is read before clearAll and written back after it,
                        // so it is the only stored value kept across a login. If no language was
                        // stored, the !! below throws before the follow-up requests are sent.
                        val selectedLanguage = ModelPreferencesManager.getSelectedLanguage()
                        ModelPreferencesManager.clearAll()
                        this.authToken = loginModel.body?.customer?.authenticationToken!!
                        ModelPreferencesManager.putLoginResponse(loginModel)
                        ModelPreferencesManager.putSelectedLanguage(selectedLanguage!!)
                        if (isNetworkAvailable(this)) {
                            // Registers the FCM token again, now with the user's auth token, and
                            // then requests the operator metadata.
                            sendFCMTokenApi()
                            angularMetaApi()
                        } else {
                            noNetworkToast(this)
                        }

                        updateFirebase(
                            "login",
                            "loginSuccess",
                            this
                        )
                    }
                    401 -> {
                        loginModel.message?.let {
                            toast(this, it)
                        }

                        updateFirebase(
                            "login",
                            "loginFailure",
                            this
                        )
                    }
                    491 -> {
                        updateFirebase(
                            "login",
                            "loginWithOtpFailure",
                            this
                        )

                        // Keeps the token from the deactivated-account response so that okClick
                        // can send it through activateAccountApi. The dialog reports Yes and No
                        // through okClick and cancelClick.
                        this.authToken = loginModel.body?.authToken!!
                        dialog = DialogUtils.alertFunction(
                            this, "Account Deactivated!",
                            "Your account is deactivated!\n Do you want to activate it?",
                            "Yes", "No", this
                        )
                    }
                    422 -> {
                        message?.let {
                            toast(this, it)
                        }

                        updateFirebase(
                            "login",
                            "loginFailure",
                            this
                        )
                    }
                    else -> {
                        message?.let {
                            toast(this, it)
                        }
                        updateFirebase(
                            "login",
                            "loginFailure",
                            this
                        )
                    }
                }

            }
            // The empty check stops a chat config response from being matched before chatconfig
            // has set the URL.
            if (chatConfigUrl.isNotEmpty() && url == chatConfigUrl) {
                val whatsapp = response as WhatsappConfiguration
                ModelPreferencesManager.putChatConfig(whatsapp)
            } else if (url == activateAccountUrl) {
                response as LoginModel
                Log.d(TAG, "personalInfoCall: personalInfoResponse ${Gson().toJson(response)}")

                when {
                    response.code != 200 -> {
                        toast(
                            this,
                            response.message.toString()
                        )
                    }
                    else -> {
                        toast(
                            this,
                            "Account activated successfully!"
                        )
                    }
                }
            }



            // recentSearchApi is queued before any AppData assignment, so the user still reaches
            // HomeActivity even if a later assignment throws and aborts this branch.
            if (url == angularMetaUrl) {
                val angularMetaModel = response as AngularMetaModel
                when (angularMetaModel.code) {
                    200 -> {
                        if (isNetworkAvailable(this)) {
                            recentSearchApi()
                        } else {
                            noNetworkToast(this)
                        }
                        // Only the first element of result is read. An empty or null result throws
                        // here, and the outer catch handles it.
                        AppData.subDomainName = angularMetaModel.result!![0].subdomain!!
                        AppData.operatorName = angularMetaModel.result!![0].travelsName!!
                        AppData.headOfficeNumber = angularMetaModel.result!![0].headOfficeNumber!!
                        AppData.smallLogo = angularMetaModel.result!![0].favicon!!
                        AppData.bigLogo = angularMetaModel.result!![0].bigLogo!!
                        AppData.maxSeats = angularMetaModel.result!![0].maxseatsPerEticket!!
                        AppData.hideBusTicketText =
                            angularMetaModel.result!![0].hideBusTicketText
                        AppData.hideHomeBackgroundColor =
                            angularMetaModel.result!![0].hideHomeBackgroundColor
                        AppData.mobileHomeLogoCenterURL =
                            (angularMetaModel.result!![0].mobileHomeLogoCenterURL)
                        AppData.mobileHomeLogoURL =
                            (angularMetaModel.result!![0].mobileHomeLogoURL)
                        AppData.mobileNavigationLogoURL =
                            (angularMetaModel.result!![0].mobileNavigationLogoURL)
                        AppData.mobileLoginPageLogoURL =
                            (angularMetaModel.result!![0].mobileLoginPageLogoURL)
                        AppData.enableInAppStoreRating =
                            (angularMetaModel.result!![0].enableInAppStoreRating)
                        try {
                            // Calling toString on a null count gives "null", which is not empty,
                            // so the check passes. The !! then throws and the inner catch leaves
                            // phoneNumCount unchanged.
                            if (angularMetaModel.result!![0].phoneNumberCount.toString().isNotEmpty()) {
                                AppData.phoneNumCount =
                                    angularMetaModel.result!![0].phoneNumberCount!!
                            }
                        } catch (e: Exception) {
                            Log.d(TAG, "Exception in angularMeta ${e.message}")
                        }
                        AppData.androidUrl = angularMetaModel.result!![0].androidUrl!!
                        AppData.iosUrl = angularMetaModel.result!![0].iosUrl!!
                        AppData.operatorEmail = angularMetaModel.result!![0].operatorEmail!!
                        AppData.currencyType = angularMetaModel.result!![0].currencyType!!
                        // toString turns a missing offer message into the text "null".
                        AppData.offerMessage =
                            angularMetaModel.result!![0].offerMessage.toString()
                        AppData.isBimaEnabled = angularMetaModel.result!![0].isBimaEnabled!!
                        AppData.isWhatsappChatEnabled =
                            angularMetaModel.result!![0].showWhatsappChatInPublic!!
                        AppData.nationalityList = angularMetaModel.result!![0].nationality
                        AppData.allowCashCouponValidationWithPhoneNumber = angularMetaModel.result!![0].allowCashCouponValidationWithPhoneNumber
                        try {
                            // The chat config request is sent only when showWhatsappChatInPublic
                            // is true. Its response is stored through the chatConfigUrl branch
                            // above.
                            if (AppData.isWhatsappChatEnabled) {
                                chatconfig()
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        // Comparing with true maps null to false for these three flags.
                        AppData.cancelProtect = angularMetaModel.result!![0].isCancelProtect == true
                        AppData.cancelProtectMandatory =
                            angularMetaModel.result!![0].isCancelProtectMandatory == true
                        AppData.popUpEnabled = angularMetaModel.result!![0].isPopUpEnabled == true

                        // A missing percentage becomes 0.0, so later readers always find a number.
                        if (angularMetaModel.result!![0].cancelProtectPercentage != null) {
                            AppData.cancelProtectPercentage =
                                angularMetaModel.result!![0].cancelProtectPercentage!!
                        } else {
                            AppData.cancelProtectPercentage = 0.0
                        }
                        AppData.isRoundTrip = angularMetaModel.result!![0].isRoundTrip!!
                        AppData.enableOtpOnSignUp =
                            angularMetaModel.result!![0].enableOtpOnSignup!!
                        AppData.feedbackTypesHash =
                            angularMetaModel.result!![0].feedbackType!!
                        AppData.offerDropDown =
                            angularMetaModel.result!![0].offersDropdown!!
                        AppData.hidePostPone =
                            angularMetaModel.result!![0].hidePrepostPone!!
                        AppData.isRoundTrip = angularMetaModel.result!![0].isRoundTrip!!
                        AppData.offerPages =
                            angularMetaModel.result!![0].offerPages as List<OfferPage>
                        AppData.sendBookingViaWhatsapp =
                            angularMetaModel.result!![0].sendBookingViaWhatsapp!!
                        AppData.passengerDetailsConfig =
                            angularMetaModel.result!![0].passengerDetailsConfig!!
                        AppData.allowedCountryCodes =
                            angularMetaModel.result!![0].allowedCountryCodes!!

                        AppData.passportDetailEnabled =
                            angularMetaModel.result!![0].isPassportDetailEnabled!!
                        AppData.chargesInclusive =
                            angularMetaModel.result!![0].chargesInclusive!!
                        AppData.phoneBookingAllowed =
                            angularMetaModel.result!![0].isPhoneBookingAllowed!!
                        AppData.walletBooking =
                            angularMetaModel.result!![0].walletBooking!!
                        AppData.couponAllowed =
                            angularMetaModel.result!![0].isCouponAllowed!!
                        AppData.isAllowBpDpFare =
                            angularMetaModel.result!![0].allowBpDpFare!!
                        AppData.removeCancelOptionFromPublicSide =
                            angularMetaModel.result!![0].isRemoveCancelOptionFromPublicSide!!
                        AppData.isPromotionalWallet =
                            angularMetaModel.result!![0].isPromotionalWallet
                        AppData.payment_types =
                            angularMetaModel.result!![0].paymentTypes
                        // Stores the virtual payment preference derived from the same paymentTypes
                        // string that is parsed further down.
                        isVirtualPaymentEnabled(AppData.payment_types)
                        AppData.couponValidateWithOtp =
                            angularMetaModel.result!![0].isCouponValidateWithOtp!!
                        AppData.customerHelplineNumber =
                            angularMetaModel.result!![0].customerHelplineNumber!!
                        // A null or empty loginType falls back to "Manual".
                        AppData.loginType =
                            if (!angularMetaModel.result!![0].loginType.isNullOrEmpty()) {
                                angularMetaModel.result!![0].loginType!!
                            } else {
                                "Manual"
                            }
                        AppData.searchAutocomplete =
                            angularMetaModel.result!![0].searchAutocomplete ?: false
                        AppData.recentSearches =
                            angularMetaModel.result!![0].isRecentSearches ?: false
                        AppData.sortWithCity =
                            angularMetaModel.result!![0].sortWithCity ?: false
                        AppData.allowSmartMiles =
                            angularMetaModel.result!![0].isAllowSmartMiles ?: false

                        // The list is cleared before it is refilled, so a repeated metadata
                        // response does not add the banks twice. A null rbVirtualBanks throws at
                        // the !! and skips everything after it.
                        AppData.rbVirtualBanks.clear()
                        for (i in angularMetaModel.result!![0].rbVirtualBanks!!) {
                            AppData.rbVirtualBanks.add(i)
                            Log.d("TAG", "success: ${i.name}")
                        }
                        setRbVirtualBanks1(AppData.rbVirtualBanks)
                        // Each value has its own try, so a null backgroundImage does not leave
                        // allowPackageRequest unset. Errors are caught so the remaining fields are
                        // still processed.
                        try {
                            AppData.backgroundImage = angularMetaModel.result!![0].backgroundImage!!
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        try {
                            AppData.allowPackageRequest = angularMetaModel.result!![0].allowPackageRequest!!
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        AppData.showContactUs =
                            angularMetaModel.result!![0].showContactUs ?: false
                        AppData.razorPayPGUsed = angularMetaModel.result!![0].isRazorPayPGUsed

                        // A missing date becomes the text "null".
                        AppData.serverDate = angularMetaModel.result!![0].serverDate.toString()
                        // Both values are required. If either is missing, the trackingo values
                        // already in AppData stay as they were.
                        if (!angularMetaModel.result!![0].trackingoUrl.isNullOrEmpty() &&
                            !angularMetaModel.result!![0].trackingoApiKey.isNullOrEmpty()
                        ) {
                            AppData.trackingo_url = angularMetaModel.result!![0].trackingoUrl!!
                            AppData.trackingo_api_key =
                                angularMetaModel.result!![0].trackingoApiKey!!
                        }
                        if (angularMetaModel.result!![0].pgCharges != null) {
                            setPgCharges(angularMetaModel.result!![0].pgCharges!!)
                        }

                        // paymentTypes is a comma-separated list of id:name pairs. For example,
                        // "5:Wallet,7:ebs" yields one PayGayType with id "5" and name "Wallet". An
                        // entry without a colon makes index 1 throw, so setPayGateWay and the rest
                        // of this branch are skipped.
                        if (!angularMetaModel.result?.get(0)?.paymentTypes.isNullOrEmpty()) {
                            val payment_type =
                                angularMetaModel.result!![0].paymentTypes?.split(",")
                            val regPayGatewayList = arrayListOf<PayGayType>()
                            payment_type?.forEach {
                                val regPayGateway = it.split(":")
                                val payGateway: PayGayType = PayGayType()
                                // EBS gateways are skipped
                                if (regPayGateway[1].uppercase().contains("EBS")) return@forEach

                                payGateway.payGayTypeId = regPayGateway[0]
                                payGateway.payGayTypeName = regPayGateway[1]
                                regPayGatewayList.add(payGateway)
                            }
                            setPayGateWay(regPayGatewayList)
                        }

                        if (!angularMetaModel.result?.get(0)?.idCardTypes.isNullOrEmpty()) {
                            if (angularMetaModel.result?.get(0)?.idCardTypes!!.size > 0) {
                                // The cast to MutableList fails, and the outer catch takes over,
                                // if the list is not a mutable one.
                                AppData.idCardTypes =
                                    angularMetaModel.result!![0].idCardTypes as MutableList<IdCardType>

                            }
                        }

                        // Colors are stored only when they are present, so an earlier stored
                        // palette is kept otherwise.
                        if (angularMetaModel.result!![0].appColorCodes != null) {
                            ModelPreferencesManager.putAppColorCodes(angularMetaModel.result!![0].appColorCodes)
                        }
                        ModelPreferencesManager.putGSTValidation(angularMetaModel.result!![0].gstValidation)

                        // The server's format string is converted by getServerDateFormat before it
                        // is stored. Nothing is stored when the format is absent.
                        angularMetaModel.result!![0].serverDateFormat?.let {
                            val dateFormat = getServerDateFormat(it)
                            ModelPreferencesManager.putServerDateFormat(dateFormat)
                        }

                        // The coupon flag is stored as false when couponIdDetails is null.
                        if (angularMetaModel.result!![0].couponIdDetails != null) {
                            angularMetaModel.result!![0].couponIdDetails?.let {
                                ModelPreferencesManager.putPromotionBoolean(
                                    "promotion coupon",
                                    it
                                )
                            }
                        } else {
                            ModelPreferencesManager.putPromotionBoolean(
                                "promotion coupon",
                                false
                            )
                        }

                        ModelPreferencesManager.putString(
                            "pref open_tic_tnc",
                            angularMetaModel.result!![0].openTicTnc
                        )
                        ModelPreferencesManager.putString(
                            "pref pre_post_tnc",
                            angularMetaModel.result!![0].prePostTnc
                        )
                        AppData.hideBusTicketText =
                            angularMetaModel.result!![0].hideBusTicketText
                        ModelPreferencesManager.putBoolean(
                            "pref hide background color",
                            angularMetaModel.result!![0].hideHomeBackgroundColor
                        )

                        // The hide-ticket-text preference is written only when the value is
                        // non-null, unlike the hide-background preference above it.
                        angularMetaModel.result!![0].hideBusTicketText?.let {
                            ModelPreferencesManager.putBoolean(
                                "pref hide bus ticket text",
                                it
                            )
                        }
                    }
                    else -> {
                        // The failure dialog's button calls onClick(DialogInterface), which closes
                        // this screen.
                        showFailureDialog()
                    }
                }
            } else if (url == recentSearchApiUrl) {
                // Recent searches are stored only when present, but HomeActivity opens either way,
                // and finish() removes the login screen from the stack.
                val recentSearchModel = response as RecentSearchModel
                if (recentSearchModel.recentSearch != null) {
                    AppData.recentSearch = recentSearchModel.recentSearch as MutableList<RecentSearch>
                }
                intent = Intent(this, HomeActivity::class.java)
                startActivity(intent)
                finish()
            }
        } catch (e: Exception) {
            Log.d(TAG, "exceptionMsg ${e.message}")
        }
    }

    override fun error(error: String) {
        toast(this, error)
        Log.d(TAG, "loginCall error $error")
    }

    /**
     * Ignores the URL, so a failure from any request, including the FCM registration, produces the
     * same toast.
     */
    override fun failure(message: String, url: String) {
        toast(this, message)
        Log.d(TAG, "loginCall message $message")
    }

    private fun showFailureDialog() {
        // Skips the dialog while the activity is finishing, when the window may already be
        // closing.
        if (!isFinishing) {
            dialog = DialogUtils.showOkDialog(
                this,
                "Error",
                "Something went wrong",
                false,
                "OK",
                this
            )
        }
    }

    /**
     * Every button on the failure dialog cancels it and finishes the activity.
     */
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.cancel()
        finish()
    }

    /**
     * Does not call super and returns false for every key, so the back key only runs
     * handleBackPress.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackPress()

        }
        return false
    }

    /**
     * Uses the cached FCM token when one is stored. Otherwise it fetches a token from
     * FirebaseMessaging asynchronously, caches it, and posts it from the completion callback.
     * authToken is read when the call is built, not when this method is entered.
     */
    private fun sendFCMTokenApi() {
        var fcmToken = ModelPreferencesManager.getString("pref fcm token")
        if (fcmToken == null || fcmToken.isEmpty()) {
            FirebaseMessaging.getInstance().isAutoInitEnabled = true
            FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                if (!task.isSuccessful) {
                    Log.w("TAG", "getInstanceId failed", task.exception)
                    // A failed token fetch posts nothing, and nothing retries it here.
                    return@addOnCompleteListener
                }
                // Get new FCM registration token
                fcmToken = task.result

                // Save the token for later use
                if (fcmToken != null) {
                    if (fcmToken?.isNotEmpty()!!) {
                        ModelPreferencesManager.putString(
                            "pref fcm token",
                            fcmToken
                        )
                    }
                }

                val apiService = APIClient.getClient()!!.create(ApiInterface::class.java)
                val call: Call<CancelDataPojo> =
                    apiService.sendFCMToken(fcmToken!!, authToken, androidUniqueID)
                // The URL is kept only in a local variable, so the registration response matches
                // no branch in success().
                val fcmApiUrl = call.request().toString()
                Log.d(TAG, "fcmApiCall: fcmApiUrl $fcmApiUrl")
                ApiRepo.callRetrofit(call, this, fcmApiUrl, this, progress_bar, this)
            }
        } else {
            val apiService = APIClient.getClient()!!.create(ApiInterface::class.java)
            val call: Call<CancelDataPojo> =
                apiService.sendFCMToken(fcmToken!!, authToken, androidUniqueID)
            val fcmApiUrl = call.request().toString()
            Log.d(TAG, "fcmApiCall: fcmApiUrl $fcmApiUrl")
            ApiRepo.callRetrofit(call, this, fcmApiUrl, this, progress_bar, this)
        }
    }

    private fun chatconfig() {
        val apiService = APIClient.getClient()!!.create(ApiInterface::class.java)
        // The literal "true" is passed through to getChatConfig.
        val call = apiService.getChatConfig("true")
        chatConfigUrl = call.request().toString()
        Log.d(TAG, "chatConfigCall: chatConfigUrl $chatConfigUrl")
        ApiRepo.callRetrofit(call, this, chatConfigUrl, this, progress_bar, this)
    }

    /**
     * Matches a substring of the raw list. For example, "3:Rb Pass,5:Card" stores true, while null
     * or "5:Card" stores false.
     */
    private fun isVirtualPaymentEnabled(paymentTypes: String?){
        Log.d("TAG", "isVirtualPaymentEnabled: ${paymentTypes?.contains("Rb Pass")}")
        if ((paymentTypes != null) && paymentTypes.contains("Rb Pass")){
            ModelPreferencesManager.putVirtualPayment(true)
        }else{
            ModelPreferencesManager.putVirtualPayment(false)
        }
    }

    /**
     * Yes on the deactivation dialog sends the activation request using the token saved from the
     * code 491 response.
     */
    override fun okClick() {
        activateAccountApi()
    }

    /**
     * No closes the prompt and takes no other action, so the user stays on the login screen.
     */
    override fun cancelClick() {
    }

    /**
     * Status "1" is sent together with the token in the request body, and the call's string form
     * is saved so success() can route the response.
     */
    private fun activateAccountApi() {
        val request = DeactivateAccountRequest()
        request.authTtoken = authToken
        request.status = "1"
        val apiService = APIClient.getClient()!!.create(ApiInterface::class.java)
        val call: Call<LoginModel> =
            apiService.activateDeactivateAccountApi("", request)
        activateAccountUrl = call.request().toString()
        Log.d(
            TAG,
            "activateDeactivateAccountCall: activateAccountUrl $activateAccountUrl"
        )
        ApiRepo.callRetrofit(call, this, activateAccountUrl, this, progress_bar, this)
    }
}
