/*
 * Shows the referral screen and fills it from one server request. onCreate reads the auth token
 * from the stored login response, applies the stored colour theme, and sends the request only when
 * a network is available. The request's string form is kept in referAndEarnUrl, and success uses
 * it to pick out this reply. A good reply chooses between the details panel and the launching-soon
 * panel, and stores the terms, share text and how-it-works text. The click handlers read those
 * stored fields later and fall back to not-available or empty strings while they are still null.
 * Errors and failures only show a toast.
 */
package com.pelvemex.mba.tsoperator.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.pojo.refer_and_earn.ReferAndEarnModel
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.dialog.DialogUtils
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast

import kotlinx.android.synthetic.main.activity_refer_and_earn.*

class ReferAndEarnActivity : AppCompatActivity(), View.OnClickListener, ApiListener {

    private val TAG = "ReadTermsActivity"
    // Holds the string form of the outgoing request, so that success can recognise the reply meant
    // for this screen.
    private var referAndEarnUrl = ""
    private var authToken = ""
    private var terms: String? = null
    // Text sent by the share button. It stays null until a successful reply with a nonzero
    // referral amount arrives.
    private var shareMessage: String? = null
    private var knowMoreContent: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_refer_and_earn)
        // If there is no stored login or no token, authToken keeps its initial value and the
        // request is still made with it.
        if (ModelPreferencesManager.getLoginResponse() != null) {
            val loginResponse = ModelPreferencesManager.getLoginResponse()
            if (loginResponse?.body?.customer?.authenticationToken !=null){
                authToken = loginResponse?.body?.customer?.authenticationToken!!
            }
        }
        init()
        setColorTheme()
        // With no network, no request is sent, so terms, share text and know-more content stay
        // null for the life of the screen.
        if (isNetworkAvailable())
            referAndEarnApi()
        else noNetworkToast()
    }

    private fun init() {
        tv_back.text = getString(R.string.referEarn)
        clickListener()
    }

    // Runs after setContentView, so the synthetic view references exist. If no colour response is
    // stored, the layout's own colours stay.
    fun setColorTheme() {
        val colorCode = ModelPreferencesManager.getAppColorResponse()
        if (colorCode != null) {
            changeColorCode(
                colorCode.iconsAndButtonsColor,
                btn_share,
                11,
                colorCode.textTitleColor
            )
            changeColorCode(
                colorCode.navBgColor,
                toolbar,
                3,
                colorCode.textTitleColor
            )
            changeColorCode(
                colorCode.textFieldPlaceholderColor,
                tv_back,
                0,
                colorCode.textFieldPlaceholderColor
            )

            changeColorCode(
                colorCode.iconsAndButtonsColor,
                tvReadTerms,
                0,
                colorCode.iconsAndButtonsColor
            )

            changeColorCode(
                colorCode.sectionHeaderTextColor,
                tvInviteFriends,
                0,
                colorCode.sectionHeaderTextColor
            )
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse, and
            // nothing here catches it.
            val backIconColor = Color.parseColor(colorCode.textFieldPlaceholderColor)

            toolbar_image_back.setColorFilter(backIconColor, PorterDuff.Mode.SRC_IN)
        }
    }


    private fun clickListener() {
        btn_back.setOnClickListener(this)
        tvReadTerms.setOnClickListener(this)
        btn_share.setOnClickListener(this)
        img_copy_code.setOnClickListener(this)
        tvKnowMore.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> {
                onBackPressed()
            }
            R.id.tvReadTerms -> {
                // The extra is always set: if the reply has not filled terms yet, the
                // not-available string is passed instead.
                intent = Intent(this, ReadTermsActivity::class.java)
                intent.putExtra(
                    getString(R.string.TERMS),
                    terms ?: getString(R.string.notAvailable)
                )
                startActivity(intent)
            }
            R.id.btn_share -> {
                shareMessage()
            }
            R.id.img_copy_code -> {
                copyTextToClipboard()
            }
            R.id.tvKnowMore -> {
                // Before a details reply arrives, the dialog gets the empty string resource.
                DialogUtils.referAndEarnDialog(this, knowMoreContent?:getString(R.string.empty))
            }

        }
    }

    private fun referAndEarnApi() {
        val apiInterface = APIClient.client!!.create(ApiInterface::class.java)
        // The token is the call's only argument. The call is built here and handed to
        // ApiRepo.callRetrofit, which is given this activity as the listener and the progress bar.
        val response = apiInterface.referAndEarnApi(authToken)
        // The URL must be taken before the call is handed over, because success compares its url
        // argument against this stored value.
        referAndEarnUrl = response.request().toString()
        Log.d(TAG, "aboutUsCall: referAndEarnUrl $referAndEarnUrl")
        ApiRepo.callRetrofit<ReferAndEarnModel>(
            response,
            this,
            referAndEarnUrl,
            this,
            progress_bar,
            this
        )
    }

    override fun success(url: String, response: Any) {

        // Replies for any other URL reach this listener too and are ignored here.
        if (url.equals(referAndEarnUrl, ignoreCase = true)) {

            val model = response as ReferAndEarnModel
            // Any exception in here, such as `data` being null under `!!`, is logged and a
            // not-available toast is shown. The panels and fields then keep their previous state.
            try {
                if (model.status) {
                    // The amount is compared as text. For example, "0" or "0.0" shows the
                    // launching-soon panel, but "0.00" or "5" shows the details panel.
                    if (model.data!!.referral_amount == null || model.data!!.referral_amount == "0" || model.data!!.referral_amount == "0.0"
                        || model.data!!.referral_amount == "") {
                        layout_referearnDetails.visibility = View.GONE
                        layout_launchingsoon.visibility = View.VISIBLE
                    }else {
                        layout_referearnDetails.visibility = View.VISIBLE
                        layout_launchingsoon.visibility = View.GONE
                        tvReferralCode.text= model.data!!.referral_code
                        terms = model.data!!.terms_and_conditions
                        shareMessage = model.data!!.social_networking_sites
                        knowMoreContent = model.data!!.how_it_works
                    }
                }else {
                    // On a false status the message comes from `data`. If `data` is null, the `!!`
                    // throws and the not-available toast appears instead.
                    toast(model.data!!.message)
                }
            } catch (e: Exception) {
                Log.e(TAG, "success: referAndEarn reply not handled", e)
                toast(getString(R.string.notAvailable))
            }
        }
    }

    override fun error(error: String) {
        toast(error)
    }

    override fun failure(message: String, url: String) {
        toast(message)
    }

    // Sends the stored share text through the system chooser, with an empty-string title. If the
    // text is still null, the empty string resource is sent.
    private fun shareMessage(){
        var sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        sendIntent.type = "text/plain"
        sendIntent.putExtra(Intent.EXTRA_TEXT,  shareMessage?:getString(R.string.empty))
        startActivity(Intent.createChooser(
            sendIntent,
            getString(R.string.empty)))
    }
    private fun copyTextToClipboard() {

        // Copies whatever the code view shows right now, which is the layout's text if no details
        // reply has been handled yet.
        var copyText  =tvReferralCode.text

        val clipboardManager = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        val clipData = ClipData.newPlainText("text",copyText)
        clipboardManager.setPrimaryClip(clipData)
        toast("Code copied to clipboard")

    }
}
