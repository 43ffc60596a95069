/*
 * Shows a payment page inside a WebView and turns the page's navigation into booking or
 * wallet-top-up outcomes. The activity reads the HTML body, PNR and other extras from its
 * launching intent, sets the process-wide AppData.addMoney flag from the "ADDMONEY" extra, then
 * loads the HTML with PaymentGatewayClient attached. The client checks each URL that enters
 * history for substrings such as "status=0", "status=1", "ticket_failure", "virtual_pay_vurl" or
 * "/furl". On a match it logs analytics and shows a non-cancelable dialog whose button opens the
 * next screen. Because the client reads AppData.addMoney and
 * ModelPreferencesManager.virtualPayment on every history update, both must be set before the page
 * starts navigating, and any back exit is recorded as a failed payment.
 */
package com.pelvemex.mba.tsoperator.activity

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.pojo.VoucherActivityPojo
import com.pelvemex.mba.tsoperator.pojo.angular_meta.AppColorCodes
import com.pelvemex.mba.tsoperator.pojo.payment_html_response.HtmlResponse
import com.pelvemex.mba.tsoperator.pojo.seats.Seats
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.common.firebaseLogEvent
import com.pelvemex.mba.tsoperator.util.common.getPassengerDetailsArrayList
import com.pelvemex.mba.tsoperator.util.common.getVoucherActivityPojo1 as getVoucherActivityPojo
import com.pelvemex.mba.tsoperator.util.common.updateFirebase
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.pelvemex.mba.tsoperator.util.extentions.visible

import kotlinx.android.synthetic.main.activity_payment_gateway.*
import kotlinx.android.synthetic.main.dialog_feedback.view.*

import java.util.ArrayList

class PaymentGatewayActivity : AppCompatActivity() {

