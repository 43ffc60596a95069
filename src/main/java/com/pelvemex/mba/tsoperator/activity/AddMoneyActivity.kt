/*
 * Tops up a wallet: the entered amount and the chosen gateway type are posted to the server, and
 * the keys in the JSON reply decide which payment flow runs. success() sends the reply to one of
 * four flows: the PhonePe UPI intent, Razorpay checkout, the WLCheckoutActivity SDK, or an
 * auto-submitting HTML form shown in PaymentGatewayActivity. Each SDK reports back through a
 * listener method here, which tells the server the outcome and shows a result dialog. Fields such
 * as merchantTransactionID, merchantID, saltKey, customerTransactionId and amount carry state from
 * the first reply to these later callbacks, so a flow's start must run before its callback.
 */
package com.pelvemex.mba.tsoperator.activity

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.RadioButton

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.adapter.PaymentOptionsAdapter
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.PhonepeStatus
import com.pelvemex.mba.tsoperator.pojo.payment_html_response.HtmlResponse
import com.pelvemex.mba.tsoperator.pojo.phonepe.DeviceContext
import com.pelvemex.mba.tsoperator.pojo.phonepe.PaymentInstrument
import com.pelvemex.mba.tsoperator.pojo.service_details.PayGayType
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.common.firebaseLogEvent
import com.pelvemex.mba.tsoperator.util.common.getPayGateWay
import com.pelvemex.mba.tsoperator.util.common.getPgCharges
import com.pelvemex.mba.tsoperator.util.common.roundOff2DecimalPlaces
import com.pelvemex.mba.tsoperator.util.common.updateFirebase
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.phonepe.intent.sdk.api.B2BPGRequest
import com.phonepe.intent.sdk.api.B2BPGRequestBuilder
import com.phonepe.intent.sdk.api.PhonePe
import com.phonepe.intent.sdk.api.PhonePeInitException
import com.razorpay.Checkout
import com.razorpay.PaymentData
import com.razorpay.PaymentResultWithDataListener
import com.weipl.checkout.WLCheckoutActivity

import java.io.Serializable
import java.net.URLEncoder
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.TimeUnit
import kotlin.experimental.and

import kotlinx.android.synthetic.main.dialog_feedback.view.*
import kotlinx.android.synthetic.main.layout_add_money.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import okhttp3.OkHttpClient

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Acts as its own click handler, API listener, adapter item listener and listener for both the
 * Razorpay and WLCheckout SDKs, so every result arrives back in this one activity.
 */
