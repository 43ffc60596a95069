package com.pelvemex.mba.tsoperator.activity

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.util.Log
import android.util.Patterns
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.adapter.AppliedCouponAdapter
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.AlertDialogListener
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.listener.DialogButtonListener
import com.pelvemex.mba.tsoperator.listener.DialogMultiButtonListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.PhonepeStatus
import com.pelvemex.mba.tsoperator.pojo.applied_coupon.AppliedCoupon
import com.pelvemex.mba.tsoperator.pojo.deal_for_reservation.DealForReservation
import com.pelvemex.mba.tsoperator.pojo.deal_for_reservation.OfferCoupon
import com.pelvemex.mba.tsoperator.pojo.deal_for_reservation.PromotionCoupon
import com.pelvemex.mba.tsoperator.pojo.deal_for_reservation.SmartMile
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.FareBreakupModel
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.fare_breakup_request.CouponDetails
import com.pelvemex.mba.tsoperator.pojo.payment.Wallet
import com.pelvemex.mba.tsoperator.pojo.payment_html_response.HtmlResponse
import com.pelvemex.mba.tsoperator.pojo.ticket_details.TicketDetailsModel
import com.pelvemex.mba.tsoperator.pojo.validate_coupon.ValidateCouponModel
import com.pelvemex.mba.tsoperator.pojo.validate_coupon_otp.ValidateCouponOtp
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.common.firebaseLogEvent
import com.pelvemex.mba.tsoperator.util.common.updateFirebase
import com.pelvemex.mba.tsoperator.util.dialog.DialogUtils
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.pelvemex.mba.tsoperator.util.extentions.visible
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.razorpay.PaymentResultWithDataListener
import com.weipl.checkout.WLCheckoutActivity

/**
 * Screen that books the ticket and takes payment. It implements its own dialog, payment and API
 * listeners, so every callback arrives on this instance, and success() tells API responses apart
 * by the url that was requested.
 */
