/*
 * Runs the launch screen: it saves notification extras from the launching intent, makes sure a
 * Firebase Cloud Messaging token exists, builds an encoded device id, and, when the network is up,
 * starts three requests: token registration, operator configuration and recent searches. Each
 * request's text form is kept in a field so that `success` can tell the replies apart. The
 * configuration reply fills `AppData` and preferences, may start a chat-config request, and then
 * either shows an update dialog or moves on to `HomeActivity` or `ForcedLoginActivity`.
 * `authToken` comes from the saved login before any request is built. Any error or failure shows
 * an OK dialog that finishes the activity.
 */
package com.pelvemex.mba.tsoperator.activity

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.util.Log
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.pojo.angular_meta.AngularMetaModel
import com.pelvemex.mba.tsoperator.pojo.angular_meta.AngularMetaResult
import com.pelvemex.mba.tsoperator.pojo.cancellation_policies.CancelDataPojo
import com.pelvemex.mba.tsoperator.pojo.recent_search.RecentSearchModel
import com.pelvemex.mba.tsoperator.pojo.service_details.PayGayType
import com.pelvemex.mba.tsoperator.pojo.login.LoginModel
import com.pelvemex.mba.tsoperator.pojo.angular_meta.WhatsappConfiguration
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.encryptToBase64
import com.pelvemex.mba.tsoperator.util.common.firebaseLogEvent
import com.pelvemex.mba.tsoperator.util.common.getServerDateFormat
import com.pelvemex.mba.tsoperator.util.common.setDealsDialogVisibility
import com.pelvemex.mba.tsoperator.util.common.setPayGateWay
import com.pelvemex.mba.tsoperator.util.common.setPgCharges
import com.pelvemex.mba.tsoperator.util.common.setRbVirtualBanks1
import com.pelvemex.mba.tsoperator.util.dialog.DialogUtils
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.android.synthetic.main.activity_splash.*
import retrofit2.Call

class SplashActivity : AppCompatActivity(), ApiListener, DialogInterface.OnClickListener {
    /**
     * Log tag; some calls below log under the literal "TAG" instead.
     */
    private val TAG = SplashActivity::class.java.simpleName
    /**
     * Text of the configuration request; `success` compares its `url` argument with this to pick
     * the configuration branch. It is set before the call starts, so it is ready before any reply
     * arrives.
     */
    private lateinit var angularMetaUrl: String
    private var dialog: AlertDialog? = null
    /**
     * Text of the recent-search request, matched in `success` the same way as `angularMetaUrl`.
     */
    private lateinit var recentSearchApiUrl: String
    /**
     * Stays empty when no login is saved; every request below sends it as is.
     */
    private var authToken = ""
    /**
     * Encoded device id sent with the token registration; set in `onCreate` before
     * `sendFCMTokenApi` runs.
     */
    private var androidUniqueID = ""
    /**
     * Empty until `chatconfig` runs; `success` only checks it once it is non-empty.
     */
    private var chatConfigUrl = ""
    /**
     * Copies of the notification extras; each one is also written to preferences in `onCreate`.
     */
    private var NOTIFICATION_TITLE = ""
    private var NOTIFICATION_MESSAGE = ""
    private var NOTIFICATION_IMAGE = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        firebaseLogEvent(this, "splash_screen", "splash_screen", "splash activity")
        // Only a non-empty extra is stored, so a launch without notification data leaves the
        // values saved earlier in place.
        if (intent.getStringExtra("noti_title").isNullOrEmpty().not()) {
            NOTIFICATION_TITLE = intent.getStringExtra("noti_title").toString()
            ModelPreferencesManager.putString("pref cloud title", NOTIFICATION_TITLE)
        }

        if (intent.getStringExtra("noti_message").isNullOrEmpty().not()) {
            NOTIFICATION_MESSAGE = intent.getStringExtra("noti_message").toString()
            ModelPreferencesManager.putString("pref cloud message", NOTIFICATION_MESSAGE)
        }