    /**
     * Assigned only when the "PassengerList" extra is present; reading it when that extra was
     * missing throws UninitializedPropertyAccessException.
     */
    lateinit var passengerArrayList: ArrayList<Seats>
    private var voucherActivityPojo: VoucherActivityPojo? = null
    private val TAG = "PaymentGatewayActivity"
    /**
     * Stays empty when the intent has no HTML_BODY extra, in which case the WebView is given empty
     * content.
     */
    private var htmlBody = ""
    /**
     * Filled only on the booking path and stays empty for wallet top-ups; its value is copied into
     * PaymentGatewayClient when the client is built below.
     */
    private var pnrNumber = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment_gateway)
        // init has to run first because it fills htmlBody, which loadDataWithBaseURL reads further
        // down.
        init()
        // The extra must be present and equal to "ADDMONEY"; any other value takes the booking
        // path, which also resets the global flag to false so an earlier top-up does not leak into
        // this session.
        if (intent.hasExtra("ADDMONEY") && intent.getStringExtra("ADDMONEY")!! == "ADDMONEY") {
            AppData.addMoney = true
        } else {
            if (intent.hasExtra(getString(R.string.PNR_NUMBER)))
                pnrNumber = intent.getStringExtra(getString(R.string.PNR_NUMBER))!!
            AppData.addMoney = false
        }
        //load HTML body in web view
        webView.settings.javaScriptEnabled = true
        webView.settings.loadWithOverviewMode = true
        webView.settings.useWideViewPort = true
        // A page served over HTTPS may not pull in plain-HTTP subresources.
        webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        // Enables localStorage and sessionStorage for the loaded pages.
        webView.settings.domStorageEnabled = true
        webView.settings.loadsImagesAutomatically = true



        webView.isScrollbarFadingEnabled = true
        webView.isVerticalScrollBarEnabled = true
        webView.addJavascriptInterface("test", "android")
        // The PNR is handed over by value here, so it must already be read from the intent before
        // this line.
        webView.webViewClient = PaymentGatewayClient(this, pnrNumber)
        // setAcceptThirdPartyCookies exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= 21) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        // Loads the HTML string directly instead of fetching a URL; each page the form then
        // navigates to passes through PaymentGatewayClient.
        webView.loadDataWithBaseURL("", htmlBody, "text/html", "UTF-8", null)

        setColorTheme()
    }

    /**
     * Applies colours stored in ModelPreferencesManager to the toolbar and the back label; when
     * nothing is stored, the layout's own colours remain.
     */
    fun setColorTheme() {
        getString(R.string.HTML_BODY)

        val appColorResponse: AppColorCodes? = ModelPreferencesManager.getAppColorResponse()
        if (appColorResponse != null) {
            val toolbar = findViewById<Toolbar>(com.pelvemex.mba.canarapintotravel.R.id.toolbar)
            changeColorCode(appColorResponse.navBgColor, toolbar, 3, appColorResponse.textTitleColor)
            changeColorCode(
                appColorResponse.textFieldPlaceholderColor,
                tv_back,
                0,
                appColorResponse.textFieldPlaceholderColor
            )
        }
    }

    /**
     * Reads each optional extra only when hasExtra reports it. When present, HTML_BODY must hold
     * an HtmlResponse with a non-null htmlBody, otherwise the cast or the !! throws.
     */
    private fun init() {
        tv_back.text = "Payment Gateway"
        // Only an exact true shows the progress bar; false and null both leave it as the layout
        // sets it.
        if (ModelPreferencesManager.virtualPayment == true) {
            progress_bar_v_pay.visible()
        }
        if (intent.hasExtra(getString(R.string.HTML_BODY))) {
            val htmlRes =
                intent.getSerializableExtra(getString(R.string.HTML_BODY)) as HtmlResponse
            htmlBody = htmlRes.htmlBody!!
        }
        if (intent.hasExtra("VoucherActivityPojo")) {
            voucherActivityPojo =
                intent.getSerializableExtra("VoucherActivityPojo") as VoucherActivityPojo
        }
        if (intent.hasExtra("PassengerList")) {
            passengerArrayList =
                intent.getSerializableExtra("PassengerList") as ArrayList<Seats>
        }
        Log.d(TAG, "htmlBody=> " + htmlBody)
        clickListener()
    }

    private fun clickListener() {
        btn_back.setOnClickListener {
            onBackPressed()
        }
    }

    /**
     * Back first walks the WebView's own history one page at a time. Only when no page is left
     * does it fall through to the default back handling, which leads to onBackPressed below.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Check if the key event was the Back button and if there's history
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack()
            return true
        }
        // If it isn't the Back button or there isn't web page history, bubble up to
        // the default system behavior (probably exit the activity)
        return super.onKeyDown(keyCode, event)
    }

    /**
     * GONE removes the WebView from layout entirely, so it no longer takes up space.
     */
    fun hideWebView() {
        webView.visibility = View.GONE
    }

    /**
     * A nested class rather than an inner one, so its only link to the activity is the context
     * passed in. The dialog buttons cast that context to Activity in order to finish it, so it
     * must be an Activity.
     */
    class PaymentGatewayClient(private val context: Context, private val pnr: String) : WebViewClient() {

        /**
         * Every link opens in this same WebView. Returning true tells WebView the app has handled
         * the navigation itself.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            Log.d("jordan" + " url1", url)
            view.loadUrl(url)
            return true
        }

        /**
         * Runs for every URL added to history, reloads included, so reloading a result URL reaches
         * the same branch and shows its dialog again.
         */
        override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
            Log.d("jordan" + " url2", url.toString())
            try {
                if (AppData.addMoney) {
                    Log.d("PaymentGatewayClient ", "paymentUrl addMoney " + url)
                    // Matching is by case-insensitive substring, and success is tested first. For
                    // example, a URL holding both "status=0" and "ticket_failure" counts as a
                    // success.
                    if (url != null && url.length > 0 && (url.contains(
                            "status=0",
                            true
                        ) || url.contains("pnr_number", true))
                    ) {
                        firebaseLogEvent(
                            context,
                            "payment_gateway",
                            "payment_success",
                            "add money to wallet payment success"
                        )
                        val alertDialog: AlertDialog =
                            AlertDialog.Builder(context).create()
                        val alert: AlertDialog =
                            AlertDialog.Builder(context).create()
                        val dialogView = LayoutInflater.from(context)
                            .inflate(R.layout.dialog_feedback, null)
                        // The dialog cannot be dismissed by back or by touching outside it, so its
                        // button is the only way on.
                        alert.setCancelable(false)

                        dialogView.img_icon.setImageResource(R.drawable.ic_right)
                        dialogView.tvContent.text = "Money added to wallet successfully"
                        dialogView.btn_okay.text = "VIEW WALLET"

                        // Opens the wallet screen and finishes the payment activity.
                        dialogView.btn_okay.setOnClickListener {
                            alert.cancel()
                            val intent = Intent(context, WalletInfoActivity::class.java)
                            context.startActivity(intent)
                            (context as Activity).finish()
                        }
                        alert.setView(dialogView)
                        alert.show()

                    } else if (url != null && url.length > 0 && (url.contains(
                            "ticket_failure",
                            true
                        ) || url.contains("status=1", true))
                    ) {
                        firebaseLogEvent(
                            context,
                            "payment_gateway",
                            "payment_failed",
                            "add money to wallet payment failed"
                        )
                        val alertDialog: AlertDialog =
                            AlertDialog.Builder(context).create()
                        val alert: AlertDialog =
                            AlertDialog.Builder(context).create()
                        val dialogView = LayoutInflater.from(context)
                            .inflate(R.layout.dialog_feedback, null)
                        alert.setCancelable(false)

                        dialogView.tvContent.text = "Failed to add money"
                        dialogView.btn_okay.text = "OK"

                        dialogView.btn_okay.setOnClickListener {
                            alert.cancel()
                            val intent = Intent(context, AddMoneyActivity::class.java)
                            context.startActivity(intent)
                            (context as Activity).finish()
                        }
                        alert.setView(dialogView)
                        alert.show()
                    } else if (url != null && url.length > 0 && url.contains("local-cancel", true)) {
                        context.toast("Timeout")
                    }
                } else {
                    // The booking path also skips any URL containing
                    // "payment_gateway_redirect_page", so an intermediate redirect carrying
                    // "status=0" or "status=1" does not end the flow.
                    if (url != null && url.length > 0 && (url.contains(
                            "status=0",
                            true
                        ) || url.contains("pnr_number", true))
                        && !url.contains("payment_gateway_redirect_page", true)
                    ) {
                        updateFirebase("paymentpage", "payment_success", context)
                        // The dialog appears only when virtualPayment is exactly false. When it is
                        // true, the virtual-pay checks below take over; when it is null, only the
                        // analytics update above happens.
                        if (ModelPreferencesManager.virtualPayment == false) {

                            firebaseLogEvent(
                                context,
                                "payment_gateway",
                                "payment_success",
                                "ticket booking payment success"
                            )
                            val alertDialog: AlertDialog =
                                AlertDialog.Builder(context).create()
                            val alert: AlertDialog =
                                AlertDialog.Builder(context).create()
                            val dialogView = LayoutInflater.from(context)
                                .inflate(R.layout.dialog_feedback, null)
                            alert.setCancelable(false)

                            dialogView.img_icon.setImageResource(R.drawable.ic_right)
                            dialogView.tvContent.text = context.getString(R.string.viewTicketMessage)
                            dialogView.btn_okay.text = "VIEW TICKET"

                            // Opens the booking details with the PNR captured when the client was
                            // built, plus a flag set to true under the showGooglePlayInAppReview
                            // key.
                            dialogView.btn_okay.setOnClickListener {
                                alert.cancel()
                                val intent =
                                    Intent(context, BookingDetailsActivity::class.java)
                                intent.putExtra(
                                    context.getString(R.string.PNR_NUMBER),
                                    pnr
                                )
                                intent.putExtra(
                                    context.getString(R.string.showGooglePlayInAppReview),
                                    true
                                )
                                context.startActivity(intent)
                            }
                            alert.setView(dialogView)
                            alert.show()

                        }
                    } else if (url != null && url.length > 0 && (url.contains(
                            "ticket_failure",
                            true
                        ) || url.contains("status=1", true))
                        && !url.contains("payment_gateway_redirect_page", true)
                    ) {
                        updateFirebase("paymentpage", "payment_failure", context)

                        firebaseLogEvent(
                            context,
                            "payment_gateway",
                            "payment_failed",
                            "ticket booking payment failed"
                        )
                        val alertDialog: AlertDialog =
                            AlertDialog.Builder(context).create()
                        val alert: AlertDialog =
                            AlertDialog.Builder(context).create()
                        val dialogView = LayoutInflater.from(context)
                            .inflate(R.layout.dialog_feedback, null)
                        alert.setCancelable(false)

                        dialogView.tvContent.text = "Booking Failed"
                        dialogView.btn_okay.text = "OK"

                        // A failed booking returns the user to HomeActivity.
                        dialogView.btn_okay.setOnClickListener {
                            alert.cancel()
                            val intent =
                                Intent(context, HomeActivity::class.java)
                            context.startActivity(intent)
                        }
                        alert.setView(dialogView)
                        alert.show()


                    } else if (url != null && url.length > 0 && url.contains("local-cancel", true)) {
                        context.toast("Timeout")
                    }

                }
                // These checks run after the branches above and apart from them, in both wallet
                // and booking mode, so one URL can trigger both.
                if (ModelPreferencesManager.virtualPayment == true) {
                    // For a URL such as ".../virtual_pay_vurl?voucherId=42", getQueryParameter
                    // returns "42", or null when the parameter is absent; that value is only
                    // logged. The voucher data and passenger list passed on come from the util
                    // helpers, not from the extras this activity received.
                    if (url != null && url.length > 0 && url.contains("virtual_pay_vurl", true)) {
                        updateFirebase("paymentpage", "payment_confirm", context)

                        val resultUri = Uri.parse(url)
                        val voucherId = resultUri.getQueryParameter("voucherId")
                        if (view != null) {
                            view.visibility = View.GONE
                        }
                        val intent = Intent(context, VoucherActivity::class.java)
                        intent.putExtra("URL", url)
                        intent.putExtra("VoucherActivityPojo", getVoucherActivityPojo())
                        intent.putExtra("PassengerList", getPassengerDetailsArrayList())
                        context.startActivity(intent)
                        Log.d("TAG", "doUpdateVisitedHistory: VoucherId is " + voucherId)
                    }

                    // Any URL containing "/furl" is treated as a failed booking and gets the same
                    // dialog as the failure branch above.
                    if (url != null && url.length > 0 && url.contains("/furl", true)) {
                        updateFirebase("paymentpage", "payment_failure", context)

                        val alertDialog: AlertDialog =
                            AlertDialog.Builder(context).create()
                        val alert: AlertDialog =
                            AlertDialog.Builder(context).create()
                        val dialogView = LayoutInflater.from(context)
                            .inflate(R.layout.dialog_feedback, null)
                        alert.setCancelable(false)

                        dialogView.tvContent.text = "Booking Failed"
                        dialogView.btn_okay.text = "OK"

                        dialogView.btn_okay.setOnClickListener {
                            alert.cancel()
                            val intent =
                                Intent(context, HomeActivity::class.java)
                            context.startActivity(intent)
                        }

                        alert.setView(dialogView)
                        alert.show()

                    }
                }
                // super is reached only when nothing above has thrown.
                super.doUpdateVisitedHistory(view, url, isReload)
            } catch (e: Exception) {
                // Any exception from the branches is logged and swallowed, so history tracking
                // keeps working for later navigations.
                Log.d("exceptionMsg", e.message.toString())
            }
        }


    }

    /**
     * Every back exit is recorded as a payment failure, whatever the page showed. super is not
     * called, so the finish below is what closes the activity.
     */
    override fun onBackPressed() {
        updateFirebase("paymentpage", "payment_failure", this)

        firebaseLogEvent(
            this,
            "payment_gateway",
            "payment_failed",
            "payment failed"
        )
        if (AppData.addMoney) {
            // Assigning intent replaces the activity's own intent through setIntent before the
            // next screen starts; the global flag decides whether that screen is AddMoneyActivity
            // or HomeActivity.
            intent = Intent(this@PaymentGatewayActivity, AddMoneyActivity::class.java)
            startActivity(intent)
            finish()
        } else {
            intent = Intent(this@PaymentGatewayActivity, HomeActivity::class.java)
            startActivity(intent)
            finish()
        }
    }

}