class PaymentDetailsActivity : AppCompatActivity(), View.OnClickListener, ApiListener,
    DialogMultiButtonListener, OnItemClickListener, AlertDialogListener, PaymentResultWithDataListener,
    DialogButtonListener, DialogInterface.OnClickListener, WLCheckoutActivity.PaymentResponseListener {

    private val TAG = PaymentDetailsActivity::class.java.simpleName
    private var boardingDestination: String? = null
    private lateinit var ticketDetailsModel: TicketDetailsModel
    private var customerBalanceUrl: String? = null
    private var roundTripUrl: String? = null
    private var payMethodId: String? = null
    private var email: String? = null
    private var bookTicketUrl: String? = null
    private lateinit var dialog: AlertDialog
    /**
     * Stays 0.0 until a fare is known. At exactly 0.0 a booking completes without any payment
     * gateway (see the booking and round-trip branches).
     */
    private var totalPayableFare: Double = 0.0
    private var payGayUrl: String? = null
    /**
     * Holds "Failed" after an error response, or the raw response text otherwise. The payGayUrl
     * branch checks it for "Failed" before opening the gateway.
     */
    private var htmlBody: String = ""
    private var couponUrl: String? = null
    private var offerCoupon: String? = null
    private var couponCode: String? = null
    private var fareBreakupUrl: String? = null
    private var dealsUrl: String? = null
    private var key: String? = null
    /**
     * Kept alongside couponDetails: this list feeds the on-screen applied-coupon adapter, and
     * couponDetails is the request-side record of the same coupons.
     */
    private var appliedCouponList: MutableList<AppliedCoupon> = ArrayList()
    private lateinit var appliedCouponAdapter: AppliedCouponAdapter
    private var pnrNumber: String = ""
    private var dealForReservation: DealForReservation? = null
    private var offerCouponList: List<OfferCoupon>?= null
    private var promoCouponList: List<PromotionCoupon>?= null
    private var smartMilesList: List<SmartMile>?= null
    private var phonepeStatusUrl: String? = null
    private lateinit var alertBuilder: AlertDialog
    private var orderId: String = ""
    private var couponDetails: MutableList<CouponDetails> = ArrayList()
    private var previousPnrUrl: String? = null
    private var couponOtpUrl: String? = null
    private var dialogType: String = ""

    // Handles API responses, dispatched by the request url.
    override fun success(url: String, response: Any) {
        // Each url check is a separate if, not else-if, so a response runs every block whose
        // stored url equals it. A url field that is still null never matches.
        if (url == fareBreakupUrl) {
            val fareBreakupModel: FareBreakupModel = response as FareBreakupModel
            fareBreakupResponse(fareBreakupModel)
            Log.d(TAG, "success: fareBreakup response " + Gson().toJson(fareBreakupModel))
            Log.d(TAG, "success: fareBreakup response " +fareBreakupModel.toString())
        }
        if (url == bookTicketUrl) {
            // dialog is lateinit and is only assigned on a 443 reply, so it must be checked with
            // isInitialized before it is touched.
            if (::dialog.isInitialized && dialog.isShowing) {
                dialog.cancel()
            }
            try {
                val jsonObject: JsonObject = response as JsonObject
                Log.d(TAG, "bookEticketResponse====> " + jsonObject)
                // A "message" key marks a failed booking and is tested before every other response
                // shape. A reply carrying both message and passenger_details counts as a failure.
                if (jsonObject.has("message") ) {
                    htmlBody = "Failed"
                    if (jsonObject.has("code")) {
                        // JsonElement.toString() gives JSON text, so this equals "443" only when
                        // code is a JSON number. A quoted "443" would render with its quotes.
                        val msg: String = jsonObject.get("code").toString()
                        if (msg == "443") {
                            dialogType = getString(R.string.ERROR_BOOKING)
                            // Code 443 is answered with a two-choice dialog instead of a toast.
                            // dialogType is set first so it names the dialog being shown.
                            dialog = DialogUtils.alertFunction(this, "Wallet Booking", jsonObject.get("message").toString().replace("\"",""), "PAY ONLINE", "ADD MONEY", this)
                        } else {
                            // The failure event depends on payMethodId "1", "2" or "3". Any other
                            // value, including null, logs nothing, because String?.equals returns
                            // false for null.
                            if(payMethodId.equals("1")){
                                updateFirebase("bookonline", "bookOnlineFailure", this)
                            } else if(payMethodId.equals("2")){
                                updateFirebase("phonebooking", "phoneBookingFailure", this)
                            } else if(payMethodId.equals("3")){
                                updateFirebase("walletbooking", "walletBookingFailure", this)
                            }
                            // toString() keeps the JSON quotes, so they are stripped before
                            // display: "\"Seat taken\"" becomes "Seat taken".
                            val message = jsonObject.get("message").toString()
                            toast(this, message.replace("\"",""))
                        }
                    }
                } else if(jsonObject.has("order_id") && jsonObject.has("merchant_id") && jsonObject.has("pnr_number") && jsonObject.has("is_razorpay_payment")) {

                    // Get the values
                    orderId = jsonObject.get("order_id").asString.trim()
                    // amount, email_id and phone_no are read with get().asString without a has()
                    // check. If one is missing, get() returns null, the exception is caught at the
                    // end of this block, and no payment starts.
                    val merchantId = jsonObject.get("merchant_id").asString
                    // This local shadows the field. The field is updated only after the field
                    // check below passes.
                    val pnrNumber = jsonObject.get("pnr_number").asString
                    val isRazorpayPayment = jsonObject.get("is_razorpay_payment").asString
                    val amount = jsonObject.get("amount").asString
                    // The merchant id arrives encoded and is decoded before use. The log line
                    // records only that decoding happened, never the id itself.
                    val decodedMerchantId = decryptMerchantId(merchantId)
                    Log.d(TAG, "success: decoded merchantId")

                    val email = jsonObject.get("email_id").asString
                    val phoneNumber = jsonObject.get("phone_no").asString
                        // Check if all required fields are present.
                    if (!orderId.isEmpty() && orderId != "null" && !decodedMerchantId.isEmpty() && decodedMerchantId != "null" && !pnrNumber.isEmpty() && pnrNumber != "null" && isRazorpayPayment.equals("true", ignoreCase = true)) {
                        // Proceed with Razorpay payment
                        this.pnrNumber = pnrNumber
                        // Fixed values for the checkout display. The currency is always INR, and
                        // amount is passed as the server's string unchanged.
                        val name = AppData.operatorName
                        val description = "Ticket Booking"
                        val image = "https://s3.amazonaws.com/rzp-mobile/images/rzp.png"
                        val themeColor = "#3399cc"
                        val currency = "INR"

                        razorPayPayment(decodedMerchantId, name, description, image, themeColor, currency, orderId, amount, email, phoneNumber)
                    }
                } else if (jsonObject.has("passenger_details")) {
                    val htmlResponseString: String = jsonObject.toString()
                    htmlBody = htmlResponseString
                    // A normal booking takes its PNR from ticket_number. The round-trip branch
                    // uses round_trip_number instead.
                    if(jsonObject.has("ticket_number")) {
                        pnrNumber = jsonObject.get("ticket_number").toString().replace("\"","")
                    }
                    // toString() keeps the JSON quotes here too. Origin A and destination B give
                    // "\"A\" - \"B\"".
                    val origin = if(jsonObject.has("origin")) jsonObject.get("origin").toString() else ""
                    val destination = if(jsonObject.has("destination")) jsonObject.get("destination").toString() else ""
                    boardingDestination = "$origin - $destination"
                    val gson = Gson()
                    // ticketDetailsModel is lateinit and assigned only on a passenger_details
                    // reply. Reading it before a successful booking throws.
                    ticketDetailsModel = gson.fromJson(jsonObject.toString(), TicketDetailsModel::class.java)

                    if(payMethodId !=null && payMethodId.equals("1")){
                        updateFirebase("bookonline", "bookOnlineSuccess", this)
                        firebaseLogEvent(this, "payment_details", "payment_success", "book online payment success")
                    } else if(payMethodId !=null && payMethodId.equals("2")){
                        updateFirebase("phonebooking", "phoneBookingSuccess", this)
                        firebaseLogEvent(this, "payment_details", "payment_success", "phone booking payment success")
                    } else if(payMethodId !=null && payMethodId.equals("3")){
                        updateFirebase("walletbooking", "walletBookingSuccess", this)
                        firebaseLogEvent(this, "payment_details", "payment_success", "wallet booking payment success")
                    }
                    DialogUtils.customSingleButtonDialog(this, getString(R.string.viewTicketMessage), "VIEW TICKET", R.drawable.ic_right, this)
                } else if (jsonObject.has("is_techprocess3_payment")) {
                    if (jsonObject.get("is_techprocess3_payment").asBoolean){
                        openTechProcess3GateWay(jsonObject)
                    }
                } else if (jsonObject.has("salt")) {
                    pnrNumber = jsonObject.get("pnr_number").asString
                    initPhonePe(jsonObject)
                } else {
                    // The gateway url is stored here. A later response for this url is recognised
                    // by the payGayUrl branch only because of this.
                    if (jsonObject.has("pay_gay_url")) {
                        payGayUrl = jsonObject.get("pay_gay_url").toString().replace("\"", "")
                    }
                    try {
                        if (jsonObject.has("pnr_number")) {
                            pnrNumber = jsonObject.get("pnr_number").toString().replace("\"","")
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    Log.d(TAG, "couponDetails=> ${couponDetails.size} totalPayableFare $totalPayableFare")
                    // An exact Double comparison: only a fare of precisely 0.0 skips payment and
                    // shows the ticket dialog straight away.
                    if (totalPayableFare == 0.0) {
                        if (jsonObject.has("pnr_number")) {
                            pnrNumber = jsonObject.get("pnr_number").toString().replace("\"","")
                        }
                        if (payMethodId == "1"){
                            updateFirebase("bookonline", "bookOnlineSuccess", this)
                            firebaseLogEvent(this, "payment_details", "payment_success", "book online payment success")
                        } else if (payMethodId == "2"){
                            updateFirebase("phonebooking", "phoneBookingSuccess", this)
                            firebaseLogEvent(this, "payment_details", "payment_success", "phone booking payment success")
                        } else if (payMethodId == "3"){
                            updateFirebase("walletbooking", "walletBookingSuccess", this)
                            firebaseLogEvent(this, "payment_details", "payment_success", "wallet booking payment success")
                        }
                        DialogUtils.customSingleButtonDialog(this, getString(R.string.viewTicketMessage), "VIEW TICKET", R.drawable.ic_right, this)
                    } else {
                        // A nonzero fare goes on to payment, which needs the network.
                        if (isNetworkAvailable(this)) {
                            paymentApi(jsonObject)
                        } else {
                            noNetworkToast(this)
                        }
                    }
                }
            } catch (e: Exception) {
                Log.d(TAG, "exceptionMessage " + e.message)
            }
        }
        // The response is the gateway page. If booking already failed ("Failed") or already
        // returned passenger details, the gateway is not opened.
        if (url == payGayUrl) {
            htmlBody = response.toString()
            Log.d(TAG, "htmlBody Response $htmlBody")
            if (htmlBody != "Failed" && !htmlBody.contains("passenger_details")) {
                AppData.addMoney = false
                // This assigns the activity's own intent (setIntent), so getIntent() returns this
                // gateway intent from now on.
                intent = Intent(this, PaymentGatewayActivity::class.java)
                val mPayload = HtmlResponse()
                mPayload.htmlBody = htmlBody
                intent.putExtra(getString(R.string.HTML_BODY), mPayload)
                intent.putExtra(getString(R.string.PNR_NUMBER), pnrNumber)
                startActivity(intent)
            }
        }
        if (url == previousPnrUrl) {
            try {
                val jsonObject: JsonObject = response as JsonObject
                // asInt throws if code is not numeric, and the catch below only logs it. Code 404
                // means no previous-PNR discount applies, and only the message is shown.
                if (jsonObject.has("code") && jsonObject.get("code").asInt == 404) {
                   val msg: String? = if (jsonObject.has("code")) jsonObject.get("message").toString() else null
                   if (msg != null && msg.isNotEmpty()) {
                       toast(this, msg.replace("\"",""))
                   }
                } else {
                    if (jsonObject.has("previous_pnr_number")) {
                        val previous_pnr_number = jsonObject.get("previous_pnr_number")
                        // A previous_pnr_number of "AB12" shows as "PNR- AB12".
                        val msg = "PNR- " + previous_pnr_number.toString().replace("\"","")
                        findViewById<TextView>(R.id.tvPnrNumber).text = msg
                    }
                    if (jsonObject.has("pnr_discount_amount")) {
                        val pnr_discount_amount = jsonObject.get("pnr_discount_amount")
                        // The element's toString() is used, so 50 shows as "<currency> 50", while
                        // a string value would keep its quotes.
                        val msg = AppData.currencyType + " " + pnr_discount_amount
                        findViewById<TextView>(R.id.tvPnrDiscount).text = msg
                    }
                    // The check panel is swapped for the applied panel, then the fare breakup is
                    // fetched again so the discount shows in the totals.
                    findViewById<LinearLayout>(R.id.layout_chk_pnr).gone()
                    findViewById<LinearLayout>(R.id.layout_applied_pnr).visible()
                    if (isNetworkAvailable(this)) {
                        fareBreakupApi()
                    } else {
                        noNetworkToast(this)
                    }
                }
            } catch (e: java.lang.Exception) {
                Log.d(TAG, "exceptionMessage " + e.message)
            }
        }
        if (url == dealsUrl) {
            this.dealForReservation = response as DealForReservation?

            val resIdDetail = dealForReservation!!.resIdDetails
            val details = resIdDetail!![0].details

            // Only lists present in the reply replace stored ones. An absent list keeps its
            // earlier value.
            details!!.offerCoupon?.let { offerCouponList = it }
            details.promotionCoupons?.let { promoCouponList = it }
            details.smartMiles?.let { smartMilesList = it }
            // The e-ticket discount applies only when the deal carries a dealType.
            val deal = dealForReservation?.eTicketDiscount?.dealType
            if (deal != null) {
                 getUseETicket()
            }
            setOffersAdapter()
        }
        if (url == couponUrl) {
            try {
                val validateCouponModel: ValidateCouponModel = response as ValidateCouponModel
                val couponValidCode = validateCouponModel.code
                val couponMsgCode = validateCouponModel.result?.get(0)?.code
                Log.d(TAG, "isCouponValidateWithOtp " + AppData.isCouponValidateWithOtp)
                // The coupon is applied at once only when both the top-level code and the first
                // result's code are 200. A top-level 200 without the result code leads to OTP
                // entry when OTP validation is enabled.
                if ((couponValidCode != null && couponValidCode == 200) && couponMsgCode!= null && couponMsgCode == 200) {
                    findViewById<TextInputEditText>(R.id.etCouponCode).setText(getString(R.string.empty))
                    findViewById<LinearLayout>(R.id.layout_cash_coupon).gone()
                    findViewById<RelativeLayout>(R.id.layout_add_more_coupon).visible()
                    val couponPrice = validateCouponModel.result?.get(0)?.couponAmount
                    val couponCodes = CouponDetails()

                    // The coupon is recorded with the identifier the user entered, which is held
                    // in email whether it is an email or a phone number.
                    couponCodes.couponCode = couponCode
                    couponCodes.email = email
                    couponDetails.add(couponCodes)
                    findViewById<LinearLayout>(R.id.layout_applied_coupon).visible()
                    // appliedCouponAdapter is lateinit and is used just below, so this call comes
                    // before notifyData.
                    setAppliedCouponAdapter()
                    val coupon = AppliedCoupon()
                    coupon.couponPrice = couponPrice.toString()
                    coupon.couponCode = couponCode
                    // When phone validation is allowed, the entry is matched as a phone number
                    // first, then as an email. An entry matching neither leaves both fields empty
                    // on the applied coupon.
                    if(!AppData.allowCashCouponValidationWithPhoneNumber) {
                        coupon.email = email
                    }
                    else {
                        if (Patterns.PHONE.matcher(email).matches()) {
                            coupon.phoneNumber =
                                email
                        } else if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                            coupon.email = email
                        }
                    }
                    appliedCouponList.add(coupon)
                    appliedCouponAdapter.notifyData(appliedCouponList)

                    if (isNetworkAvailable(this)) {
                        fareBreakupApi()
                    } else {
                        noNetworkToast(this)
                    }
                } else if (AppData.isCouponValidateWithOtp) {
                    if (couponValidCode != null && couponValidCode == 200) {
                        val mobileNumber = validateCouponModel.result?.get(0)?.mobile

                        // The key from the first result is kept for the OTP step. If it is
                        // missing, !! throws, the exception is caught, and no OTP dialog appears.
                        key = validateCouponModel.result?.get(0)?.key!!

                        DialogUtils.customMultipleButtonDialog(
                            this,
                            getString(R.string.otpVerification),
                            getString(R.string.otpMessage) + " " + mobileNumber,
                            getString(R.string.enterOtp),
                            getString(R.string.cancel),
                            getString(R.string.resendOtp),
                            getString(R.string.submit), this
                        )
                    } else {
                        val message = validateCouponModel.message
                        // If message is null, !! throws and the catch only logs it, so the user
                        // sees no toast.
                        toast(this, message!!)
                    }
                } else {
                    val message = validateCouponModel.message
                    toast(this, message!!)
                }
            } catch (e: Exception) {
                Log.d(TAG, "exceptionMsg "+ e.message)
            }
        }
        if (url == roundTripUrl) {
            try {
                Log.d(TAG, "success: RoundTrip Call")
                val jsonObject: JsonObject = response as JsonObject
                Log.d(TAG, "success: RoundTrip Call "+jsonObject)
                if (jsonObject.has("message")) {
                    htmlBody = "Failed"
                    val message = jsonObject.get("message").toString()
                    toast(this, message)
                } else if (jsonObject.has("passenger_details")) {
                    htmlBody = jsonObject.toString()
                    Log.d(TAG, "jsonObject====> " + jsonObject)
                    val origin = if(jsonObject.has("origin")) jsonObject.get("origin").toString() else ""
                    val destination = if(jsonObject.has("destination")) jsonObject.get("destination").toString() else ""
                    if(jsonObject.has("round_trip_number")) {
                        pnrNumber = jsonObject.get("round_trip_number").toString().replace("\"","")
                    }
                    boardingDestination = "$origin - $destination"
                    val gson = Gson()
                    ticketDetailsModel = gson.fromJson(jsonObject.toString(), TicketDetailsModel::class.java)

                    firebaseLogEvent(this, "payment_details", "payment_success", "payment success")
                    DialogUtils.customSingleButtonDialog(this, getString(R.string.viewTicketMessage), "VIEW TICKET", R.drawable.ic_right, this)
                } else if(jsonObject.has("order_id") && jsonObject.has("merchant_id") && jsonObject.has("pnr_number") && jsonObject.has("is_razorpay_payment")) {

                    // Get the values
                    orderId = jsonObject.get("order_id").asString
                    val merchantId = jsonObject.get("merchant_id").asString
                    val pnrNumber = jsonObject.get("pnr_number").asString
                    val isRazorpayPayment = jsonObject.get("is_razorpay_payment").asString
                    val amount = jsonObject.get("amount").asString
                    val decodedMerchantId = decryptMerchantId(merchantId)
                    Log.d(TAG, "success: decoded merchantId")

                    val email = jsonObject.get("email_id").asString
                    val phoneNumber = jsonObject.get("phone_no").asString

                    // Check if all required fields are present.
                    if (!orderId.isEmpty() && orderId != "null" && !decodedMerchantId.isEmpty() && decodedMerchantId != "null" && !pnrNumber.isEmpty() && pnrNumber != "null" && isRazorpayPayment.equals("true", ignoreCase = true)) {
                        // Proceed with Razorpay payment
                        this.pnrNumber = pnrNumber
                        val name = AppData.operatorName
                        val description = "Ticket Booking"
                        val image = "https://s3.amazonaws.com/rzp-mobile/images/rzp.png"
                        val themeColor = "#3399cc"
                        val currency = "INR"

                        razorPayPayment(decodedMerchantId, name, description, image, themeColor, currency, orderId, amount, email, phoneNumber)
                    }
                } else if (jsonObject.has("is_techprocess3_payment")) {
                    if (jsonObject.get("is_techprocess3_payment").asBoolean){
                        openTechProcess3GateWay(jsonObject)
                    }
                } else {
                    if (jsonObject.has("pay_gay_url")) {
                        payGayUrl = jsonObject.get("pay_gay_url").toString().replace("\"","")
                    }
                    Log.d(TAG, "jsonObject====> " + jsonObject)
                    if (totalPayableFare == 0.0) {
                        // For a zero-fare round trip, the PNR comes from "Order_Id", with a
                        // capital O and I.
                        if (jsonObject.has("Order_Id")) {
                            pnrNumber = jsonObject.get("Order_Id").toString().replace("\"","")
                        }
                        firebaseLogEvent(this, "payment_details", "payment_success", "payment success")
                        DialogUtils.customSingleButtonDialog(this, getString(R.string.viewTicketMessage), "VIEW TICKET", R.drawable.ic_right, this)
                    } else {
                        paymentApi(jsonObject)
                    }
                }
            } catch (e: Exception) {
                Log.d(TAG, "exceptionMessage " + e.message)
            }
        }
        if (url == couponOtpUrl) {
            try {
                // The List type is erased at runtime, so only the List cast is checked. The
                // element type is checked when [0] is read, and an empty list throws there, which
                // the catch below logs.
                val validateCouponResponse = response as List<ValidateCouponOtp>
                val code = validateCouponResponse[0].code
                if (code!= null && code == 200) {
                    // Closes the OTP entry dialog. alertBuilder is lateinit, so if it was never
                    // assigned this throws and is logged.
                    alertBuilder.cancel()
                    findViewById<TextInputEditText>(R.id.etCouponCode).setText(getString(R.string.empty))
                    findViewById<LinearLayout>(R.id.btnRemoveCoupon).visible()
                    val couponPrice = validateCouponResponse[0].couponAmount

                    val couponCodes = CouponDetails()
                    couponCodes.couponCode = couponCode
                    couponCodes.email = email
                    couponDetails.add(couponCodes)

                    findViewById<LinearLayout>(R.id.layout_applied_coupon).visible()

                    setAppliedCouponAdapter()

                    val appliedCoupon = AppliedCoupon()
                    appliedCoupon.couponPrice = couponPrice.toString()
                    appliedCoupon.couponCode = couponCode
                    appliedCouponList.add(appliedCoupon)
                    appliedCouponAdapter.notifyData(appliedCouponList)

                    if (isNetworkAvailable(this)) {
                        fareBreakupApi()
                    }
                    else {
                        noNetworkToast(this)
                    }
                }
                else {
                    val message = validateCouponResponse[0].message
                    toast(this, message!!)
                }
            } catch (e: java.lang.Exception) {
                Log.e(TAG, "exceptionMsg " + e.message)
            }
        }
        // The balance sheet and the fare-breakup refresh happen only when the body has a non-null
        // balance. Otherwise the response is ignored.
        if (url == customerBalanceUrl) {
            val walletResponse = response as Wallet?
            if (walletResponse?.body != null) {
                val body = walletResponse.body
                if (body!!.balance != null) {
                    Log.d(TAG, "balance===> " + body.balance.toString() + " Promotional balance " + body.promotonalBalance)
                    val dialogView = layoutInflater.inflate(R.layout.dialog_promotional_wallet, null)
                    val bottomSheetDialog = BottomSheetDialog(this)
                    bottomSheetDialog.setContentView(dialogView)
                    if (AppData.isPromotionalWallet) {
                        dialogView.findViewById<TextView>(R.id.tvPromotionalBalance).visible()
                        dialogView.findViewById<LinearLayout>(R.id.layoutPromotionalBalance).visible()
                        dialogView.findViewById<TextView>(R.id.tvPromotionalBalance).text =
                            "Promotional : " + body.promotonalBalance + "\n" + "Money earned from cashback and coupons"
                    } else {
                        dialogView.findViewById<LinearLayout>(R.id.layoutPromotionalBalance).gone()
                    }
                    dialogView.findViewById<TextView>(R.id.tvBalance).text =
                        "Non Promotional: " + body.balance + "\n" + "Money added by you in wallet"
                    dialogView.findViewById<TextView>(R.id.tvClose).setOnClickListener {
                        bottomSheetDialog.dismiss()
                    }
                    val appColorResponse = ModelPreferencesManager.getAppColorResponse()
                    appColorResponse?.let { appColorResponse ->
                        val iconsAndButtonsColor: String? = appColorResponse.iconsAndButtonsColor
                        changeColorCode(
                            iconsAndButtonsColor,
                            dialogView.findViewById<TextView>(R.id.tvClose),
                            10,
                            appColorResponse.textTitleColor
                        )
                        // Color.parseColor needs a "#RRGGBB" or "#AARRGGBB" string, and any other
                        // value throws here without a catch.
                        dialogView.findViewById<ImageView>(R.id.imgBalance).setColorFilter(Color.parseColor(appColorResponse.iconsAndButtonsColor))
                        dialogView.findViewById<ImageView>(R.id.imgPromotionalBalance).setColorFilter(Color.parseColor(appColorResponse.iconsAndButtonsColor))
                    }
                    bottomSheetDialog.show()
                    // The fare breakup is fetched again after the sheet is shown, so wallet state
                    // is reflected in the totals.
                    if (isNetworkAvailable(this@PaymentDetailsActivity)) {
                        fareBreakupApi()
                    } else {
                        noNetworkToast(this@PaymentDetailsActivity)
                    }
                }
            }
        }

        if (url == phonepeStatusUrl) {
            val phonepePaymentResult = response as PhonepeStatus?
            Log.d("phonepeStatusData", phonepePaymentResult?.code.toString())
            // Only these three codes act. Any other code, or a null response, leaves the screen
            // unchanged.
            when (phonepePaymentResult?.code) {
                "PAYMENT_SUCCESS" -> {
                    getSuccessPopup()
                }
                "PAYMENT_ERROR" -> {
                    toast(this, baseContext.getString(R.string.payment_failed_please_try_again))
                }
                "PAYMENT_DECLINED" -> {
                    toast(this, baseContext.getString(R.string.payment_declined))
                }
            }
        }
    }
}
