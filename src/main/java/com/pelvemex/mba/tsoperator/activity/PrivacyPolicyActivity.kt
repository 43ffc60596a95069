/*
 * Shows the privacy policy fetched from the server inside a WebView. init requests the policy once
 * at creation when a network is available; otherwise it only shows a toast and the page stays
 * empty. ApiRepo.callRetrofit reports back through success, error or failure, and success loads
 * the returned HTML into webView. The back key first steps back through the WebView's history
 * before leaving the screen.
 */
package com.pelvemex.mba.tsoperator.activity

import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.pojo.privacy_policy.PrivacyPolicyModel
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast

import kotlinx.android.synthetic.main.activity_privacy_policy.*

class PrivacyPolicyActivity : AppCompatActivity(), View.OnClickListener, ApiListener {
    // Holds the request string for the policy call; success does not compare against it, so any
    // response delivered to success is treated as the policy.
    private lateinit var privacyPolicyUrl: String
    private val TAG = PrivacyPolicyActivity::class.java.simpleName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy_policy)
        init()
        setColorTheme()
    }


    // Applies the stored colours to the toolbar, title text and back icon, as the other screen's
    // theme routine does but without a button; it is skipped when no colours are stored.
    fun setColorTheme() {
        ModelPreferencesManager.getAppColorResponse()?.let {
            val toolbar: Toolbar = findViewById(R.id.toolbar)
            changeColorCode(it.navBgColor, toolbar, 3, it.textTitleColor)
            changeColorCode(it.textFieldPlaceholderColor, tv_back, 0, it.textFieldPlaceholderColor)
            val backColor =
                Color.parseColor(it.textFieldPlaceholderColor)
            toolbar_image_back.setColorFilter(backColor, PorterDuff.Mode.SRC_IN)
        }
    }

    private fun init() {
        tv_back.text = getString(R.string.privacyPolicy)
        clickListener()
        if(isNetworkAvailable(this))
            privacyPolicyApi()
        else
            this.noNetworkToast()

    }

    // The request string is passed to ApiRepo along with the call, and progress_bar is handed over
    // for the loading state.
    private fun privacyPolicyApi() {
        val retrofit = APIClient.getClient()
        val service = retrofit!!.create(ApiInterface::class.java)
        val privacyPolicyCall = service.privacyPolicy()
        privacyPolicyUrl = "${privacyPolicyCall.request()}"
        Log.d(TAG, "privacyPolicyCall: privacyPolicyUrl $privacyPolicyUrl")
        ApiRepo.callRetrofit(privacyPolicyCall, this, privacyPolicyUrl,this, progress_bar, this)
    }

    private fun clickListener() {
        btn_back.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> onBackPressed()
        }
    }

    // Back key walks the WebView history before leaving the screen
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    // Casts the response to PrivacyPolicyModel and renders its privacyPolicy field as HTML, with
    // JavaScript enabled before loading.
    override fun success(url: String, response: Any) {
        val privacyPolicyModel = response as PrivacyPolicyModel
        webView.settings.javaScriptEnabled = true
        webView.loadDataWithBaseURL("", privacyPolicyModel.privacyPolicy.toString(), "text/html", "UTF-8","");
    }

    // Errors and failures only show a toast; the WebView keeps whatever it was already showing.
    override fun error(error: String) {
        toast(error)
    }

    override fun failure(message: String, url: String) {
        toast(message)
    }
}