class AddMoneyActivity : AppCompatActivity(), View.OnClickListener, ApiListener,
                         OnItemClickListener, PaymentResultWithDataListener,
                         WLCheckoutActivity.PaymentResponseListener {

    private val TAG: String = AddMoneyActivity::class.java.simpleName
    private var authToken = ""
    private lateinit var paymentOptionsAdapter: PaymentOptionsAdapter
    private lateinit var layoutManager: RecyclerView.LayoutManager
    /**
     * Gateway options shown in the list. The adapter's position callback indexes into this same
     * list, so both must keep the same order.
     */
    private lateinit var paymentOptionList: List<PayGayType>

    /**
     * Id of the selected gateway type, sent with the add-money request. It stays empty when no
     * options exist, and then the add button only shows a toast.
     */
    private var payGayType = ""
    /**
     * Gateway charge entries. A name match on one gateway type switches the HTML branch of
     * success() between its two form layouts.
     */
    private var payCharges: List<PayGayType> = ArrayList()
    /**
     * Both HTML buffers are built up in success(). The outer one is reset at the start of each
     * build; the inner one holds the hidden inputs until the form tag is known.
     */
    var paymentpagehtml = ""
    var paymentinnerpagehtml = ""
    private lateinit var radioCcavenue: RadioButton
    private lateinit var radioCredit: RadioButton
    private lateinit var addMoneyUrl: String
    /**
     * Request URL of the PhonePe status call. success() compares incoming URLs with it to tell a
     * status reply apart from the other replies, and it stays null until a status query has been
     * made.
     */
    private var phonepeStatusUrl:String? = null
    /**
     * Value of the pnr_number key from the last HTML-form reply, passed on to
     * PaymentGatewayActivity.
     */
    var formPnrNumber = ""
    /**
     * customerTransactionId, amount and orderId are set by the Razorpay or WLCheckout paths and
     * read again by the calls that report success or failure.
     */
    var customerTransactionId = ""
    var amount = ""
    var orderId = ""
    /**
     * True when the activity is opened from a booking with a preset amount. It decides whether a
     * successful payment closes the screen or shows the wallet dialog.
     */
    var isFromBooking: Boolean? = false
    /**
     * Request code for the PhonePe intent; onActivityResult matches it to start the status check.
     */
    private val B2B_PG_REQUEST_CODE = 777
    /**
     * merchantID, merchantTransactionID and saltKey are filled by createUpiIntent and later read
     * to sign the status query, so that query is only meaningful after an intent has been built.
     */
    var merchantID = ""
    var merchantTransactionID = ""
    var saltKey: String? = ""
    var saltIndex: String? = ""

    /**
     * Applies the saved color theme to the toolbar, button, labels and back arrow. If no color
     * response is stored, the layout keeps its default colors.
     */
    fun setColorTheme() {
        var appColorDataResp = ModelPreferencesManager.getAppColorResponse()
        if (appColorDataResp != null) {
            val navColor = appColorDataResp.navBgColor
            changeColorCode(navColor, toolbar, 3, appColorDataResp.textTitleColor)
            val iconBtnColor = appColorDataResp.iconsAndButtonsColor
            changeColorCode(iconBtnColor, button_add, 11, appColorDataResp.textTitleColor)
            changeColorCode(iconBtnColor, text_enter_amount, 0, appColorDataResp.textTitleColor)
            changeColorCode(iconBtnColor, text_payment_options, 0, appColorDataResp.textTitleColor)
            changeColorCode(appColorDataResp.textFieldPlaceholderColor, tv_back, 0, appColorDataResp.textFieldPlaceholderColor)
            val backArrowIconColor = Color.parseColor(appColorDataResp.textFieldPlaceholderColor)
            toolbar_image_back.setColorFilter(backArrowIconColor, PorterDuff.Mode.SRC_IN)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_add_money)
        init()
        setPaymentAdapter()
        setColorTheme()
    }

    /**
     * Fills the payment option list from getPayGateWay() and preselects the first entry. With
     * exactly one option the section is hidden, because the preselected id is already the only
     * choice.
     */
    private fun setPaymentAdapter() {
        paymentOptionList = ArrayList()

        paymentOptionList = getPayGateWay()
        layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        rvPaymentOptions.layoutManager = layoutManager
        paymentOptionsAdapter = PaymentOptionsAdapter(this, this, paymentOptionList)
        rvPaymentOptions.adapter = paymentOptionsAdapter

        // Without this default, payGayType would stay empty until the user taps an item, and the
        // add button would refuse to proceed.
        if (paymentOptionList.isNotEmpty()) {
            payGayType = paymentOptionList[0].payGayTypeId.toString()
        }

        if (paymentOptionList.size == 1) {
            gone(text_payment_options)
            gone(paymentOptionLL)
        }
    }

    /**
     * Runs once from onCreate before the adapter is set. It registers the SDK listener, loads the
     * auth token and the charge list, and prefills the amount when the activity comes from a
     * booking.
     */
    private fun init() {
        firebaseLogEvent(this, "add_money", "add_money", "add money page")
        // The WLCheckout listener is registered here, before any gateway can open, so that
        // wlCheckoutPaymentResponse and wlCheckoutPaymentError reach this activity.
        WLCheckoutActivity.Init_2.setPaymentResponseListener(this)
        WLCheckoutActivity.Init_2.preloadData(applicationContext)
        tv_back.text = getString(R.string.addMoney)

        if (AppData.currencyType != null) {
            text_rupee.text = AppData.currencyType
        }

        radioCcavenue = findViewById<View>(R.id.radio_ccavenue) as RadioButton
        radioCredit = findViewById<View>(R.id.radio_paytm) as RadioButton

        // authToken stays empty when no login response or token is stored; the add-money call is
        // still made with it.
        if (ModelPreferencesManager.getLoginResponse() != null) {
            var fetchLoginData = ModelPreferencesManager.getLoginResponse()
            if (fetchLoginData?.body?.customer?.authenticationToken != null) {
                authToken = fetchLoginData?.body?.customer?.authenticationToken!!
            }
        }

        clickListener()

        payCharges = getPgCharges()

        // When the isFromBooking extra is present, the amount extra must be a Double, because it
        // is cast directly before being shown in the field.
        if (intent.hasExtra("isFromBooking")) {
            isFromBooking = intent.extras!!.get("isFromBooking") as Boolean
            edit_amount.setText((intent.extras!!.get("amount") as Double).toString())
        }
    }

    private fun clickListener() {
        btn_back.setOnClickListener(this)
        radio_ccavenue.setOnClickListener(this)
        radio_paytm.setOnClickListener(this)
        button_add.setOnClickListener(this)
    }

    /**
     * Handles taps on views wired in clickListener(). The two radio cases only keep the pair
     * mutually exclusive; the gateway id itself comes from the adapter callback.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> {
                onBackPressed()
            }

            R.id.radio_ccavenue -> {
                radio_ccavenue.isChecked = true
                radio_paytm.isChecked = false
            }

            R.id.radio_paytm -> {
                radio_ccavenue.isChecked = false
                radio_paytm.isChecked = true
            }

            // Only the amount being non-empty is checked here; the gateway type check follows, and
            // a Firebase update is logged before the request is made.
            R.id.button_add -> {

                if (edit_amount.text.toString().isNotEmpty()) {
                    updateFirebase("addwallet", "addWallet", this)
                    if (payGayType.isEmpty()) {
                        toast(
                                this, "Please select payment type"
                        )
                    } else {
                        addMoney()
                    }
                } else {
                    toast(this, "Enter amount")
                }
            }
        }
    }

    /**
     * Posts the amount, rounded to two decimals, together with the token and gateway id. The
     * request's URL string is passed to ApiRepo with the call, and replies arrive in success() or
     * failure().
     */
    private fun addMoney() {
        var addMoneyCall: Call<Any> = APIClient.getClient()!!.create(ApiInterface::class.java).addMoney(
                authToken, roundOff2DecimalPlaces(edit_amount.text.toString().toDouble()), payGayType
        )
        // The URL is captured before the call runs; for the status call, the URL captured the same
        // way is what success() checks to route replies.
        addMoneyUrl = addMoneyCall.request().toString()
        Log.d(TAG, "ticketCall: ticketDetailUrl " + addMoneyUrl)
        ApiRepo.callRetrofit(addMoneyCall, this, addMoneyUrl, this, progress_bar, this)
    }

    /**
     * Routes every reply by its URL and its keys. A URL equal to phonepeStatusUrl is read as a
     * PhonepeStatus. Any other reply is read as a JsonObject and checked in order for code 400,
     * salt, the Razorpay key triple and the TechProcess3 flag, and anything else becomes an HTML
     * form redirect.
     */
    override fun success(url: String, response: Any) {
        if (url == phonepeStatusUrl) {
            var phonepeStatusData: PhonepeStatus = response as PhonepeStatus
            Log.d("phonepeStatusData",phonepeStatusData.code.toString())
                // Codes not listed here fall through with no action.
                when(phonepeStatusData.code){
                    "PAYMENT_ERROR"-> {
                        showDialog("",phonepeStatusData.message!!)
                    }
                    "PAYMENT_SUCCESS" -> {
                        toast(this,baseContext.getString(R.string.money_added_to_wallet_successfully))
                        hitSuccessApi()
                        // When opened from a booking, the screen closes three seconds after the
                        // success toast, which leaves time for the toast and the success report to
                        // start.
                        if(isFromBooking!!) {
                            GlobalScope.launch(Dispatchers.Main) {
                                delay(3000)
                                finish()
                            }
                        }
                    }
                    "PAYMENT_DECLINED"-> {
                        toast(this,baseContext.getString(R.string.payment_declined))
                    }
                }
        } else {
            var jsonObject: JsonObject = response as JsonObject
            var respHashMap = HashMap<String, String>()
            var respMessage = ""
            // A missing code key gives an empty string, so such replies skip the 400 branch and go
            // on to the key checks.
            var respCode: String = if (jsonObject.has("code")) jsonObject.get("code").asString else ""
            if (respCode == "400") {
                if (jsonObject.has("message")) {
                    respMessage = jsonObject.get("message").asString
                    showDialog("", respMessage)
                } else {
                    toast(this, getString(R.string.server_error))
                }
            }else   if (jsonObject.has("salt")){
                initPhonePe(jsonObject)
            } else if (jsonObject.has("order_id") && jsonObject.has("merchant_id") && jsonObject.has("is_razorpay_payment")) {
                if (jsonObject.has("customer_transaction_id"))
                    customerTransactionId = jsonObject.get("customer_transaction_id").asString
                if (jsonObject.has("amount"))
                    amount = jsonObject.get("amount").asString
                orderId = jsonObject.get("order_id").asString
                var merchantId = jsonObject.get("merchant_id").asString
                var isRazorpayPayment = jsonObject.get("is_razorpay_payment").asString
                // This local amount reads the same key as the field above and is what gets passed
                // to the checkout.
                var amount = jsonObject.get("amount").asString
                // The merchant id arrives encoded and is turned back into the key with
                // decryptMerchantId before use.
                var merchantId_dec = decryptMerchantId(merchantId)
                Log.d(TAG, "success: decoded merchantId " + merchantId_dec)

                var emailId = jsonObject.get("email_id").asString
                var phoneNo = jsonObject.get("phone_no").asString

                // Checkout opens only when order id and decoded key are non-empty and not the text
                // null, and is_razorpay_payment equals true ignoring case; otherwise nothing
                // happens.
                if (orderId.isNotEmpty() && orderId != "null") {
                    if (merchantId_dec.isNotEmpty() && merchantId_dec != "null") {
                        if (isRazorpayPayment.equals("true", ignoreCase = true)) {
                            razorPayPayment(
                                    merchantId_dec,
                                    AppData.operatorName,
                                    "Add Money to Wallet",
                                    "https://s3.amazonaws.com/rzp-mobile/images/rzp.png",
                                    "#3399cc",
                                    "INR",
                                    orderId, amount, emailId, phoneNo
                            )
                        }
                    }
                }
            } else if (jsonObject.has("is_techprocess3_payment")) {
                // The flag must be a JSON boolean; a false value leaves the screen unchanged.
                var isTechProcess3Payment = jsonObject.get("is_techprocess3_payment").asBoolean
                if (isTechProcess3Payment) {
                    openTechProcess3GateWay(jsonObject)
                }
            } else {

                // If the named gateway is absent from payCharges, the page starts with the waiting
                // message; the other layout builds its own page later.
                if (!payCharges.any { it.payGayTypeName == "PayPelvemex" }) {
                    paymentpagehtml = "<div class='size20 bold center'>Please wait we are redirecting to the payment page...... <br/><span class='red'>Please do not use Backbutton.</span></div>"
                    paymentinnerpagehtml = ""
                }

                // This step is to add all keys and values to body
                var form = ""
                // Each key becomes a hidden form field. The key payment_url is special: it becomes
                // the form action rather than an input.
                for (keys in jsonObject.keySet()) {
                    Log.d(TAG,
                            "keys====> " + keys + "  values===> " + jsonObject.get(keys).toString()
                                    .replace("\"", "")
                    )
                    // In this layout, values go into respHashMap and the form is built from it.
                    if (payCharges.any { it.payGayTypeName == "PayPelvemex" }) {
                        var jsonObjectString = jsonObject.get(keys).toString()
                        // Values holding an object or array are URL-encoded as one string, so
                        // their braces and quotes survive inside the attribute.
                        if (jsonObjectString.contains("{")) {
                            Log.d(TAG, "keys====>" + " requestBody " + jsonObject.get(keys).asString.trim())
                            var obj = jsonObject.get(keys).asString.trim()
                            obj = URLEncoder.encode(obj, "utf-8")
                            respHashMap[keys] = obj
                        } else if (keys.contains("payment_url")) {
                            respMessage = jsonObject.get(keys).toString()
                            respHashMap[keys] = respMessage
                        } else {
                            // A JSON null is replaced by the empty string resource with quotes
                            // removed; other values are trimmed and have quotes stripped.
                            if (jsonObject.get(keys).toString() == "null") {
                                respHashMap[keys] = getString(R.string.empty).replace("\"", "")
                            } else {
                                respHashMap[keys] = jsonObject.get(keys).toString().trim().replace("\"", "")
                            }
                        }
                        form =
                                form + "<input type=\"hidden\" name=\"" + keys + "\" value=\"" + respHashMap[keys] + "\"/>"
                    } else {
                        // The form opening tag goes straight into paymentpagehtml while inputs go
                        // to paymentinnerpagehtml. This way the inputs always follow the tag,
                        // wherever payment_url falls in the key order.
                        if (keys == "payment_url") {
                            var paymentUrl = jsonObject.get(keys).toString()
                            paymentpagehtml =
                                    paymentpagehtml + "<form id='payment-form' name = 'payment-form' method='post' action='" + paymentUrl.replace(
                                            "\"",
                                            ""
                                    ) + "'>"
                        } else {
                            // Quotes inside values are removed because the attribute value is
                            // written in single quotes built from the raw JSON text.
                            paymentinnerpagehtml =
                                    paymentinnerpagehtml + "<input type='hidden' name='" + keys + "' value='" + jsonObject.get(
                                            keys
                                    )
                                            .toString().replace("\"", "") + "'>"
                        }

                        // pnr_number is copied out to be sent along to PaymentGatewayActivity.
                        if (keys == "pnr_number") {
                            formPnrNumber = jsonObject.get(keys).toString().replace("\"", "")
                        }
                    }
                }
                // Joins the waiting message, form tag and inputs, then closes the form with a
                // script that submits it at once.
                if (!payCharges.any { it.payGayTypeName == "PayPelvemex" }) {
                    paymentpagehtml = paymentpagehtml + paymentinnerpagehtml
                    paymentpagehtml =
                            paymentpagehtml + "</form><script type='text/javascript'>document.getElementById('payment-form').submit();</script>"

                    Log.d(TAG, "Full form " + paymentpagehtml)
                    // The HTML is wrapped in a Serializable HtmlResponse. The ADDMONEY extra marks
                    // the add-money flow for the receiving activity.
                    intent = Intent(this, PaymentGatewayActivity::class.java)
                    val response = HtmlResponse()
                    response.htmlBody = paymentpagehtml
                    intent.putExtra("ADDMONEY", "ADDMONEY")
                    intent.putExtra(getString(R.string.HTML_BODY), response as Serializable)
                    intent.putExtra(getString(R.string.PNR_NUMBER), formPnrNumber)
                    startActivity(intent)
                } else {
                    // The page submits document.forms[0] on load, posting the hidden fields to the
                    // payment_url action.
                    var htmlBODY = "<html lang=\"en\">\n" +
                            "    <head>\n" +
                            "      <title>Perform Payment</title>\n" +
                            "      <meta charset=\"utf-8\">\n" +
                            "      <meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">\n" +
                            "      <title> Processing Payment ... .. . TicketSimply </title>\n" +
                            "    \n" +
                            "       <script type=\"text/javascript\">\n" +
                            "          function submitForm(){\n" +
                            "           var form = document.forms[0];\n" +
                            "           form.submit();\n" +
                            "          }\n" +
                            "    </script>\n" +
                            "    </head>\n" +
                            "    <body  onload=\"javascript:submitForm()\"  style=\"background:none;\">\n" +
                            "        <center>Do not \"close the window\" or press \"refresh\" or \"browser back button\".</center> <form id=\"pg_form\" name = \"pg_form\" method=\"post\" action=${respMessage}>\n" +
                            form + "\n" +
                            "        </form>\n" +
                            "      <script type=\"text/javascript\">\n" +
                            "           \n" +
                            "      </script>\n" +
                            "    </body>\n" +
                            "    </head></html>"

                    intent = Intent(this, PaymentGatewayActivity::class.java)
                    val response = HtmlResponse()
                    response.htmlBody = htmlBODY
                    intent.putExtra("ADDMONEY", "ADDMONEY")
                    intent.putExtra(getString(R.string.HTML_BODY), response as Serializable)
                    startActivity(intent)
                    // Unlike the other form layout, this one closes the add-money screen once the
                    // gateway page is started.
                    finish()
                }
            }
        }
    }

    /**
     * Reports a PhonePe success to the server with the transaction id from createUpiIntent and the
     * amount typed by the user; the reply comes back through success().
     */
    private fun hitSuccessApi() {
        var phonePeWebWalletPaymentSuccessApiCall: Call<Any> = APIClient.getClient()!!.create(ApiInterface::class.java).phonePeWebWalletSuccess(
                merchantTransactionID, amount
        )

        var phonePeWebWalletPaymentSuccessApiUrl = phonePeWebWalletPaymentSuccessApiCall.request().toString()
        Log.d(TAG, "onPhonePeWebWalletPaymentSuccessApiCall: phonePePaymentSuccessUrl " + phonePeWebWalletPaymentSuccessApiUrl)
        ApiRepo.callRetrofit(
                phonePeWebWalletPaymentSuccessApiCall, this, phonePeWebWalletPaymentSuccessApiUrl, this, progress_bar, this
        )
    }

    /**
     * Called with an error text; shows it and logs the failure twice, to the Firebase update and
     * to the analytics event.
     */
    override fun error(error: String) {
        toast(this, error)
        updateFirebase("addwallet", "addWalletFailure", this)
        firebaseLogEvent(this, "add_money", "payment_failed", "payment failed")
    }

    /**
     * A single known message, the JSON-not-consumed error, is not shown to the user, but the
     * failure is still logged.
     */
    override fun failure(
            message: String, url: String
    ) {
        if (message != baseContext.getString(
                        R.string.json_not_consumed_error_message
                )
        ) {
            toast(this, message)
        }
        updateFirebase("addwallet", "addWalletFailure", this)
        firebaseLogEvent(this, "add_money", "payment_failed", "payment failed")
    }

    /**
     * Plain message dialog; the OK button has no action beyond the dialog's own dismissal.
     */
    private fun showDialog(title: String, msg: String) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(title)
        builder.setMessage(msg)
        builder.setCancelable(true)
        builder.setPositiveButton("OK") { dialog, which -> }
        builder.show()
    }

    /**
     * Called by the adapter with the tapped row. Only views tagged with the adapter's TAG change
     * the selection, and the id is read by position from paymentOptionList.
     */
    override fun onClick(view: View, position: Int) {
        when (view.tag) {
            PaymentOptionsAdapter.TAG -> payGayType = paymentOptionList[position].payGayTypeId.toString()
        }
    }

    /**
     * Opens Razorpay checkout with the decoded key and a filled options object. Any error while
     * building or opening is only logged, and then no SDK callback follows.
     */
    private fun razorPayPayment(
            merchantid: String,
            operatorName: String,
            description: String,
            image: String,
            themeColor: String,
            currency: String,
            order_id: String,
            amount: String,
            cust_email: String,
            cust_contact: String
    ) {
        // The key id must be set on the Checkout before open() is called.
        val checkout = Checkout()
        checkout.setKeyID(merchantid)
        val activity: Activity = this
        try {
            val options = JSONObject()
            options.put("name", operatorName)
            options.put("description", description)
            options.put("image", image)
            options.put("theme.color", themeColor)
            options.put("currency", currency)
            options.put("order_id", order_id)
            options.put("amount", amount)
            val prefill = JSONObject()
            prefill.put("email", cust_email)
            prefill.put("contact", cust_contact)
            options.put("prefill", prefill)
            checkout.open(activity, options)
        } catch (e: Exception) {
            Log.d(TAG, "Error in payment: " + e.message)
            e.printStackTrace()
        }
    }

    /**
     * Razorpay success callback. It reports the payment id with the stored customerTransactionId
     * and amount, then either shows the wallet dialog or, for a booking, shows a toast and
     * finishes.
     */
    override fun onPaymentSuccess(
            p0: String?, p1: PaymentData?
    ) {
        Log.d(TAG, "RazorPaySuccess Message" + p0)
        Log.d(TAG, "RazorPaySuccess Paymentid" + p1?.paymentId)
        Log.d(TAG, "RazorPaySuccess orderid" + p1?.orderId)
        firebaseLogEvent(this, "add_money", "payment_success", "razorpay payment success")
        var razorPaySuccessCall: Call<Any>?
        razorPaySuccessCall = APIClient.getClient()!!.create(ApiInterface::class.java).razorPayWebWalletSuccess(customerTransactionId,
                amount, p1?.paymentId.toString()
        )

        var razorPaySuccessUrl = razorPaySuccessCall.request().toString()
        Log.d(TAG, "onRazorPayPaymentSuccessCall: razorPayPaymentSuccessUrl " + razorPaySuccessUrl)
        ApiRepo.callRetrofit(
                razorPaySuccessCall, this, razorPaySuccessUrl, this, progress_bar, this
        )

        // The dialog is not cancelable, so leaving it takes the VIEW WALLET button.
        if(!isFromBooking!!) {
            var dialog = AlertDialog.Builder(this).create()
            val inflater: LayoutInflater = LayoutInflater.from(this)
            val alertDailog: View = inflater.inflate(R.layout.dialog_feedback, null)
            dialog.setCancelable(false)
            alertDailog.img_icon.setImageResource(R.drawable.ic_right)
            alertDailog.tvContent.text = "Money added to wallet successfully"
            alertDailog.btn_okay.text = "VIEW WALLET"
            // Sets RESULT_OK for the caller and finishes; the intent passed to setResult carries
            // the result data only.
            alertDailog.btn_okay.setOnClickListener {
                dialog.cancel()
                val i = Intent(this, PaymentDetailsActivity::class.java)
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                setResult(Activity.RESULT_OK, i)
                finish()
            }
            dialog.setView(alertDailog)
            dialog.show()
        } else {
            toast(this, baseContext.getString(R.string.money_added_successfully))
            finish()
        }
    }

    /**
     * Razorpay failure callback. It reports the failure with the stored order id and shows a
     * failure dialog that leaves the screen open.
     */
    override fun onPaymentError(
            p0: Int, p1: String?, p2: PaymentData?
    ) {
        Log.d(TAG, "RazorPayFailure Message" + p1)
        Log.d(TAG, "RazorPayFailure Paymentid" + p2?.paymentId)
        Log.d(TAG, "RazorPayFailure orderid" + p2?.orderId)
        firebaseLogEvent(this, "add_money", "payment_failed", "razorpay payment failed")
        var razorPayFailureCall: Call<Any>? = null
        razorPayFailureCall = APIClient.getClient()!!.create(ApiInterface::class.java).razorPayWebWalletFailure(customerTransactionId,
                amount, orderId.toString()
        )

        var razorPayFailureUrl = razorPayFailureCall.request().toString()
        Log.d(TAG, "onRazorPayPaymentFailureApiCall: razorPayPaymentFailureUrl " + razorPayFailureUrl)
        ApiRepo.callRetrofit(
                razorPayFailureCall, this, razorPayFailureUrl, this, progress_bar, this
        )

        var dialog = AlertDialog.Builder(this).create()
        val inflater: LayoutInflater = LayoutInflater.from(this)
        val alertDailog: View = inflater.inflate(R.layout.dialog_feedback, null)
        dialog.setCancelable(false)
        alertDailog.img_icon.setImageResource(R.drawable.ic_right)
        alertDailog.tvContent.text = getString(R.string.paymentFailed)
        alertDailog.btn_okay.text = getString(R.string.okay)
        alertDailog.btn_okay.setOnClickListener {
            dialog.cancel()
        }
        dialog.setView(alertDailog)
        dialog.show()
    }

    /**
     * Decodes Base64 text and reads the bytes as UTF-8.
     */
    private fun decryptToBase64(data: String): String {
        return Base64.decode(data.toByteArray(), Base64.DEFAULT).toString(charset("UTF-8"))
    }

    /**
     * Uses Base64.DEFAULT, which wraps output at 76 characters and ends it with a newline; callers
     * trim where an exact match matters.
     */
    private fun encryptToBase64(data: String): String {
        val byteArray = data.toByteArray(Charsets.UTF_8)
        val base64String = Base64.encodeToString(byteArray, Base64.DEFAULT)
        return base64String
    }

    /**
     * Decodes the value and removes every copy of a marker built from the subdomain and the server
     * date with dashes removed. For example, if the decoded text is K followed by the marker, the
     * result is K.
     */
    private fun decryptMerchantId(merchantId: String): String {
        // Trimming removes the newline that Base64.DEFAULT adds, so the marker can match text in
        // the decoded value.
        val stringFromDate = encryptToBase64(AppData.subDomainName.trim() + AppData.serverDate.replace("-", "").trim()).trim()
        return decryptToBase64(merchantId).trim().replace(stringFromDate, "")
    }

    /**
     * WLCheckout error callback. It parses the same pipe-separated msg, reports it with a
     * fire-and-forget call that ignores failures, and always shows the failure dialog.
     */
    @Throws(JSONException::class)
    override fun wlCheckoutPaymentError(response: JSONObject) {
        Log.d("wlCheckoutPaymntRespons", response.toString())
        var jsonMsg = response.get("msg").toString()
        // msg must have at least seven pipe-separated fields: field 3 is read as the transaction
        // id and field 6 as the amount, so a|b|c|T1|d|e|9 gives T1 and 9.
        var split = jsonMsg.split("|")

        val base64string = encryptToBase64(jsonMsg)

        // Overwrites the fields that the Razorpay callbacks would also read.
        customerTransactionId = split[3]
        amount = split[6]

        var conPayTechProcess3WebWalletApiCall: Call<String>? = null

        conPayTechProcess3WebWalletApiCall = APIClient.getClient()!!.create(ApiInterface::class.java).conPayTechProcess3WebWalletApi(
                customerTransactionId, amount, base64string, true
        )

        var conPayTechProcess3WebWalletApiUrl = conPayTechProcess3WebWalletApiCall.request().toString()
        Log.d(TAG, "conPayTechProcess3WebWalletApiCall: conPayTechProcess3WebWalletApiUrl " + conPayTechProcess3WebWalletApiUrl)

        // The result is only logged; the dialog below is shown without waiting for it.
        conPayTechProcess3WebWalletApiCall.enqueue(object : Callback<String?> {
            override fun onResponse(
                    call: Call<String?>, response: Response<String?>
            ) {
                Log.d(TAG, "onResponse: " + response.body().toString())
            }

            override fun onFailure(call: Call<String?>, t: Throwable) {
            }
        })

        var dialog = AlertDialog.Builder(this).create()
        val inflater: LayoutInflater = LayoutInflater.from(this)
        val alertDailog: View = inflater.inflate(R.layout.dialog_feedback, null)
        dialog.setCancelable(false)
        alertDailog.img_icon.setImageResource(R.drawable.ic_right)
        alertDailog.tvContent.text = getString(R.string.paymentFailed)
        alertDailog.btn_okay.text = getString(R.string.okay)
        alertDailog.btn_okay.setOnClickListener {
            dialog.cancel()

        }
        dialog.setView(alertDailog)
        dialog.show()

    }

    /**
     * WLCheckout response callback. It reports the full msg Base64-encoded, then picks the dialog
     * from field 0: "0300" shows the wallet dialog that closes the screen, and any other value
     * shows the failure dialog.
     */
    override fun wlCheckoutPaymentResponse(response: JSONObject) {
        Log.d("wlCheckoutPaymntRespons", response.toString())
        var jsonMsg = response.get("msg").toString()
        var split = jsonMsg.split("|")

        val base64string = encryptToBase64(jsonMsg)

        customerTransactionId = split[3]
        amount = split[6]

        var conPayTechProcess3WebWalletApiCall: Call<String>? = null

        conPayTechProcess3WebWalletApiCall = APIClient.getClient()!!.create(ApiInterface::class.java).conPayTechProcess3WebWalletApi(
                customerTransactionId, amount, base64string, true
        )

        var conPayTechProcess3WebWalletApiUrl = conPayTechProcess3WebWalletApiCall.request().toString()
        Log.d(TAG, "conPayTechProcess3WebWalletApiCall: conPayTechProcess3WebWalletApiUrl " + conPayTechProcess3WebWalletApiUrl)

        conPayTechProcess3WebWalletApiCall.enqueue(object : Callback<String?> {
            override fun onResponse(
                    call: Call<String?>, response: Response<String?>
            ) {
                Log.d(TAG, "onResponse: " + response.body().toString())
            }

            override fun onFailure(call: Call<String?>, t: Throwable) {
                Log.e(TAG, "conPayTechProcess3WebWalletApiCall onFailure: " + t.message)
                toast(this@AddMoneyActivity, getString(R.string.server_error))
            }
        })

        // This check uses only the SDK's msg, not the server reply, so the dialog can appear
        // before the report call finishes.
        if (split[0] == "0300") {
            val dialog = AlertDialog.Builder(this).create()
            val inflater = LayoutInflater.from(this)
            val alertDailog: View = inflater.inflate(R.layout.dialog_feedback, null)
            dialog.setCancelable(false)
            alertDailog.img_icon.setImageResource(R.drawable.ic_right)
            alertDailog.tvContent.text = "Money added to wallet successfully"
            alertDailog.btn_okay.text = "VIEW WALLET"
            alertDailog.btn_okay.setOnClickListener {
                dialog.cancel()
                finish()
            }
            dialog.setView(alertDailog)
            dialog.show()
        } else {
            val dialog = AlertDialog.Builder(this).create()
            val inflater: LayoutInflater = LayoutInflater.from(this)
            val alertDailog: View = inflater.inflate(R.layout.dialog_feedback, null)
            dialog.setCancelable(false)
            alertDailog.img_icon.setImageResource(R.drawable.ic_right)
            alertDailog.tvContent.text = getString(R.string.paymentFailed)
            alertDailog.btn_okay.text = getString(R.string.okay)
            alertDailog.btn_okay.setOnClickListener {
                dialog.cancel()

            }
            dialog.setView(alertDailog)
            dialog.show()
        }

    }

    /**
     * Builds the WLCheckout request from the reply; each key read here must be present, or the
     * asString access fails.
     */
    private fun openTechProcess3GateWay(jsonObject: JsonObject) {
        var token = jsonObject.get("token").asString
        var merchantId = jsonObject.get("merchant_id").asString
        var consumerId = jsonObject.get("consumer_id").asString
        var consumerMobileNo = jsonObject.get("consumer_mobile_no").asString
        var consumerEmailId = jsonObject.get("consumer_email_id").asString
        var amount = jsonObject.get("amount").asString
        var paymentMode = jsonObject.get("payment_mode").asString
        var transactionId = jsonObject.get("txn_id").asString

        // The merchant id is decoded the same way as for Razorpay before it goes into
        // consumerData.
        var merchantId_dec = decryptMerchantId(merchantId)

        // A single item carries the full amount with a zero commission amount.
        val jsonRequest = JSONObject()
        val features = JSONObject()
        features.put("enableAbortResponse", true)
        features.put("enableMerTxnDetails", true)
        jsonRequest.put("features", features)
        val consumerData = JSONObject()
        consumerData.put("deviceId", "AndroidSH2")
        consumerData.put("token", token)
        consumerData.put("paymentMode", paymentMode)
        consumerData.put("merchantLogoUrl", "https://www.paynimo.com/CompanyDocs/company-logo-vertical.png")
        consumerData.put("merchantId", merchantId_dec)
        consumerData.put("currency", "INR")
        consumerData.put("consumerId", consumerId)
        consumerData.put("consumerMobileNo", consumerMobileNo)
        consumerData.put("consumerEmailId", consumerEmailId)
        consumerData.put("txnId", transactionId)
        val itemsArray = JSONArray()
        val item = JSONObject()
        item.put("itemId", "FIRST")
        item.put("amount", amount)
        item.put("comAmt", "0")
        itemsArray.put(item)
        consumerData.put("items", itemsArray)
        val style = JSONObject()
        style.put("PRIMARY_COLOR_CODE", "#45beaa")
        style.put("SECONDARY_COLOR_CODE", "#ffffff")
        style.put("BUTTON_COLOR_CODE_1", "#2d8c8c")
        style.put("BUTTON_COLOR_CODE_2", "#ffffff")
        consumerData.put("customStyle", style)
        jsonRequest.put("consumerData", consumerData)
        Log.d(TAG, "techProcess3: JsonRequest " + jsonRequest)
        WLCheckoutActivity.Init_2.open(this, jsonRequest)
    }

    /**
     * PhonePe.init must run before getImplicitIntent, which throws PhonePeInitException otherwise.
     */
    private fun initPhonePe(jsonObj : JsonObject){
        PhonePe.init(this)
        createUpiIntent(jsonObj)
    }

    /**
     * Builds the signed PhonePe pay request from the reply and starts the PhonePe app with it. It
     * stores the ids and salt that the status query signs later.
     */
    private fun createUpiIntent(jsonObj:JsonObject) {
        val body: HashMap<String, Any> = HashMap<String, Any>()
        body["merchantTransactionId"] = jsonObj.get("pnr_number").asString
        merchantTransactionID = jsonObj.get("pnr_number").asString
        body["merchantId"] = decryptMerchantId(jsonObj.get("merchant_id").asString)
        merchantID = decryptMerchantId(jsonObj.get("merchant_id").asString)
        // Name and PNR are joined with spaces removed: a name "A B" and a pnr "P1" give ABP1.
        body["merchantUserId"] = (jsonObj.get("passenger_name").asString + jsonObj.get("pnr_number").asString).replace(" ", "")
        // The request amount comes from the reply as a whole number, while the field keeps the
        // typed text for hitSuccessApi.
        body["amount"] = (jsonObj.get("amount").asLong)
        amount = edit_amount.text.toString()
        body["mobileNumber"] = (jsonObj.get("phone_no").asString)
        body["callbackUrl"] = jsonObj.get("callback_url").asString.replace("=","=")
        val paymentInstrument: PaymentInstrument = PaymentInstrument().apply {
            type = "UPI_INTENT"
            targetApp = "com.phonepe.simulator"
        }
        body["paymentInstrument"] = paymentInstrument
        val deviceContext: DeviceContext = DeviceContext().apply {
            deviceOS = "ANDROID"
        }
        body["deviceContext"] = deviceContext
        val json: String = Gson().toJson(body)
        // The Base64 body serves both as the request data and as the first part of the checksum
        // input.
        val base64Body = encryptToBase64(json)
        Log.d("base64Body->>>>",Gson().toJson(body))
        val base64Salt = decryptMerchantId(jsonObj.get("salt").asString)
        saltKey = base64Salt
        // Checksum is the hex SHA-256 of body, then the path /pg/v1/pay, then the decoded salt,
        // with ###1 appended.
        val sha256 =
            getSha256Hash("${base64Body}${"/pg/v1/pay"}${decryptMerchantId(jsonObj.get("salt").asString)}") + "###" + "1"
        val request: B2BPGRequest =
            B2BPGRequestBuilder().setData(base64Body).setChecksum(sha256)
                .setUrl("/pg/v1/pay").build()
        Log.d("requestData->>>>",request.data.toString())
        Log.d("request->>>",request.checksum.toString())
        Log.d("requestURL",request.apiUrl.toString())
        // If PhonePe was not initialised, the exception is only logged and no result callback
        // follows.
        try {
            startActivityForResult(
                PhonePe.getImplicitIntent(
                    this@AddMoneyActivity,
                    request,
                    "com.phonepe.simulator"
                ), B2B_PG_REQUEST_CODE
            )
        } catch (e: PhonePeInitException) {
            Log.d("PhonePe Failed", e.message!!)
        }
    }

    /**
     * Any result for the PhonePe request code, including a cancel, starts the status query; the
     * outcome is read from the server, not from resultCode.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == B2B_PG_REQUEST_CODE) {
            getPhonepeTransactionsStatus()
        }
    }

    /**
     * Returns the lowercase hex SHA-256 of the UTF-8 bytes, or null if hashing throws.
     */
    fun getSha256Hash(password: String): String? {
        var hash: String? = null
        try {
            var digest: MessageDigest? = null
            try {
                digest = MessageDigest.getInstance("SHA-256")
            } catch (e: NoSuchAlgorithmException) {
                e.printStackTrace()
            }
            digest?.reset()
            hash = bin2hex(digest?.digest(password.toByteArray())!!)
        } catch (e: Exception) {
        }
        return hash
    }

    /**
     * Each byte becomes two hex digits, so the output is twice the input length.
     */
    private fun bin2hex(data: ByteArray): String? {
        val hex = StringBuilder(data.size * 2)
        // Formatting a negative byte with %02x gives its unsigned form, so byte -1 gives ff and
        // byte 10 gives 0a.
        for (b in data) hex.append(String.format("%02x", b and 0xFF.toByte()))
        return hex.toString()
    }

    private fun getPhonepeTransactionsStatus() {
        getPhonepeTransactionsStatusAPI()
    }

    /**
     * Signs and sends the PhonePe status query. The URL is stored in phonepeStatusUrl so that
     * success() can tell its reply apart.
     */
    private fun getPhonepeTransactionsStatusAPI() {
        val retrofit = getClient()
        val retrofitAPIs = retrofit!!.create(ApiInterface::class.java)

        val merchantId = merchantID
        val transactionID = merchantTransactionID
        // Status checksum is the hex SHA-256 of /pg/v1/status/, merchantId, a slash, the
        // transaction id and the salt, with ###1 appended.
        val sha256 =
            getSha256Hash("${"/pg/v1/status/"}${merchantId}${"/"}${transactionID}${saltKey}") + "###" + "1"
        val phonePeWebWalletPaymentsSuccessApiCall = retrofitAPIs.getPhonepeTransactionStatus(sha256, "YOUR_MERCHANT_ID", "YOUR_MERCHANT_ID", merchantTransactionID)
        phonepeStatusUrl = phonePeWebWalletPaymentsSuccessApiCall.request().toString()

        Log.d(TAG, "phonePeStatusCall: phonepeStatusUrl " + phonepeStatusUrl)
        ApiRepo.callRetrofit(
            phonePeWebWalletPaymentsSuccessApiCall,
            this,
            phonepeStatusUrl!!,
            this,
            progress_bar,
            this
        )
    }

    /**
     * A separate Retrofit with 30-second connect, read and write timeouts, sharing APIClient's
     * base URL and Gson. It is used only for the status query.
     */
    fun getClient(): Retrofit? {
        val client = OkHttpClient.Builder()
            .connectTimeout(
                30,
                TimeUnit.SECONDS
            )
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build()

        return Retrofit.Builder()
            .baseUrl(APIClient.BASE_URL)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create(APIClient.gson))
            .build()
    }

}
