/*
 * Shows the terms and conditions in a WebView, loading a page whose address is derived from the
 * API base address. The screen has a back button and takes its theme colours from stored
 * preferences. A nested WebViewClient shows the progress bar while a page loads and keeps every
 * navigation on the terms page. onCreate wires the views through init, then applies colours. The
 * back key first steps back through WebView history before it falls through to the activity.
 */
package com.pelvemex.mba.tsoperator.activity

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.visible

class TermsAndConditionActivity : AppCompatActivity(), View.OnClickListener {
    /**
     * Every occurrence of api/ is replaced, so a base ending in /api/ becomes one ending in
     * /mobile_terms?; a base without api/ is used unchanged.
     */
    private var url: String = APIClient.BASE_URL.replace("api/", "mobile_terms?")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_terms_and_condition)
        init()
        setColorTheme()
    }

    /**
     * Does nothing when no colours are stored; Color.parseColor throws IllegalArgumentException if
     * the stored placeholder colour is not a parsable colour string.
     */
    fun setColorTheme() {
        val appColorCodes = ModelPreferencesManager.getAppColorResponse()
        appColorCodes?.let {
            val widgetColorCode = appColorCodes.navBgColor
            val widgetTextColor = appColorCodes.textTitleColor
            changeColorCode(widgetColorCode, findViewById<Toolbar>(R.id.toolbar), 3, widgetTextColor)
            val textFieldPlaceholderColor = appColorCodes.textFieldPlaceholderColor
            changeColorCode(textFieldPlaceholderColor, findViewById<TextView>(R.id.tv_back), 0, appColorCodes.textFieldPlaceholderColor)
            val color = Color.parseColor(appColorCodes.textFieldPlaceholderColor)
            findViewById<ImageView>(R.id.toolbar_image_back).setColorFilter(color, PorterDuff.Mode.SRC_IN)
        }
    }

    private fun init() {
        findViewById<TextView>(R.id.tv_back).text = getString(R.string.termsAndCondition)
        // Client and JavaScript setting are applied before loadUrl so the very first load already
        // toggles the progress bar and runs scripts.
        findViewById<WebView>(R.id.webView).webViewClient = WebTermsAndCondition(this, url)
        findViewById<WebView>(R.id.webView).settings.javaScriptEnabled = true
        findViewById<WebView>(R.id.webView).loadUrl(url)
        clickListener()
    }

    private fun clickListener() {
        findViewById<LinearLayout>(R.id.btn_back).setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        if (view?.id == R.id.btn_back) {
            onBackPressed()
        }
    }


    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && findViewById<WebView>(R.id.webView).canGoBack()) {
            findViewById<WebView>(R.id.webView).goBack()
            return true
        }
        // If it wasn't the Back key or there's no web page history, bubble up to the default
        // system behavior (probably exit the activity)
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Holds the activity only to look up its progress bar, and url is the fixed terms address that
     * every navigation returns to.
     */
    class WebTermsAndCondition(
        private val activity: Activity,
        private val url: String
    ) : WebViewClient() {
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            // The bar is looked up by id in the activity's layout on each page start, and
            // onPageFinished hides it again.
            activity.findViewById<ProgressBar>(R.id.progress_bar).visible()
        }

        // Any navigation inside the page reloads the terms URL instead
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            super.shouldOverrideUrlLoading(view, request)
            view?.loadUrl(url)
            // Returning true means the WebView does not follow the requested link itself; the
            // reload starts a new page, which shows the progress bar again.
            return true
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            activity.findViewById<ProgressBar>(R.id.progress_bar).gone()
        }
    }
}
