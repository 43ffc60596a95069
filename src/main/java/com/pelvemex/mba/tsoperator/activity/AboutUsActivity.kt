/*
 * Shows an about-us page. onCreate inflates the layout, sets the title, version text and back
 * listener, then fetches the page only when a network is available; otherwise it shows a
 * no-network toast. The request goes through ApiRepo.callRetrofit with this activity, which
 * implements ApiListener, among its arguments. success renders the returned HTML in the WebView,
 * while error and failure only toast. Stored app colors, when present, tint the toolbar.
 */
package com.pelvemex.mba.tsoperator.activity

import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.pojo.about_us.AboutUsModel
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast

class AboutUsActivity : AppCompatActivity(), View.OnClickListener, ApiListener {
    /**
     * Set only in aboutUsApi. Being lateinit, it stays unset when no network was found at start.
     */
    private lateinit var aboutUsUrl: String
    private val TAG = "AboutUsActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about_us)
        init()
        setColorTheme()
    }

    /**
     * Does nothing when no color response is stored. The placeholder color serves as both the back
     * label color and the arrow tint. Color.parseColor throws IllegalArgumentException if that
     * string cannot be parsed.
     */
    fun setColorTheme() {
        ModelPreferencesManager.getAppColorResponse()?.let {
            val toolbar = findViewById<Toolbar>(com.pelvemex.mba.canarapintotravel.R.id.toolbar)
            changeColorCode(it.navBgColor, toolbar, 3, it.textTitleColor)
            val hexArrow = it.textFieldPlaceholderColor
            changeColorCode(hexArrow, findViewById<TextView>(R.id.tv_back), 0, it.textFieldPlaceholderColor)
            var color = Color.parseColor(it.textFieldPlaceholderColor)
            findViewById<ImageView>(R.id.toolbar_image_back)
                .setColorFilter(color, PorterDuff.Mode.SRC_IN)
        }
    }

    private fun init() {
        findViewById<TextView>(R.id.tv_back).text = getString(R.string.aboutUs)
        findViewById<TextView>(R.id.tvBuildVersion).text =
            "App Version : 8.1"
        clickListener()
        if (isNetworkAvailable(this@AboutUsActivity)) {
            aboutUsApi()
        } else {
            noNetworkToast(this@AboutUsActivity)
        }
    }

    private fun aboutUsApi() {
        // The !! throws NullPointerException if APIClient.getClient() returns null. The request's
        // string form is logged and passed on as the URL.
        val call = APIClient.getClient()!!.create(ApiInterface::class.java).aboutUs()
        aboutUsUrl = call.request().toString()
        Log.d(TAG, "aboutUsCall: aboutUsUrl $aboutUsUrl")
        ApiRepo.callRetrofit(
            call,
            this,
            aboutUsUrl,
            this,
            findViewById(R.id.progress_bar),
            this@AboutUsActivity
        )
    }

    private fun clickListener() {
        findViewById<LinearLayout>(R.id.btn_back).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            com.pelvemex.mba.canarapintotravel.R.id.btn_back -> onBackPressed()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back is consumed only while the WebView has history to return to; otherwise the key
        // falls through to default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && findViewById<WebView>(R.id.webView).canGoBack()) {
            findViewById<WebView>(R.id.webView).goBack()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun success(url: String, response: Any) {
        // The cast throws ClassCastException if the response is not an AboutUsModel. A null
        // aboutUs renders as the text "null", since toString is applied.
        val aboutUsModel: AboutUsModel = response as AboutUsModel
        findViewById<WebView>(R.id.webView).settings.javaScriptEnabled = true
        // Loaded as UTF-8 HTML with empty base and history URLs; JavaScript is enabled just
        // before, so scripts in the content run.
        findViewById<WebView>(R.id.webView).loadDataWithBaseURL(
            "",
            aboutUsModel.aboutUs.toString(),
            "text/html",
            "UTF-8",
            ""
        )
    }

    /**
     * Neither error path retries; the WebView simply stays empty.
     */
    override fun error(error: String) {
        this@AboutUsActivity.toast(error)
    }

    override fun failure(message: String, url: String) {
        this@AboutUsActivity.toast(message)
    }
}
