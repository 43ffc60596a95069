/*
 * Builds the "more options" menu screen, where each entry is shown or hidden based on AppData
 * flags and on whether the stored login response carries an auth token. A tap on an entry opens
 * another activity, a view intent, a share chooser or a confirmation dialog. onCreateView inflates
 * and colours the layout once. Every onResume then re-reads the login state through init and, for
 * a signed-in user, asks ApiRepo for personal info; ApiRepo reports back through success, which
 * tells replies apart by the request string saved before each call. Logout and account
 * deactivation share one dialog and its okClick/cancelClick callbacks, told apart by the
 * isDeactivateDialog flag, and both end by wiping preferences except a few app-wide settings and
 * restarting the task.
 */
package com.pelvemex.mba.tsoperator.activity.ui.more_option

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.activity.AboutUsActivity
import com.pelvemex.mba.tsoperator.activity.CancelTicketActivity
import com.pelvemex.mba.tsoperator.activity.CancellationPoliciesActivity
import com.pelvemex.mba.tsoperator.activity.ChangePasswordActivity
import com.pelvemex.mba.tsoperator.activity.ContactUsActivity
import com.pelvemex.mba.tsoperator.activity.EditPersonalDetails
import com.pelvemex.mba.tsoperator.activity.ForcedLoginActivity
import com.pelvemex.mba.tsoperator.activity.HomeActivity
import com.pelvemex.mba.tsoperator.activity.MainActivity
import com.pelvemex.mba.tsoperator.activity.PrePostponeTicketActivity
import com.pelvemex.mba.tsoperator.activity.PrivacyPolicyActivity
import com.pelvemex.mba.tsoperator.activity.ReferAndEarnActivity
import com.pelvemex.mba.tsoperator.activity.SignupActivity
import com.pelvemex.mba.tsoperator.activity.SmartMilesPointActivity
import com.pelvemex.mba.tsoperator.activity.TermsAndConditionActivity
import com.pelvemex.mba.tsoperator.activity.UpdateTicketActivity
import com.pelvemex.mba.tsoperator.activity.ViewTicketActivity
import com.pelvemex.mba.tsoperator.activity.WalletInfoActivity
import com.pelvemex.mba.tsoperator.activity.WriteFeedbackActivity
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.AlertDialogListener
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.pojo.angular_meta.AppColorCodes
import com.pelvemex.mba.tsoperator.pojo.angular_meta.GSTValidation
import com.pelvemex.mba.tsoperator.pojo.deactivate_account.DeactivateAccountRequest
import com.pelvemex.mba.tsoperator.pojo.login.LoginModel
import com.pelvemex.mba.tsoperator.pojo.personal_info.PersonalInfoResponse
import com.pelvemex.mba.tsoperator.pojo.recent_search.RecentSearch
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.LocaleManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.common.setSelectedLanguage1
import com.pelvemex.mba.tsoperator.util.common.updateFirebase
import com.pelvemex.mba.tsoperator.util.dialog.DialogUtils
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.pelvemex.mba.tsoperator.util.extentions.visible
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson

import kotlinx.android.synthetic.main.fragment_more_option_new.*
import kotlinx.android.synthetic.main.fragment_more_option_new.view.*

import retrofit2.Call

/**
 * The fragment is its own click, dialog and API listener, so taps on the menu views, button
 * presses in DialogUtils dialogs and ApiRepo results all arrive in the overrides of this class.
 */
class MoreFragment : Fragment(), View.OnClickListener, AlertDialogListener, ApiListener {

