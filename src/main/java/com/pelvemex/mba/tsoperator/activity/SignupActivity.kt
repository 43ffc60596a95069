/*
 * Collects a new customer's details, checks them on the device and registers the customer through
 * the signup API, optionally going straight on to a logged-in session. Every network call goes
 * through ApiRepo.callRetrofit with this activity as the listener. success() routes each reply by
 * comparing its URL with the request string saved when that call was built. In the "Forced Signup
 * with OTP Login" mode a successful signup is stored as a login, the FCM token is sent and
 * operator metadata is fetched; that reply starts the recent-search call, whose reply opens
 * HomeActivity. In other modes a confirmation dialog leads back to MainActivity, and operator
 * settings end up in AppData and ModelPreferencesManager for later screens.
 */
package com.pelvemex.mba.tsoperator.activity

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.DatePicker
import android.widget.RadioButton
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.listener.DialogButtonListener
import com.pelvemex.mba.tsoperator.pojo.angular_meta.AngularMetaModel
import com.pelvemex.mba.tsoperator.pojo.angular_meta.AngularMetaResult
import com.pelvemex.mba.tsoperator.pojo.angular_meta.AppColorCodes
import com.pelvemex.mba.tsoperator.pojo.angular_meta.WhatsappConfiguration
import com.pelvemex.mba.tsoperator.pojo.login.LoginModel
import com.pelvemex.mba.tsoperator.pojo.login.login_request.LoginRequest
import com.pelvemex.mba.tsoperator.pojo.recent_search.RecentSearch
import com.pelvemex.mba.tsoperator.pojo.recent_search.RecentSearchModel
import com.pelvemex.mba.tsoperator.pojo.service_details.PayGayType
import com.pelvemex.mba.tsoperator.pojo.sign_up.SignUpModel
import com.pelvemex.mba.tsoperator.pojo.sign_up.signup_request.SignupRequest
import com.pelvemex.mba.tsoperator.pojo.sign_up.signup_request.User
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.common.encryptToBase64
import com.pelvemex.mba.tsoperator.util.common.getRandomString
import com.pelvemex.mba.tsoperator.util.common.getServerDateFormat
import com.pelvemex.mba.tsoperator.util.common.isEmailValid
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
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.messaging.FirebaseMessaging

import kotlinx.android.synthetic.main.activity_signup.*

class SignupActivity : AppCompatActivity(), View.OnClickListener, ApiListener, DialogInterface.OnClickListener, DialogButtonListener
{

	private val TAG = SignupActivity::class.java.simpleName
	// Request string of the login call. success() compares each reply URL against these saved
	// strings, so each one must be assigned before its call is handed to ApiRepo.
	private var loginUrl: String = ""
	// Assigned in signupApi before the call is queued; the signup branch of success() depends on
	// it.
	private lateinit var signupUrl: String
	// Assigned in angularMetaApi, which runs only after a login or forced-mode signup succeeds.
	private lateinit var angularMetaUrl: String
	private var recentSearchApiUrl: String = ""
	// Filled from the launching intent in the OTP flow, then overwritten from the mobile field
	// each time signupApi runs.
	private lateinit var mobileNumber: String
	// Defaults to "M" until the gender radio group reports a change; only "M" or "F" is ever sent.
	private var selectedGender = "M"
	// Starts as a default instance so theming has an object even before any stored theme exists;
	// setColorTheme replaces it with the saved one.
	private var colorCodes: AppColorCodes? = AppColorCodes()
	// otp and otpKey come from the launching intent and stay empty when it carries no "otp" extra;
	// both go into the signup user unchanged.
	private var otpKey = ""
	private var otp = ""
	// Taken from the customer in a login or forced-signup reply. The FCM, metadata and
	// recent-search calls all send it, so it must be set before they are built.
	private var authToken = ""
	private var dialog: AlertDialog? = null
	private var chatConfigUrl: String = ""
	// Encoded device identifier built in init and sent with the FCM token.
	private var androidUniqueID: String = ""
    private var referralCode: String = ""


