/*
 * Confirms a phone booking for a ticket that arrives as JSON in the intent extras, lets the user
 * pick a payment method and a gateway option, and sends the confirmation to the server. onCreate
 * runs init first, which parses the ticket and transaction and builds the ticket rows, the
 * cancel-protect state and the fare breakup; it then builds the gateway option list and the method
 * list. The confirm button calls phoneBookConfirmApi. success() tells replies apart by comparing
 * the request string of each pending call, kept in a field, with its url argument. The
 * confirmation reply then leads to booking details, an auto-submitting HTML form or a form post,
 * Razorpay Checkout, or WLCheckoutActivity, and each gateway callback reports the result back to
 * the server and shows a dialog.
 */
package com.pelvemex.mba.tsoperator.activity

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.adapter.FareBreakupAdapter
import com.pelvemex.mba.tsoperator.adapter.PaymentMethodAdapter
import com.pelvemex.mba.tsoperator.adapter.PaymentOptionsAdapter
import com.pelvemex.mba.tsoperator.adapter.TicketDetailAdapter
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.listener.DialogButtonListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.booking.TicketData
import com.pelvemex.mba.tsoperator.pojo.booking.Transaction
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.FareBreakup
import com.pelvemex.mba.tsoperator.pojo.payment.Wallet
import com.pelvemex.mba.tsoperator.pojo.payment_html_response.HtmlResponse
import com.pelvemex.mba.tsoperator.pojo.service_details.PayGayType
import com.pelvemex.mba.tsoperator.pojo.ticket_details.TicketDetailsModel
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.common.getDateEDMY
import com.pelvemex.mba.tsoperator.util.common.getPayGateWay
import com.pelvemex.mba.tsoperator.util.common.getPgCharges
import com.pelvemex.mba.tsoperator.util.common.getServerDateFormat
import com.pelvemex.mba.tsoperator.util.common.inputFormatToEDMY
import com.pelvemex.mba.tsoperator.util.common.updateFirebase
import com.pelvemex.mba.tsoperator.util.dialog.DialogUtils
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.pelvemex.mba.tsoperator.util.extentions.visible
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.razorpay.Checkout
import com.razorpay.PaymentData
import com.razorpay.PaymentResultWithDataListener
import com.weipl.checkout.WLCheckoutActivity

import java.io.UnsupportedEncodingException
import java.net.URLEncoder

import kotlinx.android.synthetic.main.layout_phone_confirm_booking.*

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

/**
 * Acts as the click listener for its own views and, through onClick(view, position), for the
 * adapters' rows. It also receives ApiRepo results through success/error/failure, Razorpay
 * results, WLCheckoutActivity results and the OK button of the view-ticket dialog.
 */