    /**
     * Assigned in onCreateView and used for every view lookup, so any method that reads it before
     * onCreateView has run throws UninitializedPropertyAccessException.
     */
    private lateinit var root: View
    /**
     * Holds the last dialog returned by DialogUtils.alertFunction; it stays null until logout or
     * deactivate is tapped, and okClick/cancelClick close it only if it is still showing.
     */
    private var dialog: AlertDialog? = null
    /**
     * Request string of the last deactivation call; success compares the incoming url with it to
     * decide that a reply belongs to deactivation.
     */
    private var deactivateAccountUrl: String? = ""
    private var TAG = MoreFragment::class.java.simpleName
    /**
     * Null when no login response is stored; otherwise it is read from the stored customer, and it
     * gates both the signed-in layout in init and the personal info fetch in onResume.
     */
    private var authToken: String? = null
    /**
     * name, email and mobile are first filled from the stored login response in init, then
     * overwritten by a 200 personal info reply in success.
     */
    private var name: String = ""
    private var email: String = ""
    private var mobile: String = ""
    /**
     * Request string of the personal info call, saved before the call is queued so success can
     * recognise its reply.
     */
    private var personalInfoUrl: String = ""
    /**
     * True only from the deactivate tap until the next okClick or cancelClick; okClick reads it to
     * choose deactivation over logout.
     */
    private var isDeactivateDialog: Boolean = false
    private var activateAccountUrl: String = ""

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View?
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        root = inflater.inflate(R.layout.fragment_more_option_new, container, false)
        // Colours are applied once per view creation, not on resume, and root must already be
        // assigned because setColorTheme looks views up through it.
        setColorTheme()
        return root
    }

    override fun onResume() {
        super.onResume()
        // init runs on every resume, so returning from login, logout or profile editing refreshes
        // visibility, texts and authToken before the token check below.
        init()
        // deActivateAccountTV is hidden for guests; for signed-in users it becomes visible only
        // after success handles a 200 personal info reply.
        if (!authToken.isNullOrEmpty()) {
            callPersonalInfoApi()
        } else {
            gone(root.findViewById(R.id.deActivateAccountTV))
        }
    }

    /**
     * Re-binds listeners, loads the logo and then sets every optional entry's visibility.
     * Login-independent flags are applied first, then one of two branches depending on authToken,
     * and finally the HomeActivity tabs are hidden.
     */
    private fun init() {
        clickListener(root)
        Log.d(TAG, "mobileNavigationLogoURL " + AppData.mobileNavigationLogoURL)
        // The navigation logo URL wins when present; a null or empty value falls back to
        // AppData.bigLogo. Glide is only started while the fragment is attached to an activity.
        if (AppData.mobileNavigationLogoURL.isNullOrEmpty()) {
            activity?.let {
                Glide.with(it).load(AppData.bigLogo).into(root.imgLogo)
            }
        } else {
            activity?.let {
                Glide.with(it).load(AppData.mobileNavigationLogoURL).into(root.imgLogo)
            }
        }

        /**
         * by default language related change are not required so set visibility false for these*/
        gone(root.tvChangeLanguage)
        gone(root.viewChangeLanguage)
        // The flag is force-unwrapped, so it must be set before this fragment resumes or init
        // throws a NullPointerException.
        if (AppData.removeCancelOptionFromPublicSide!!) {
            gone(root.tvCancelTicket)
        } else {
            visible(root.tvCancelTicket)
        }
        if (ModelPreferencesManager.getLoginResponse() != null) {
            // authToken is taken from here, and cleared without a login. It decides which half of
            // the layout is shown further down and whether onResume fetches personal info.
            val loginResponse: LoginModel? = ModelPreferencesManager.getLoginResponse()
            authToken = loginResponse?.body?.customer?.authenticationToken
            val firstName = loginResponse?.body?.customer?.firstName ?: getString(R.string.empty)
            val lastName = loginResponse?.body?.customer?.lastName ?: getString(R.string.empty)
            name = "$firstName $lastName"
            email = loginResponse?.body?.customer?.email ?: getString(R.string.empty)
            mobile = loginResponse?.body?.customer?.mobileNumber ?: getString(R.string.empty)
        } else {
            authToken = null
        }
        // The post/prepone entry is hidden whenever AppData.hidePostPone is true, whatever the
        // login state.
        if (AppData.hidePostPone) {
            gone(root.tvPostPreponeTicket)
        } else{
            visible(root.tvPostPreponeTicket)
        }
        // live tracking
        if (AppData.trackingo_url.isNullOrEmpty()) {
            gone(root.tvTrackMyBus)
            gone(root.viewTrackBus)
        } else {
            visible(root.tvTrackMyBus)
            visible(root.viewTrackBus)

        }
        // Signed-in branch: profile texts, logout, change password and the wallet and smart-miles
        // entries, each wallet or smart-miles entry with its divider.
        if (authToken != null) {
            // Refer-and-earn is shown exactly when isPromotionalWallet is true and hidden
            // otherwise.
            if (AppData.isPromotionalWallet){ //hide Refer/Earn
                visible(root.layoutReferEarn)
            }else{
                gone(root.layoutReferEarn)

            }

            visible(root.layout_more_options)
            visible(root.tvLogout)
            visible(root.viewLogout)
            visible(root.layoutChangePassword)
            root.tvName.text = name
            if (name == "") {
                root.tvName.visibility = View.GONE
            }
            root.tvEmail.text = email
            root.tvMobile.text = mobile
            // The divider viewWriteFeedback follows the wallet entry, so both appear or disappear
            // together under walletBooking.
            if (AppData.walletBooking) {
                visible(root.tvWalletPayment)
                visible(root.viewWriteFeedback)
            } else {
                gone(root.tvWalletPayment)
                gone(root.viewWriteFeedback)
            }
            // Smart-miles points are offered only when AppData.allowSmartMiles is true.
            if (AppData.allowSmartMiles) {
                visible(root.tvViewSmartMilesPoint)
                visible(root.viewSmartMilesPoint)
            } else {
                gone(root.tvViewSmartMilesPoint)
                gone(root.viewSmartMilesPoint)
            }
        } else {
            // Guest branch: the profile card, logout, change password, share and every
            // account-only entry are hidden, and the header shows the generic more-options texts.
            gone(root.layoutReferEarn)
            gone(root.viewTrackBus)
            visible(root.layout_more_options)
            gone(root.layoutProfile)
            gone(root.tvLogout)
            gone(root.viewLogout)
            // A login entry appears only when general login is allowed; otherwise a guest has no
            // login entry in this menu.
            if (AppData.isGeneralLogin) {
                gone(root.layoutProfile)
                visible(root.tvLogin)
                visible(root.viewLogin)
                gone(root.viewLogout)
            } else {
                gone(root.tvLogin)
                gone(root.viewLogin)
            }
            gone(root.layoutChangePassword)
            gone(root.viewShare)


            visible(root.tvTitleMoreOption)
            root.tvTitle.text = getString(R.string.moreOptionTitle)
            root.tvSubtitle.text = getString(R.string.moreOptionSubTitle)
            root.tvBody.text = getString(R.string.moreOptionBody)
            gone(root.tvWalletPayment)
            gone(root.viewWriteFeedback)
            gone(root.tvViewSmartMilesPoint)
            gone(root.viewSmartMilesPoint)
        }
        // These HomeActivity calls are static, so the tabs are hidden in the host activity on
        // every resume of this fragment while the flags are off.
        if (!AppData.isGeneralLogin) {
            HomeActivity.hideMyBookingTab()
        }
        if (!AppData.showContactUs) {
            HomeActivity.hideContactUsTab()
        }

    }

    /**
     * Reads the stored colour set; when none is stored, the header and titles keep the colours
     * from the layout XML.
     */
    fun setColorTheme() {
        val colorCodeResponse: AppColorCodes? = ModelPreferencesManager.getAppColorResponse()
        colorCodeResponse?.let {
            changeColorCode(
                it.navBgColor,
                root.findViewById(R.id.card_view_header), 6, it.textTitleColor
            )
            changeColorCode(
                it.textFieldPlaceholderColor,
                root.findViewById(R.id.tvTitle), 0, it.textFieldPlaceholderColor
            )
            changeColorCode(
                it.textFieldPlaceholderColor,
                root.findViewById(R.id.tvTitleMoreOption), 0, it.textFieldPlaceholderColor
            )
        }
    }

    /**
     * Every tappable entry routes to onClick through this fragment. A view not registered here
     * never reaches onClick, and running this again on each resume only replaces the same
     * listener.
     */
    private fun clickListener(root: View) {
        root.btnLogin.setOnClickListener(this)
        root.tvSignUp.setOnClickListener(this)
        root.tvModifyTicket.setOnClickListener(this)
        root.tvUpdateTicket.setOnClickListener(this)
        root.tvCancelTicket.setOnClickListener(this)
        root.tvPostPreponeTicket.setOnClickListener(this)
        root.tvViewTicket.setOnClickListener(this)
        root.tvWriteFeedback.setOnClickListener(this)
        root.tvRating.setOnClickListener(this)
        root.tvShare.setOnClickListener(this)
        root.tvWalletPayment.setOnClickListener(this)
        root.tvTermsAndCondition.setOnClickListener(this)
        root.tvAboutUs.setOnClickListener(this)
        root.tvPrivacyPolicy.setOnClickListener(this)
        root.tvCancellationPolicies.setOnClickListener(this)
        root.tvLogin.setOnClickListener(this)
        root.tvLogout.setOnClickListener(this)
        root.tvChangePassword.setOnClickListener(this)
        root.tvContactUs.setOnClickListener(this)
        root.tvTrackMyBus.setOnClickListener(this)

        root.tvReferEarn.setOnClickListener(this)
        root.tvChangeLanguage.setOnClickListener(this)
        root.layoutProfile.setOnClickListener(this)
        root.tvViewSmartMilesPoint.setOnClickListener(this)
        root.deActivateAccountTV.setOnClickListener(this)

    }

    /**
     * Dispatches on the tapped view's id; a null view or an id with no branch does nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {

            R.id.tvTrackMyBus -> {
                // context!! throws if the fragment is detached when the tap is handled.
                updateFirebase("trackmybus","trackMyBus",context!!.applicationContext)
                // The path is appended to the configured base, so a base B opens B/live_track in
                // whatever app handles the view intent.
                val url = AppData.trackingo_url + "/live_track"
                val i = Intent(Intent.ACTION_VIEW)
                i.data = Uri.parse(url)
                startActivity(i)
            }

            R.id.btnLogin -> {
                startActivity(Intent(activity, MainActivity::class.java))
            }
            R.id.tvSignUp -> {
                startActivity(Intent(activity, SignupActivity::class.java))
            }
            R.id.tvModifyTicket -> {
                // Toggles the child list of modify-ticket entries: VISIBLE becomes GONE, and any
                // other state, INVISIBLE included, becomes VISIBLE.
                if (requireView().findViewById<LinearLayout>(R.id.layoutModifyTicketChild).visibility == View.VISIBLE) {
                    requireView().findViewById<LinearLayout>(R.id.layoutModifyTicketChild)
                        .visibility =
                        View.GONE
                } else {
                    requireView().findViewById<LinearLayout>(R.id.layoutModifyTicketChild)
                        .visibility = View.VISIBLE
                }
            }
            R.id.tvUpdateTicket -> {
                startActivity(Intent(activity, UpdateTicketActivity::class.java))
            }
            R.id.tvCancelTicket -> {
                startActivity(Intent(activity, CancelTicketActivity::class.java))
            }
            R.id.tvPostPreponeTicket -> {
                startActivity(Intent(activity, PrePostponeTicketActivity::class.java))
            }
            R.id.tvViewTicket -> {
                startActivity(Intent(activity, ViewTicketActivity::class.java))
            }

            R.id.tvWriteFeedback -> {

                startActivity(Intent(activity, WriteFeedbackActivity::class.java))
            }
            R.id.tvModifyTicket -> {
                if (layoutModifyTicketChild.visibility == View.VISIBLE) {
                    gone(layoutModifyTicketChild)
                } else {
                    visible(layoutModifyTicketChild)
                }
            }
            R.id.tvRating -> {
                // Rating and sharing both need AppData.androidUrl; with a null or empty URL the
                // tap is ignored.
                if (!AppData.androidUrl.isNullOrEmpty()) {
                    rateApp()
                }
            }

            R.id.tvShare -> {
                if (!AppData.androidUrl.isNullOrEmpty()) {
                    shareApp()
                }

            }
            R.id.tvTermsAndCondition -> {
                startActivity(Intent(activity, TermsAndConditionActivity::class.java))
            }
            R.id.tvCancellationPolicies -> {
                startActivity(Intent(activity, CancellationPoliciesActivity::class.java))
            }
            R.id.tvAboutUs -> {
                startActivity(Intent(activity, AboutUsActivity::class.java))
            }
            R.id.tvPrivacyPolicy -> {
                startActivity(Intent(activity, PrivacyPolicyActivity::class.java))
            }
            R.id.tvContactUs -> {
                startActivity(Intent(activity, ContactUsActivity::class.java))
            }
            R.id.tvChangePassword -> {
                startActivity(Intent(activity, ChangePasswordActivity::class.java))
            }
            R.id.tvLogout -> {
                // isDeactivateDialog is left unchanged here, so after a cancel it is false and
                // okClick takes the logout path.
                dialog = DialogUtils.alertFunction(activity, "Logout?",
                    "Are you sure you want to logout?", "Yes", "No", this)
            }

            R.id.deActivateAccountTV -> {
                // The flag is set before the dialog is shown so that Yes leads okClick into
                // deactivation instead of logout.
                isDeactivateDialog = true
                dialog = DialogUtils.alertFunction(activity, "Logout?",
                    "Are you sure you want to deactivate your account?", "Yes", "No", this)

            }

            R.id.tvLogin -> {
                startActivity(Intent(activity, MainActivity::class.java))
            }
            R.id.tvWalletPayment -> {
                startActivity(Intent(activity, WalletInfoActivity::class.java))
            }

            R.id.tvReferEarn -> {
                startActivity(Intent(activity, ReferAndEarnActivity::class.java))
            }
            R.id.tvChangeLanguage -> {
                showLanguageDialog()
            }
            R.id.layoutProfile -> {
                startActivity(Intent(activity, EditPersonalDetails::class.java))
            }
            R.id.tvViewSmartMilesPoint -> {
                startActivity(Intent(activity, SmartMilesPointActivity::class.java))
            }
        }
    }

    /**
     * Opens AppData.androidUrl with a view intent. Any exception from startActivity, such as no
     * app handling the URI, becomes a toast, shown only while the fragment is attached.
     */
    private fun rateApp() {
        val uri: Uri = Uri.parse(AppData.androidUrl)
        val goToMarket = Intent(Intent.ACTION_VIEW, uri)
        try {
            startActivity(goToMarket)
        } catch (e: Exception) {
            activity?.let {
                toast(it, "Impossible to find an application for the market")
            }
        }
    }

    /**
     * Sends a plain-text message naming AppData.operatorName and ending with AppData.androidUrl
     * through the system chooser, after recording a Firebase event.
     */
    private fun shareApp() {
        updateFirebase("shareapp","shareApp",context!!.applicationContext)
        val shareIntent = Intent()
        shareIntent.action = Intent.ACTION_SEND
        shareIntent.type = "text/plain"
        shareIntent.putExtra(
            Intent.EXTRA_TEXT, "Hey,have you tried " + AppData.operatorName + " app yet? " +
                    "I think you'd love it for booking tickets. " + AppData.androidUrl
        )
        startActivity(
            Intent.createChooser(
                shareIntent,
                getString(R.string.empty)
            )
        )
    }

    /**
     * Yes on either dialog lands here. Deactivation resets the flag, closes the dialog and starts
     * the API call, whose reply is handled in success. Logout clears local state at once without a
     * server call.
     */
    override fun okClick() {
        if (isDeactivateDialog) {
            isDeactivateDialog = false
            if (dialog != null) {
                if (dialog!!.isShowing) {
                    dialog!!.cancel()
                }
            }
            deactivateAccountApi()
        } else {
            updateFirebase("logout", "logOut", requireContext().applicationContext)

            // These values must be read before clearAll, which erases them together with the
            // session.
            val colorCodeResponse: AppColorCodes? = ModelPreferencesManager.getAppColorResponse()
            val serverDateFormat: String? = ModelPreferencesManager.getServerDateFormat()
            val gstValidation: GSTValidation? = ModelPreferencesManager.getGSTValidation()
            val promotionBoolean: Boolean? = ModelPreferencesManager.getPromotionBoolean("promotion coupon")
            val selectedLanguage = ModelPreferencesManager.getSelectedLanguage()

            // keep language, colours, date format, GST rules and promotion flag across the logout
            ModelPreferencesManager.clearAll()

            // The language is force-unwrapped, so logout throws if no language was ever stored.
            ModelPreferencesManager.putSelectedLanguage(selectedLanguage!!)
            ModelPreferencesManager.putAppColorCodes(colorCodeResponse)
            ModelPreferencesManager.putServerDateFormat(serverDateFormat)
            ModelPreferencesManager.putGSTValidation(gstValidation)
            promotionBoolean?.let {
                ModelPreferencesManager.putPromotionBoolean("promotion coupon", it)
            }

            // Recent searches live in AppData memory rather than in preferences, so they are reset
            // separately.
            val recentSearch = ArrayList<RecentSearch>()
            AppData.recentSearch = recentSearch

            if (dialog != null) {
                if (dialog!!.isShowing) {
                    dialog!!.cancel()
                }
            }

            // The restart target depends on an exact match with this login type string. CLEAR_TASK
            // with NEW_TASK empties the back stack, so Back cannot return to screens from the
            // signed-in session.
            if (AppData.loginType == "Forced Signup with OTP Login") {
                startActivity(Intent(activity, ForcedLoginActivity::class.java).apply {
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                })
            } else {
                startActivity(Intent(activity, HomeActivity::class.java).apply {
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                })
            }
            activity?.finish()
        }
    }

    /**
     * Resetting the flag makes the next Yes on a logout dialog act as logout, even if deactivate
     * was opened and cancelled before.
     */
    override fun cancelClick() {
        isDeactivateDialog = false
        if (dialog != null) {
            if (dialog!!.isShowing) {
                dialog!!.cancel()
            }
        }
    }

    /**
     * Offers English and Indonesian, preselecting index 1 when the stored code is "in" and index 0
     * otherwise. Tapping index 0 sets "en", tapping index 1 sets "in", and nothing is saved until
     * OK is pressed.
     */
    private fun showLanguageDialog() {
        val dialog = AlertDialog.Builder(requireActivity())
        dialog.setTitle(getString(R.string.changeLanguage))
        val languages: Array<String> = arrayOf(resources.getString(R.string.english), resources.getString(R.string.indonesian))
        var selectedLanguage = "en"
        val isIndonesian = ModelPreferencesManager.getSelectedLanguage() == "in"
        dialog.setSingleChoiceItems(languages, if (isIndonesian) 1 else 0) { _, which ->
            when(which) {
                0 -> selectedLanguage = "en"
                1 -> selectedLanguage = "in"
            }

        }

        // OK stores the code, applies it as the locale, then restarts HomeActivity and finishes
        // this activity so that screens are rebuilt with the new strings.
        dialog.setPositiveButton(getString(R.string.okay)) { dialog, which ->
            ModelPreferencesManager.putSelectedLanguage(selectedLanguage)
            LocaleManager.setNewLocale(requireContext(), ModelPreferencesManager.getSelectedLanguage())
            setSelectedLanguage1(selectedLanguage)

            val intent = Intent(requireActivity(), HomeActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
            requireActivity().finish()

        }
        // Cancel only dismisses the dialog; the stored language stays unchanged.
        dialog.setNegativeButton(getString(R.string.cancel)) { dialog, which ->

        }

        dialog.create().apply {
            // With setCancelable(false), Back and outside touches do not dismiss the dialog; only
            // OK or Cancel close it.
            setCancelable(false)
            show()
        }
    }

    /**
     * Replies are matched by request string. A url equal to neither saved request, such as one
     * from a call made by an earlier instance, is ignored.
     */
    override fun success(url: String, response: Any) {
        if (url == personalInfoUrl) {
            try {
                // A failed cast throws ClassCastException, which the catch below turns into a
                // logged message and a server-error toast.
                val personalInfoResponse: PersonalInfoResponse =
                    response as PersonalInfoResponse
                Log.d(
                    TAG,
                    "personalInfoCall: personalInfoResponse " + Gson().toJson(personalInfoResponse)
                )

                // Only code 200 updates the profile; any other code shows the server's message as
                // a toast.
                when (personalInfoResponse.code) {
                    200 -> {
                        val firstName: String = personalInfoResponse.name ?: getString(R.string.empty)
                        val lastName: String = personalInfoResponse.lastName ?: getString(R.string.empty)
                        name = "$firstName $lastName"
                        email = personalInfoResponse.email ?: getString(R.string.empty)
                        mobile = personalInfoResponse.mobileNumber ?: getString(R.string.empty)

                        root.tvName.text = name
                        if (name == ""){
                            root.tvName.visibility = View.GONE
                        }
                        root.tvEmail.text = email
                        root.tvMobile.text = mobile
                        // This is the only place the deactivate entry is made visible, so a
                        // signed-in user sees it only after personal info has loaded.
                        visible(root.deActivateAccountTV)

                        // placeholder addresses are not shown to the user
                        if(personalInfoResponse.email?.contains("@autouser.example") == true){
                            gone(root.tvEmail)
                        }
                        // ic_profile is shown while the picture loads and whenever loading fails,
                        // and the image is cropped to a circle.
                        var requestOptions = RequestOptions()
                        requestOptions = requestOptions.error(R.drawable.ic_profile).placeholder(R.drawable.ic_profile)
                        Glide.with(this).load(personalInfoResponse.profilePic.toString()).apply(requestOptions).circleCrop().into(root.imgProfile)

                        // First name, last name and mobile are written back into the stored login
                        // response so the next init shows them before any fetch; email is not
                        // written back.
                        if (ModelPreferencesManager.getLoginResponse() != null) {
                            val loginResponse = ModelPreferencesManager.getLoginResponse()
                            loginResponse?.body?.customer?.firstName = personalInfoResponse.name ?: getString(R.string.empty)
                            loginResponse?.body?.customer?.lastName = personalInfoResponse.lastName ?: getString(R.string.empty)
                            loginResponse?.body?.customer?.mobileNumber = personalInfoResponse.mobileNumber?: getString(R.string.empty)

                            if (loginResponse != null) {
                                ModelPreferencesManager.putLoginResponse(loginResponse)
                            }
                        }

                    }

                    else -> {
                        toast(requireContext(),personalInfoResponse.message.toString())
                    }
                }
            } catch (e: Exception) {
                Log.d(TAG, "error in personalInfoCall: " + e.message)
                toast(requireContext(),requireContext().getString(R.string.server_error))
            }
        } else {
            if (url == deactivateAccountUrl) {
                // This cast is outside any try, so a reply of another type would throw here.
                val res: LoginModel = response as LoginModel
                Log.d(
                    TAG,
                    "personalInfoCall: personalInfoResponse code " + res.code + " " + res.message
                )

                when (res.code) {
                    200 -> {
                        // Same sequence as logout in okClick: read the lasting settings, clear
                        // everything, restore them and restart the task, run only after the server
                        // accepts deactivation.
                        val colorCodeResponse: AppColorCodes? = ModelPreferencesManager.getAppColorResponse()
                        val serverDateFormat: String? = ModelPreferencesManager.getServerDateFormat()
                        val gstValidation: GSTValidation? = ModelPreferencesManager.getGSTValidation()
                        val promotionBoolean: Boolean? =
                            ModelPreferencesManager.getPromotionBoolean("promotion coupon")
                        val selectedLanguage = ModelPreferencesManager.getSelectedLanguage()

                        ModelPreferencesManager.clearAll()

                        ModelPreferencesManager.putSelectedLanguage(selectedLanguage!!)
                        ModelPreferencesManager.putAppColorCodes(colorCodeResponse)
                        ModelPreferencesManager.putServerDateFormat(serverDateFormat)
                        ModelPreferencesManager.putGSTValidation(gstValidation)

                        promotionBoolean?.let {
                            ModelPreferencesManager.putPromotionBoolean("promotion coupon", it)
                        }

                        val recentSearch = ArrayList<RecentSearch>()
                        AppData.recentSearch = recentSearch

                        if (dialog != null) {
                            if (dialog!!.isShowing) {
                                dialog!!.cancel()
                            }
                        }

                        if (AppData.loginType == "Forced Signup with OTP Login") {
                            startActivity(Intent(activity, ForcedLoginActivity::class.java).apply {
                                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                            })
                        } else {
                            startActivity(Intent(activity, HomeActivity::class.java).apply {
                                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                            })
                        }
                        activity?.finish()
                    }
                    else -> {
                        // Any non-200 code leaves the session intact and shows the server's
                        // message.
                        toast(requireContext(),res.message.toString())
                    }
                }
            }
        }
    }

    /**
     * Errors and failures are only logged, so the user sees no message beyond whatever ApiRepo
     * itself shows.
     */
    override fun error(error: String) {
        Log.d(TAG, error)
    }

    override fun failure(message: String, url: String) {
        Log.d(TAG, url)
        Log.d(TAG, message)
    }

    /**
     * onResume calls this only with a non-empty authToken. The request string is saved before
     * ApiRepo queues the call so that success can recognise the reply.
     */
    private fun callPersonalInfoApi() {
        val apiInterface = APIClient.getClient()!!.create(ApiInterface::class.java)
        val personalInfoCall: Call<PersonalInfoResponse> =
            apiInterface.getPersonalInfoApi(authToken.toString())
        personalInfoUrl = personalInfoCall.request().toString()
        Log.d(TAG, "personalInfoCall: personalInfoUrl $personalInfoUrl")
        // activity must be attached: both its application context and the AppCompatActivity cast
        // fail otherwise.
        ApiRepo.callRetrofit(personalInfoCall, this, personalInfoUrl, activity?.applicationContext!!, progress_bar, activity as AppCompatActivity)
    }

    /**
     * authToken!! is reached only after the deactivate entry was shown, which needs a 200 personal
     * info reply that in turn needs a token. The reply is handled by the deactivation branch of
     * success.
     */
    private fun deactivateAccountApi() {
        val deactivateRequest = DeactivateAccountRequest()
        deactivateRequest.apply {
            authTtoken = authToken!!
            status = "2"
        }
        val apiInterface = APIClient.getClient()!!.create(ApiInterface::class.java)
        val deactivateAccountCall: Call<LoginModel> =
            apiInterface.activateDeactivateAccountApi("" ,deactivateRequest)
        // Saved before queuing, as for personal info, so success can tell this reply apart.
        deactivateAccountUrl = deactivateAccountCall.request().toString()
        Log.d(TAG, "activateDeactivateAccountCall: deactivateAccountUrl $deactivateAccountUrl")
        ApiRepo.callRetrofit(deactivateAccountCall, this, deactivateAccountUrl!!, context!!, progress_bar, requireActivity() as AppCompatActivity)
    }


}