	// Applies the operator palette to the toolbar, back arrow, buttons and gender options. The
	// palette stored by a metadata reply takes priority; otherwise the default colorCodes object
	// is used.
	fun setColorTheme() {
		if (ModelPreferencesManager.getAppColorResponse() != null) {
			colorCodes = ModelPreferencesManager.getAppColorResponse()!!
		}
		if (colorCodes != null){
			changeColorCode(colorCodes?.navBgColor, toolbar, 3, colorCodes?.textTitleColor)
			// Uses a fixed fallback colour when the placeholder colour is null, so
			// Color.parseColor always receives a string.
			toolbar_image_back.setColorFilter(Color.parseColor(
				colorCodes?.textFieldPlaceholderColor ?: "#ffdd21"), PorterDuff.Mode.SRC_IN)
			changeColorCode(colorCodes?.textFieldPlaceholderColor, tv_back, 0, colorCodes?.textFieldPlaceholderColor)
			changeColorCode(colorCodes?.iconsAndButtonsColor, btnSignUp, 11, colorCodes?.textTitleColor)
			changeColorCode(colorCodes?.textTitleColor, tvSkip, 11, colorCodes?.iconsAndButtonsColor)
			changeColorCode(colorCodes?.iconsAndButtonsColor, tvLogin, 0, colorCodes?.textTitleColor)
			changeColorCode(colorCodes?.iconsAndButtonsColor, radioMale, 13, colorCodes?.textTitleColor)
			changeColorCode(colorCodes?.iconsAndButtonsColor, radioMale, 13, colorCodes?.textTitleColor)
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		// The layout must be inflated before init and setColorTheme, because both reach the views
		// through synthetic properties.
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_signup)
		init()
		setColorTheme()
		updateFirebase("signup", "SignUp", this)
	}

	private fun init() {
		// The forced OTP mode shows a personal-details title instead of the sign-up title.
		if (AppData.loginType == "Forced Signup with OTP Login") tv_back.text = getText(R.string.personal_details) else  tv_back.text = getText(R.string.sign_up)

		// When "otp" is present, the "otp_key" and "mobile_number" extras are required too; a
		// missing one throws at the !! unwrap.
		if (intent.hasExtra("otp")) {
			val intent = intent
			if (intent != null) {
				this@SignupActivity.otp = intent.getStringExtra("otp")!!
				otpKey = intent.getStringExtra("otp_key")!!
				mobileNumber = intent.getStringExtra("mobile_number")!!
				etMobileNumber.setText(mobileNumber)
			}
		}

		clickListener()
		// In forced mode the mobile number stays fixed to the verified one and Skip becomes
		// available. The login link and the referral field are hidden, because the referral code
		// then comes from the intent.
		if(AppData.loginType == "Forced Signup with OTP Login") {
			etMobileNumber.isFocusable = false
			etMobileNumber.isFocusableInTouchMode = false
			skipLL.visible()
			alreadyAccountLL.gone()
			btnSignUp.text = getString(R.string.submit)
			etReferalCode.gone()
		}

		// Joins the secure ANDROID_ID with the package name, so the same device yields different
		// values per app, and passes the result through encryptToBase64.
		androidUniqueID = encryptToBase64("${Settings.Secure.getString(
			contentResolver,
			Settings.Secure.ANDROID_ID
		)}${applicationContext.packageName}")


		// Prefers the navigation logo URL; when it is null or empty, the big logo is loaded into
		// the same view.
		if (!AppData.mobileNavigationLogoURL.isNullOrEmpty()) {
			operator_logo.visibility = View.VISIBLE
			Glide.with(this).load(AppData.mobileNavigationLogoURL).into(operator_logo)
		} else {
			operator_logo.visibility = View.VISIBLE
			Glide.with(this).load(AppData.bigLogo).into(operator_logo)
		}