class PhoneBookingActivity : AppCompatActivity(), View.OnClickListener, OnItemClickListener,
    PaymentResultWithDataListener, DialogButtonListener, ApiListener,
    WLCheckoutActivity.PaymentResponseListener {
    private val TAG = "PhoneBookingActivity"
    private lateinit var paymentOptionsLayout: LinearLayout
    private lateinit var layoutManager: RecyclerView.LayoutManager
    private lateinit var ticketDetailsModel: TicketDetailsModel
    private var isBima: String = "false"
    private var htmlBody: String = ""
    private var payOptionType: String = ""

    private var phoneBookingUrl = ""
    private var payGayUrl: String? = null
    private var customerBalanceUrl: String? = null
    private var onlineBookingUrl = ""
    private var pnrNumber = ""
    /**
     * Kept as "true"/"false" strings; isWalletBooking goes to confirmPhoneBooking as is.
     */
    private var isEPhoneBooking = "false"
    private var isWalletBooking = "false"
    private lateinit var paymentOptionList: List<PayGayType>
    private lateinit var paymentOptionsAdapter: PaymentOptionsAdapter
    private lateinit var paymentMethodAdapter: PaymentMethodAdapter
    private lateinit var paymentMethodList: MutableList<PayGayType>
    private lateinit var ticketDetailAdapter: TicketDetailAdapter
    private lateinit var fareBreakupAdapter: FareBreakupAdapter
    /**
     * Stays null until a method row is tapped, and the confirm button refuses to go on while it is
     * null; "1" and "3" are the ids given in setPaymentMethodAdapter.
     */
    private var payMethodId: String? = null
    private var nativeAppType = "10"
    private var totalPayableFare: Double = 0.0
    private var alertDialog: AlertDialog? = null
    /**
     * paymentpagehtml and paymentinnerpagehtml are built up by paymentApi into one HTML page, and
     * formPnrNumber is taken from the pnr_number key while that page is built.
     */
    var paymentpagehtml = ""
    var paymentinnerpagehtml = ""
    var formPnrNumber = ""
    /**
     * Overwritten by cancelProtectLayout during init and again each time the checkbox is tapped.
     */
    private var isCancelProtect: Boolean = true
    /**
     * Reused across recomputations; setFareBreakup clears it before adding rows.
     */
    private val fareBreakupList: MutableList<FareBreakup> = ArrayList()

    // Razor Pay API
    private var razorPayPaymentSuccessUrl: String? = null
    /**
     * Request strings of the Razorpay success and failure report calls, passed to ApiRepo as the
     * call's url.
     */
    private var razorPayPaymentFailureUrl: String? = null

    private lateinit var transaction: Transaction
    /**
     * Set from the Razorpay branch of success() and sent again by onPaymentError, so it must hold
     * the order of the checkout that is open.
     */
    var orderId: String = ""
    /**
     * Filled by init. If any entry is named "PayPelvemex", paymentApi posts the form fields itself
     * instead of building an HTML form.
     */
    private var payCharges = listOf<PayGayType>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_phone_confirm_booking)
        //select first pay option
        AppData.selectFirstOption = false
        // Must run before the adapters are set up, because it assigns paymentOptionsLayout (which
        // onClick shows and hides) and ticketDetailsModel.
        init()
        setColorTheme()
        //payment method
        setPaymentAdapter()
        setPaymentMethodAdapter()
    }

    fun setColorTheme() {
        // Nothing is recoloured when no color response is stored. Color.parseColor throws
        // IllegalArgumentException on a string it cannot parse.
        ModelPreferencesManager.getAppColorResponse()?.let { appColorCodes ->
            changeColorCode(
                appColorCodes.iconsAndButtonsColor,
                btnModifyTicketCommon,
                11,
                appColorCodes.textTitleColor
            )

            changeColorCode(appColorCodes.navBgColor, toolbar, 3, appColorCodes.textTitleColor)

            changeColorCode(
                appColorCodes.textFieldPlaceholderColor,
                tv_back,
                0,
                appColorCodes.textFieldPlaceholderColor
            )
            // SRC_IN keeps the icon's shape and paints it in the placeholder color.
            Color.parseColor(appColorCodes.textFieldPlaceholderColor)
                .let { textColor ->
                    toolbar_image_back.setColorFilter(
                        textColor,
                        PorterDuff.Mode.SRC_IN
                    )
                }
        }
    }
    /**
     * "Book Online" with id "1" is always added; "Pay From Wallet" with id "3" is added only when
     * AppData.walletBooking is true.
     */
    private fun setPaymentMethodAdapter() {
        paymentMethodList = arrayListOf()

        PayGayType().apply {
            payGayTypeId = "1"
            payGayTypeName = "Book Online"
        }.run {
            paymentMethodList.add(this)
        }

        if (AppData.walletBooking) {
            PayGayType().apply {
                payGayTypeId = "3"
                payGayTypeName = "Pay From Wallet"
            }.run {
                paymentMethodList.add(this)
            }
        }

        layoutManager = LinearLayoutManager(
            this, LinearLayoutManager.VERTICAL, false
        )
        confirm_payment_method.layoutManager = layoutManager
        paymentMethodAdapter =
            PaymentMethodAdapter(
                this,
                this,
                paymentMethodList,
                -1
            )
        confirm_payment_method.adapter = paymentMethodAdapter
    }

    /**
     * Rows are told apart by their view tag, and position indexes the list behind the tapped
     * adapter.
     */
    override fun onClick(view: View, position: Int) {
        if (view.tag == PaymentOptionsAdapter.TAG) {
            payOptionType = paymentOptionList[position].payGayTypeId.toString()
        } else if (view.tag == PaymentMethodAdapter.TAG) {
            payMethodId = paymentMethodList[position].payGayTypeId
            // Book Online picks the first gateway option by default, so the confirm button does
            // not ask for an option unless the list is empty. Any other method hides the options
            // and clears payOptionType, so the wallet path sends an empty option.
            if (payMethodId == "1") {
                isEPhoneBooking = "false"
                isWalletBooking = "false"
                // Guards against reading the lateinit list before setPaymentAdapter has assigned
                // it.
                if (this::paymentOptionList.isInitialized && paymentOptionList.isNotEmpty()) {
                    payOptionType = paymentOptionList[0].payGayTypeId.toString()
                }
                visible(paymentOptionsLayout)
            } else {
                gone(paymentOptionsLayout)
                isEPhoneBooking = "false"
                isWalletBooking = "true"
                payOptionType = ""
            }
        } else if (view.tag == getString(R.string.PROMOTIONAL_INFO)) {
            gone(paymentOptionsLayout)
            isEPhoneBooking = "false"
            isWalletBooking = "true"
            payOptionType = ""

            if (isNetworkAvailable(this)) {
                getCustomerBalance()
            } else {
                noNetworkToast(this)
            }
        }
    }

    private fun init() {
        // The WLCheckoutActivity listener is registered here so that wlCheckoutPaymentResponse and
        // wlCheckoutPaymentError reach this activity after openTechProcess3GateWay opens the
        // checkout.
        val res: WLCheckoutActivity.Init = WLCheckoutActivity.Init
        WLCheckoutActivity.Init!!.setPaymentResponseListener(this@PhoneBookingActivity)

        res.preloadData(applicationContext)
        tv_back.text = getString(R.string.confirm_phonebooking)

        paymentOptionsLayout = findViewById(R.id.layout_payment_option)

        isBima = AppData.isBimaEnabled.toString()
        // Copies the stored login token into AppData when there is one; with no stored login,
        // AppData.authToken keeps whatever value it already has.
        if (ModelPreferencesManager.getLoginResponse() != null) {
            val loginResponse = ModelPreferencesManager.getLoginResponse()
            loginResponse?.body?.customer?.authenticationToken?.let {
                AppData.authToken = it
            }
        }

        // The "DATA" extra holds the ticket as JSON; the ticket rows, the fare, the confirmation
        // call and onOkButtonClick all read this model.
        ticketDetailsModel =
            Gson().fromJson(
                intent.getStringExtra("DATA"),
                TicketDetailsModel::class.java
            )

        transaction =
            Gson().fromJson(
                intent.getStringExtra(getString(R.string.TRANSACTION)),
                Transaction::class.java
            )

        // Order matters here: cancelProtectLayout sets isCancelProtect and the checkbox before
        // setFareBreakup uses them to compute the totals.
        ticketDataSetAdapter()
        clickListener()
        cancelProtectLayout()
        setFareBreakup()
        payCharges = getPgCharges()
    }

    private fun setPaymentAdapter() {
        paymentOptionList = ArrayList()
        paymentOptionList = getPayGateWay()

        layoutManager = LinearLayoutManager(
            this, LinearLayoutManager.VERTICAL, false
        )
        confirm_payment_options.layoutManager = layoutManager
        paymentOptionsAdapter =
            PaymentOptionsAdapter(this, this, paymentOptionList)
        confirm_payment_options.adapter = paymentOptionsAdapter
    }

    /**
     * Builds six rows in a fixed order. A missing field keeps its label and leaves the value
     * unset, so the row still appears.
     */
    private fun ticketDataSetAdapter() {
        val ticketDataList: MutableList<TicketData> = ArrayList()
        if (ticketDetailsModel.walletBooking != null) {
            val walletBooking: Boolean = ticketDetailsModel.walletBooking!!
        }
        TicketData().apply {
            if (ticketDetailsModel.ticketNumber != null) {
                name = "Ticket Number"
                value = ticketDetailsModel.ticketNumber
            } else {
                name = "Ticket Number"
            }
        }.run {
            ticketDataList.add(this)
        }
        TicketData().apply {
            if (ticketDetailsModel.seatNumbers != null) {
                name = "Seat Numbers"
                value = ticketDetailsModel.seatNumbers
            } else {
                name = "Seat Numbers"
            }
        }.run {
            ticketDataList.add(this)
        }
        TicketData().apply {
            if (ticketDetailsModel.origin != null) {
                name = "Origin"
                value = ticketDetailsModel.origin
            } else {
                name = "Origin"
            }
        }.run {
            ticketDataList.add(this)
        }
        TicketData().apply {
            if (ticketDetailsModel.destination != null) {
                name = "Destination"
                value = ticketDetailsModel.destination
            } else {
                name = "Destination"
            }
        }.run {
            ticketDataList.add(this)
        }
        TicketData().apply {
            if (ticketDetailsModel.travelDate != null) {
                name = "Date of Journey"
                // getServerDateFormat supplies the format that inputFormatToEDMY uses to parse the
                // raw travel date before reformatting it.
                val serverDateFormat = getServerDateFormat(ticketDetailsModel.travelDate!!)
                value = inputFormatToEDMY(ticketDetailsModel.travelDate!!, serverDateFormat)
            } else {
                name = "Date of Journey"
            }
        }.run {
            ticketDataList.add(this)
        }
        TicketData().apply {
            if (ticketDetailsModel.ticketStatus != null) {
                name = "Status"
                value = ticketDetailsModel.ticketStatus
            } else {
                name = "Status"
            }
        }.run {
            ticketDataList.add(this)
        }

        layoutManager = LinearLayoutManager(
            this, LinearLayoutManager.VERTICAL, false
        )
        confirm_ticket_detail_list.layoutManager = layoutManager
        ticketDetailAdapter = TicketDetailAdapter(this, ticketDataList)
        confirm_ticket_detail_list.adapter = ticketDetailAdapter
    }

    private fun clickListener() {
        btn_back.setOnClickListener(this)
        btnModifyTicketCommon.setOnClickListener(this)
        chkCancelProtectConfirmPhoneBooking.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> {
                onBackPressed()
            }
            R.id.button_cancel -> {
            }
            R.id.chkCancelProtectConfirmPhoneBooking -> {
                // Each tap reads the new checked state and rebuilds the breakup, so the payable
                // total follows the checkbox.
                isCancelProtect = chkCancelProtectConfirmPhoneBooking.isChecked
                setFareBreakup()
            }
            // Method "1" needs a gateway option before confirming, method "3" confirms at once,
            // and a null method shows a toast. Any other method id does nothing.
            R.id.btnModifyTicketCommon -> {
                Log.d(TAG, "payMethodId $payMethodId payOptionType $payOptionType")
                payMethodId?.let {
                    when (it) {
                        "1" -> {
                            if (payOptionType.isNotEmpty()) {
                                if (isNetworkAvailable(this)) {
                                    phoneBookConfirmApi()
                                } else {
                                    noNetworkToast(this)
                                }
                            } else {
                                toast(this, "Please select payment option")
                            }
                        }
                        "3" -> {
                            if (isNetworkAvailable(this)) {
                                phoneBookConfirmApi()
                            } else {
                                noNetworkToast(this)
                            }
                        }
                    }
                } ?: run {
                    toast(this, "Please select payment method")
                    return
                }
            }
        }
    }

    /**
     * Sends the ticket number, wallet flag, token, app type, gateway option and cancel-protect
     * choice to the server. The reply is handled in success().
     */
    private fun phoneBookConfirmApi() {
        val apiInterface =
            APIClient.client!!.create(ApiInterface::class.java)
        val call: Call<JsonObject> =
            apiInterface.confirmPhoneBooking(
                ticketDetailsModel.ticketNumber.orEmpty(),
                isWalletBooking,
                AppData.authToken,
                nativeAppType,
                payOptionType, isCancelProtect
            )
        // Stored so success() can recognise this reply by comparing it with the url argument; the
        // same string is handed to ApiRepo.
        this.phoneBookingUrl = call.request().toString()
        Log.d(TAG, "phoneBookingCall: phoneBookingUrl $phoneBookingUrl")

        ApiRepo.callRetrofit(call, this, phoneBookingUrl, this, progress_bar, this)
    }

    override fun success(url: String, response: Any) {
        if (phoneBookingUrl == url) {
            Log.d(TAG, "phoneBookingUrl: response $response")
            val res: JsonObject = response as JsonObject
            // The branches are tested in this order and only the first match runs: ticket_number,
            // pay_gay_url, the Razorpay fields, is_techprocess3_payment, and otherwise the
            // message.
            if (res.has("ticket_number")) {
                //toast success
                toast(this, "success")
                updateFirebase("phoneBooking", "phoneBookingSuccess", this)

                // JsonElement.toString keeps a string's JSON quotes, so they are stripped; for
                // example the JSON text "X1" with quotes becomes X1.
                pnrNumber = res.get("ticket_number").toString().replace("\"", "")
                var boardingPoint = ""
                var droppingPoint = ""
                var travelDate = ""
                if (res.has("origin")) {
                    boardingPoint = res.get("origin").toString().replace("\"", "")
                }
                if (res.has("destination")) {
                    droppingPoint = res.get("destination").toString().replace("\"", "")
                }
                if (res.has("travel_date")) {
                    travelDate = res.get("travel_date").toString().replace("\"", "")
                }

                // With no origin in the reply this becomes " - " followed by the destination,
                // since missing fields stay empty.
                val boardingDestination = "$boardingPoint - $droppingPoint"
                val journeyDate = getDateEDMY(travelDate)

                transaction.ePhoneBooking = true
                val intent = Intent(this, BookingDetailsActivity::class.java)
                intent.putExtra(getString(R.string.PNR_NUMBER), pnrNumber)
                intent.putExtra(getString(R.string.BOARDING_DESTINATION), boardingDestination)
                intent.putExtra(getString(R.string.JOURNEY_DATE), journeyDate)
                intent.putExtra(getString(R.string.NAVIGATE_TYPE), getString(R.string.TICKET_DETAILS))
                intent.putExtra(getString(R.string.showGooglePlayInAppReview), true)
                startActivity(intent)
                // Finishing removes the confirmation screen, so Back from booking details does not
                // return here.
                finish()
            } else if (res.has("pay_gay_url")) {
                // The raw gateway URL is kept for paymentApi, which posts to it in PayPelvemex
                // mode and then replaces it with the request string.
                payGayUrl = res.get("pay_gay_url").toString().replace("\"", "")

                if (isNetworkAvailable(this)) {
                    paymentApi(res)
                } else {
                    noNetworkToast(this)
                }

            } else if (res.has("order_id") && res.has("merchant_id") && res.has("pnr_number") && res.has(
                    "is_razorpay_payment"
                )
            ) {
                // Besides the four keys tested above, the reply must also carry amount, email_id
                // and phone_no; asString on a missing key fails here.
                orderId = res.get("order_id").asString
                val merchantId = res.get("merchant_id").asString
                val pnrNumber = res.get("pnr_number").asString
                val isRazorpayPayment = res.get("is_razorpay_payment").asString
                val amount = res.get("amount").asString

                val decodedMerchantId = decryptMerchantId(merchantId)

                Log.d(TAG, "success: merchantId decoded")

                val cust_email = res.get("email_id").asString
                val cust_contact = res.get("phone_no").asString

                // Razorpay opens only when the order id, the decoded merchant id and the PNR are
                // non-empty and not the text "null", and the flag equals "true" in any case;
                // otherwise nothing is shown.
                if (orderId.isNotEmpty() && orderId != "null") {
                    if (decodedMerchantId.isNotEmpty() && decodedMerchantId != "null") {
                        if (pnrNumber.isNotEmpty() && pnrNumber != "null" && isRazorpayPayment.equals(
                                "true",
                                true
                            )
                        ) {
                            // The PNR is kept in the field because onPaymentSuccess and
                            // onPaymentError send it to the server later.
                            this.pnrNumber = pnrNumber
                            razorPayPayment(
                                decodedMerchantId,
                                AppData.operatorName,
                                "Ticket Booking",
                                "https://s3.amazonaws.com/rzp-mobile/images/rzp.png",
                                "#3399cc",
                                "INR",
                                orderId,
                                amount,
                                cust_email,
                                cust_contact
                            )
                        }
                    }
                }
            } else if (res.has("is_techprocess3_payment")) {
                if (res.get("is_techprocess3_payment").asBoolean) {
                    //open techprocess3 gateway
                    openTechProcess3GateWay(res)
                }
            } else {
                // The fallback for any other reply: the server message is shown if present, and
                // the failure event is recorded.
                if (res.has("message")) {
                    toast(this, res.get("message").toString().replace("\"", ""))
                }
                updateFirebase("phoneBooking", "phoneBookingFailure", this)
            }
        }

        // This is tested separately from the block above, so it also runs for the gateway reply
        // whose request string paymentApi stored in payGayUrl.
        if (url == payGayUrl) {
            htmlBody = response.toString()
            // The HTML is opened only when the body is not the literal "Failed" and does not
            // contain "passenger_details".
            if (htmlBody != "Failed" && !htmlBody.contains("passenger_details")) {
                // Assigning intent inside an Activity calls setIntent, so this also replaces this
                // activity's own intent.
                intent = Intent(this, PaymentGatewayActivity::class.java)
                val htmlResponse = HtmlResponse()
                htmlResponse.htmlBody = htmlBody
                intent.putExtra(getString(R.string.HTML_BODY), htmlResponse)
                startActivity(intent)
            }
        } else if (url == customerBalanceUrl) {
            val wallet = response as Wallet
            // The sheet is built only when the body and its balance are non-null; otherwise the
            // reply is ignored.
            if (wallet.body != null && wallet.body!!.balance != null) {
                Log.d(
                    TAG,
                    "balance===> ${wallet.body!!.balance} Promotional balance ${wallet.body!!.promotonalBalance}"
                )

                val dialogView =
                    layoutInflater.inflate(R.layout.dialog_promotional_wallet, null)
                val dialogWalletBalance = BottomSheetDialog(this)
                dialogWalletBalance.setContentView(dialogView)

                // The promotional row is shown only when AppData.isPromotionalWallet is set.
                if (AppData.isPromotionalWallet) {
                    visible(dialogView.findViewById<LinearLayout>(R.id.layoutPromotionalBalance))

                    dialogView.findViewById<TextView>(R.id.tvPromotionalBalance).text =
                        getString(R.string.promotionalWalletBalance, wallet.body!!.promotonalBalance.toString())
                } else {
                    gone(dialogView.findViewById<LinearLayout>(R.id.layoutPromotionalBalance))
                }

                dialogView.findViewById<TextView>(R.id.tvBalance).text =
                    getString(R.string.nonPromotionalWalletBalance, wallet.body!!.balance.toString())

                dialogView.findViewById<TextView>(R.id.tvClose).setOnClickListener {
                    dialogWalletBalance.dismiss()
                }

                ModelPreferencesManager.getAppColorResponse()?.let { appColorResponse ->
                    changeColorCode(
                        appColorResponse.iconsAndButtonsColor,
                        dialogView.findViewById<TextView>(R.id.tvClose),
                        10,
                        appColorResponse.textTitleColor
                    )
                    dialogView.findViewById<ImageView>(R.id.imgBalance)
                        .setColorFilter(Color.parseColor(appColorResponse.iconsAndButtonsColor))
                    dialogView.findViewById<ImageView>(R.id.imgPromotionalBalance)
                        .setColorFilter(Color.parseColor(appColorResponse.iconsAndButtonsColor))
                }

                dialogWalletBalance.show()
            }
        }
    }

    /**
     * Walks the reply keys in the same way as paymentApi's loop, appending to the current values
     * of the HTML fields.
     */
    @Throws(UnsupportedEncodingException::class)
    private fun paymentApiOld(jsonObject: JsonObject) {
        val gson = GsonBuilder()
            .setLenient()
            .create()
        val retrofit =
            Retrofit.Builder()
                .baseUrl(APIClient.BASE_URL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build()
        val map: MutableMap<String, String> = HashMap()
        val apiInterface = retrofit.create(ApiInterface::class.java)

        for (key in jsonObject.keySet()) {
            Log.d(TAG, "keys====> $key  values===> ${jsonObject.get(key).toString().replace("\"", "")}")
            val payPelvemex = payCharges.any { it.payGayTypeName == "PayPelvemex" }
            if (!payPelvemex) {
                if (key == "pay_gay_url") {
                    paymentpagehtml += ("<form id='payment-form' name = 'payment-form' method='post' action='" + TextUtils.htmlEncode(
                        jsonObject.get(
                            key
                        ).toString().replace(
                            "\"",
                            ""
                        )
                    ) + "'>")
                } else {
                    paymentinnerpagehtml += ("<input type='hidden' name='" + TextUtils.htmlEncode(key) + "' value='" + TextUtils.htmlEncode(
                        jsonObject.get(
                            key
                        ).toString().replace("\"", "")
                    ) + "'>")
                }

                if (key == "pnr_number") {
                    formPnrNumber = jsonObject.get(key).toString().replace("\"", "")
                }
            }

            if (jsonObject.get(key).toString().contains("{")) {
                Log.d(TAG, "keys====> requestBody " + jsonObject.get(key).asString.trim())
                val encodedUrl = URLEncoder.encode(jsonObject.get(key).asString.trim(), "utf-8")
                map[key] = encodedUrl
            } else if (jsonObject.get(key).toString() == "null") {
                map[key] = getString(R.string.empty).replace("\"", "")
            } else map[key] = jsonObject.get(key).toString().trim().replace("\"", "")
        }
    }

    /**
     * Has two modes, chosen by whether payCharges holds an entry named "PayPelvemex". Without it,
     * the reply is turned into an auto-submitting HTML form that is opened in
     * PaymentGatewayActivity. With it, the fields are posted to payGayUrl and the HTML reply
     * arrives in success().
     */
    private fun paymentApi(jsonObject: JsonObject) {
        val gson = GsonBuilder()
            .setLenient()
            .create()
        val retrofit =
            Retrofit.Builder()
                .baseUrl(APIClient.BASE_URL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build()
        val map: MutableMap<String, String> = HashMap()
        val apiInterface = retrofit.create(ApiInterface::class.java)

        // Resetting to the waiting banner before the loop keeps an earlier attempt's fields from
        // piling up in the page.
        if (!payCharges.any { it.payGayTypeName == "PayPelvemex" }) {
            this.paymentpagehtml =
                "<div class='size20 bold center' style='text-align:center;font-size:40px; text-style:bold;'>Please wait ... Processing your ticket ... <br/><span class='red'>Please do not use Backbutton.</span></div>"
            this.paymentinnerpagehtml = ""
        }

        for (key in jsonObject.keySet()) {
            Log.d(TAG, "keys====> $key  values===> ${jsonObject.get(key).toString().replace("\"", "")}")
            val payPelvemex = payCharges.any { it.payGayTypeName == "PayPelvemex" }
            if (!payPelvemex) {
                // pay_gay_url becomes the form action and every other key becomes a hidden input,
                // HTML-escaped after its quotes are stripped. For example, pnr_number with value
                // P1 becomes <input type='hidden' name='pnr_number' value='P1'>.
                if (key == "pay_gay_url") {
                    paymentpagehtml += ("<form id='payment-form' name = 'payment-form' method='post' action='" + TextUtils.htmlEncode(
                        jsonObject.get(
                            key
                        ).toString().replace(
                            "\"",
                            ""
                        )
                    ) + "'>")
                } else {
                    // Inputs go into a separate string that is appended after the form tag, so
                    // they end up inside the form whatever the key order.
                    paymentinnerpagehtml += ("<input type='hidden' name='" + TextUtils.htmlEncode(key) + "' value='" + TextUtils.htmlEncode(
                        jsonObject.get(
                            key
                        ).toString().replace("\"", "")
                    ) + "'>")
                }

                if (key == "pnr_number") {
                    formPnrNumber = jsonObject.get(key).toString().replace("\"", "")
                }
            }

            // For the post map, a value whose JSON text contains "{" is URL-encoded as UTF-8 from
            // its string form. JSON null becomes R.string.empty, and any other value is trimmed
            // and unquoted.
            if (jsonObject.get(key).toString().contains("{")) {
                Log.d(TAG, "keys====> requestBody " + jsonObject.get(key).asString.trim())
                val encodedUrl = URLEncoder.encode(jsonObject.get(key).asString.trim(), "utf-8")
                map[key] = encodedUrl
            } else if (jsonObject.get(key).toString() == "null") {
                map[key] = getString(R.string.empty).replace("\"", "")
            } else map[key] = jsonObject.get(key).toString().trim().replace("\"", "")
        }

        if (!payCharges.any { it.payGayTypeName == "PayPelvemex" }) {
            this.paymentpagehtml += this.paymentinnerpagehtml
            // The script submits the form as soon as the page loads, so the user goes straight on
            // to the gateway.
            this.paymentpagehtml += "</form><script type='text/javascript'>document.getElementById('payment-form').submit();</script>"
            Log.d(TAG, "Full form $paymentpagehtml")
            intent = Intent(this, PaymentGatewayActivity::class.java)
            val htmlResponse = HtmlResponse()
            htmlResponse.htmlBody = paymentpagehtml

            intent.putExtra(getString(R.string.HTML_BODY), htmlResponse)
            intent.putExtra(getString(R.string.PNR_NUMBER), formPnrNumber)
            startActivity(intent)

        } else {
            // payGayUrl must already be set, which the pay_gay_url branch of success() does before
            // calling here.
            val call: Call<String> =
                apiInterface.payment(payGayUrl!!, map)
            // Replaced by the request string so that success() matches the HTML reply under url ==
            // payGayUrl.
            this.payGayUrl = call.request().toString()
            Log.d(TAG, "paymentCall: payGayUrl $payGayUrl  ${map.size}")

            ApiRepo.callRetrofit(call, this, payGayUrl!!, this, progress_bar, this)
        }

    }

    /**
     * Both ApiRepo error paths show the text and record the same failure event.
     */
    override fun error(error: String) {
        toast(this, error)
        updateFirebase("phoneBooking", "phoneBookingFailure", this)
    }

    override fun failure(message: String, url: String) {
        toast(this, message)
        updateFirebase("phoneBooking", "phoneBookingFailure", this)
    }

    /**
     * Sets the key id and opens Checkout with the given options; the outcome arrives in
     * onPaymentSuccess or onPaymentError.
     */
    private fun razorPayPayment(
        merchantKey: String,
        name: String,
        description: String,
        image: String,
        themeColor: String,
        currency: String,
        orderId: String,
        amount: String,
        custEmail: String,
        custContact: String
    ) {

        val checkout = Checkout()

        checkout.setKeyID(merchantKey)

        val activity: Activity = this

        try {
            val options = JSONObject()

            options.put("name", name)
            options.put("description", description)
            options.put("image", image)
            // JSONObject stores "theme.color" as one literal key with a dot in its name.
            options.put("theme.color", themeColor)
            options.put("currency", currency)
            options.put("order_id", orderId)
            options.put("amount", amount)

            val preFill = JSONObject()
            preFill.put("email", custEmail)
            preFill.put("contact", custContact)

            options.put("prefill", preFill)

            // Errors while building the options or opening the checkout are only logged, so the
            // user sees nothing and stays on this screen.
            checkout.open(activity, options)

        } catch (e: Exception) {
            Log.d(TAG, "Error in payment: " + e.message)
            e.printStackTrace()
        }
    }

    /**
     * Reports the payment id and PNR to the server and shows the view-ticket dialog straight away,
     * without waiting for that reply. The dialog's button calls onOkButtonClick.
     */
    override fun onPaymentSuccess(p0: String?, p1: PaymentData?) {
        Log.d(TAG, "RazorPaySuccess Message$p0")
        Log.d(TAG, "RazorPaySuccess Paymentid" + p1?.paymentId)
        Log.d(TAG, "RazorPaySuccess orderid" + p1?.orderId)

        val apiInterface =
            APIClient.client!!.create(ApiInterface::class.java)
        val call: Call<String> = apiInterface
            .razorPaySuccess(
                pnrNumber.replace("\"", ""),
                p1?.paymentId.toString(),
                "true"
            )
        razorPayPaymentSuccessUrl = call.request().toString()
        Log.d(
            TAG,
            "onRazorPayPaymentSuccessCall: razorPayPaymentSuccessUrl $razorPayPaymentSuccessUrl"
        )

        // success() has no branch that compares against this URL.
        ApiRepo.callRetrofit(
            call,
            this@PhoneBookingActivity,
            razorPayPaymentSuccessUrl!!,
            this@PhoneBookingActivity,
            progress_bar,
            this@PhoneBookingActivity
        )

        //view ticket custom dialog

        DialogUtils.customSingleButtonDialog(
            this,
            getString(R.string.viewTicketMessagePhoneBooking),
            getString(R.string.viewTicket),
            R.drawable.ic_right,
            this@PhoneBookingActivity
        )
    }

    // error status , code , response object
    override fun onPaymentError(p0: Int, p1: String?, p2: PaymentData?) {
        Log.d(TAG, "RazorPayFailure Message$p1")
        Log.d(TAG, "RazorPayFailure Paymentid" + p2?.paymentId)
        Log.d(TAG, "RazorPayFailure orderid" + p2?.orderId)

        val apiInterface =
            APIClient.client!!.create(ApiInterface::class.java)
        val call: Call<String> = apiInterface
            .razorPayFailure(pnrNumber.replace("\"", ""), orderId, "true")
        razorPayPaymentFailureUrl = call.request().toString()
        Log.d(
            TAG,
            "onRazorPayPaymentFailureApiCall: razorPayPaymentFailureUrl $razorPayPaymentFailureUrl"
        )

        ApiRepo.callRetrofit(
            call,
            this@PhoneBookingActivity,
            razorPayPaymentFailureUrl!!,
            this@PhoneBookingActivity,
            progress_bar,
            this@PhoneBookingActivity
        )

        val alertDialog = AlertDialog.Builder(this).create()
        val view: View =
            LayoutInflater.from(this).inflate(R.layout.dialog_feedback, null)
        alertDialog.setCancelable(false)

        view.findViewById<ImageView>(R.id.img_icon)
            .setImageResource(R.drawable.ic_cross)
        view.findViewById<TextView>(R.id.tvContent).text =
            getString(R.string.paymentFailed)
        view.findViewById<Button>(R.id.btn_okay).text =
            getString(R.string.okay)
        view.findViewById<Button>(R.id.btn_okay)
            .setOnClickListener {
                alertDialog.cancel()
            }
        alertDialog.setView(view)
        alertDialog.show()
    }

    private fun decryptToBase64(encodedString: String): String {
        // Kotlin's String(ByteArray) decodes the bytes as UTF-8.
        val data: ByteArray = Base64.decode(encodedString.toByteArray(), Base64.DEFAULT)
        return String(data)
    }

    private fun encryptToBase64(toEncoded: String): String {
        val data = toEncoded.toByteArray()
        // Base64.DEFAULT ends the output with a newline and wraps long output across lines;
        // decryptMerchantId trims the result.
        return String(Base64.encode(data, Base64.DEFAULT))
    }

    private fun setFareBreakup() {
        fareBreakupList.clear()
        var totalTicketFare = ticketDetailsModel.ticketFare.toString().trim().toDouble()
        var cancelProtectAmount: Double = 0.0

        //cancel protect
        if (isCancelProtect) {
            // Worked example: a fare of 500.0 with a percentage of 5 gives a cancel-protect row of
            // 25.0, a total-fare row of 500.0 and a payable label of 525.0, each after
            // AppData.currencyType.
            cancelProtectAmount = AppData.cancelProtectPercentage * totalTicketFare / 100
            FareBreakup().apply {
                title = getString(R.string.cancelProtect)
                value = "${AppData.currencyType} $cancelProtectAmount"
            }.run {
                fareBreakupList.add(this)
            }
        }

        //total ticket
        FareBreakup().apply {
            title = getString(R.string.totalFare)
            value = "${AppData.currencyType} $totalTicketFare"
        }.run {
            fareBreakupList.add(this)
        }
        // A new adapter is built over the refilled list each time instead of notifying the old
        // one.
        setFareBreakupAdapter()
        //total payable
        if (isCancelProtect) {
            totalTicketFare += cancelProtectAmount
        }

        tvTotalPayableConfirmPhoneBooking.text = "${AppData.currencyType} $totalTicketFare"
    }

    private fun setFareBreakupAdapter() {
        // Any exception while building the adapter is only logged, which leaves the list as it
        // was.
        try {
            layoutManager = LinearLayoutManager(
                this,
                RecyclerView.VERTICAL,
                false
            )
            rvFareBreakupPhoneConfirmBooking.layoutManager = layoutManager
            fareBreakupAdapter =
                FareBreakupAdapter(
                    this,
                    this,
                    fareBreakupList
                )
            rvFareBreakupPhoneConfirmBooking.adapter = fareBreakupAdapter
        } catch (e: Exception) {
            Log.d(TAG, "exceptionMsg ${e.message}")
        }
    }

    //set visibility of cancel protect if false then gone if true then visible
    private fun cancelProtectLayout() {
        if (!AppData!!.cancelProtect) {
            //gone the cancel protect layout
            gone(layout_cancel_protect_confirm_phone_booking)
            chkCancelProtectConfirmPhoneBooking.isChecked = false
            isCancelProtect = false
        } else {
            //visible the cancel protect layout
            visible(layout_cancel_protect_confirm_phone_booking)
            isCancelProtect = true
            chkCancelProtectConfirmPhoneBooking.isChecked = true
            // A mandatory cancel protect disables the checkbox, so it stays checked and cannot be
            // turned off.
            if (AppData!!.cancelProtectMandatory) {
                chkCancelProtectConfirmPhoneBooking.isEnabled = false
            }
        }
    }

    /**
     * AppData.authToken must be non-null here or the !! throws. The reply is handled in success()
     * under customerBalanceUrl.
     */
    private fun getCustomerBalance() {
        val apiInterface =
            APIClient.client!!.create(ApiInterface::class.java)

        val call =
            apiInterface.getCustomerBalance(AppData.authToken!!)
        customerBalanceUrl = call.request().toString()
        Log.d(TAG, "customerBalanceCall: customerBalanceUrl $customerBalanceUrl")
        ApiRepo.callRetrofit(
            call,
            this@PhoneBookingActivity,
            customerBalanceUrl!!,
            this@PhoneBookingActivity,
            progress_bar,
            this@PhoneBookingActivity
        )
    }

    /**
     * Builds a key from the trimmed subDomainName followed by serverDate with its hyphens removed,
     * then Base64-encodes that key. It decodes merchantId from Base64 and deletes every occurrence
     * of the encoded key from the result, so the server and the app must agree on both AppData
     * values.
     */
    private fun decryptMerchantId(merchantId: String): String {
        val key = "${AppData.subDomainName.trim()}${
            AppData.serverDate.replace(
                "-",
                ""
            ).trim()
        }"
        val decryptKey = encryptToBase64(key).trim()
        val decryptedAmount: String = decryptToBase64(merchantId).trim().replace(decryptKey, "")
        return decryptedAmount
    }

    /**
     * Opens booking details with the route, the ticket model and the stored PNR; this activity is
     * not finished, so Back returns to it.
     */
    override fun onOkButtonClick() {
        val intent = Intent(this, BookingDetailsActivity::class.java)
        intent.putExtra(
            getString(R.string.BOARDING_DESTINATION),
            "${ticketDetailsModel.origin} - ${ticketDetailsModel.destination}"
        )
        intent.putExtra(getString(R.string.TICKET_DETAILS), ticketDetailsModel)
        intent.putExtra(
            getString(R.string.NAVIGATE_TYPE),
            getString(R.string.TICKET_DETAILS)
        )
        intent.putExtra(
            getString(R.string.showGooglePlayInAppReview),
            true
        )

        intent.putExtra(getString(R.string.PNR_NUMBER), pnrNumber)
        startActivity(intent)
    }

    /**
     * The gateway's msg is a "|" separated string whose fourth part (index 3) is taken as the PNR;
     * with fewer than four parts the index throws. The result is reported through a direct enqueue
     * instead of ApiRepo, so there is no progress bar, and a failure dialog is always shown.
     */
    @Throws(JSONException::class)
    override fun wlCheckoutPaymentError(response: JSONObject) {
        Log.d("wlCheckoutPaymntRespons", response.toString())
        val cnfmPayResp: String = response.get("msg").toString()
        val payRespEncode = cnfmPayResp
        val rsParts: List<String> = payRespEncode.split("|")
        var pnrnumberDec = rsParts[3]

        this.pnrNumber = pnrnumberDec

        //normal api call
        val apiInterface = APIClient.client!!.create(ApiInterface::class.java)
        val call: Call<String> = apiInterface.conPayTechProcess3Api(pnrNumber, payRespEncode, true)
        val conPayTechProcess3ApiUrl = call.request().toString()
        Log.d(
            TAG,
            "conPayTechProcess3ApiCall: conPayTechProcess3ApiUrl $conPayTechProcess3ApiUrl"
        )

        call.enqueue(object : Callback<String> {
            override fun onResponse(call: Call<String>, response: Response<String>) {
                Log.d(TAG, "onResponse: ${response.body()}")
            }

            override fun onFailure(call: Call<String>, t: Throwable) {
            }

        })

        val alertDialog = AlertDialog.Builder(this).create()
        val view: View =
            LayoutInflater.from(this).inflate(R.layout.dialog_feedback, null)
        alertDialog.setCancelable(false)

        view.findViewById<ImageView>(R.id.img_icon)
            .setImageResource(R.drawable.ic_cross)
        view.findViewById<TextView>(R.id.tvContent).text =
            getString(R.string.paymentFailed)
        view.findViewById<Button>(R.id.btn_okay).text =
            getString(R.string.okay)
        view.findViewById<Button>(R.id.btn_okay)
            .setOnClickListener {
                alertDialog.cancel()
            }
        alertDialog.setView(view)
        alertDialog.show()
    }

    /**
     * For example, a msg of "0300|a|b|P9" gives the status "0300" and the PNR "P9", which leads to
     * the success dialog. Any other first part gives the failure dialog. The server report is sent
     * first, but the dialog does not wait for its reply.
     */
    override fun wlCheckoutPaymentResponse(response: JSONObject) {
        Log.d("wlCheckoutPaymntRespons", response.toString())
        val cnfmPayResp: String = response.get("msg").toString()
        val payRespEncode = cnfmPayResp
        val rsParts: List<String> = payRespEncode.split("|")
        var pnrnumberDec = rsParts[3]

        this.pnrNumber = pnrnumberDec

        //normal api call
        val apiInterface = APIClient.client!!.create(ApiInterface::class.java)
        val call: Call<String> = apiInterface.conPayTechProcess3Api(pnrNumber, payRespEncode, true)
        val conPayTechProcess3ApiUrl = call.request().toString()
        Log.d(
            TAG,
            "conPayTechProcess3ApiCall: conPayTechProcess3ApiUrl $conPayTechProcess3ApiUrl"
        )

        call.enqueue(object : Callback<String> {
            override fun onResponse(call: Call<String>, response: Response<String>) {
                Log.d(TAG, "onResponse: ${response.body()}")
            }

            override fun onFailure(call: Call<String>, t: Throwable) {
                Log.d(TAG, "onFailure: ${t.message}")
                // A failed report goes through the same failure() path as ApiRepo errors.
                failure(t.message.toString(), conPayTechProcess3ApiUrl)
            }

        })

        // "0300" is the gateway's success status code
        var result = rsParts[0].equals("0300")
        if (result) {
            DialogUtils.customSingleButtonDialog(
                this,
                getString(R.string.viewTicketMessage),
                getString(R.string.viewTicket),
                R.drawable.ic_right,
                this@PhoneBookingActivity
            )
        } else {
            val alertDialog = AlertDialog.Builder(this).create()
            val view: View =
                LayoutInflater.from(this).inflate(R.layout.dialog_feedback, null)
            alertDialog.setCancelable(false)

            view.findViewById<ImageView>(R.id.img_icon)
                .setImageResource(R.drawable.ic_cross)
            view.findViewById<TextView>(R.id.tvContent).text =
                getString(R.string.paymentFailed)
            view.findViewById<Button>(R.id.btn_okay).text =
                getString(R.string.okay)
            view.findViewById<Button>(R.id.btn_okay)
                .setOnClickListener {
                    alertDialog.cancel()
                }
            alertDialog.setView(view)
            alertDialog.show()
        }
    }

    /**
     * Needs all ten keys in the reply; a missing key makes get return null and the read fails. The
     * request holds one item for the full amount with a commission amount of "0". The result comes
     * back through the listener registered in init.
     */
    private fun openTechProcess3GateWay(jsonObject: JsonObject) {
        val token = jsonObject.get("token").asString
        val merchantId = jsonObject.get("merchant_id").asString
        val consumerId = jsonObject.get("consumer_id").asString
        val consumerMobileNo = jsonObject.get("consumer_mobile_no").asString
        val consumerEmailId = jsonObject.get("consumer_email_id").asString
        val amount = jsonObject.get("amount").asString
        val paymentMode = jsonObject.get("payment_mode").asString
        val pnrNumber = jsonObject.get("pnr_number").asString
        val travelDate = jsonObject.get("travel_date").asString
        val txnId = jsonObject.get("txn_id").asString

        // The merchant id is unwrapped in the same way as in the Razorpay branch before it goes
        // into consumerData.
        val decodedMerchantId = decryptMerchantId(merchantId)

        val request = JSONObject()
        val features = JSONObject()
        // These feature flags are put in the request as given.
        features.put("enableAbortResponse", true)
        features.put("enableMerTxnDetails", true)
        request.put("features", features)

        val consumerData = JSONObject()
        consumerData.put("deviceId", "AndroidSH2")
        consumerData.put("token", token)
        consumerData.put("paymentMode", paymentMode)

        consumerData.put(
            "merchantLogoUrl",
            "https://www.paynimo.com/CompanyDocs/company-logo-vertical.png"
        )
        consumerData.put("merchantId", decodedMerchantId)
        consumerData.put("currency", "INR")
        consumerData.put("consumerId", consumerId)
        consumerData.put("consumerMobileNo", consumerMobileNo)
        consumerData.put("consumerEmailId", consumerEmailId)
        consumerData.put("txnId", txnId) //Unique merchant transaction ID
        val items = JSONArray()
        val itemOne = JSONObject()
        /** List of items */
        itemOne.put("itemId", "FIRST")
        itemOne.put("amount", amount)
        itemOne.put("comAmt", "0")
        items.put(itemOne)
        consumerData.put("items", items)

        val customStyle = JSONObject()
        customStyle.put("PRIMARY_COLOR_CODE", "#45beaa")
        customStyle.put("SECONDARY_COLOR_CODE", "#ffffff")
        customStyle.put("BUTTON_COLOR_CODE_1", "#2d8c8c")
        customStyle.put("BUTTON_COLOR_CODE_2", "#ffffff")

        consumerData.put("customStyle", customStyle)

        request.put("consumerData", consumerData)

        Log.d(TAG, "techProcess3: JsonRequest $request")

        // The Init object must already have had preloadData and the listener set, which init does
        // during onCreate.
        WLCheckoutActivity.Init!!.open(this@PhoneBookingActivity, request)
    }
}