        if (intent.getStringExtra("noti_image").isNullOrEmpty().not()) {
            NOTIFICATION_IMAGE = intent.getStringExtra("noti_image").toString()
            ModelPreferencesManager.putString("pref cloud image", NOTIFICATION_IMAGE)
        }

        setDealsDialogVisibility(true)

        // Asks for a token only when none is saved. The request is asynchronous, and a non-empty
        // result is stored. `sendFCMTokenApi`, called further down, reads the preference again and
        // starts its own token request if it is still empty.
        if (ModelPreferencesManager.getString("pref fcm token").isNullOrEmpty()) {
            FirebaseMessaging.getInstance().isAutoInitEnabled = true
            FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                if (!task.isSuccessful) {
                    Log.w("TAG", "getInstanceId failed", task.exception)
                    return@addOnCompleteListener
                }
                val token = task.result
                if (!token.isNullOrEmpty()) {
                    ModelPreferencesManager.putString("pref fcm token", token)
                }
                Log.d(TAG, " token $token")
            }

        }

        // Device id is ANDROID_ID followed by the package name, passed through `encryptToBase64`,
        // and sent as the third argument of `sendFCMToken`.
        var androidId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
        androidId += applicationContext.packageName
        androidUniqueID = encryptToBase64(androidId)

        // Must run before the requests below are built, because they all read `authToken`.
        getPrefData()
        // With no network, none of the requests starts and no screen change is scheduled, so the
        // activity stays on the splash after the toast.
        if (isNetworkAvailable(this@SplashActivity)) {
            sendFCMTokenApi()
            angularMetaApi()
            recentSearchApi()
        } else {
            noNetworkToast(this@SplashActivity)
        }

        withlogo.visibility = View.GONE
        onlysplash.visibility = View.VISIBLE
    }

    /**
     * Copies the saved customer's authentication token into `authToken`. If there is no saved
     * login, or any link in the chain is null, the field keeps its empty default.
     */
    private fun getPrefData() {
        if ((ModelPreferencesManager.getLoginResponse() != null)) {
            val loginModel: LoginModel? =
                ModelPreferencesManager.getLoginResponse()
            loginModel?.body?.customer?.authenticationToken
                ?.let { authToken = it }
        }
    }

    /**
     * Builds the operator-configuration request for platform "Android" with the current token. It
     * then stores the request text, which `success` uses for dispatch, and hands the call to
     * `ApiRepo` with this activity as listener and `progress_bar` as progress view.
     */
    private fun angularMetaApi() {
        val call: Call<AngularMetaModel> =
            APIClient.getClient()!!.create(ApiInterface::class.java)
                .getAngularMeta("Android", authToken)
        angularMetaUrl = call.request().toString()
        Log.d(TAG, "angularMetaCall: angularMetaUrl $angularMetaUrl")
        Log.d(TAG, "angularMetaApi: authtoken present ${authToken.isNotEmpty()}")
        ApiRepo.callRetrofit(
            call,
            this,
            angularMetaUrl,
            this@SplashActivity,
            progress_bar,
            this@SplashActivity
        )
    }

    /**
     * Same pattern as `angularMetaApi`, for the customer's recent searches.
     */
    private fun recentSearchApi() {
        val call: Call<RecentSearchModel> =
            APIClient.getClient()!!.create(ApiInterface::class.java)
                .getRecentSearch(authToken)
        recentSearchApiUrl = call.request().toString()
        Log.d(TAG, "recentSearchApiCall: recentSearchApiUrl $recentSearchApiUrl")
        ApiRepo.callRetrofit(
            call,
            this,
            recentSearchApiUrl,
            this@SplashActivity,
            progress_bar,
            this@SplashActivity
        )
    }

    /**
     * Single callback for every request. The branch is chosen by comparing `url` with the stored
     * request strings; the token-registration reply matches none of them, so nothing is done with
     * it.
     */
    override fun success(url: String, response: Any) {
        if (url == angularMetaUrl) {
            val response = response as AngularMetaModel
            // Only code 200 fills settings and moves on; any other code shows the failure dialog
            // and the splash stays.
            when (response.code) {
                200 -> {
                    // Only the first entry of the result list is read. Each `!!` below needs that
                    // field to be non-null, otherwise a NullPointerException ends this callback
                    // before any routing.
                    val result = response.result as List<AngularMetaResult>
                    AppData.subDomainName = result[0].subdomain!!
                    AppData.isGeneralLogin = result[0].isGeneralLogin!!
                    AppData.operatorName = result[0].travelsName!!
                    AppData.headOfficeNumber = result[0].headOfficeNumber!!
                    AppData.smallLogo = result[0].favicon!!
                    AppData.bigLogo = result[0].bigLogo!!
                    AppData.maxSeats = result[0].maxseatsPerEticket!!
                    AppData.hideBusTicketText = result[0].hideBusTicketText
                    AppData.hideHomeBackgroundColor = result[0].hideHomeBackgroundColor
                    AppData.mobileHomeLogoCenterURL = result[0].mobileHomeLogoCenterURL
                    AppData.mobileHomeLogoURL = result[0].mobileHomeLogoURL
                    AppData.mobileNavigationLogoURL = result[0].mobileNavigationLogoURL
                    AppData.mobileLoginPageLogoURL = result[0].mobileLoginPageLogoURL
                    AppData.enableInAppStoreRating = result[0].enableInAppStoreRating
                    AppData.showCoachLayoutInSingleView =
                        result[0].showCoachLayoutInSingleView
                    AppData.androidUrl = result[0].androidUrl!!
                    AppData.iosUrl = result[0].iosUrl!!
                    AppData.currencyType = result[0].currencyType!!
                    // String templating turns a null offer message into the text "null", not an
                    // empty string.
                    AppData.offerMessage = "${result[0].offerMessage}"
                    AppData.isBimaEnabled = result[0].isBimaEnabled!!
                    AppData.isWhatsappChatEnabled = result[0].showWhatsappChatInPublic!!
                    AppData.nationalityList = result[0].nationality
                    AppData.allowCashCouponValidationWithPhoneNumber =
                        result[0].allowCashCouponValidationWithPhoneNumber
                    // The chat-config request and the phone-count parse share one try. For
                    // example, a count of 10 gives "10", which parses to 10. A null count becomes
                    // the text "null", whose `toInt()` throws; the exception is caught, and
                    // `phoneNumCount` keeps its previous value.
                    try {
                        if (AppData.isWhatsappChatEnabled) {
                            chatconfig()
                        }
                        if ("${result[0].phoneNumberCount}".isNotEmpty()) {
                            AppData.phoneNumCount = "${result[0].phoneNumberCount}".toInt()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // `== true` maps both null and false to false.
                    AppData.cancelProtect = result[0].isCancelProtect == true
                    AppData.cancelProtectMandatory = result[0].isCancelProtectMandatory == true
                    AppData.popUpEnabled = result[0].isPopUpEnabled == true
                    // A missing percentage becomes 0.0.
                    AppData.cancelProtectPercentage = result[0].cancelProtectPercentage ?: 0.0
                    AppData.advanceBookingDays = result[0].advanceBookingDays
                    AppData.isRoundTrip = result[0].isRoundTrip!!
                    AppData.enableOtpOnSignUp = result[0].enableOtpOnSignup!!
                    AppData.feedbackTypesHash = result[0].feedbackType!!
                    AppData.offerDropDown = result[0].offersDropdown!!
                    AppData.hidePostPone = result[0].hidePrepostPone!!
                    AppData.offerPages = result[0].offerPages!!
                    AppData.sendBookingViaWhatsapp = result[0].sendBookingViaWhatsapp!!
                    AppData.passengerDetailsConfig = result[0].passengerDetailsConfig!!
                    AppData.allowedCountryCodes = result[0].allowedCountryCodes!!
                    AppData.passportDetailEnabled = result[0].isPassportDetailEnabled!!
                    AppData.allowCashCredit = result[0].isAllowCashCreditInPublicSide!!
                    AppData.chargesInclusive = result[0].chargesInclusive!!
                    AppData.phoneBookingAllowed = result[0].isPhoneBookingAllowed!!
                    AppData.walletBooking = result[0].walletBooking!!
                    AppData.couponAllowed = result[0].isCouponAllowed!!
                    AppData.isAllowBpDpFare = result[0].allowBpDpFare!!
                    AppData.removeCancelOptionFromPublicSide =
                        result[0].isRemoveCancelOptionFromPublicSide!!
                    AppData.isPromotionalWallet =
                        result[0].isPromotionalWallet
                    AppData.payment_types = result[0].paymentTypes
                    // Stores the virtual-payment flag derived from the same payment-types string.
                    isVirtualPaymentEnabled(AppData.payment_types)
                    AppData.couponValidateWithOtp = result[0].isCouponValidateWithOtp!!
                    AppData.customerHelplineNumber = result[0].customerHelplineNumber!!
                    AppData.operatorEmail = result[0].operatorEmail!!

                    // "Manual" is used when loginType is null or empty.
                    if (!result[0].loginType.isNullOrEmpty()) {
                        AppData.loginType = result[0].loginType!!
                    } else {
                        AppData.loginType = "Manual"
                    }
                    // Missing flags become false.
                    AppData.searchAutocomplete = result[0].searchAutocomplete ?: false
                    AppData.recentSearches = result[0].isRecentSearches ?: false
                    AppData.sortWithCity = result[0].sortWithCity ?: false
                    AppData.allowSmartMiles = result[0].isAllowSmartMiles ?: false

                    // Cleared first, so a repeated configuration reply does not duplicate banks.
                    AppData.rbVirtualBanks.clear()
                    for (bank in result[0].rbVirtualBanks) {
                        AppData.rbVirtualBanks.add(bank)
                        Log.d("TAG", "success: ${bank.name}")
                    }
                    setRbVirtualBanks1(AppData.rbVirtualBanks)

                    // The try around `!!` turns a null background image or package-request flag
                    // into a caught exception, leaving the old `AppData` value in place.
                    try {
                        AppData.backgroundImage = result[0].backgroundImage!!
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    try {
                        AppData.allowPackageRequest = result[0].allowPackageRequest!!
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    AppData.showContactUs = result[0].showContactUs ?: false
                    AppData.razorPayPGUsed = result[0].isRazorPayPGUsed
                    // Templating stores "null" when the server date is missing.
                    AppData.serverDate = "${result[0].serverDate}"
                    // Both tracking values must be non-empty; otherwise neither `AppData` field is
                    // changed.
                    if (!result[0].trackingoUrl.isNullOrEmpty() && !result[0].trackingoApiKey.isNullOrEmpty()) {
                        AppData.trackingo_url = result[0].trackingoUrl!!
                        AppData.trackingo_api_key = result[0].trackingoApiKey!!
                    }

                    // Only a non-empty list replaces `idCardTypes`.
                    result[0].idCardTypes?.let {
                        if (it.size > 0) {
                            AppData.idCardTypes = it
                        }
                    }

                    // Colour codes and date format are stored only when present; the GST value is
                    // stored even when null. The date format is first converted by
                    // `getServerDateFormat`.
                    if (result[0].appColorCodes != null) {
                        ModelPreferencesManager.putAppColorCodes(result[0].appColorCodes)
                    }
                    ModelPreferencesManager.putGSTValidation(result[0].gstValidation)

                    if (result[0].serverDateFormat != null) {
                        ModelPreferencesManager.putServerDateFormat(getServerDateFormat(result[0].serverDateFormat!!))
                    }

                    // A missing coupon flag is stored as false, so an earlier true does not
                    // persist.
                    if (result[0].couponIdDetails != null) {
                        ModelPreferencesManager.putPromotionBoolean(
                            "promotion coupon",
                            result[0].couponIdDetails!!
                        )
                    } else {
                        ModelPreferencesManager.putPromotionBoolean(
                            "promotion coupon",
                            false
                        )
                    }

                    if (result[0].pgCharges != null) {
                        setPgCharges(result[0].pgCharges!!)
                    }

                    // `paymentTypes` is read as comma-separated "id:name" pairs. For example,
                    // "1:CardPay,2:EBS Pay" gives id "1" with name "CardPay". The "2:EBS Pay"
                    // entry is dropped because its uppercased name contains "EBS". The remaining
                    // list goes to `setPayGateWay`.
                    result[0].paymentTypes?.let {
                        if (it.isNotEmpty()) {
                            val paymentTypeEntries: List<String> = it.split(",")
                            var payGayTypeList: ArrayList<PayGayType> = ArrayList()
                            paymentTypeEntries.forEach { data ->
                                var splitted = data.split(":")
                                val payGayType = PayGayType()
                                if (splitted[1].uppercase().contains("EBS")) {

                                } else {
                                    payGayType.payGayTypeId = splitted[0]
                                    payGayType.payGayTypeName = splitted[1]
                                    payGayTypeList.add(payGayType)
                                }
                            }
                            setPayGateWay(payGayTypeList)

                            payGayTypeList.forEach { data1 ->
                                Log.d(TAG, "PayGayType List: ${data1.payGayTypeName}")
                            }

                        }
                    }

                    // Stays false unless the installed version is found to be lower than the
                    // server's.
                    var newUpdate = false

                    ModelPreferencesManager.putString("pref open_tic_tnc", result[0].openTicTnc)
                    ModelPreferencesManager.putString("pref pre_post_tnc", result[0].prePostTnc)
                    AppData.hideBusTicketText = result[0].hideBusTicketText

                    // Versions are compared as decimals. Installed "2.1" against server "2.3"
                    // gives 2.1 < 2.3, so an update is offered, and "2.10" counts as equal to
                    // "2.1". A version that is not a plain decimal such as "2.1.4", or a null
                    // `isCheckForUpdate` hit by `!!`, throws inside the try, and the catch sets
                    // `newUpdate` to false.
                    try {
                        val pInfo = packageManager.getPackageInfo(packageName, 0)
                        val version = pInfo.versionName
                        if (version != "") {
                            if (result[0].isCheckForUpdate!!.version != null) {
                                if (version.toDouble()  <  (result[0].isCheckForUpdate?.version?.toDouble()?:0.0)) {
                                    newUpdate = true // updateAvailable
                                }
                                Log.d(
                                    TAG,
                                    "versionName $version latestVersion ${
                                        result[0].isCheckForUpdate?.version?.toDouble()
                                    }"
                                )
                            }
                        }
                    } catch (e: Exception) {
                        newUpdate = false
                        e.printStackTrace()
                    }

                    // The dialog needs a non-null criticality and a newer server version. While it
                    // shows, no screen change is scheduled here; only its Cancel button navigates.
                    if (result[0].isCheckForUpdate != null && result[0].isCheckForUpdate?.isCritical != null && newUpdate
                    ) {
                        showUpdateDialog(
                            result[0].isCheckForUpdate?.isCritical == true,
                            result[0].isCheckForUpdate?.appStoreUrl!!
                        )

                    } else {
                        // Routing rule: under the "Forced Signup with OTP Login" type, a non-empty
                        // saved token goes to Home and an empty one to ForcedLoginActivity. Every
                        // other login type goes to Home.
                        if (AppData.loginType.equals("Forced Signup with OTP Login")) {
                            if (ModelPreferencesManager.getLoginResponse() != null) {
                                val loginModel: LoginModel? =
                                    ModelPreferencesManager.getLoginResponse()
                                // The token is read again from the saved login here, and a null
                                // token becomes "".
                                authToken = loginModel?.body?.customer?.authenticationToken ?: ""
                            }
                            if (authToken.isNotEmpty()) {
                                // A zero delay still posts the start to the main looper, so it
                                // runs after `success` returns. `finish()` removes the splash from
                                // the back stack. Assigning `intent` replaces this activity's own
                                // intent.
                                Handler().postDelayed({
                                    intent = Intent(this, HomeActivity::class.java)
                                    startActivity(intent)
                                    finish()

                                }, 0)
                            } else {
                                Handler().postDelayed({
                                    intent = Intent(this, ForcedLoginActivity::class.java)
                                    startActivity(intent)
                                    finish()
                                }, 0)
                            }

                        } else {
                            Handler().postDelayed({
                                intent = Intent(this, HomeActivity::class.java)
                                startActivity(intent)
                                finish()
                            }, 0)
                        }
                    }
                }

                else -> {
                    showFailureDialog()
                }
            }
        } else if (url == recentSearchApiUrl) {
            // A null `recentSearch` leaves `AppData.recentSearch` unchanged.
            val response = response as RecentSearchModel
            response.recentSearch?.let { AppData.recentSearch = it }
        }  else if (chatConfigUrl.isNotEmpty() && url == chatConfigUrl) {
            val data = response as WhatsappConfiguration
            ModelPreferencesManager.putChatConfig(data)
        }
    }

    /**
     * Transport errors and failures both end in the same dialog, and its OK finishes the activity.
     */
    override fun error(error: String) {
        Log.d(TAG, "error $error")
        showFailureDialog()
    }

    override fun failure(message: String, url: String) {
        Log.d(TAG, "message $message")
        showFailureDialog()
    }

    /**
     * Builds a non-cancelable update prompt titled with the activity title. The critical version
     * has only "Update", so the splash stays after the click. The optional version adds "Cancel",
     * which moves on using the same routing rule as `success`, based on the current `authToken`.
     */
    private fun showUpdateDialog(isCritical: Boolean, url: String) {
        val builder = AlertDialog.Builder(this@SplashActivity)
        builder.setCancelable(false)
        builder.setTitle(title)
        if (isCritical) {
            builder.setMessage("This app will not work. App needs to update it to improve its compatibility.")
            builder.setCancelable(false)
        } else {
            builder.setMessage("A new version is available for your Device. Would you like to update?")
            builder.setNegativeButton("Cancel") { dialog, _ ->
                dialog.dismiss()
                // Navigation is delayed 100 ms after the dialog is dismissed.
                Handler().postDelayed({
                    intent = Intent(this, if (AppData.loginType == "Forced Signup with OTP Login" && authToken.isEmpty()) ForcedLoginActivity::class.java else HomeActivity::class.java)
                    startActivity(intent)
                    finish()
                }, 100)
            }
        }

        // Opens `url` with ACTION_VIEW; if no app can handle it, `startActivity` throws and a
        // toast is shown instead. AlertDialog closes itself after a button click.
        builder.setPositiveButton("Update") { dialog, _ ->
            // open the app's store page so the user can update
            val intent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse(url)
            )
            try {
                startActivity(intent)
            } catch (e: Exception) {
                toast(this@SplashActivity, "Unable to find the application")
            }
        }
        builder.create().show()
    }

    /**
     * Skipped while the activity is finishing. This activity is passed as the click listener, so
     * OK goes to `onClick`. Only the latest dialog is kept in `dialog`.
     */
    private fun showFailureDialog() {
        if (!isFinishing) {
            dialog = DialogUtils.showOkDialog(
                this, "Error",
                "Something went wrong", false, "OK", this
            )
        }

    }

    /**
     * Reapplies the fullscreen flags each time the window regains focus, since the system can
     * clear them, for example after the bars are revealed or a dialog closes.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            hideSystemUI()
        }
    }

    private fun hideSystemUI() {
        val decorView = window.decorView
        decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide navigation bar
                or View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                or View.SYSTEM_UI_FLAG_IMMERSIVE)
    }

    /**
     * Handles every button of the failure dialog by cancelling it and closing the splash.
     */
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.cancel()
        finish()
    }


    /**
     * Dismisses the tracked failure dialog when the activity pauses. The update dialog is not
     * stored in `dialog`, so it is not dismissed here.
     */
    override fun onPause() {
        super.onPause()
        try {
            if (dialog != null) {
                if (dialog!!.isShowing) dialog!!.dismiss()
            }
        } catch (e: Exception) {
            toast(this@SplashActivity, getString(R.string.something_went_wrong))
        }

    }

    /**
     * Started from the configuration branch of `success` when WhatsApp chat is enabled.
     * `chatConfigUrl` is set before the call so that the reply can be matched, and the reply is
     * saved with `putChatConfig`.
     */
    private fun chatconfig() {
        val call: Call<WhatsappConfiguration> =
            APIClient.getClient()!!.create(ApiInterface::class.java)
                .getChatConfig("true")
        chatConfigUrl = call.request().toString()

        Log.d(TAG, "chatConfigCall: chatConfigUrl $chatConfigUrl")

        ApiRepo.callRetrofit(
            call,
            this,
            chatConfigUrl,
            this@SplashActivity,
            progress_bar,
            this@SplashActivity
        )
    }

    /**
     * Stores true only when the string contains "Rb Pass" as a case-sensitive substring; a null or
     * non-matching string stores false.
     */
    private fun isVirtualPaymentEnabled(payment_types: String?) {
        Log.d("TAG", "isVirtualPaymentEnabled: ${payment_types?.contains("Rb Pass")}")
        if (payment_types != null && payment_types.contains("Rb Pass")) {
            ModelPreferencesManager.putVirtualPayment(true)
        } else {
            ModelPreferencesManager.putVirtualPayment(false)
        }
    }

    /**
     * Registers the messaging token together with `authToken` and `androidUniqueID`, so it must
     * run after both are set in `onCreate`. A saved token is sent at once. Otherwise the token is
     * fetched first and sent from the completion callback; a failed fetch only logs a warning and
     * sends nothing. The request text stays local, so `success` never matches its reply.
     */
    private fun sendFCMTokenApi() {

        var token: String? = ModelPreferencesManager.getString("pref fcm token")

        if (token.isNullOrEmpty()) {
            FirebaseMessaging.getInstance().isAutoInitEnabled = true
            FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                if (!task.isSuccessful) {
                    Log.w("TAG", "getInstanceId failed", task.exception)
                    return@addOnCompleteListener
                }

                // Get new FCM registration token
                token = task.result

                // A non-empty new token is saved before it is sent, so later launches take the
                // direct path.
                if (token != null && token!!.isNotEmpty()) {
                    ModelPreferencesManager.putString("pref fcm token", token)
                }
                Log.d("TAG", token!!)

                val call: Call<CancelDataPojo> =
                    APIClient.getClient()!!.create(ApiInterface::class.java)
                        .sendFCMToken(token!!, authToken, androidUniqueID)
                val fcmApiUrl = call.request().toString()
                Log.d(TAG, "fcmApiCall: fcmApiUrl $fcmApiUrl")

                ApiRepo.callRetrofit(
                    call, this, fcmApiUrl,
                    this@SplashActivity, progress_bar, this@SplashActivity
                )

            }
        } else {

            // Direct path: the saved token is sent without asking Firebase again.
            val call: Call<CancelDataPojo> =
                APIClient.getClient()!!.create(ApiInterface::class.java)
                    .sendFCMToken(token!!, authToken, androidUniqueID)

            val fcmApiUrl = call.request().toString()
            Log.d(TAG, "fcmApiCall: fcmApiUrl $fcmApiUrl")

            ApiRepo.callRetrofit(
                call, this, fcmApiUrl,
                this@SplashActivity, progress_bar, this@SplashActivity
            )
        }


    }

}