		// Any radio whose label is not exactly "Male" counts as "F". The chosen option gets the
		// theme colours and the other is reset to the dim shadow colour.
		radioGender.setOnCheckedChangeListener { _, checkedId ->
			val rb =  findViewById<View>(checkedId) as RadioButton
			if (rb.text.toString() == "Male") {
				selectedGender = "M"
				if (colorCodes!=null)
				changeColorCode(colorCodes?.iconsAndButtonsColor, radioMale, 13, colorCodes?.textTitleColor)
				radioFemale.setBackgroundColor(resources.getColor(R.color.colorDimShadow5))
			} else {
				selectedGender = "F"
				if (colorCodes!=null)
				changeColorCode(colorCodes?.iconsAndButtonsColor, radioFemale, 13, colorCodes?.textTitleColor)
				radioMale.setBackgroundColor(resources.getColor(R.color.colorDimShadow5))
			}
		}

		mobileNumberLengthSet(AppData.phoneNumCount, etMobileNumber)
	}

	private fun clickListener() {
		tvLogin.setOnClickListener(this)
		btnSignUp.setOnClickListener(this)
		btn_back.setOnClickListener(this)
		tvDob.setOnClickListener(this)
		tvSkip.setOnClickListener(this)
	}

	// One handler serves all clicks registered in clickListener, dispatched by view id.
	override fun onClick(v: View?) {
		when (v?.id) {
			R.id.btn_back -> {
				onBackPressed()
			}
			R.id.tvLogin -> {
				startActivity(Intent(this, MainActivity::class.java))
			}
			R.id.btnSignUp -> {
				// Checks run in a fixed order and stop at the first failure, each showing its own
				// toast: names, email presence and format, password, confirmation, date of birth,
				// then mobile number.
				if (etFirstName.text!!.isEmpty()) {
					val text = resources.getString(R.string.enterFirstName)
					toast(text)
				} else if (etLastName.text!!.isEmpty()) {
					val text = resources.getString(R.string.enterLastName)
					toast(text)
				} else if (etEmail.text!!.isEmpty()) {
					val text = resources.getString(R.string.enterEmail)
					toast(text)
				} else if (!isEmailValid(etEmail.text.toString())) {
					val text = resources.getString(R.string.enterValidEmail)
					toast(text)
				} else if (etPassword.text!!.isEmpty()) {
					val text = resources.getString(R.string.enterPassword)
					toast(text)
				} else if (etPassword.text!!.length < 8) {
					val text = resources.getString(R.string.passwordLength8Characters)
					toast(text)
				} else if (etConfirmPassword.text!!.isEmpty()) {
					val text = resources.getString(R.string.pleaseEnterConfirmPassword)
					toast(text)
				} else if (etConfirmPassword.text.toString() != etPassword.text.toString()) {
					val text = resources.getString(R.string.passwordDoesntMatch)
					toast(text)
				} else if (tvDob.text!!.isEmpty()) {
					val text = resources.getString(R.string.chooseDateOfBirth)
					toast(text)
				}
				else if (isValidMobileNo(AppData.phoneNumCount,etMobileNumber.text.toString(),baseContext)) {
					// Reached only when isValidMobileNo returns true; a false result ends the
					// click here without any request.
					if (isNetworkAvailable()) {
						signupApi(false)
					} else {
						noNetworkToast()
					}
				}
			}
			R.id.tvDob -> {
				showCalendar()
			}
			R.id.tvSkip ->{
				// Skip bypasses every field check and sends a generated email and password with
				// whatever the other fields hold.
				signupApi(true)
			}
		}
	}

	// Credentials from the most recent signupApi, kept so that loginApi can sign in with the same
	// values.
	var email: String = ""
	var password: String = ""
	// Platform string passed to the login and metadata endpoints.
	private val platform: String = "Android"
	private val deviceId: String = ""

	// Builds the SignupRequest from the form and queues it. When isSkip is true the email and
	// password are generated instead of read from the form.
	private fun signupApi(isSkip:Boolean) {
		mobileNumber = etMobileNumber.text.toString()
		val apiService = APIClient.client!!.create(ApiInterface::class.java)
		val signupRequest = SignupRequest()
		val user = User()

		if (isSkip) {
			// Generates a random 8-character string for a throwaway email address and a separate
			// random 8-character password. The same password fills both password and confirmation
			// so they always match.
			val randomString = getRandomString(8)
			user.email = "test${randomString}@autouser.example" //autoEmailId
			email = user.email!!
			password = getRandomString(8)
			user.password = password
			user.passwordConfirmation = password
		} else {
			user.email = etEmail.text.toString()
			email = etEmail.text.toString()
			user.password = etPassword.text.toString()
			password = etPassword.text.toString()
			user.passwordConfirmation = etConfirmPassword.text.toString()
		}

		user.firstName = etFirstName.text.toString()
		user.lastName = etLastName.text.toString()
		user.mobileNumber = mobileNumber
		user.dob = tvDob.text.toString()
		user.gender = selectedGender
		user.otp = otp
		user.otpKey = otpKey
		signupRequest.user = user
		// Chooses the referral code: in forced mode the intent's "referral_code" extra, otherwise
		// the referral field; either becomes "" when absent or blank.
		val call = apiService.signup(
			if(AppData.loginType == "Forced Signup with OTP Login") { if (intent?.hasExtra("referral_code")!!) intent.getStringExtra("referral_code")!! else "" }
			else { if (etReferalCode.text!!.isNotEmpty()) etReferalCode.text.toString() else "" } , signupRequest)
		// The request string is saved before the call is queued so the reply can be matched in
		// success().
		signupUrl = call.request().toString()
		Log.d(TAG, "signupCall: signupUrl $signupUrl ")
		ApiRepo.callRetrofit(call, this, signupUrl, this, progress_bar, this)
	}

	// Matches the reply URL against each saved request string in turn and casts the response to
	// that call's model. A URL matching none, such as the FCM token call's, does nothing.
	override fun success(url: String, response: Any) {
		when (url) {
			loginUrl -> {
				response as LoginModel
				Log.d(TAG, "loginCall code ${response.code}")
				Log.d(TAG, "loginCall success ${response.success}")
				Log.d(TAG, "loginCall body ${response.body}")
				val message = response.body?.message ?: response.message
				when (response.code) {
					// On 200 the saved language is read first, then all preferences are cleared,
					// then the login is stored and the language is put back. This keeps the
					// language choice across the reset.
					200 -> {
						val language = ModelPreferencesManager.getSelectedLanguage()
						ModelPreferencesManager.clearAll()
						// The reply must carry a customer with a token; a null here throws.
						authToken = response.body?.customer?.authenticationToken!!
						ModelPreferencesManager.putLoginResponse(response)
						ModelPreferencesManager.putSelectedLanguage(language!!)
						if (isNetworkAvailable()) {
							sendFCMTokenApi()
							angularMetaApi()
						} else {
							noNetworkToast()
						}
						updateFirebase("login", "loginSuccess", this)
					}
					401 -> {
						// A 401 shows only the top-level message, while other failures prefer the
						// body message and fall back to the top-level one.
						response.message?.let {
							toast(it)
						}
						updateFirebase("login", "loginFailure", this)
					}
					422 -> {
						message?.let {
							toast(it)
						}
						updateFirebase("login", "loginFailure", this)
					}
					else -> {
						message?.let {
							toast(it)
						}
						updateFirebase("login", "loginFailure", this)

					}
				}
			}
			signupUrl -> {
				response as SignUpModel
				when (response.code) {
					200 -> {
						// Acts only when the body message is non-empty and the activity is not
						// finishing; otherwise a 200 reply is silently ignored.
						if (response.body?.message?.isNotEmpty() == true&&!isFinishing) {
							if(AppData.loginType == "Forced Signup with OTP Login"){
								// Copies the signup reply into a LoginModel so that the forced
								// mode can store it exactly like a login reply and continue into
								// the same FCM and metadata calls.
								val loginModel  = LoginModel()
								loginModel.code = response.code
								loginModel.success = response.success
								loginModel.body = response.body
								val language = ModelPreferencesManager.getSelectedLanguage()
								ModelPreferencesManager.clearAll()
								authToken = loginModel.body?.customer?.authenticationToken!!
								ModelPreferencesManager.putLoginResponse(loginModel)
								ModelPreferencesManager.putSelectedLanguage(language!!)
								if (isNetworkAvailable()) {
									sendFCMTokenApi()
									angularMetaApi()
								} else {
									noNetworkToast()
								}
								updateFirebase("login", "loginSuccess", this)
							} else {
								// The dialog's OK button is handled by onOkButtonClick, which
								// moves on from this screen.
								DialogUtils.customSingleButtonDialog(this, response.body?.message!!, "Ok", R.drawable.ic_check, this)
							}
						}
					}
					else -> {
						response.body?.message?.let {
							toast(it)
						}
					}
				}
			}
			angularMetaUrl -> {
				response as AngularMetaModel
				when (response.code) {
					200 -> {
						if (isNetworkAvailable()) {
							// The recent-search request is queued before the metadata is copied;
							// its reply is what leaves this screen.
							recentSearchApi()
						} else {
							noNetworkToast()
						}
						// Only the first result entry is read. The list must be non-empty, and
						// fields unwrapped with !! must be non-null.
						val result = response.result as List<AngularMetaResult>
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
						try {
							// A null count becomes the string "null", which passes the emptiness
							// check; the !! unwrap then throws, the catch logs it, and the
							// previous phoneNumCount is kept.
							if(result[0].phoneNumberCount.toString().isNotEmpty()){
								AppData.phoneNumCount = result[0].phoneNumberCount!!

							}
						}catch (e: Exception) {
							Log.d(TAG,"Exception in angularMeta ${e.message}")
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
						try {
							// The chat configuration is fetched only when WhatsApp chat is enabled
							// for public users; its reply is stored in the chatConfigUrl branch.
							if (AppData.isWhatsappChatEnabled) {
								chatconfig()
							}
						} catch (e: Exception) {
							e.printStackTrace()
						}

						AppData.cancelProtect = result[0].isCancelProtect == true
						AppData.cancelProtectMandatory = result[0].isCancelProtectMandatory == true
						AppData.popUpEnabled = result[0].isPopUpEnabled == true
						// A missing cancel-protect percentage becomes 0.0 instead of null.
						AppData.cancelProtectPercentage = if (result[0].cancelProtectPercentage != null) result[0].cancelProtectPercentage!! else 0.0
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
						AppData.loginType = if (!result[0].loginType.isNullOrEmpty()) result[0].loginType!! else "Manual"
						AppData.searchAutocomplete = result[0].searchAutocomplete ?: false
						AppData.recentSearches = result[0].isRecentSearches ?: false
						AppData.sortWithCity = result[0].sortWithCity ?: false
						AppData.allowSmartMiles = result[0].isAllowSmartMiles ?: false
						// The list is cleared before refilling, so repeated metadata replies never
						// leave duplicate banks.
						AppData.rbVirtualBanks.clear()
						result[0].rbVirtualBanks.forEach { rb_virtual_banks ->
							AppData.rbVirtualBanks.add(rb_virtual_banks)
							Log.d("TAG", "success: ${rb_virtual_banks.name}" )
						}
						setRbVirtualBanks1(AppData.rbVirtualBanks)
						try {
							// These try blocks let a null background image or package-request flag
							// leave the earlier AppData value in place without aborting the rest
							// of the copy.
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
						AppData.serverDate = result[0].serverDate.toString()
						AppData.enableInAppStoreRating = result[0].enableInAppStoreRating

						// Tracking settings are stored only when both the URL and the API key are
						// non-empty.
						if (result[0].trackingoUrl.isNullOrEmpty().not()) {
							if (result[0].trackingoApiKey.isNullOrEmpty().not()) {
								AppData.trackingo_url = result[0].trackingoUrl!!
								AppData.trackingo_api_key = result[0].trackingoApiKey!!
							}
						}
						if(result[0].pgCharges != null) {
							setPgCharges(result[0].pgCharges!!)
						}
						if(result[0].paymentTypes.isNullOrEmpty().not()) {
							// The payment types string is a comma-separated list of "id:name"
							// entries. For example, "3:CardPay,5:ebs-x" yields one gateway (id
							// "3", name "CardPay"); the second entry is dropped because its
							// uppercased name contains "EBS".
							val gatewayList = result[0].paymentTypes?.split(",")
							val payGateways: MutableList<PayGayType> = mutableListOf()
							// entries are "id:name"; EBS gateways are skipped
							gatewayList?.forEach {
								val pg = it.split(":")
								val gateway = PayGayType()
								// Every entry must contain a colon; an entry without one has no
								// pg[1] and throws.
								if (pg[1].uppercase().contains("EBS").not()){
									gateway.payGayTypeId = pg[0]
									gateway.payGayTypeName = pg[1]
									payGateways.add(gateway)
								}
							}
							setPayGateWay(payGateways)
						}
						if(result[0].idCardTypes.isNullOrEmpty().not()) {
							// idCardTypes replaces the AppData value only when the list is
							// non-null and non-empty.
							if(result[0].idCardTypes!!.size > 0) {
								AppData.idCardTypes = result[0].idCardTypes!!
							}
						}
						if (result[0].appColorCodes != null) {
							ModelPreferencesManager.putAppColorCodes(result[0].appColorCodes)
						}
						ModelPreferencesManager.putGSTValidation(result[0].gstValidation)
						if (result[0].serverDateFormat != null) {
							// The server's date format is converted by getServerDateFormat before
							// it is saved.
							ModelPreferencesManager.putServerDateFormat(getServerDateFormat(result[0].serverDateFormat!!))
						}
						// A missing coupon flag is stored as false, so the preference is written
						// on every metadata reply.
						if (result[0].couponIdDetails != null) {
							ModelPreferencesManager.putPromotionBoolean("promotion coupon", result[0].couponIdDetails!!)
						} else {
							ModelPreferencesManager.putPromotionBoolean("promotion coupon", false)
						}
						ModelPreferencesManager.putString("pref open_tic_tnc", result[0].openTicTnc)
						ModelPreferencesManager.putString("pref pre_post_tnc", result[0].prePostTnc)
						AppData.hideBusTicketText = result[0].hideBusTicketText
					}
					else -> {
						response.message?.let {
							toast(it)
						}
					}
				}
			}
			// Runs last in the post-login chain. The recent searches are stored when present, and
			// HomeActivity opens and this screen finishes even when they are null.
			recentSearchApiUrl -> {
				response as RecentSearchModel
				when {
					response.recentSearch != null -> AppData.recentSearch = response.recentSearch as MutableList<RecentSearch>
				}
				intent = Intent(this, HomeActivity::class.java)
				startActivity(intent)
				finish()
			}
			chatConfigUrl -> {
				// Stores the WhatsApp chat configuration in preferences for later screens.
				response as WhatsappConfiguration
				ModelPreferencesManager.putChatConfig(response)
			}

		}
	}

	// Errors and failures from any call only show their message, so the user stays on this screen.
	override fun error(error: String) {
		toast(error)
	}

	override fun failure(message: String, url: String) {
		toast(message)
	}

	override fun onClick(dialog: DialogInterface?, which: Int) {
	}

	// OK on the signup dialog: in forced mode it signs in with the credentials saved by signupApi;
	// otherwise it returns to MainActivity and finishes this screen.
	override fun onOkButtonClick() {
		if (AppData.loginType == "Forced Signup with OTP Login") {
			loginApi()
		} else {
			intent = Intent(this, MainActivity::class.java)
			startActivity(intent)
			finish()
		}
	}

	// Signs in with the email and password from the last signupApi. The reply is handled by the
	// loginUrl branch of success().
	private fun loginApi() {
		val apiService = APIClient.client!!.create(ApiInterface::class.java)
		val loginRequest = LoginRequest()
		val user = com.pelvemex.mba.tsoperator.pojo.login.login_request.User()
		user.email = email
		user.password = password
		loginRequest.user = user
		val loginCall = apiService.login(platform, loginRequest)
		loginUrl = loginCall.request().toString()
		Log.d(TAG, "loginCall: loginUrl $loginUrl")
		ApiRepo.callRetrofit(loginCall, this, loginUrl, this, progress_bar, this)
	}

	// Sends the FCM token to the server with authToken and androidUniqueID. A cached token is sent
	// right away; otherwise a token is requested from Firebase and sent from the async callback.
	private fun sendFCMTokenApi() {
		var fcmToken = ModelPreferencesManager.getString("pref fcm token")
		if(fcmToken.isNullOrEmpty()){
			FirebaseMessaging.getInstance().isAutoInitEnabled = true
			FirebaseMessaging.getInstance().token.addOnCompleteListener(OnCompleteListener { task ->
				if (!task.isSuccessful) {
					Log.w("TAG", "getInstanceId failed", task.exception)
					return@OnCompleteListener
				}
				fcmToken = task.result
				// Only a non-empty token is cached, so an empty result causes another fetch next
				// time.
				if (fcmToken != null && fcmToken!!.isNotEmpty()) {
					ModelPreferencesManager.putString("pref fcm token", fcmToken)
				}

				Log.d("TAG", fcmToken!!)
				val apiService = APIClient.client!!.create(ApiInterface::class.java)
				val fcmCall = apiService.sendFCMToken(fcmToken!!,authToken,androidUniqueID)
				val sendFcmUrl = fcmCall.request().toString()
				Log.d(TAG, "fcmApiCall: fcmApiUrl $sendFcmUrl")
				ApiRepo.callRetrofit(fcmCall, this, sendFcmUrl, this, progress_bar, this)
			})
		}
		else{
			val apiService = APIClient.client!!.create(ApiInterface::class.java)
			val fcmCall = apiService.sendFCMToken(fcmToken!!,authToken,androidUniqueID)
			val sendFcmUrl = fcmCall.request().toString()
			Log.d(TAG, "fcmApiCall: fcmApiUrl $sendFcmUrl")
			ApiRepo.callRetrofit(fcmCall, this, sendFcmUrl, this, progress_bar, this)
		}
	}
	// Fetches the operator metadata with authToken. Its reply fills AppData and starts the
	// recent-search call.
	private fun angularMetaApi() {
		val apiService = APIClient.client!!.create(ApiInterface::class.java)
		val angularMetaCall = apiService.getAngularMeta(platform, authToken)
		angularMetaUrl = angularMetaCall.request().toString()
		Log.d(TAG, "angularMetaCall: angularMetaUrl $angularMetaUrl")
		ApiRepo.callRetrofit(angularMetaCall, this, angularMetaUrl, this, progress_bar, this)
	}

	// Fetches the WhatsApp chat configuration; the "true" argument is passed to the endpoint
	// unchanged.
	private fun chatconfig() {
		val apiService = APIClient.client!!.create(ApiInterface::class.java)
		val chatConfigCall = apiService.getChatConfig("true")
		chatConfigUrl = chatConfigCall.request().toString()
		Log.d(TAG, "chatConfigCall: chatConfigUrl $chatConfigUrl")
		ApiRepo.callRetrofit(chatConfigCall, this, chatConfigUrl, this, progress_bar, this)
	}

	// Stores true only when the payment types string contains "Rb Pass". For example, "1:Rb
	// Pass,2:Card" gives true, while null gives false.
	private fun isVirtualPaymentEnabled(payment_types: String?) {
		Log.d("TAG", "isVirtualPaymentEnabled: ${payment_types?.contains("Rb Pass")}")
		if(payment_types?.contains("Rb Pass") == true)
			ModelPreferencesManager.putVirtualPayment(true)
		else
			ModelPreferencesManager.putVirtualPayment(false)
	}


	// Requests the customer's recent searches with authToken. Its reply ends this screen by
	// opening HomeActivity.
	private fun recentSearchApi() {
		val apiService = APIClient.client!!.create(ApiInterface::class.java)
		val recentSearchCall = apiService.getRecentSearch(authToken)
		recentSearchApiUrl = recentSearchCall.request().toString()
		Log.d(TAG, "recentSearchApiCall: recentSearchApiUrl $recentSearchApiUrl")
		ApiRepo.callRetrofit(recentSearchCall, this, recentSearchApiUrl, this, progress_bar, this)
	}

	// Accepts a date of birth returned by CalendarActivity. Only an OK result carrying that
	// activity's screen tag updates tvDob.
	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		if (resultCode == Activity.RESULT_OK) {
			if (data?.getStringExtra(getString(R.string.SCREEN_TAG)) != null) {
				val screenTag = data.getStringExtra(getString(R.string.SCREEN_TAG))
				when (screenTag) {
					CalendarActivity.TAG -> {
						tvDob.text = data.getStringExtra(getString(R.string.CALENDER_DATE)).toString()
					}
				}
			}
		}
	}

	// Shows a bottom-anchored date picker dialog. Done writes the chosen date into tvDob as
	// dd-MM-yyyy; Cancel or a touch outside closes it unchanged.
	private fun showCalendar() {
		val dialog = Dialog(this)
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
		dialog.setContentView(R.layout.dialog_calendar)
		dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
		dialog.setCancelable(false)
		dialog.setCanceledOnTouchOutside(true)
		// Limits the picker to today, so a future date of birth cannot be chosen.
		dialog.findViewById<DatePicker>(R.id.datePicker).maxDate = System.currentTimeMillis()
		var window = dialog.window
		val params = window!!.attributes
		params.gravity = Gravity.BOTTOM
		// Masks FLAG_DIM_BEHIND off the window flags, so the screen behind the dialog is not
		// darkened.
		params.flags = params.flags and android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND.inv()
		window.attributes = params

		if (colorCodes!= null){
			// An unparsable colour string only prints a stack trace, and the buttons keep their
			// default colours.
			try {
				dialog.findViewById<TextView>(R.id.cancel_button).setTextColor(Color.parseColor(colorCodes!!.iconsAndButtonsColor))
				dialog.findViewById<TextView>(R.id.done_button).setTextColor(Color.parseColor(colorCodes!!.iconsAndButtonsColor))}
			catch (e:Exception){
				e.printStackTrace()}
		}
		with(dialog) {
			dialog.findViewById<TextView>(R.id.done_button)
				.setOnClickListener {
					// DatePicker months start at zero, so 1 is added and single digits are
					// zero-padded. For example, month index 2 and day 5 become "03" and "05".
					var month = (dialog.findViewById<DatePicker>(R.id.datePicker).month + 1).toString()
					if (month.length == 1) {
						month = "0$month"
					}

					var day = dialog.findViewById<DatePicker>(R.id.datePicker).dayOfMonth.toString()
					if (day.length == 1) {
						day = "0$day"
					}
					// For example, 5 March 1990 is written as "05-03-1990".
					this@SignupActivity.tvDob.text = "$day-$month-${dialog.findViewById<DatePicker>(R.id.datePicker).year}"
					dialog.cancel()
				}
			dialog.findViewById<TextView>(R.id.cancel_button)
				.setOnClickListener { dialog.cancel() }
			dialog.show()
		}

	}
}
