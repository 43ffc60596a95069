/*
 * Runs the payment step of a bus booking. It reads the chosen seats, stops and trip from intent
 * extras, preferences and shared AppData, shows trip and passenger summaries, and lets the user
 * pick a payment method, a gateway, offers and cash coupons. Every discount change goes through
 * fareBreakupApi, whose reply rebuilds the fare rows and totalPayableFare. The confirmation
 * dialogs then call bookETicketApi or roundTripApi, and the booking reply leads to Razorpay,
 * PhonePe, WL checkout, an auto-submitted HTML form or straight to the ticket. Calls go through
 * ApiRepo.callRetrofit with this activity as listener, and success routes each reply by comparing
 * its URL with the per-call URL fields stored just before each request. Most state is shared
 * mutable fields (coupon strings, flags kept as "true"/"false" text, one dialog plus dialogType),
 * so the order in which handlers set them before a request decides what is sent.
 */
package com.pelvemex.mba.tsoperator.activity

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.adapter.AppliedCouponAdapter
import com.pelvemex.mba.tsoperator.adapter.FareBreakupAdapter
import com.pelvemex.mba.tsoperator.adapter.OfferCouponAdapter
import com.pelvemex.mba.tsoperator.adapter.OfferTypeAdapter
import com.pelvemex.mba.tsoperator.adapter.PassengerDetailsAdapter
import com.pelvemex.mba.tsoperator.adapter.PaymentMethodAdapter
import com.pelvemex.mba.tsoperator.adapter.PaymentOptionsAdapter
import com.pelvemex.mba.tsoperator.adapter.PhoneBookingHintAdapter
import com.pelvemex.mba.tsoperator.adapter.PromoCouponAdapter
import com.pelvemex.mba.tsoperator.adapter.VirtualPaymentBankAdapter
import com.pelvemex.mba.tsoperator.listener.AlertDialogListener
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.listener.DialogButtonListener
import com.pelvemex.mba.tsoperator.listener.DialogMultiButtonListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.VoucherActivityPojo
import com.pelvemex.mba.tsoperator.pojo.angular_meta.OffersDropdown
import com.pelvemex.mba.tsoperator.pojo.angular_meta.rb_virtual_banks
import com.pelvemex.mba.tsoperator.pojo.applied_coupon.AppliedCoupon
import com.pelvemex.mba.tsoperator.pojo.available_routes.Result
import com.pelvemex.mba.tsoperator.pojo.deal_for_reservation.DealForReservation
import com.pelvemex.mba.tsoperator.pojo.deal_for_reservation.OfferCoupon
import com.pelvemex.mba.tsoperator.pojo.deal_for_reservation.PromotionCoupon
import com.pelvemex.mba.tsoperator.pojo.deal_for_reservation.SmartMile
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.FareBreakup
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.fare_breakup_request.CouponDetails
import com.pelvemex.mba.tsoperator.pojo.phone_booking_hint.PhoneBookHint
import com.pelvemex.mba.tsoperator.pojo.seats.Contacts
import com.pelvemex.mba.tsoperator.pojo.seats.SeatDetails
import com.pelvemex.mba.tsoperator.pojo.seats.Seats
import com.pelvemex.mba.tsoperator.pojo.service_details.PayGayType
import com.pelvemex.mba.tsoperator.pojo.stage.Stage
import com.pelvemex.mba.tsoperator.pojo.ticket_details.TicketDetailsModel
import com.pelvemex.mba.tsoperator.util.common.getRbVirtualBanks1
import com.razorpay.PaymentResultWithDataListener
import com.weipl.checkout.WLCheckoutActivity
import android.graphics.Color
import android.os.Bundle
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.common.updateFirebase
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast
import kotlinx.android.synthetic.main.activity_payment_details.*
import android.util.Log
import android.widget.ProgressBar
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.FareBreakupModel
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.fare_breakup_request.FareBreakupRequest
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.fare_breakup_request.PassengerTitles
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.fare_breakup_request.PreviousPnrDetails
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.fare_breakup_request.PromoCoupon
import com.google.gson.Gson
import retrofit2.Call
import android.content.Intent
import android.widget.LinearLayout
import com.pelvemex.mba.tsoperator.util.common.firebaseLogEvent
import com.pelvemex.mba.tsoperator.util.common.getBoardingPoint
import com.pelvemex.mba.tsoperator.util.common.getBoardingPointReturn
import com.pelvemex.mba.tsoperator.util.common.getDroppingPoint
import com.pelvemex.mba.tsoperator.util.common.getDroppingPointReturn
import com.pelvemex.mba.tsoperator.util.common.getPaymentPageBannerURL
import com.pelvemex.mba.tsoperator.util.common.getPgCharges
import com.pelvemex.mba.tsoperator.util.common.getSchedule
import com.pelvemex.mba.tsoperator.util.common.getScheduleReturn
import com.pelvemex.mba.tsoperator.util.common.getServerDateFormat
import com.pelvemex.mba.tsoperator.util.common.inputFormatToEDMMMY
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.visible
import com.bumptech.glide.Glide
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.pelvemex.mba.tsoperator.util.common.getDateEDMY
import androidx.recyclerview.widget.LinearLayoutManager
import com.pelvemex.mba.tsoperator.util.common.getDateYMD
import com.pelvemex.mba.tsoperator.util.common.getTodayDate
import com.pelvemex.mba.tsoperator.util.common.payGayTypeList as payGateWay
import java.text.SimpleDateFormat
import java.util.Date
import com.pelvemex.mba.tsoperator.adapter.OfferCouponAdapterNew
import com.pelvemex.mba.tsoperator.adapter.PromotionalCouponAdapterNew
import com.pelvemex.mba.tsoperator.util.dialog.DialogUtils
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.textfield.TextInputEditText
import android.app.Activity
import com.pelvemex.mba.tsoperator.pojo.PhonepeStatus
import com.pelvemex.mba.tsoperator.pojo.phonepe.DeviceContext
import com.pelvemex.mba.tsoperator.pojo.phonepe.PaymentInstrument
import com.pelvemex.mba.tsoperator.pojo.resend_otp_coupon.ResendOtpCoupon
import com.pelvemex.mba.tsoperator.pojo.service_details.PopupDetails
import com.pelvemex.mba.tsoperator.pojo.validate_coupon_otp.ValidateCouponOtp
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.phonepe.intent.sdk.api.B2BPGRequestBuilder
import com.phonepe.intent.sdk.api.PhonePe
import com.phonepe.intent.sdk.api.PhonePeInitException
import com.razorpay.Checkout
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import org.json.JSONObject
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import android.util.Patterns
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.BookETicketRequest
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.ContactDetail
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.OfferCouponDetailsParams
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.PassengerGstDetails
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.PreviousPnrDetail
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.PrivilegeCardDetails
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.PromotionCouponDetail
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.SmartMilesDetails
import com.pelvemex.mba.tsoperator.pojo.validate_coupon.ValidateCouponModel
import com.pelvemex.mba.tsoperator.util.common.selectedSeatList as selectedSeats
import com.pelvemex.mba.tsoperator.pojo.pincodeDetails.PinCodeDetailsResponse
import com.pelvemex.mba.tsoperator.pojo.round_trip.round_trip_request.RoundTripRequest
import com.pelvemex.mba.tsoperator.util.common.getVoucherActivityPojo1
import com.pelvemex.mba.tsoperator.pojo.payment.Wallet
import com.pelvemex.mba.tsoperator.pojo.payment_html_response.HtmlResponse
import android.text.TextUtils
import com.pelvemex.mba.tsoperator.util.common.getPassengerDetailsArrayList
import com.pelvemex.mba.tsoperator.util.common.setPassengerDetailsArrayList
import org.json.JSONArray
import retrofit2.converter.scalars.ScalarsConverterFactory
import java.io.Serializable
import java.net.URLEncoder
import android.util.Base64
import android.view.LayoutInflater
import com.razorpay.PaymentData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import retrofit2.Callback
import retrofit2.Response

// Holds the booking state and builds the fare breakup request from the chosen
// seats, boarding points, coupons and preferences before sending it to the API.
/**
 * Screen that collects the payment method, offers and coupons for a booking. It implements every
 * click and dialog listener it needs, plus the Razorpay and WL checkout result listeners, so all
 * those callbacks arrive on this instance.
 */
// Shows or hides the offer and promotion coupon sections and fills their lists
// for the selected offer type.
@Suppress("SpellCheckingInspection")
class PaymentDetailsActivity : AppCompatActivity(), OnItemClickListener,
    View.OnClickListener, ApiListener, AlertDialogListener, DialogInterface.OnClickListener,
    DialogButtonListener, DialogMultiButtonListener, PaymentResultWithDataListener,
    WLCheckoutActivity.PaymentResponseListener {
    private val TAG = "PaymentDetailsActivity"
    /**
     * Read from the gst_id and gst_name extras in init and sent as the GST registration name and
     * id in both the one-way and the round-trip booking request.
     */
    private var gstId: String = ""
    private var gstName: String = ""
    /**
     * Onward and return seat lists. setPassengerAdapter and setPassengerAdapterReturn replace them
     * with the lists held in seatDetails, and both booking requests copy passenger fields from
     * them by index.
     */
    private var passengerList: MutableList<Seats> = arrayListOf()
    private var passengerListReturn: MutableList<Seats> = arrayListOf()
    /**
     * Validated cash coupons shown in rvCashCoupon. Kept parallel to couponDetails: each
     * successful validation appends one entry to both lists, and removing a row deletes the same
     * index from both, so the two must always change together.
     */
    private var appliedCouponList: MutableList<AppliedCoupon> = arrayListOf()
    /**
     * Replaced by the SEAT_DETAILS extra in init; its contacts must be non-null there because the
     * code reads them with !!.
     */
    private var seatDetails: SeatDetails = SeatDetails()
    private var contactDetails: Contacts = Contacts()
    private var originId: String = ""
    private var destinationId: String = ""
    private var resId: String = ""
    /**
     * Stop ids sent in fare and booking requests. init fills them from the stored stages, or from
     * the pref boarding and pref dropping strings when AppData.isAllowBpDpFare is set.
     */
    private var boardingAt: String = ""
    private var boardingAtReturn: String = ""
    private var dropOff: String = ""
    private var dropOffReturn: String = ""
    /**
     * Seat counts as text, taken from the list sizes in init. fareBreakupApi converts seats to an
     * Int only when it is non-empty, so an empty value leaves noOfSeats unset.
     */
    private var seats: String = ""
    private var seatsReturn: String = ""
    private var nativeAppType: String = "10"
    /**
     * These flags are kept as "true"/"false" strings because they are passed that way as API
     * arguments; code compares them with == "true", so any other spelling counts as false.
     */
    private var isMobileApp: String = "true"
    private var isRoundTrip: String = "false"
    private var isSmartMiles: String = "false"
    private var returnResId: String = ""
    private var deviceId: String = ""
    private var referralCode: String = ""
    /**
     * Selected virtual bank written as "id,s_Id", for example id 7 and s_Id 2 give "7,2".
     * setPaymentAdapter sets the first bank as default and both booking requests send it.
     */
    private var v_bank: String = ""
    /**
     * Set together by the payment-method handlers: phone booking gives true/true, wallet
     * false/true, book online false/false. Both go to fare breakup and booking, and
     * cancelProtectLayout turns cancel protection off while isEPhoneBooking is "true".
     */
    private var isEPhoneBooking: String = "false"
    private var isWalletBooking: String = "false"
    private var isWalletPromotional: String = "false"
    /**
     * Customer auth token from the stored login response; it stays empty when no login response
     * exists. An empty token makes init show the coupon section and hide the payment-method list.
     * Request builders read it with !!, so a null token from the login response throws there.
     */
    private var authToken: String? = ""
    private var totalFare: String = "0.0"
    /**
     * Positions handed to the adapters so they can mark a row; -1 means nothing selected. Reject
     * paths reset them to -1 before redrawing.
     */
    private var offerLastSelectedPosition = -1
    private var lastSelectedPositionOffers = -1
    private var lastSelectedPositionPaymentMethod = -1
    private var lastPositionOfferType = -1
    /**
     * Id of the chosen gateway option. It is null when no options exist, empty after picking the
     * phone or wallet method, and btnContinue refuses book online while it is null or empty. Both
     * booking calls read it with !!.
     */
    private var payGayType: String? = null
    /**
     * Built by setPaymentMethodAdapter; the position passed to onClick for PaymentMethodAdapter
     * rows indexes this list.
     */
    private lateinit var paymentMethodList: MutableList<PayGayType>
    /**
     * lateinit: setPaymentAdapter assigns it, and init reads its size only after that call, so
     * moving those size checks earlier would throw an uninitialized property exception.
     */
    private lateinit var paymentOptionList: List<PayGayType>
    private val isPrimary = true
    private val idCardType = ""
    private val idCardNumber = ""
    private var layoutManager: RecyclerView.LayoutManager? = null
    private var layoutManagerPhoneBooking: RecyclerView.LayoutManager? = null
    private var passengerDetailsAdapter: PassengerDetailsAdapter? = null
    private var paymentMethodAdapter: PaymentMethodAdapter? = null
    private var paymentOptionsAdapter: PaymentOptionsAdapter? = null
    private var phoneBookingHintAdapter: PhoneBookingHintAdapter? = null
    /**
     * One field shared by the popup, confirmation, wallet-error and promo ID dialogs; whichever
     * was created last is the one okClick, cancelClick and error close. dialogType says which kind
     * it currently is.
     */
    private lateinit var dialog: AlertDialog
    /**
     * Holds the book-online info dialog and the exclude-wallet warning; okClick closes it when
     * dialogType is EXCLUDE_WALLET.
     */
    private var alertDialog: AlertDialog? = null
    /**
     * Assigned in onRightButtonClick before the OTP is validated, so the couponOtpUrl branch of
     * success can close the OTP dialog.
     */
    private lateinit var otpDialog: AlertDialog
    /**
     * Set to "Failed" on booking errors, to the ticket JSON text on a confirmed booking, or to the
     * gateway reply; the payGayUrl branch opens the gateway screen only when it is neither.
     */
    private var htmlBody: String = ""
    /**
     * PNR of the booking in progress. Several paths set it (ticket number, round trip number,
     * Razorpay and PhonePe replies, the WL transaction id), and it is passed to the ticket screen
     * and to the gateway success and failure reports.
     */
    private var pnrNumber: String = ""
    /**
     * Starts as the login mobile number shown in etMobileNumber. Picking or clearing an offer type
     * empties it, btnPreviousPnr sets it from the field, and fareBreakupApi and previousPnrApi
     * send it with previousPnrNumber.
     */
    private var phoneNumber: String = ""
    private var previousPnrNumber: String = ""
    private var seatNumber: String? = null
    private var seatsWithComma: String = ""
    private var payMethodId: String? = null
    /**
     * Each of these holds the request URL of the last call of its kind, read from call.request()
     * before the call is queued. success compares the reply URL with them to pick a handler, so a
     * field must be set before its request starts.
     */
    private var resendOtpUrl: String? = null
    private var couponOtpUrl: String? = null
    private var couponUrl: String? = null
    private var fareBreakupUrl: String? = null
    private var bookTicketUrl: String? = null
    private var payGayUrl: String? = null
    private var previousPnrUrl: String? = null
    private var roundTripUrl: String? = null
    /**
     * Fixed arguments of the dealForReservation call made in dealsForReservationApi.
     */
    private val couponType = "2"
    private val isAndroid = "true"
    /**
     * Discount inputs read by fareBreakupApi and the booking requests; an empty string means not
     * applied. A fare breakup error reply clears offerCoupon, promoCoupon and privilegeCardNumber
     * together.
     */
    private var offerCoupon: String = ""
    private var promoCoupon: String = ""
    /**
     * ID proof text entered in the promo dialog. It is sent as idProofDetails with the promo
     * coupon, and whether it is empty picks the branch taken in the fare breakup error path.
     */
    private var promoCouponUserID: String = ""
    /**
     * Name of the chosen offer type; the APPLY_OFFER and REMOVE_OFFER handlers branch on it by
     * exact string, so these names must match the dropdown entries exactly.
     */
    private var selectedOfferType: String = ""
    /**
     * Cash coupon code and the email or phone typed for validation. They are kept after success
     * because the OTP calls, coupon list entries and bookETicketApi reuse them.
     */
    private var couponCode: String = ""
    private var otp: String = ""
    /**
     * Key returned by coupon validation in OTP mode and sent back with the OTP in
     * validateCouponOtpApi.
     */
    private var key: String = ""
    private var email: String = ""
    private var responseFormat = "json"
    private var privilegeCardNumber: String = ""
    /**
     * Whether to request the e-ticket discount; getUseETicket sets it to "true" whenever the deal
     * reply carries an e-ticket dealType, and picking an offer type sets it to "false".
     */
    private var useEDiscount: String = "false"
    /**
     * Filled from the deals reply. promoCouponList is then narrowed by setOffersAdapter to coupons
     * valid for this trip, date and channel, so positions in the promo adapter index the filtered
     * list.
     */
    private var offerCouponList: MutableList<OfferCoupon> = arrayListOf()
    private var promoCouponList: MutableList<PromotionCoupon> = arrayListOf()
    private var smartMilesList: MutableList<SmartMile> = arrayListOf()
    private var returnDate: String = ""
    /**
     * Payable amount from the last fare breakup, clamped at 0.0. A booking reply with a gateway
     * URL skips the gateway when this is exactly 0.0, and the add-money screen receives it as the
     * amount.
     */
    private var totalPayableFare = 0.0
    private var journeyDate: String = ""
    private var journeyDateReturn: String = ""
    /**
     * Copied from the selected coupon as text and compared with "true" to reject coupons that do
     * not fit a one-way or round trip.
     */
    private var isRoundTripForOffer: String = "false"
    private var isAllTrip: String = "false"
    /**
     * Copied from the chosen promotion coupon. When "true" and the promotion section is visible,
     * picking phone, wallet or promotional wallet shows the exclude-wallet warning.
     */
    private var excludeWallet: String = "false"
    /**
     * Set when a wallet or phone method is picked and cleared for book online; while set, a promo
     * fare error with ID proof does not open the validation dialog.
     */
    private var isAlreadyPopShowing = false
    /**
     * Smart miles discount text from the last fare breakup, sent in both booking requests when
     * isSmartMiles is "true".
     */
    private var smartMilesDiscount: String = ""
    private var isBima: String = "false"
    private var taxStatus: String = ""
    private var boardingDestination: String = ""
    private var ticketDetailsModel = TicketDetailsModel()
    private lateinit var voucherActivityPojo: VoucherActivityPojo
    private var dealForReservation: DealForReservation? = DealForReservation()
    /**
     * Set when a promotion coupon is submitted, so a failing fare breakup without ID proof opens
     * showPromotionValidation; other paths leave it unchanged or clear it.
     */
    private var isFareBreakupFail = false
    /**
     * Tag of the dialog expected to call back, compared with string resources in okClick and
     * cancelClick to decide what the button does.
     */
    private var dialogType: String = ""
    private var isWhatsappEnabled = false
    /**
     * lateinit stages filled in init from the stored selections; the return ones are set only for
     * a round trip with a return date.
     */
    private lateinit var boardingPoint: Stage
    private lateinit var dropOffPoint: Stage
    private lateinit var boardingPointReturn: Stage
    private lateinit var dropOffPointReturn: Stage
    private lateinit var schedules: Result
    private lateinit var schedulesReturn: Result
    /**
     * Sent with fare breakup and booking; cancelProtectLayout and the chkCancelProtect click keep
     * it in line with the checkbox state.
     */
    private var isCancelProtect = true
    /**
     * Cash coupons sent with fare breakup and the round trip booking; kept parallel to
     * appliedCouponList and cleared by a fare breakup error.
     */
    private var couponDetails: MutableList<CouponDetails> = arrayListOf()
    private var source: String = ""
    private var destination: String = ""
    /**
     * Gateway entries from getPgCharges; paymentApi checks their names to decide between an
     * auto-submitted HTML form and a direct post of the fields.
     */
    private var payCharges: MutableList<PayGayType> = arrayListOf()
    private var phoneBookHintList: MutableList<PhoneBookHint> = arrayListOf()
    private var orderId: String = ""
    /**
     * Loaded when the activity object is created, before onCreate; the first entry sets the
     * default v_bank and the voucher image imgUrl.
     */
    private var virtualBanksList: List<rb_virtual_banks> = getRbVirtualBanks1()
    private var imgUrl: String = ""
    private var serviceDetailsUrl: String = ""
    private var phonePePaymentSuccessUrl: String? = null
    private var phonePePaymentFailureUrl: String? = null
    private var razorPayPaymentSuccessUrl: String? = null
    private var razorPayPaymentFailureUrl: String? = null
    private var customerBalanceUrl: String? = null
    private var phonepeStatusUrl: String? = null
    private var dealsUrl: String? = null
    private var isAlreadyApplied = false
    private lateinit var appliedCouponAdapter: AppliedCouponAdapter
    /**
     * Request code for the PhonePe intent; onActivityResult runs the status check only for this
     * code.
     */
    private val B2B_PG_REQUEST_CODE = 777
    /**
     * Saved by createUpiIntent and reused by the PhonePe status checksum after the payment screen
     * returns.
     */
    private var merchantID: String = ""
    private var merchantTransactionID: String = ""
    private var saltKey: String = ""
    private var saltIndex: String = ""
    /**
     * Built by paymentApi into an auto-submitting HTML form; paymentinnerpagehtml collects the
     * hidden inputs separately and is appended after the loop.
     */
    private var paymentpagehtml: String = ""
    private var paymentinnerpagehtml: String = ""
    private var formPnrNumber: String = ""
    private var isWakeupOn = false
    private lateinit var fareBreakupList: MutableList<FareBreakup>
    private var fareBreakupAdapter: FareBreakupAdapter? = null
    private var offerCouponAdapter: OfferCouponAdapter? = null
    private var promoCouponAdapter: PromoCouponAdapter? = null
    private var virtualPaymentOptionsAdapter: VirtualPaymentBankAdapter? = null
    private var offerTypeAdapter: OfferTypeAdapter? = null
    private lateinit var offerTypeList: MutableList<OffersDropdown>
    private var offersList: List<OfferCoupon>? = null
    /**
     * True while a promotion coupon is chosen; fareBreakupResponse runs its promo recovery branch
     * only when it is set, and clearing or removing the offer resets it.
     */
    private var offerSelected = false
    /**
     * Delayed fare refresh started in onResume and cancelled in onPause.
     */
    private var fareRefreshJob: Job? = null

    /**
     * Recolours the header, section titles, buttons and trip summary from the stored app colour
     * response; nothing happens when none is stored. All calls sit in one try, so the first
     * failing call skips the rest and shows a generic toast. The numeric arguments are modes of
     * changeColorCode and are passed as they stand.
     */
    fun setColorTheme() {
        try {
            ModelPreferencesManager.getAppColorResponse()?.let { data ->
                val bookingBgColor = data.bookingBgColor
                val iconAndButtonColor = data.iconsAndButtonsColor
                val viewBgColor = data.viewBgColor
                val bookingTxtColor = data.bookingTxtColor
                val textTitleColor = data.textTitleColor
                val textFieldPlaceholderColor = data.textFieldPlaceholderColor

                //Payment View
                changeColorCode(
                    bookingBgColor,
                    payment_toolbar,
                    4,
                    data.textTitleColor
                )

                // Its own try lets the remaining views be coloured even if this one fails.
                try {
                    val seatNumberColor = data.iconsAndButtonsColor
                    changeColorCode(
                        seatNumberColor,
                        item_seat_number,
                        0,
                        data.textTitleColor
                    )
                } catch (e: Exception) {
                }

                changeColorCode(
                    iconAndButtonColor,
                    coupon_details,
                    0,
                    data.textTitleColor
                )
                changeColorCode(
                    iconAndButtonColor,
                    text_return_journey,
                    0,
                    data.textTitleColor
                )

                changeColorCode(
                    iconAndButtonColor,
                    offer_type,
                    0,
                    data.textTitleColor
                )

                changeColorCode(
                    iconAndButtonColor,
                    text_payment_options_details,
                    0,
                    data.textTitleColor
                )
                changeColorCode(
                    iconAndButtonColor,
                    text_payment_method,
                    0,
                    data.textTitleColor
                )
                changeColorCode(
                    iconAndButtonColor,
                    text_select_offer_coupon,
                    0,
                    data.textTitleColor
                )
                changeColorCode(
                    iconAndButtonColor,
                    text_privilege_card,
                    0,
                    data.textTitleColor
                )
                changeColorCode(
                    iconAndButtonColor,
                    offer_clear,
                    0,
                    data.textTitleColor
                )
                changeColorCode(
                    iconAndButtonColor,
                    text_select_offer_coupon1,
                    0,
                    data.textTitleColor
                )

                changeColorCode(
                    iconAndButtonColor,
                    text_previous_pnr,
                    0,
                    data.textTitleColor
                )
                changeColorCode(
                    iconAndButtonColor,
                    btnContinue,
                    4,
                    data.textTitleColor
                )
                changeColorCode(
                    iconAndButtonColor,
                    imgPrePnr,
                    7,
                    data.textTitleColor
                )
                changeColorCode(
                    iconAndButtonColor,
                    btnCancel,
                    11,
                    data.textTitleColor
                )
                changeColorCode(
                    iconAndButtonColor,
                    btnValidateCoupon,
                    11,
                    data.textTitleColor
                )
                // Here the colours swap roles: the title colour is the main one and the button
                // colour the second.
                changeColorCode(
                    textTitleColor,
                    btnValidateCard,
                    11,
                    iconAndButtonColor
                )

                changeColorCode(
                    viewBgColor,
                    main_layout_box,
                    4,
                    data.textFieldPlaceholderColor
                )
                changeColorCode(
                    bookingTxtColor,
                    toolbar_header_text_title,
                    0,
                    data.textTitleColor
                )
                changeColorCode(
                    bookingTxtColor,
                    text_source,
                    0,
                    data.textTitleColor
                )
                changeColorCode(
                    bookingTxtColor,
                    text_dest,
                    0,
                    data.textTitleColor
                )
                changeColorCode(bookingTxtColor, tvDeptTime, 0, data.textTitleColor)
                changeColorCode(bookingTxtColor, tvDuration, 0, data.textTitleColor)
                changeColorCode(
                    bookingTxtColor,
                    tvArrivalTime,
                    0,
                    data.textTitleColor
                )
                changeColorCode(bookingTxtColor, tvDateTime, 0, data.textTitleColor)
                changeColorCode(bookingTxtColor, tvDateTime2, 0, data.textTitleColor)

                changeColorCode(bookingTxtColor, tvPayTitle, 0, data.textTitleColor)
                changeColorCode(bookingTxtColor, tvViewDetails, 10, data.textTitleColor)
                changeColorCode(bookingTxtColor, tvHideToolbar, 10, data.textTitleColor)
                changeColorCode(bookingTxtColor, imgSrcDest, 1001, data.textTitleColor)
                changeColorCode(
                    bookingTxtColor,
                    toolbar_image_left,
                    1001,
                    data.textTitleColor
                )

                // An unparsable placeholder colour falls through to the error toast below
                Color.parseColor(textFieldPlaceholderColor)
            }


        } catch (exception: Exception) {
            toast(this@PaymentDetailsActivity, getString(R.string.something_went_wrong))
        }
    }

    /**
     * Order matters: init fills schedules, authToken and the views, which setColorTheme and
     * dealsForReservationApi read. The deals reply builds the offer list, and the first fare
     * breakup of the visit comes from onResume two seconds later.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment_details)
        // Reset to true on entry; onClick sets it to false once the user picks a payment method or
        // an info row.
        AppData.selectFirstOption = true
        init()
        setColorTheme()
        updateFirebase("paymentpage","paymentPage",this)
        if (isNetworkAvailable(this)) {
            dealsForReservationApi()
        } else noNetworkToast(this)
    }

    /**
     * Builds the fare breakup request from every current discount input and the selected stops,
     * then queues it; the reply reaches success under fareBreakupUrl and is handled by
     * fareBreakupResponse. Nearly every change to method, coupon, offer, card, PNR or cancel
     * protection calls this, so a new input must be copied here to affect the quoted fare.
     */
    private fun fareBreakupApi() {
        val apiInterface = APIClient.client!!.create(ApiInterface::class.java)

        val fareBreakupRequest = FareBreakupRequest()
        val seatNumbers: ArrayList<String> = ArrayList()
        // Collects seat numbers in seat order; a seat with a null number throws at the !! here.
        if (seatDetails!!.seats != null && seatDetails!!.seats!!.isNotEmpty()) {
            for (i in 0..seatDetails!!.seats!!.size - 1) {
                val seatNumber = seatDetails!!.seats!![i].seatNumber!!
                seatNumbers.add(seatNumber)
            }
        }
        fareBreakupRequest.seatNumbers = seatNumbers
        // seats holds the seat count text set in init, for example three seats give "3" and
        // noOfSeats 3.
        if (seats!!.length > 0) {
            fareBreakupRequest.noOfSeats = seats!!.toInt()
        }

        // Return seat numbers are sent only for a round trip with a stored return date; otherwise
        // an empty list goes out.
        val returnSeatNumbers = ArrayList<String>()
        if (AppData.isRoundTrip && returnDate!!.isNotEmpty() &&
            seatDetails!!.seatsReturn != null && seatDetails!!.seatsReturn!!.isNotEmpty()) {
            for (i in 0..seatDetails!!.seatsReturn!!.size - 1) {
                val seatNumber = seatDetails!!.seatsReturn!![i].seatNumber!!
                returnSeatNumbers.add(seatNumber)
            }
        }
        fareBreakupRequest.returnSeatNumbers = returnSeatNumbers

        val passengerTitles = PassengerTitles()
        fareBreakupRequest.passengerTitles = passengerTitles

        // Previous PNR fields are attached on every request; empty strings mean no PNR discount is
        // asked for.
        val previousPnrDetails = PreviousPnrDetails()

        previousPnrDetails.phoneNumber = phoneNumber
        previousPnrDetails.previousPnr = previousPnrNumber

        fareBreakupRequest.previousPnrDetails = previousPnrDetails
        fareBreakupRequest.boardingAt = boardingAt
        fareBreakupRequest.dropOff = dropOff

        if (AppData.isRoundTrip && returnDate!!.isNotEmpty()) {
            fareBreakupRequest.returnBoardingAt = boardingAtReturn
        } else {
            fareBreakupRequest.returnBoardingAt = ""
        }

        if (AppData.isRoundTrip && returnDate!!.isNotEmpty()) {
            fareBreakupRequest.returnDropoff = dropOffReturn
        } else {
            fareBreakupRequest.returnDropoff = ""
        }

        fareBreakupRequest.offerCoupon = offerCoupon

        // With an empty promoCoupon the PromoCoupon object is left unfilled but is still attached
        // below.
        val promoCoupon = PromoCoupon()
        if (this.promoCoupon.length > 0) {
            promoCoupon.couponCode = this.promoCoupon
            promoCoupon.idProofDetails = this.promoCouponUserID
        }
        // Reads the stored promotion coupon flag; a null value throws at !!. Both branches below
        // attach the same promoCoupon object.
        val isAddCoupon: Boolean = ModelPreferencesManager.getPromotionBoolean("promotion coupon")!!

        if (isAddCoupon.equals(true) && offerSelected) {
            fareBreakupRequest.promoCoupon = promoCoupon
        } else {
            fareBreakupRequest.promoCoupon = promoCoupon
        }

        fareBreakupRequest.useSmartMiles = isSmartMiles
        fareBreakupRequest.privCardNumber = privilegeCardNumber
        fareBreakupRequest.useEDiscount = useEDiscount
        fareBreakupRequest.couponDetails = couponDetails

        // Copies of the source and destination ids saved by earlier screens; a missing value
        // throws at !!.
        val sourceId = ModelPreferencesManager.getString("pref source id copy")!!
        val destinationId = ModelPreferencesManager.getString("pref destination id copy")!!

        // Stored ids may carry a prefix separated by ":"; only the part after it is sent
        var sourceId1 = sourceId
        var destinationId1 = destinationId

        // Example: a stored "12:345" splits into ["12", "345"] and "345" is sent; a value without
        // a colon is sent unchanged.
        if (sourceId.contains(":")) {
            val source = sourceId.split(":")
            sourceId1 = source[1]
        }
        if (destinationId.contains(":")) {
            val destination = destinationId.split(":")
            destinationId1 = destination[1]
        }
        // Local copies of the fields go into the call; authToken must be non-null here or !!
        // throws.
        val resId = this.resId
        val boardingAt = this.boardingAt
        val dropOff = this.dropOff
        val seats = this.seats
        val nativeAppType = this.nativeAppType
        val isMobileApp = this.isMobileApp
        val isRoundTrip = this.isRoundTrip
        val isBima = this.isBima
        val deviceId = this.deviceId
        val returnResId = this.returnResId
        val authToken = this.authToken!!

        val fareBreakupCall: Call<FareBreakupModel> = apiInterface.fareBreakup(
            resId,
            sourceId1,
            destinationId1,
            boardingAt,
            dropOff,
            seats,
            nativeAppType,
            isMobileApp,
            isRoundTrip,
            isBima,
            deviceId,
            returnResId,
            authToken,
            isWalletBooking,
            isEPhoneBooking,
            isCancelProtect,
            fareBreakupRequest
        )
        // Stored before the call is queued so success can recognise the reply by its URL.
        fareBreakupUrl = fareBreakupCall.request().toString()
        Log.d(TAG, "fareBreakupCall: fareBreakupUrl $fareBreakupUrl")
        Log.d(TAG, "fareBreakupRequest " + Gson().toJson(fareBreakupRequest))
        ApiRepo.callRetrofit(
            fareBreakupCall,
            this@PaymentDetailsActivity,
            fareBreakupUrl!!,
            this@PaymentDetailsActivity,
            findViewById<ProgressBar>(R.id.progress_bar),
            this@PaymentDetailsActivity
        )
    }

    // Reads the intent extras, fills the trip, passenger and payment views and wires the coupon and PNR checkboxes.
    private fun init() {
        firebaseLogEvent(
            this,
            "payment_details",
            "payment_details",
            "payment details page"
        )
        // Registers this activity for WL checkout results and preloads checkout data before any
        // booking can open it in openTechProcess3GateWay.
        WLCheckoutActivity.Init.setPaymentResponseListener(this);
        var wlPlaceHolder = WLCheckoutActivity.Init
        wlPlaceHolder.preloadData(applicationContext)
        val intent: Intent = intent

        // Each extra is read only when present; for the string extras hasExtra plus !! means a
        // present but null value throws.
        if (intent.hasExtra(this@PaymentDetailsActivity.getString(R.string.SOURCE))) {
            source =
                intent.getStringExtra(this@PaymentDetailsActivity.getString(R.string.SOURCE))!!
        }

        if (intent.hasExtra(this@PaymentDetailsActivity.getString(R.string.DESTINATION))) {
            destination =
                intent.getStringExtra(this@PaymentDetailsActivity.getString(R.string.DESTINATION))!!
        }

        if (intent.hasExtra(this@PaymentDetailsActivity.getString(R.string.IS_WAKEUP_ON))) {
            isWakeupOn =
                intent.getBooleanExtra(this@PaymentDetailsActivity.getString(R.string.IS_WAKEUP_ON), false)!!
        }

        // seatDetails must carry contacts; the seat counts become the seats and seatsReturn text,
        // which stay empty for empty lists.
        if (intent.hasExtra(this@PaymentDetailsActivity.getString(R.string.SEAT_DETAILS))) {
            seatDetails =
                intent.getSerializableExtra(this@PaymentDetailsActivity.getString(R.string.SEAT_DETAILS)) as SeatDetails
            contactDetails = seatDetails.contacts!!
            if (seatDetails.seats != null) {
                var seatList = seatDetails.seats
                if (!seatList.isNullOrEmpty()) {
                    seats = seatList.size.toString()
                }
            }
            if (seatDetails.seatsReturn != null) {
                val seatReturnList = seatDetails.seatsReturn
                if (!seatReturnList.isNullOrEmpty()) {
                    seatsReturn = seatReturnList.size.toString()
                }
            }
        }

        if (intent.hasExtra("gst_id") && intent.getStringExtra("gst_id") != null) {
            gstId = intent.getStringExtra("gst_id")!!
        }

        if (intent.hasExtra("gst_name") && intent.getStringExtra("gst_name") != null) {
            gstName = intent.getStringExtra("gst_name")!!
        }
        if (intent.hasExtra(this@PaymentDetailsActivity.getString(R.string.IS_WHATSAPP_ENABLED))) {
            isWhatsappEnabled =
                intent.getBooleanExtra(this@PaymentDetailsActivity.getString(R.string.IS_WHATSAPP_ENABLED), false)
        }

        // Stored schedule and stages from earlier screens, assigned to lateinit fields used
        // throughout the screen.
        schedules = getSchedule()
        boardingPoint = getBoardingPoint()
        dropOffPoint = getDroppingPoint()

        // Stage ids are turned into text; a failure is only logged and leaves the empty defaults.
        try {
            if (boardingPoint.id != null) {
                boardingAt = boardingPoint.id.toString()
            }
            if (dropOffPoint.id != null){
                dropOff = dropOffPoint.id.toString()
            }
        } catch (exception: Exception) {
            Log.d(TAG, "exceptionMsg ${exception.message}")
        }

        // When BP/DP fares are allowed, the stored boarding and dropping strings replace the stage
        // ids.
        if (AppData.isAllowBpDpFare) {
            boardingAt = ModelPreferencesManager.getString("pref boarding")!!
            dropOff = ModelPreferencesManager.getString("pref dropping")!!
        }

        AppData.isBimaEnabled
        // isBima mirrors AppData.isBimaEnabled as "true"/"false" text.
        isBima = AppData.isBimaEnabled.toString()

        // Runs before any method is picked, so isEPhoneBooking is still "false" and only the
        // AppData flags decide the cancel protection row.
        cancelProtectLayout()

        // Must run before the round-trip checks below, since it loads returnDate, authToken and
        // phoneNumber that they and etMobileNumber read.
        getPrefData()

        // show or hide the payment page banner
        val url = getPaymentPageBannerURL()
        if(url.isNullOrEmpty()){
            paymentPageBanner.gone()
        }else{
            paymentPageBanner.visible()
            Glide.with(this)
                .load(url)
                .into(paymentPageBanner)
        }

        // Schedule names win; the extras are the fallback when the schedule has none.
        text_dest.text = schedules.destination ?: destination
        text_source.text = schedules.origin ?: source
        if (AppData.isRoundTrip) {
            if (returnDate.isNotEmpty()) {
                tvDeptTime_r.text =
                    ModelPreferencesManager.getString("pref departure time return")
                tvArrivalTime_r.text =
                    ModelPreferencesManager.getString("pref arrival time return")
            }
        }
        tvDeptTime.text = ModelPreferencesManager.getString("pref departure time")
        tvArrivalTime.text = ModelPreferencesManager.getString("pref arrival time")
        bus_name.text = schedules.number
        bus_type.text = schedules.busType
        boarding.text = boardingPoint.name
        dropping.text = dropOffPoint.name
        etMobileNumber.setText(phoneNumber)

        // When cash coupons may be validated by phone number, the email field hint changes to
        // email or phone.
        if (AppData.allowCashCouponValidationWithPhoneNumber)
            textInputEmail.hint =
                this@PaymentDetailsActivity.getString(R.string.emailOrPhoneNumber)


        // Dates are reformatted only when both stop dates are set; a parse failure is printed and
        // leaves the labels unchanged.
        try {
            if (AppData.bpDate != "" && AppData.dpDate != "") {
                val bpJourneyDate =
                    getServerDateFormat(AppData.bpDate)?.let {
                        inputFormatToEDMMMY(
                            AppData.bpDate,
                            it
                        )
                    }
                val dpJourneyDate =
                    getServerDateFormat(AppData.dpDate)?.let {
                        inputFormatToEDMMMY(
                            AppData.dpDate,
                            it
                        )
                    }
                tvDateTime.text = bpJourneyDate ?: this@PaymentDetailsActivity.getString(R.string.empty)
                tvDateTime2.text = dpJourneyDate ?: this@PaymentDetailsActivity.getString(R.string.empty)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        tvDuration.text = schedules.duration
        // setPaymentAdapter must precede the paymentOptionList size checks below because it is
        // what assigns that lateinit list.
        clickListener()
        setPaymentAdapter()
        setPassengerAdapter()
        setPassengerData(layout_passenger_name_view, passengerList)

        // Unchecking the coupon box drops every applied cash coupon and requests a new fare;
        // checking it only shows the entry form.
        chkCoupon.setOnCheckedChangeListener { compoundButton, isVisible ->
            if (isVisible) {
                layout_cash_coupon.visible()
            } else {
                appliedCouponList.clear()
                couponDetails.clear()
                layout_cash_coupon.gone()
                layout_applied_coupon.gone()
                if (this@PaymentDetailsActivity.isNetworkAvailable()) {
                    fareBreakupApi()
                } else
                    this@PaymentDetailsActivity.noNetworkToast()
            }
        }

        // The PNR box only toggles layouts; previousPnrNumber stays set until imgRemovePnrDiscount
        // or an offer-type change clears it.
        chkPnr.setOnCheckedChangeListener { compoundButton, isVisible ->
            if (isVisible) {
                layout_chk_pnr.visible()
            } else {
                layout_chk_pnr.gone()
                layout_applied_pnr.gone()
            }
        }

        // No token means a guest: coupon section shown, method list hidden. With a token the
        // method list is built, then hidden again by checkBimaEnableCase when bima is on.
        if (authToken!!.isEmpty()) {
            layout_coupon.visible()
            layout_payment_method.gone()
            if (paymentOptionList.size > 1)
                layout_payment_option.visible()
        } else {
            layout_payment_method.visible()
            setPaymentMethodAdapter()
            checkBimaEnableCase()
        }

        // This second block decides the final state: a logged-in user keeps the method list only
        // when AppData.walletBooking is set, otherwise it is hidden; gateway options show whenever
        // there is more than one.
        if (authToken!!.isNotEmpty()) {
            if (AppData.walletBooking) {
                layout_payment_method.visible()
                setPaymentMethodAdapter()
            } else {
                layout_payment_method.gone()
                if (paymentOptionList.size > 1)
                    layout_payment_option.visible()
            }
        }else{
            layout_payment_method.gone()
            if (paymentOptionList.size > 1)
                layout_payment_option.visible()
        }

        // Round trip with a return date: shows the return sections, fills return stop ids and
        // passengers and marks isRoundTrip "true"; otherwise the return layout is hidden and
        // isRoundTrip is "false".
        if (AppData.isRoundTrip && returnDate.isNotEmpty()) {
            findViewById<LinearLayout>(R.id.layout_returnJ).setVisibility(View.VISIBLE)
            findViewById<LinearLayout>(R.id.layout_busDetailsReturn).setVisibility(View.VISIBLE)
            findViewById<LinearLayout>(R.id.layout_passengerReturn).setVisibility(View.VISIBLE)

            isRoundTrip = "true"
            layout_trip_details_return.visible()
            schedulesReturn = getScheduleReturn()
            text_source_r.text = schedulesReturn!!.origin
            text_dest_r.text = schedulesReturn!!.destination
            tvArrivalTime_r.text = schedulesReturn!!.arrTime
            tvDeptTime_r.text = schedulesReturn!!.depTime
            tvDuration_r.text = schedulesReturn!!.duration
            try {
                if (AppData.bpDateR != "" && AppData.dpDateR != "") {
                    val bpJourneyDate =
                            getServerDateFormat(AppData.bpDateR)?.let {
                                inputFormatToEDMMMY(
                                        AppData.bpDateR,
                                        it
                                )
                            }
                    val dpJourneyDate =
                            getServerDateFormat(AppData.dpDateR)?.let {
                                inputFormatToEDMMMY(
                                        AppData.dpDateR,
                                        it
                                )
                            }
                    tvDateTime_r.text = bpJourneyDate ?: this@PaymentDetailsActivity.getString(R.string.empty)
                    tvDateTime2_r.text = dpJourneyDate ?: this@PaymentDetailsActivity.getString(R.string.empty)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Return route falls back to the onward names swapped, destination first and source
            // second.
            tvSourceDestReturn.text =
                "${schedulesReturn.origin ?: destination} - ${schedulesReturn.destination ?: source}"
            tvDeptTimeReturn.text = schedulesReturn.depTime
            tvArrivalTimeReturn.text = schedulesReturn.arrTime

            tvDateTimeReturn.text = journeyDateReturn


            boardingPointReturn = getBoardingPointReturn()
            dropOffPointReturn = getDroppingPointReturn()
            // Return stage ids must be non-null here or !! throws.
            boardingAtReturn = boardingPointReturn.id!!
            dropOffReturn = dropOffPointReturn.id!!
            bus_name_return.text = schedulesReturn.number
            bus_type_return.text = schedulesReturn.busType
            boarding_return.text = boardingPointReturn.name
            dropping_return.text = dropOffPointReturn.name
            setPassengerAdapterReturn()
            setPassengerData(
                layout_passenger_name_view_return,
                passengerListReturn
            )

            Log.d(
                TAG,
                "returnResId $returnResId boardingAtReturn $boardingAtReturn"
            )
        } else {
            isRoundTrip = "false"
            layout_trip_details_return.gone()
        }

        // Gateway entries kept for paymentApi's choice between form and direct post.
        payCharges = getPgCharges()

        if (ModelPreferencesManager.virtualPayment == true)
            layout_virtual_payment_option.visible()

        // Default voucher image from the first virtual bank; onClick replaces it when another bank
        // is chosen.
        if (virtualBanksList.size > 0)
            imgUrl = virtualBanksList[0].imageUrl.toString()

        val paymentTypes = AppData.payment_types
        if (null != paymentTypes && paymentTypes.contains("Rb Pass")){
            if (paymentOptionList.size > 1)
            else
                layout_payment_option.gone()
        }
    }

    /**
     * Rebuilds the passenger rows inside the given layout. Old rows are removed first so repeated
     * calls don't duplicate them; then one item_passenger_name_view row per seat shows name and
     * seat number, coloured from the app colour response when present. An empty list leaves the
     * layout empty.
     */
    fun setPassengerData(
            layout_passenger: LinearLayout,
            pArray: List<Seats>

    ) {
        layout_passenger.removeAllViews()
        if (pArray.size > 0) {
            for (i in 0 until pArray.size) {
                val view = layoutInflater.inflate(R.layout.item_passenger_name_view, null)
                val passengerName = view.findViewById<TextView>(R.id.item_passenger_name)
                val seatNumber = view.findViewById<TextView>(com.pelvemex.mba.canarapintotravel.R.id.item_seat_number)
                val appColorModel = ModelPreferencesManager.getAppColorResponse()
                if (appColorModel != null) {
                    val iconButtonResponse = appColorModel.iconsAndButtonsColor
                    changeColorCode(iconButtonResponse, seatNumber, 0, appColorModel.textTitleColor)

                }
                passengerName.text = pArray[i].name
                seatNumber.text = pArray[i].seatNumber
                layout_passenger.addView(view)
            }
        }

    }

    /**
     * With bima on the payment method list is hidden and gateway options show when there are more
     * than one; phone booking is also left out of the method list in setPaymentMethodAdapter.
     * Otherwise the method list is shown and rebuilt.
     */
    private fun checkBimaEnableCase() {
        if(isBima == "true") {
            findViewById<LinearLayout>(R.id.layout_payment_method).gone()
            if(paymentOptionList.size > 1) {
                findViewById<LinearLayout>(R.id.layout_payment_option).visible()
            }
        } else {
            findViewById<LinearLayout>(R.id.layout_payment_method).visible()
            setPaymentMethodAdapter()
        }
    }

    /**
     * Loads stored booking values into fields: phone number and auth token from the login
     * response, stop and reservation ids, journey dates converted by getDateEDMY, total fare,
     * comma-joined seats and return date. A null preference keeps the field's current value.
     */
    private fun getPrefData() {
        // Any exception here, including from a null formatted date, ends the reads at that point.
        // Fields not yet reached keep their previous values, and the user sees only a generic toast.
        try {
            if (ModelPreferencesManager.getLoginResponse() != null) {
                phoneNumber = ModelPreferencesManager.getLoginResponse()?.body?.customer?.mobileNumber?.toString() ?: ""
            }
            if (ModelPreferencesManager.getString("pref source id") != null) {
                originId = ModelPreferencesManager.getString("pref source id")!!
            }
            if (ModelPreferencesManager.getString("pref dest id") != null) {
                destinationId = ModelPreferencesManager.getString("pref dest id")!!
            }
            if (ModelPreferencesManager.getString("pref reservation id") != null) {
                resId = ModelPreferencesManager.getString("pref reservation id")!!
            }
            if (ModelPreferencesManager.getString("pref reservation id return") != null) {
                returnResId = ModelPreferencesManager.getString("pref reservation id return")!!
            }

            if (ModelPreferencesManager.getString("pref journey date day") != null) {
                // authToken and returnDate are read after this line, so a journey date that fails
                // to convert leaves them at their defaults and changes what init shows.
                journeyDate = getDateEDMY(ModelPreferencesManager.getString("pref journey date day")!!)!!
            }
            if (ModelPreferencesManager.getString("pref journey date day return") != null) {
                if (ModelPreferencesManager.getString("pref journey date day return")!!.isNotEmpty()) {
                    journeyDateReturn = getDateEDMY(ModelPreferencesManager.getString("pref journey date day return")!!)!!
                }
            }
            if (ModelPreferencesManager.getLoginResponse() != null) {
                authToken = ModelPreferencesManager.getLoginResponse()?.body?.customer?.authenticationToken
            }

            if (ModelPreferencesManager.getString("pref total fare") != null) {
                totalFare = ModelPreferencesManager.getString("pref total fare")!!
            }
            if (ModelPreferencesManager.getString("pref seats with comma") != null) {
                seatsWithComma = ModelPreferencesManager.getString("pref seats with comma")!!
            }
            if (ModelPreferencesManager.getString("pref return date") != null) {
                returnDate = ModelPreferencesManager.getString("pref return date")!!
            }

            findViewById<TextView>(R.id.text_inclusive_tax).text = getString(R.string.inclusiveTaxes)

            Log.d(
                TAG,
                "originId ${originId} destinationId ${destinationId} resId ${resId} boardingAt ${boardingAt} dropOff ${dropOff}" )
        } catch (e: Exception) {
            toast(getString(R.string.something_went_wrong))
        }
    }

    /**
     * Sends all these views to onClick(View?), which branches on the view id; a new clickable view
     * needs both a line here and a branch there.
     */
    private fun clickListener() {
        findViewById<ImageView>(R.id.toolbar_image_left).setOnClickListener(this)
        findViewById<ImageView>(R.id.img_offer_expand_more).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.layout_offers).setOnClickListener(this)
        findViewById<ImageView>(R.id.img_offer_expand_less).setOnClickListener(this)
        findViewById<TextView>(R.id.tvTermsAndCondition).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.btnContinue).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.layout_payment_view_details).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.btnPreviousPnr).setOnClickListener(this)
        findViewById<Button>(R.id.btnValidateCoupon).setOnClickListener(this)
        findViewById<Button>(R.id.btnCancel).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.btnRemoveCoupon).setOnClickListener(this)
        findViewById<Button>(R.id.btnValidateCard).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.btnValidatePromoCoupon).setOnClickListener(this)
        findViewById<ImageView>(R.id.imgRemovePnrDiscount).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.layout_add_more_coupon).setOnClickListener(this)
        findViewById<TextView>(R.id.offer_clear).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.layout_show_details).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.layout_hide_details).setOnClickListener(this)
        findViewById<CheckBox>(R.id.chkCancelProtect).setOnClickListener(this)
        findViewById<TextView>(R.id.coupon_details).setOnClickListener(this)
    }

    /**
     * Builds the offer type list, filters the promotion coupons for the selected trip
     * and sets up the offers list.
     */
    private fun setOffersAdapter() {

        try {

            // Starts empty, so if reading the dropdown fails the list stays empty rather than
            // keeping old entries.
            offerTypeList = mutableListOf()

            // The cast keeps the same list object as AppData.offerDropDown, so the removals below
            // change the shared list and later calls start from the already trimmed entries.
            val offerDropDown: MutableList<OffersDropdown> = AppData.offerDropDown as MutableList<OffersDropdown>
            if (offerDropDown.isNotEmpty()) {
                // Each loop runs from the end so removeAt does not shift entries still to be
                // checked; names are matched ignoring case.
                for (i in offerDropDown.size - 1 downTo 0) {
                    if (offerDropDown[i].name.equals("Select Offer Type", true)) {
                        offerDropDown.removeAt(i)
                    }

                }
                for (i in offerDropDown.size - 1 downTo 0) {
                    if (offerDropDown[i].name.equals("Corporate Discount", true)) {
                        offerDropDown.removeAt(i)
                    }

                }
                for (i in offerDropDown.size - 1 downTo 0) {
                    if (offerDropDown[i].name.equals("Promo Coupons", true)) {
                        offerDropDown.removeAt(i)
                    }

                }
                // offerTypeList now refers to that same shared list, so removing "Promotion
                // Coupons" below also removes it from AppData.
                offerTypeList = offerDropDown

                if (promoCouponList.isEmpty()) {
                    // no coupons available, so the promotion coupons entry is not offered
                    for (i in offerTypeList.size - 1 downTo 0) {
                        if (offerTypeList[i].name.equals("Promotion Coupons", true)) {
                            offerTypeList.removeAt(i)
                        }
                    }
                } else {

                    /*filter coupon code for particular trip*/
                    val promoFilterList = mutableListOf<PromotionCoupon>()
                    // Raw pref journey date, compared as text with each skip date and parsed below
                    // as yyyy-MM-dd.
                    val journeyDate: String =
                        ModelPreferencesManager.getString("pref journey date") ?: ""


                    // Each coupon starts applicable and is dropped by any failing test: journey
                    // date listed in skipDates, route mismatch, date window, or
                    // discountApplicableOn not containing "mobile app" ignoring case.
                    for (i in 0..promoCouponList.size - 1) {

                        val skipDays: List<Any>? =
                            promoCouponList[i]?.skipDates

                        val routes: String? = promoCouponList[i]?.routes

                        // routes is a comma list, for example "101,205" gives ["101", "205"].
                        // Entries are not trimmed, so "101, 205" yields " 205", which matches no
                        // id.
                        val routesAllowed: List<String>? = routes?.split(",")


                        val startDate = promoCouponList[i]?.startDate
                        val endDate = promoCouponList[i]?.endDate
                        val dateType = promoCouponList[i]?.dateType

                        val discountApplicableOn = promoCouponList[i]?.discountApplicableOn


                        Log.e(
                            TAG, "flag====> skipDays $skipDays routesAllowed $routesAllowed "
                            + "startDate $startDate endDate $endDate travelDate $journeyDate serviceId ${schedules.id}"
                        )

                        var matchedDateSkipDays: Boolean = false
                        var matchedRoutes: Boolean = false

                        skipDays?.let { it ->
                            for (skipDate in it) {

                                if (skipDate.toString() == journeyDate) {

                                    matchedDateSkipDays = true

                                }
                            }
                        }

                        var isApplicable = if (matchedDateSkipDays) {
                            0
                        } else {
                            1
                        }

                        // Round trips check routes against the return schedule id, one-way trips
                        // against the onward schedule id. A null routes string never matches, so
                        // that coupon is dropped.
                        if (AppData.isRoundTrip && returnDate.isNotEmpty()) {

                            routesAllowed?.let {

                                for (route in it) {
                                    if (route == schedulesReturn.id.toString()) {
                                        matchedRoutes = true

                                    }
                                }
                            }

                            if (!matchedRoutes) {
                                isApplicable = 0
                            }

                        } else {

                            routesAllowed?.let {
                                for (route in it) {
                                    if (route == schedules.id?.toString()) {
                                        matchedRoutes = true

                                    }
                                }
                            }
                            if (!matchedRoutes) {
                                isApplicable = 0
                            }


                        }

                        /*condition for coupon applicable or not*/
                        val sdfTicket = SimpleDateFormat("yyyy-MM-dd")
                        // startDate and endDate are parsed as yyyy-MM-dd. A null or unparsable
                        // date throws; the outer catch logs it and the method ends before the
                        // adapter is set, leaving promoCouponList unfiltered.
                        val strValidFromDate: Date = sdfTicket.parse(startDate)
                        val strValidToDate: Date = sdfTicket.parse(endDate)


                        // A dateType containing "issue" (case ignored) tests today's date,
                        // anything else tests the journey date. Both ends count as valid because
                        // only before and after reject. A null dateType throws.
                        if (dateType!!.contains("issue", true)) {
                            //current date should be between start to end date
                            val strCurrentDate: Date =
                                sdfTicket.parse(getDateYMD(getTodayDate()))
                            if ((strCurrentDate.before(strValidFromDate)) || (strCurrentDate.after(
                                    strValidToDate
                                ))
                            ) {
                                isApplicable = 0

                            }


                        } else {
                            // journey date should be between start to end date
                            val strCurrentDate: Date = sdfTicket.parse(journeyDate)
                            if ((strCurrentDate.before(strValidFromDate)) || (strCurrentDate.after(
                                    strValidToDate
                                ))
                            ) {
                                isApplicable = 0

                            }

                        }


                        // A null discountApplicableOn throws here too and ends the method through
                        // the outer catch.
                        if (!discountApplicableOn!!.contains("mobile app", true)) {
                            isApplicable = 0

                        }


                        Log.e(TAG, "flag====> $isApplicable")


                        if (isApplicable == 1) {
                            promoFilterList.add(promoCouponList[i])

                        }
                    }
                    // Replaces the list with the filtered one so later adapter positions index
                    // into the filtered coupons.
                    promoCouponList.clear()
                    promoCouponList = promoFilterList

                }
            }




            Log.d(TAG, "offerDropDown "+offerTypeList.size)

            // With offer types present the list is expanded and a default chosen: the index of
            // "Promotion Coupons", else of "Offer Coupons", by exact name. If neither is found the
            // previous lastPositionOfferType stays.
            if (offerTypeList.isEmpty()) {
                findViewById<LinearLayout>(R.id.layout_offer_title).gone()

            } else {
                findViewById<LinearLayout>(R.id.layout_offer_title).visible()
                findViewById<ImageView>(R.id.img_offer_expand_more).gone()
                findViewById<ImageView>(R.id.img_offer_expand_less).visible()
                findViewById<RecyclerView>(R.id.rvOffers).visible()

                for (i in 0..offerTypeList.size - 1) {
                            if (offerTypeList.get(i).name == "Promotion Coupons") {
                                lastPositionOfferType = i
                            }
                        }
                        if (lastPositionOfferType == -1) {
                            for (i in 0..offerTypeList.size - 1) {
                                if (offerTypeList.get(i).name == "Offer Coupons") {
                                    lastPositionOfferType = i
                                }
                            }
                        }

            }

            layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
            findViewById<RecyclerView>(R.id.rvOffers).layoutManager = layoutManager
                // The adapter receives the default position so that offer type can start out
                // marked.
                offerTypeAdapter =
                    OfferTypeAdapter(
                        this, this,
                        offerTypeList, lastPositionOfferType,
                        this
                    )
            findViewById<RecyclerView>(R.id.rvOffers).adapter = offerTypeAdapter
        } catch (e: Exception) {
            Log.d(TAG, "exceptionMsg "+e.message)


        }
    }

    /**
     * Takes the shared gateway list as paymentOptionList, preselects its first id as payGayType
     * and the first virtual bank as v_bank, then attaches both adapters. An empty gateway list
     * leaves payGayType null, which makes btnContinue refuse book online.
     */
    private fun setPaymentAdapter() {
        try {

            paymentOptionList = mutableListOf()

            // Points at the shared list itself; the empty list created just above is replaced at
            // once.
            paymentOptionList = payGateWay


            if (paymentOptionList.isNotEmpty()) {

                payGayType = paymentOptionList[0].payGayTypeId
            } else {
                payGayType = null
            }

            if (!virtualBanksList.isNullOrEmpty()) {

                // Default v_bank joins the first bank's id and s_Id with a comma.
                v_bank =
                    virtualBanksList!![0].id + "," + virtualBanksList!![0].s_Id
            }



            layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
            findViewById<RecyclerView>(R.id.rvPaymentOptions).layoutManager = layoutManager

            paymentOptionsAdapter =
                PaymentOptionsAdapter(
                    this, this,
                    paymentOptionList
                )
            findViewById<RecyclerView>(R.id.rvPaymentOptions).adapter = paymentOptionsAdapter

            virtualPaymentOptionsAdapter = VirtualPaymentBankAdapter(
                this,
                this,
                virtualBanksList
            )
            findViewById<RecyclerView>(R.id.rvVirtualPaymentOptions).layoutManager =
                LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)

            findViewById<RecyclerView>(R.id.rvVirtualPaymentOptions).adapter = virtualPaymentOptionsAdapter


        } catch (e: Exception) {
            Log.d(TAG, "exceptionMsg "+e.message)

        }
    }

    /**
     * Builds the method list fresh: "1" Book Online first, then "2" Phone Booking when allowed and
     * bima is off, then "3" Pay From Wallet when wallet booking is on. These ids are what onClick,
     * success and error compare payMethodId with. Both method flags are reset to "false" to match
     * the preselected first row.
     */
    private fun setPaymentMethodAdapter() {
        paymentMethodList = arrayListOf()
        val paymentMethod = PayGayType()
        paymentMethod.payGayTypeId = "1"
        paymentMethod.payGayTypeName = "Book Online"
        paymentMethodList.add(paymentMethod)
        //Add Phone Booking
        if(AppData.phoneBookingAllowed == true && isBima == "false"){
            val phoneBookingMethod = PayGayType()
            phoneBookingMethod.payGayTypeId = "2"
            phoneBookingMethod.payGayTypeName = "Phone Booking"
            paymentMethodList.add(phoneBookingMethod)
        }
        // Add wallet Booking
        if(AppData.walletBooking == true){
            val walletMethod = PayGayType()
            walletMethod.payGayTypeId = "3"
            walletMethod.payGayTypeName = "Pay From Wallet"
            paymentMethodList.add(walletMethod)
        }
        isEPhoneBooking = "false"
        isWalletBooking = "false"

        if (paymentOptionList.size > 1){
            val layoutPaymentOption = findViewById<LinearLayout>(R.id.layout_payment_option)
            layoutPaymentOption.visible()
        }

        // With neither phone nor wallet allowed only Book Online would be listed, so the section
        // is hidden instead of attached.
        if(AppData.phoneBookingAllowed == true || AppData.walletBooking == true) {
            attachPaymentMethodAdapter()
        }
        else {
            val rvPaymentMethod = findViewById<LinearLayout>(R.id.layout_payment_method)
            rvPaymentMethod.gone()
        }
    }

    /**
     * Attaches the method list marked at lastSelectedPositionPaymentMethod and sets payMethodId to
     * the first id, which is "1" because setPaymentMethodAdapter adds Book Online first.
     * AppData.selectFirstOption is raised again before the adapter is built.
     */
    private fun attachPaymentMethodAdapter() {
        //Set adapter for payment method
        AppData.selectFirstOption = true
        layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        val paymentRecyclerView = findViewById<RecyclerView>(R.id.rvPaymentMethod)
        paymentRecyclerView.layoutManager = layoutManager
        paymentMethodAdapter = PaymentMethodAdapter(this, this, paymentMethodList, lastSelectedPositionPaymentMethod)
        paymentRecyclerView.adapter = paymentMethodAdapter
        if(paymentMethodList.size > 0) payMethodId = paymentMethodList[0].payGayTypeId
    }

    /**
     * Uses seatDetails.seats itself as passengerList when it has entries; the booking requests and
     * paymentApi read passengerList later, and an empty seat list keeps the previous one.
     */
    private fun setPassengerAdapter() {
        if (seatDetails.seats != null && seatDetails.seats!!.isNotEmpty()) {
            Log.d("Fares", seatDetails.seats!![0].fare.toString())
            passengerList = seatDetails.seats
        }
        layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        val passengerRecyclerView = findViewById<RecyclerView>(R.id.rvPassengers)
        passengerRecyclerView.layoutManager = layoutManager
        passengerDetailsAdapter = PassengerDetailsAdapter(this, this, passengerList)
        passengerRecyclerView.adapter = passengerDetailsAdapter
    }

    /**
     * Same as setPassengerAdapter for return seats; passengerDetailsAdapter afterwards refers to
     * the return adapter.
     */
    private fun setPassengerAdapterReturn() {
        if (seatDetails.seatsReturn != null && seatDetails.seatsReturn!!.isNotEmpty()) {
            passengerListReturn = seatDetails.seatsReturn
        }
        layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        val passengerRecyclerView = findViewById<RecyclerView>(R.id. rvPassengersReturn)
        passengerRecyclerView.layoutManager = layoutManager
        passengerDetailsAdapter = PassengerDetailsAdapter(this, this, passengerListReturn)
        passengerRecyclerView.adapter = passengerDetailsAdapter
    }

    /**
     * Creates a fresh adapter over fareBreakupList each time; fareBreakupResponse calls it right
     * after replacing the list and then appends rows to that same list object.
     */
    private fun setFareBreakupAdapter() {
        try {
            layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
            val fareBreakupRecyclerView = findViewById<RecyclerView>(R.id.rvFareBreakup)
            fareBreakupRecyclerView.layoutManager = layoutManager
            fareBreakupAdapter = FareBreakupAdapter(this, this, fareBreakupList)
            fareBreakupRecyclerView.adapter = fareBreakupAdapter
        } catch (ex:Exception){
            Log.d(TAG, "exceptionMsg " + ex.message)
        }

    }

    /**
     * For "Offer Coupons" it shows the offerCouponsNew block with OfferCouponAdapterNew and clears
     * the displayed applied code; for other types, such as smart miles, it uses rvOfferCoupons
     * with OfferCouponAdapter, which also gets the type name. Both receive
     * lastSelectedPositionOffers for the marked row.
     */
    private fun setOfferCouponAdapter(offerCoupon: List<OfferCoupon>, offerType : String) {
        //Set Adapter for offers coupons
        if(selectedOfferType == "Offer Coupons") {
            findViewById<View>(R.id.offerCouponsNew).visible()
            findViewById<View>(R.id.offerCouponsNew).rootView.findViewById<TextView>(R.id.tvPromotionCouponCode).text = ""
            findViewById<View>(R.id.offerCouponsNew).rootView.findViewById<LinearLayout>(R.id.appliedCouponLinearLayout).gone()
            findViewById<View>(R.id.rvOfferCoupons).gone()
            layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
            findViewById<View>(R.id.offerCouponsNew).rootView.findViewById<RecyclerView>(R.id.rvPromotionCouponsNew).layoutManager = layoutManager
            findViewById<View>(R.id.offerCouponsNew).rootView.findViewById<RecyclerView>(R.id.rvPromotionCouponsNew).adapter = OfferCouponAdapterNew(this, this, offerCoupon, lastSelectedPositionOffers)
        }
        else{
            findViewById<View>(R.id.offerCouponsNew).gone()
            layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
            findViewById<RecyclerView>(R.id.rvOfferCoupons).layoutManager = layoutManager
            offerCouponAdapter = OfferCouponAdapter(this, offerType, this, offerCoupon, lastSelectedPositionOffers)
            findViewById<RecyclerView>(R.id.rvOfferCoupons).adapter = offerCouponAdapter
        }

    }

    /**
     * Shows the promotional block, clears the displayed applied code, hides the older
     * rvPromoCoupons list and binds the coupons with offerLastSelectedPosition. Reject and failure
     * paths call it to redraw the list with no coupon applied.
     */
    private fun setPromoCouponAdapter(promoCoupons: List<PromotionCoupon>) {
        //Set adapter for promotional coupons
        findViewById<View>(R.id.promotionalCouponsNew).visible()
        findViewById<View>(R.id.promotionalCouponsNew).findViewById<TextView>(R.id.tvPromotionCouponCode).text = ""
        findViewById<View>(R.id.promotionalCouponsNew).findViewById<LinearLayout>(R.id.appliedCouponLinearLayout).gone()
        findViewById<View>(R.id.rvPromoCoupons).gone()
        layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        findViewById<View>(R.id.promotionalCouponsNew).findViewById<RecyclerView>(R.id.rvPromotionCouponsNew).layoutManager = layoutManager
        findViewById<View>(R.id.promotionalCouponsNew).findViewById<RecyclerView>(R.id.rvPromotionCouponsNew).adapter = PromotionalCouponAdapterNew(this, this, promoCoupons, offerLastSelectedPosition)
    }

    /**
     * Creates a new adapter over appliedCouponList; callers then add the new coupon and call
     * notifyData on it.
     */
    private fun setAppliedCouponAdapter() {
        //Set Adapter for Applied Coupons
        layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rvCashCoupon).layoutManager = layoutManager
        appliedCouponAdapter = AppliedCouponAdapter(this, this, appliedCouponList)
        findViewById<RecyclerView>(R.id.rvCashCoupon).adapter = appliedCouponAdapter
    }

    /**
     * Requests the wallet balance with the auth token; success handles it under
     * customerBalanceUrl, shows the balances and then requests a fare breakup.
     */
    private fun getCustomerBalance() {
        val apiService: ApiInterface = APIClient.getClient()!!.create(ApiInterface::class.java)
        val call = apiService.getCustomerBalance(authToken!!)
        customerBalanceUrl = call.request().toString()
        Log.d(TAG, "customerBalanceCall: customerBalanceUrl $customerBalanceUrl")
        ApiRepo.callRetrofit(
            call,
            this,
            customerBalanceUrl!!,
            this,
            findViewById<ProgressBar>(R.id.progress_bar),
            this
        )
    }

    /**
     * Receives row clicks from the adapters and info buttons, told apart by view tag: gateway,
     * virtual bank, payment method, promotional and phone info, offer type, apply or remove offer,
     * and applied coupon removal. position indexes the list that adapter shows. Any exception is
     * caught at the end and logged, which can leave flags set before the failing line.
     */
    override fun onClick(view: View, position: Int) {
        try {
            // Changing gateway drops all cash coupons. Unchecking chkCoupon fires its listener,
            // which also requests a new fare, but only when the box was checked.
            if (view.tag == PaymentOptionsAdapter.TAG) {
                couponDetails.clear()
                appliedCouponList.clear()
                layout_applied_coupon.gone()
                chkCoupon.isChecked = false
                payGayType = paymentOptionList[position].payGayTypeId
            } else if (view.tag == VirtualPaymentBankAdapter.TAG) {
                couponDetails.clear()
                appliedCouponList.clear()
                layout_applied_coupon.gone()
                chkCoupon.isChecked = false
                v_bank =
                    virtualBanksList[position].id.toString() + "," + virtualBanksList[position].s_Id.toString()
                // imgUrl follows the chosen bank so the voucher screen shows its image.
                imgUrl = virtualBanksList[position].imageUrl.toString()
            } else if (view.tag == PaymentMethodAdapter.TAG) {
                // The user picked a method, so the first-row preselection flag is turned off.
                AppData.selectFirstOption = false
                payMethodId = paymentMethodList[position].payGayTypeId
                // Book online: clears the phone and wallet flags, restores the first gateway and
                // shows an info dialog.
                if (payMethodId == "1") {
                    isAlreadyPopShowing = false
                    isEPhoneBooking = "false"
                    isWalletBooking = "false"
                    isWalletPromotional = "false"
                    if (paymentOptionList.isNotEmpty()) {
                        payGayType = paymentOptionList[0].payGayTypeId
                    } else {
                        payGayType = null
                    }
                    if (!isFinishing) {
                        alertDialog = DialogUtils.showOkDialog(
                            this,
                            "",
                            getString(R.string.BookOnline),
                            true,
                            "OK",
                            this
                        )
                    }
                    if (paymentOptionList.size > 1) {
                        visible(findViewById<LinearLayout>(R.id.layout_payment_option))
                    }
                } else if (payMethodId == "2") {
                    // Phone booking: warns with the EXCLUDE_WALLET dialog when the chosen
                    // promotion coupon excludes wallet use, hides gateway options and sets both
                    // flags to "true". payGayType is emptied and replaced by the first gateway at
                    // booking time.
                    if (excludeWallet == "true") {
                        if (findViewById<LinearLayout>(R.id.layout_promotion_coupon).visibility == View.VISIBLE) {
                            dialogType = getString(R.string.EXCLUDE_WALLET)
                            alertDialog = DialogUtils.alertFunction(
                                this, "Booking Failed",
                                getString(R.string.CouponNotApplicable), "OK", "CANCEL", this
                            )
                        }
                    }
                    gone(findViewById<LinearLayout>(R.id.layout_payment_option))
                    isEPhoneBooking = "true"
                    isWalletBooking = "true"
                    isWalletPromotional = "false"
                    payGayType = ""
                    isAlreadyPopShowing = true
                    isFareBreakupFail = false
                } else {
                    // Any other id, which is "3" wallet in the built list: isWalletBooking and
                    // isWalletPromotional become "true", isEPhoneBooking "false".
                    if (excludeWallet == "true") {
                        if (findViewById<LinearLayout>(R.id.layout_promotion_coupon).visibility == View.VISIBLE) {
                            dialogType = getString(R.string.EXCLUDE_WALLET)
                            alertDialog = DialogUtils.alertFunction(
                                this, "Booking Failed",
                                getString(R.string.CouponNotApplicable), "OK", "CANCEL", this
                            )
                        }
                    }
                    gone(findViewById<LinearLayout>(R.id.layout_payment_option))
                    isEPhoneBooking = "false"
                    isWalletBooking = "true"
                    isWalletPromotional = "true"
                    payGayType = ""
                    isAlreadyPopShowing = true
                    isFareBreakupFail = false
                    Log.d(
                        TAG,
                        " layout_promotion_coupon " + (findViewById<LinearLayout>(R.id.layout_promotion_coupon).visibility == View.VISIBLE)
                    )
                }
                // cancelProtectLayout runs first because phone booking turns cancel protection
                // off, and fareBreakupApi sends isCancelProtect.
                if (isNetworkAvailable(this)) {
                    cancelProtectLayout()
                    fareBreakupApi()
                } else {
                    noNetworkToast(this)
                }
            } else if (view.tag == getString(R.string.PROMOTIONAL_INFO)) {
                // Promotional wallet info: same flags as wallet with payGayType "3", but the fare
                // is requested only after the balance reply arrives in success.
                AppData.selectFirstOption = false
                if (excludeWallet == "true") {
                    if (findViewById<LinearLayout>(R.id.layout_promotion_coupon).visibility == View.VISIBLE) {
                        dialogType = getString(R.string.EXCLUDE_WALLET)
                        alertDialog = DialogUtils.alertFunction(
                            this, "Booking Failed",
                            getString(R.string.CouponNotApplicable), "OK", "CANCEL", this
                        )
                    }
                }
                gone(findViewById<LinearLayout>(R.id.layout_payment_option))
                isEPhoneBooking = "false"
                isWalletBooking = "true"
                isWalletPromotional = "true"
                payGayType = "3"
                isAlreadyPopShowing = true
                isFareBreakupFail = false
                if (isNetworkAvailable(this)) {
                    cancelProtectLayout()
                    getCustomerBalance()
                } else {
                    noNetworkToast(this)
                }
            } else if (view.tag == getString(R.string.PHONEBOOKING_INFO)) {
                // Phone booking info: same flags as the phone method, plus a bottom sheet with
                // four hint cards, then a fare request.
                AppData.selectFirstOption = false
                if (excludeWallet == "true") {
                    if (findViewById<LinearLayout>(R.id.layout_promotion_coupon).visibility == View.VISIBLE) {
                        dialogType = getString(R.string.EXCLUDE_WALLET)
                        alertDialog = DialogUtils.alertFunction(
                            this, "Booking Failed",
                            getString(R.string.CouponNotApplicable), "OK", "CANCEL", this
                        )
                    }
                }
                gone(findViewById<LinearLayout>(R.id.layout_payment_option))
                isEPhoneBooking = "true"
                isWalletBooking = "true"
                isWalletPromotional = "false"
                payGayType = ""
                isAlreadyPopShowing = true
                isFareBreakupFail = false
                val phoneBookingView = layoutInflater.inflate(R.layout.dialog_phonebooking, null)
                val dialog = BottomSheetDialog(this)
                dialog.setContentView(phoneBookingView)
                phoneBookingView.findViewById<TextView>(R.id.tvClosePhone).setOnClickListener {
                    dialog.dismiss()
                }
                // Each hint reads the colour with !!, so when no colour response is stored the
                // outer catch logs the error and both the sheet and the fare request are skipped,
                // with the flags already changed.
                val appColorResponse = ModelPreferencesManager.getAppColorResponse()
                phoneBookHintList = ArrayList()
                phoneBookHintList.add(
                    PhoneBookHint().apply {
                        pbhBanner = R.drawable.ic_phone_confirm
                        pbhText = getString(R.string.phoneBookA)
                        pbhColor = appColorResponse?.iconsAndButtonsColor!!
                    }
                )
                phoneBookHintList.add(
                    PhoneBookHint().apply {
                        pbhBanner = R.drawable.ic_sms
                        pbhText = getString(R.string.phoneBookB)
                        pbhColor = appColorResponse?.iconsAndButtonsColor!!
                    }
                )
                phoneBookHintList.add(
                    PhoneBookHint().apply {
                        pbhBanner = R.drawable.ic_confirmation
                        pbhText = getString(R.string.phoneBookC)
                        pbhColor = appColorResponse?.iconsAndButtonsColor!!
                    }
                )
                phoneBookHintList.add(
                    PhoneBookHint().apply {
                        pbhBanner = R.drawable.ic_auto_cancel
                        pbhText = getString(R.string.phoneBookD)
                        pbhColor = appColorResponse?.iconsAndButtonsColor!!
                    }
                )
                layoutManagerPhoneBooking =
                    LinearLayoutManager(applicationContext, LinearLayoutManager.HORIZONTAL, false)
                phoneBookingView.findViewById<RecyclerView>(R.id.rvCaraouselphone).layoutManager =
                    layoutManagerPhoneBooking
                phoneBookingHintAdapter =
                    PhoneBookingHintAdapter(applicationContext, phoneBookHintList)
                phoneBookingView.findViewById<RecyclerView>(R.id.rvCaraouselphone).adapter =
                    phoneBookingHintAdapter
                dialog.show()
                if (appColorResponse != null) {
                    changeColorCode(
                        appColorResponse.iconsAndButtonsColor,
                        phoneBookingView.findViewById<TextView>(R.id.tvClosePhone), 10,
                        appColorResponse.textTitleColor
                    )
                }
                if (isNetworkAvailable(this)) {
                    cancelProtectLayout()
                    fareBreakupApi()
                } else {
                    noNetworkToast(this)
                }
            } else if (view.tag == OfferTypeAdapter.TAG) {
                // Offer type chosen: each branch clears the other discount inputs and shows only
                // its own section. The fare is not requested here; it is requested when a coupon
                // is applied or removed.
                Log.d(TAG, "position=> " + offerTypeList[position].name)
                visible(findViewById<TextView>(R.id.offer_clear))
                when (offerTypeList[position].name) {
                    "Redeem Smart Miles points" -> {
                        isSmartMiles = "false"
                        offerCoupon = ""
                        previousPnrNumber = ""
                        phoneNumber = ""
                        useEDiscount = "false"
                        Log.d(TAG, "smartMilesList " + smartMilesList.size)
                        selectedOfferType = offerTypeList[position].name!!
                        // Smart miles rows are built only when the deals reply had any; otherwise
                        // the lists are left as they were.
                        if (smartMilesList.isNotEmpty()) {
                            // Smart miles are listed as offer coupons showing the used points
                            val offersList = ArrayList<OfferCoupon>()
                            for (i in smartMilesList.indices) {
                                val offerCoupon = OfferCoupon()
                                offerCoupon.description = smartMilesList[i].usedPoints.toString()
                                offersList.add(offerCoupon)
                            }
                            if (offersList.isNotEmpty()) {
                                visible(findViewById<RecyclerView>(R.id.rvOfferCoupons))
                                gone(findViewById<TextView>(R.id.tvNoOffer))
                                offerTypeList[position]?.name?.let {
                                    setOfferCouponAdapter(
                                        offersList,
                                        it
                                    )
                                }
                            } else {
                                gone(findViewById<RecyclerView>(R.id.rvOfferCoupons))
                                visible(findViewById<TextView>(R.id.tvNoOffer))
                                findViewById<TextView>(R.id.tvNoOffer).text = "No Offer available"
                            }
                        }
                        gone(findViewById<LinearLayout>(R.id.layout_previous_pnr))
                        visible(findViewById<LinearLayout>(R.id.layout_offer_coupon))
                        gone(findViewById<LinearLayout>(R.id.layout_privilege_card))
                        gone(findViewById<LinearLayout>(R.id.layout_promotion_coupon))
                    }
                    "Quote your previous PNR" -> {
                        isSmartMiles = "false"
                        offerCoupon = ""
                        previousPnrNumber = ""
                        phoneNumber = ""
                        useEDiscount = "false"
                        visible(findViewById<LinearLayout>(R.id.layout_previous_pnr))
                        gone(findViewById<LinearLayout>(R.id.layout_offer_coupon))
                        gone(findViewById<LinearLayout>(R.id.layout_privilege_card))
                        gone(findViewById<LinearLayout>(R.id.layout_promotion_coupon))
                    }
                    "Offer Coupons" -> setOfferCouponesView(position)
                    "Promo Coupons" -> {
                        isSmartMiles = "false"
                        offerCoupon = ""
                        previousPnrNumber = ""
                        phoneNumber = ""
                        useEDiscount = "false"
                        gone(findViewById<LinearLayout>(R.id.layout_previous_pnr))
                        gone(findViewById<LinearLayout>(R.id.layout_offer_coupon))
                        gone(findViewById<LinearLayout>(R.id.layout_privilege_card))
                        gone(findViewById<LinearLayout>(R.id.layout_promotion_coupon))
                    }
                    "Promotion Coupons" -> setPromotionCouponsView(position)
                    "Have Privilege Card" -> {
                        isSmartMiles = "false"
                        offerCoupon = ""
                        previousPnrNumber = ""
                        phoneNumber = ""
                        useEDiscount = "false"
                        gone(findViewById<LinearLayout>(R.id.layout_previous_pnr))
                        gone(findViewById<LinearLayout>(R.id.layout_offer_coupon))
                        gone(findViewById<LinearLayout>(R.id.layout_promotion_coupon))
                        visible(findViewById<LinearLayout>(R.id.layout_privilege_card))
                    }
                    else -> {
                        isSmartMiles = "false"
                        offerCoupon = ""
                        previousPnrNumber = ""
                        phoneNumber = ""
                        useEDiscount = "false"
                        gone(findViewById<LinearLayout>(R.id.layout_previous_pnr))
                        gone(findViewById<LinearLayout>(R.id.layout_offer_coupon))
                        gone(findViewById<LinearLayout>(R.id.layout_privilege_card))
                        gone(findViewById<LinearLayout>(R.id.layout_promotion_coupon))
                    }
                }
            } else if (view.tag == getString(R.string.APPLY_OFFER)) {
                // Apply on a listed coupon: position indexes offerCouponList or promoCouponList,
                // depending on selectedOfferType.
                if (selectedOfferType == "Offer Coupons") {
                    visible(findViewById<TextView>(R.id.offer_clear))
                    visible(
                        findViewById<View>(R.id.offerCouponsNew).rootView.findViewById<LinearLayout>(
                            R.id.appliedCouponLinearLayout
                        )
                    )
                    findViewById<View>(R.id.offerCouponsNew).rootView.findViewById<TextView>(R.id.tvPromotionCouponCode).text =
                        ""
                    findViewById<View>(R.id.offerCouponsNew).rootView.findViewById<TextView>(R.id.tvPromotionCouponCode).text =
                        offerCouponList[position].couponCode
                    // The coupon must fit the trip: round-trip coupons only on a round trip with a
                    // return date, others only one way. A rejected coupon is cleared and the list
                    // redrawn with nothing marked.
                    offerCoupon = offerCouponList[position].couponCode.toString()
                    isRoundTripForOffer = offerCouponList[position].isRoundTrip.toString()
                    if (AppData.isRoundTrip && returnDate.isNotEmpty()) {
                        if (isRoundTripForOffer == "true") {
                            if (isNetworkAvailable(this)) {
                                fareBreakupApi()
                            } else {
                                noNetworkToast(this)
                            }
                        } else {
                            toast(this, "This offer coupon is not applicable for round trip")
                            offerCoupon = ""
                            lastSelectedPositionOffers = -1
                            if (offerCouponList.isNotEmpty()) {
                                offerTypeList[position]?.name?.let {
                                    setOfferCouponAdapter(
                                        offerCouponList,
                                        it
                                    )
                                }
                            }
                            if (isNetworkAvailable(this)) {
                                fareBreakupApi()
                            } else {
                                noNetworkToast(this)
                            }
                        }
                    } else {
                        try {
                            // After a rejection the fare is still requested again, now with
                            // offerCoupon empty.
                            if (isRoundTripForOffer == "true") {
                                toast(this, "This offer coupon is not applicable for one way trip")
                                offerCoupon = ""
                                lastSelectedPositionOffers = -1
                                Log.d(
                                    TAG,
                                    "offerTypeListSize " + offerTypeList.size + " offerCouponList " + offerCouponList.size
                                )
                                if (offerCouponList.isNotEmpty()) setOfferCouponAdapter(
                                    offerCouponList,
                                    offerCouponList[position].couponCode!!
                                )
                            }
                            if (isNetworkAvailable(this)) {
                                fareBreakupApi()
                            } else {
                                noNetworkToast(this)
                            }
                        } catch (e: Exception) {
                            Log.d(TAG, "exceptionMsg " + e.message)
                        }
                    }
                } else if (selectedOfferType == "Redeem Smart Miles points") {
                    // Smart miles are applied by flag only; the server computes the discount,
                    // which fareBreakupResponse records in its Smart Miles Discount row.
                    isSmartMiles = "true"
                    if (isNetworkAvailable(this)) {
                        fareBreakupApi()
                    } else {
                        noNetworkToast(this)
                    }
                }
                // A separate if rather than else: the names are different, so at most one of the
                // apply parts runs.
                if (selectedOfferType == "Promotion Coupons") {
                    try {
                        visible(
                            findViewById<View>(R.id.promotionalCouponsNew).findViewById<LinearLayout>(
                                R.id.appliedCouponLinearLayout
                            )
                        )
                        visible(findViewById<TextView>(R.id.offer_clear))
                        findViewById<View>(R.id.promotionalCouponsNew).findViewById<TextView>(R.id.tvPromotionCouponCode).text =
                            ""
                        findViewById<View>(R.id.promotionalCouponsNew).findViewById<TextView>(R.id.tvPromotionCouponCode).text =
                            promoCouponList[position].couponCode
                        Log.d(TAG, "promoCouponList==> " + promoCouponList.size)
                        promoCoupon = promoCouponList[position].couponCode.toString()
                        isRoundTripForOffer = promoCouponList[position].isRoundTrip.toString()
                        // Null values leave excludeWallet and isAllTrip as they were.
                        if (promoCouponList[position].excludeWallet != null) {
                            excludeWallet = promoCouponList[position].excludeWallet.toString()
                        }
                        if (promoCouponList[position]?.isAllTrip != null) {
                            isAllTrip = promoCouponList[position]?.isAllTrip!!.toString()
                        }
                        // On a round trip the coupon needs isRoundTrip "true". If the promotion
                        // coupon preference is set, the ID-proof dialog collects promoCouponUserID
                        // before the request; otherwise the request goes out at once with
                        // offerSelected and isFareBreakupFail set, so a rejection opens the
                        // validation dialog.
                        if (AppData.isRoundTrip && returnDate.isNotEmpty()) {
                            if (isRoundTripForOffer == "true") {
                                val show_promo_dialog_on_select_coupon =
                                    ModelPreferencesManager.getPromotionBoolean("promotion coupon")
                                if (show_promo_dialog_on_select_coupon!!) {
                                    showpromoDialog()
                                } else {
                                    offerSelected = true
                                    isFareBreakupFail = true
                                    if (isNetworkAvailable(this)) fareBreakupApi() else noNetworkToast(
                                        this
                                    )
                                }
                            } else {
                                toast(
                                    this,
                                    "This offer coupon is not applicable for round trip"
                                )
                                promoCoupon = ""
                                offerLastSelectedPosition = -1
                                promoCouponList.let { setPromoCouponAdapter(it) }
                                if (isNetworkAvailable(this)) fareBreakupApi() else noNetworkToast(
                                    this
                                )
                            }
                        } else {
                            Log.d(
                                TAG,
                                "isRoundTripForOffer " + isRoundTripForOffer + " isAllTrip " + isAllTrip + " coupon_id_proof_details " + ModelPreferencesManager.getPromotionBoolean(
                                    "promotion coupon"
                                )
                            )
                            // One way: coupons marked round trip are refused unless isAllTrip is
                            // "true".
                            if (isRoundTripForOffer == "true" && isAllTrip == "false") {
                                toast(
                                    this,
                                    "This offer coupon is not applicable for one way trip"
                                )
                                promoCoupon = ""
                                offerLastSelectedPosition = -1
                                // Rejection leaves isRoundTripForOffer as set above, and no fare
                                // breakup is requested.
                                setPromoCouponAdapter(promoCouponList)
                            } else {
                                val show_promo_dialog_on_select_coupon =
                                    ModelPreferencesManager.getPromotionBoolean("promotion coupon")
                                if (show_promo_dialog_on_select_coupon!!) {
                                    showpromoDialog()
                                } else {
                                    offerSelected = true
                                    isFareBreakupFail = true
                                    if (isNetworkAvailable(this)) fareBreakupApi() else noNetworkToast(
                                        this
                                    )
                                }
                            }
                        }
                    } catch (e: Exception) {
                        Log.d(TAG, "exceptionMsg " + e.message)
                    }
                }
            } else if (view.tag == getString(R.string.REMOVE_OFFER)) {
                // Remove clears only the input of the current type and restores useEDiscount from
                // the deal reply before re-requesting the fare.
                if (selectedOfferType == "Offer Coupons") {
                    offerCoupon = ""
                    useEDiscount = getUseETicket()
                    if (isNetworkAvailable(this)) {
                        fareBreakupApi()
                    } else {
                        noNetworkToast(this)
                    }
                } else if (selectedOfferType == "Promotion Coupons") {
                    promoCoupon = ""
                    useEDiscount = getUseETicket()
                    if (isNetworkAvailable(this)) {
                        fareBreakupApi()
                    } else {
                        noNetworkToast(this)
                    }
                    offerSelected = false
                } else if (selectedOfferType == "Redeem Smart Miles points") {
                    isSmartMiles = "false"
                    useEDiscount = getUseETicket()
                    if (isNetworkAvailable(this)) {
                        fareBreakupApi()
                    } else {
                        noNetworkToast(this)
                    }
                }
            } else if (view.tag == AppliedCouponAdapter.TAG) {
                // Removes the same index from both parallel lists. An index out of range throws,
                // the outer catch logs it and no fare request is sent.
                if (appliedCouponList.isNotEmpty()) {
                    appliedCouponList.removeAt(position)
                    couponDetails.removeAt(position)
                    appliedCouponAdapter.notifyData(appliedCouponList)
                }
                // With no coupons left the entry form returns and chkCoupon is unchecked; when it
                // was checked its listener runs as well, clearing both lists and requesting a fare
                // of its own.
                if (appliedCouponList.size == 0) {
                    gone(findViewById<LinearLayout>(R.id.layout_applied_coupon))
                    visible(findViewById<LinearLayout>(R.id.layout_cash_coupon))
                    gone(findViewById<LinearLayout>(R.id.btnRemoveCoupon))
                    gone(findViewById<RelativeLayout>(R.id.layout_add_more_coupon))
                    findViewById<CheckBox>(R.id.chkCoupon).isChecked = false
                }
                if (isNetworkAvailable(this)) {
                    fareBreakupApi()
                } else {
                    noNetworkToast(this)
                }
            }
        } catch (e: Exception) {
            Log.d(TAG, "Error in onclick: " + e.message)
            e.printStackTrace()
        }
    }

    /**
     * Shows the offer coupon section for the type at position: clears smart miles, offer coupon,
     * previous PNR, phone number and e-discount, records selectedOfferType and hides offer_clear
     * until a coupon is applied. An empty offerCouponList shows "No Offer available" instead.
     */
    fun setOfferCouponesView(position: Int) {
        isSmartMiles = "false"
        offerCoupon = ""
        previousPnrNumber = ""
        phoneNumber = ""
        useEDiscount = "false"
        selectedOfferType = offerTypeList[position].name!!
        findViewById<LinearLayout>(R.id.layout_previous_pnr).gone()
        findViewById<LinearLayout>(R.id.layout_offer_coupon).visible()
        findViewById<TextView>(R.id.offer_clear).gone()
        if (offerCouponList.isNotEmpty()) {
            findViewById<RecyclerView>(R.id.rvOfferCoupons).visible()
            findViewById<TextView>(R.id.tvNoOffer).gone()
            offerTypeList[position].name?.let { setOfferCouponAdapter(offerCouponList, it) }
        } else {
            findViewById<RecyclerView>(R.id.rvOfferCoupons).gone()
            findViewById<TextView>(R.id.tvNoOffer).visible()
            findViewById<TextView>(R.id.tvNoOffer).text = "No Offer available"
        }
        findViewById<LinearLayout>(R.id.layout_previous_pnr).gone()
        findViewById<LinearLayout>(R.id.layout_offer_coupon).visible()
        findViewById<LinearLayout>(R.id.layout_privilege_card).gone()
        findViewById<LinearLayout>(R.id.layout_promotion_coupon).gone()

    }

    /**
     * Shows the promotion coupon section for the type at position after clearing the other
     * discount inputs; offer_clear stays hidden until a coupon is applied, and an empty
     * promoCouponList shows a not-found text.
     */
    fun setPromotionCouponsView(position: Int) {
        isSmartMiles = "false"
        offerCoupon = ""
        previousPnrNumber = ""
        phoneNumber = ""
        useEDiscount = "false"
        findViewById<LinearLayout>(R.id.layout_previous_pnr).gone()
        findViewById<LinearLayout>(R.id.layout_offer_coupon).gone()
        findViewById<LinearLayout>(R.id.layout_privilege_card).gone()
        findViewById<LinearLayout>(R.id.layout_promotion_coupon).visible()
        findViewById<TextView>(R.id.offer_clear).gone()
        selectedOfferType = offerTypeList[position].name!!
        if (promoCouponList.isNotEmpty()) {
            findViewById<RecyclerView>(R.id.rvPromoCoupons).visible()
            findViewById<TextView>(R.id.tvNoPromotionCoupon).gone()
            setPromoCouponAdapter(promoCouponList)
        } else {
            findViewById<RecyclerView>(R.id.rvPromoCoupons).gone()
            findViewById<TextView>(R.id.tvNoPromotionCoupon).visible()
            findViewById<TextView>(R.id.tvNoPromotionCoupon).text = "Promotion Coupons not found"

        }

    }

    /**
     * Handles the direct view clicks registered in clickListener, branching on the view id.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.toolbar_image_left -> {
                onBackPressed()
            }

            R.id.btn_back -> {
                onBackPressed()
            }

            //show offer list and coupon codes
            R.id.img_offer_expand_more -> {
                findViewById<ImageView>(R.id.img_offer_expand_more).gone()
                findViewById<ImageView>(R.id.img_offer_expand_less).visible()
                findViewById<RecyclerView>(R.id.rvOffers).visible()
                //show layout on click of expand_more arrow
                if (promoCouponList.size > 0) {
                    findViewById<LinearLayout>(R.id.layout_promotion_coupon).visible()
                }
            }

            R.id.layout_offers -> {
                findViewById<ImageView>(R.id.img_offer_expand_more).gone()
                findViewById<ImageView>(R.id.img_offer_expand_less).visible()
                findViewById<RecyclerView>(R.id.rvOffers).visible()
            }

            //remove offer list and coupon code
            R.id.img_offer_expand_less -> {
                findViewById<ImageView>(R.id.img_offer_expand_less).gone()
                findViewById<ImageView>(R.id.img_offer_expand_more).visible()
                findViewById<RecyclerView>(R.id.rvOffers).gone()
                //remove coupon code layout on click of expand_less arrow
                findViewById<LinearLayout>(R.id.layout_promotion_coupon).gone()

            }
            // Swaps the main container for the full payment details panel and back.
            R.id.layout_show_details -> {
                findViewById<LinearLayout>(R.id.layout_main_container).gone()
                findViewById<RelativeLayout>(R.id.layout_payment_details1).visible()

            }

            R.id.layout_hide_details -> {
                findViewById<LinearLayout>(R.id.layout_main_container).visible()
                findViewById<RelativeLayout>(R.id.layout_payment_details1).gone()

            }

            R.id.tvTermsAndCondition -> {
                // A local intent is used, so the Intent that later getIntent() calls return keeps
                // its extras.
                val intent =
                    Intent(this@PaymentDetailsActivity, TermsAndConditionActivity::class.java)
                startActivity(intent)
            }

            // Toggles between the compact total and the passenger plus fare breakup lists; return
            // travellers show only for a round trip with a return date.
            R.id.layout_payment_view_details -> {
                if (findViewById<RecyclerView>(R.id.rvPassengers).visibility == View.VISIBLE) {
                    findViewById<TextView>(R.id.tvViewDetails).visible()
                    findViewById<TextView>(R.id.tvHideDetails).gone()
                    findViewById<RecyclerView>(R.id.rvPassengers).gone()
                    findViewById<LinearLayout>(R.id.layout_payment_details).visible()
                    findViewById<TextView>(R.id.text_inclusive_tax).visible()
                    findViewById<RecyclerView>(R.id.rvFareBreakup).gone()

                    findViewById<LinearLayout>(R.id.layout_traveller_details_return).gone()

                } else {
                    findViewById<TextView>(R.id.tvViewDetails).gone()
                    findViewById<TextView>(R.id.tvHideDetails).visible()
                    findViewById<RecyclerView>(R.id.rvPassengers).visible()
                    findViewById<RecyclerView>(R.id.rvFareBreakup).visible()

                    findViewById<LinearLayout>(R.id.layout_payment_details).gone()
                    findViewById<TextView>(R.id.text_inclusive_tax).gone()
                    if (AppData.isRoundTrip && returnDate.isNotEmpty()) {
                        findViewById<LinearLayout>(R.id.layout_traveller_details_return).visible()
                    } else {
                        findViewById<LinearLayout>(R.id.layout_traveller_details_return).gone()
                    }
                }
            }

            // Needs a PNR and a phone number of at least AppData.phoneNumCount characters, so with
            // a count of 10 a five-digit entry is refused. The values are stored before
            // previousPnrApi, which sends them.
            R.id.btnPreviousPnr -> {
                if (findViewById<TextInputEditText>(R.id.etPnrNumber).text!!.isEmpty()) {
                    toast(this@PaymentDetailsActivity, "Please enter the pnr number")
                } else if (findViewById<TextInputEditText>(R.id.etMobileNumber).text!!.isEmpty() || findViewById<TextInputEditText>(R.id.etMobileNumber).text!!.toString().length < AppData.phoneNumCount) {
                    toast(this@PaymentDetailsActivity, "Please enter ${AppData.phoneNumCount} digit mobile number")
                } else {
                    previousPnrNumber = findViewById<TextInputEditText>(R.id.etPnrNumber).text.toString()
                    phoneNumber = findViewById<TextInputEditText>(R.id.etMobileNumber).text.toString()
                    if (isNetworkAvailable(this)) {
                        previousPnrApi()
                    } else {
                        noNetworkToast(this)
                    }
                }
            }
            // Book online with no gateway id is refused; phone and wallet pass with an empty
            // payGayType because the booking calls substitute the first gateway. With the method
            // list hidden a gateway id is needed whatever the method. Passing starts the dialog
            // chain: popup details, return trip popup, then the confirmation whose OK books.
            R.id.btnContinue -> {
                Log.d(TAG, "payMethodId======> $payMethodId")
                if (findViewById<LinearLayout>(R.id.layout_payment_method).visibility == View.GONE) {
                    if (payGayType != null && payGayType!!.isNotEmpty())
                        showPopUpDetailsDialog()
                    else toast(
                        this@PaymentDetailsActivity,
                        "Please select payment option"
                    )
                } else if (payMethodId != null) {
                    if (payMethodId == "1" && (payGayType == null || payGayType!!.isEmpty())) {
                        toast(
                            this@PaymentDetailsActivity,
                            "Please select payment option"
                        )
                    } else
                        showPopUpDetailsDialog()
                } else
                    toast(this@PaymentDetailsActivity, "Please select payment method")
            }

            // Compares the typed code with coupons already applied; the loop stops at the first
            // match.
            R.id.btnValidateCoupon -> {
                couponCode = findViewById<TextInputEditText>(R.id.etCouponCode).text.toString()
                email = findViewById<TextInputEditText>(R.id.etEmail).text.toString().trim()
                if (appliedCouponList.isNotEmpty()) {
                    for (appliedCoupon in appliedCouponList) {
                        isAlreadyApplied = appliedCoupon.couponCode == couponCode
                        if (isAlreadyApplied) break
                    }
                }

                // Checks run in order: empty code, empty email or phone, already applied, then
                // network. The email or phone format is checked later in validateCouponApi.
                if (findViewById<TextInputEditText>(R.id.etCouponCode).text!!.isEmpty())
                    toast(this@PaymentDetailsActivity, "Please enter coupon code")
                else if (email.isNullOrEmpty()) {

                    if(AppData.allowCashCouponValidationWithPhoneNumber){
                        toast(
                            this@PaymentDetailsActivity,
                            getString(R.string.pleaseEnterValidEmailOrMobileNumber)
                        )
                    }else{
                        toast(
                            this@PaymentDetailsActivity,
                            getString(R.string.pleaseEnterValidEmail)
                        )
                    }
                } else {
                    if (isAlreadyApplied) {
                        toast(this@PaymentDetailsActivity, "Coupon already applied")
                    } else {
                        if (isNetworkAvailable(this)) {
                            validateCouponApi()
                        } else {
                            noNetworkToast(this)
                        }
                    }

                }

            }

            // Clears the typed coupon, email and card and rebuilds offer types; the -1 reset makes
            // setOffersAdapter search the default position again.
            R.id.btnCancel -> {
                couponCode = ""
                email = ""
                findViewById<TextInputEditText>(R.id.etEmail).setText("")
                findViewById<TextInputEditText>(R.id.etCouponCode).setText("")
                findViewById<TextInputEditText>(R.id.etCardNumber).setText("")
                findViewById<LinearLayout>(R.id.layout_privilege_card).gone()
                lastPositionOfferType = -1
                setOffersAdapter()
            }

            R.id.btnRemoveCoupon -> {
                findViewById<LinearLayout>(R.id.layout_cash_coupon).gone()
                findViewById<RelativeLayout>(R.id.layout_add_more_coupon).visible()
            }

            // The card is only stored and sent with a fare request; a rejection comes back as a
            // fare breakup message that clears the number and the field.
            R.id.btnValidateCard -> {
                if (findViewById<TextInputEditText>(R.id.etCardNumber).text!!.isEmpty()) {
                    toast(this, "Please enter card number")
                } else {
                    privilegeCardNumber = findViewById<TextInputEditText>(R.id.etCardNumber).text.toString()
                    if (isNetworkAvailable(this)) {
                        fareBreakupApi()
                    } else {
                        noNetworkToast(this)
                    }
                }
            }

            // A typed promo code goes straight into a fare request; none of the trip checks used
            // for listed coupons apply here.
            R.id.btnValidatePromoCoupon -> {

                if (findViewById<TextInputEditText>(R.id.etPromoCoupon).text!!.isEmpty()) {
                    toast(this, "Please enter coupon code")
                } else {
                    promoCoupon = findViewById<TextInputEditText>(R.id.etPromoCoupon).text.toString()

                    if (isNetworkAvailable(this)) {
                        fareBreakupApi()
                    } else {
                        noNetworkToast(this)
                    }
                }

            }

            // Clears the PNR discount inputs and re-requests the fare without them.
            R.id.imgRemovePnrDiscount -> {
                previousPnrNumber = ""
                phoneNumber = ""
                findViewById<TextInputEditText>(R.id.etPnrNumber).setText("")
                findViewById<LinearLayout>(R.id.layout_chk_pnr).gone()
                findViewById<LinearLayout>(R.id.layout_applied_pnr).gone()
                findViewById<CheckBox>(R.id.chkPnr).isChecked = false
                if (isNetworkAvailable(this)) {
                    fareBreakupApi()
                } else {
                    noNetworkToast(this)
                }
            }

            R.id.layout_add_more_coupon -> {
                findViewById<RelativeLayout>(R.id.layout_add_more_coupon).gone()
                findViewById<LinearLayout>(R.id.btnRemoveCoupon).visible()
                findViewById<LinearLayout>(R.id.layout_cash_coupon).visible()
            }

            // Clears every offer input, rebuilds the offer types from the current default position
            // and re-requests the fare.
            R.id.offer_clear -> {
                promoCoupon = ""
                previousPnrNumber = ""
                offerCoupon = ""
                offerSelected = false
                isSmartMiles = "false"
                phoneNumber = ""
                useEDiscount = "false"
                findViewById<LinearLayout>(R.id.layout_previous_pnr).gone()
                findViewById<LinearLayout>(R.id.layout_offer_coupon).gone()
                findViewById<LinearLayout>(R.id.layout_privilege_card).gone()
                findViewById<LinearLayout>(R.id.layout_promotion_coupon).gone()
                findViewById<TextView>(R.id.offer_clear).gone()
                setOffersAdapter()
                if (isNetworkAvailable(this)) {
                    fareBreakupApi()
                } else {
                    noNetworkToast(this)
                }
            }

            // Copies the new checkbox state into isCancelProtect and re-requests the fare.
            R.id.chkCancelProtect -> {
                isCancelProtect = findViewById<CheckBox>(R.id.chkCancelProtect).isChecked
                fareBreakupApi()
            }
        }
    }

    /**
     * Initialises the PhonePe SDK before building the payment intent from the booking reply.
     */
    private fun initPhonePe(jsonObject: JsonObject) {

        PhonePe.init(this)

        createUpiIntent(jsonObject)
    }

    /**
     * Builds a PhonePe pay request from the booking reply: the body map goes to JSON, then Base64,
     * and the checksum is the hex SHA-256 of body + "/pg/v1/pay" + decoded salt with the fixed
     * suffix "###1". Merchant id, transaction id (the PNR) and salt are kept in fields because the
     * later status check rebuilds a checksum from them. The result returns in onActivityResult.
     */
    private fun createUpiIntent(jsonObject: JsonObject) {

        val requestPayMap: MutableMap<String, Any> = HashMap()

        requestPayMap.put("merchantTransactionId", jsonObject.get("pnr_number").asString)
        merchantTransactionID = jsonObject.get("pnr_number").asString
        requestPayMap.put("merchantId", decryptMerchantId(jsonObject.get("merchant_id").asString))
        merchantID = decryptMerchantId(jsonObject.get("merchant_id").asString)

        // merchantUserId is passenger name plus PNR with spaces removed, for example "A B" and
        // "P1" give "ABP1".
        requestPayMap.put(
            "merchantUserId",
            (jsonObject.get("passenger_name").asString + jsonObject.get("pnr_number").asString).replace(
                " ", ""
            )
        )
        // amount must be a JSON number that fits a Long and is sent unchanged.
        requestPayMap.put("amount", jsonObject.get("amount").asLong)
        requestPayMap.put("mobileNumber", contactDetails.mobileNumber ?: "")
        requestPayMap.put(
            "callbackUrl",
            jsonObject.get("callback_url").asString.replace("=", "=")
        )

        // Create a PaymentInstrument object
        val paymentInstrument = PaymentInstrument()
        paymentInstrument.type = "UPI_INTENT"
        paymentInstrument.targetApp = "com.phonepe.simulator"
        requestPayMap.put("paymentInstrument", paymentInstrument)

        //adding device context
        val deviceContext = DeviceContext()
        deviceContext.deviceOS = "ANDROID"
        requestPayMap.put("deviceContext", deviceContext)

        val jsonString = Gson().toJson(requestPayMap)
        // Base64.DEFAULT output includes line breaks; the same text goes into both the request
        // data and the checksum input.
        val base64Body = encryptToBase64(jsonString)
        Log.d("base64Body->>>>", Gson().toJson(requestPayMap))
        saltKey = decryptMerchantId(jsonObject.get("salt").asString)


        val checksumString = base64Body + "/pg/v1/pay" + decryptMerchantId(jsonObject.get("salt").asString)
        val sha256 = getSha256Hash(checksumString)
        val checksum = "$sha256###1"

        val b2BPGRequest = B2BPGRequestBuilder()
            .setData(base64Body)
            .setChecksum(checksum).setUrl("/pg/v1/pay")
            .build()

        Log.d("requestData->>>>", "${b2BPGRequest.data}")
        Log.d("request->>>", "${b2BPGRequest.checksum}")
        Log.d("requestURL", "${b2BPGRequest.apiUrl}")
        // If the SDK is not initialised, getImplicitIntent throws PhonePeInitException, which is
        // only logged, so no payment screen opens.
        try {
            // Obtain the PhonePe Intent for the PhonePe simulator package
            val intent = PhonePe.getImplicitIntent(this, b2BPGRequest, "com.phonepe.simulator")

            startActivityForResult(intent, B2B_PG_REQUEST_CODE)
        } catch (e: PhonePeInitException) {
            // Handle exceptions related to PhonePe initialization.
            Log.d("PhonePe Failed", e.message!!)
        }
    }

    /**
     * For the PhonePe request the status is checked whatever resultCode is, so a cancelled payment
     * still asks the server.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == B2B_PG_REQUEST_CODE) {
            getPhonepeTransactionsStatus()
        }
    }

    private fun getPhonepeTransactionsStatus() {
        getPhonepeTransactionsStatusAPI()
    }

    /**
     * Checks PhonePe payment status: the checksum is the hex SHA-256 of "/pg/v1/status/" +
     * merchant id + "/" + transaction id + salt, with the "###1" suffix. It uses its own Retrofit
     * from getClient, and the reply is routed by phonepeStatusUrl.
     */
    private fun getPhonepeTransactionsStatusAPI() {

        val client = getClient()
        val service = client.create(ApiInterface::class.java)

        val status = "/pg/v1/status/"+merchantID+"/"+merchantTransactionID+saltKey

       val sha256 = getSha256Hash(status)

        val checksum = "$sha256###1"

        val call: Call<PhonepeStatus> = service.getPhonepeTransactionStatus(checksum, "YOUR_MERCHANT_ID", "YOUR_MERCHANT_ID", merchantTransactionID)
        phonepeStatusUrl = call.request().toString()

        Log.d(TAG, "phonePeStatusCall: phonepeStatusUrl $phonepeStatusUrl")
        ApiRepo.callRetrofit(
            call,
            this,
            phonepeStatusUrl!!,
            this@PaymentDetailsActivity,
            findViewById<View>(R.id.progress_bar) as ProgressBar,
            this
        )
    }

    /**
     * Retrofit on APIClient.BASE_URL with 30-second connect, read and write timeouts and the
     * shared Gson instance; a new client is built on every call.
     */
    fun getClient(): Retrofit {
        val client = OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS).build()
        return Retrofit.Builder().baseUrl(APIClient.BASE_URL)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create(APIClient.gson))
            .build()
    }

    /**
     * Returns the lowercase hex SHA-256 of the UTF-8 text, 64 characters long, or null if anything
     * throws.
     */
    fun getSha256Hash(password: String): String? {
        return try {
            var digest: MessageDigest? = null
            try {
                digest = MessageDigest.getInstance("SHA-256")
            } catch (e1: NoSuchAlgorithmException) {
                e1.printStackTrace()
            }
            digest?.reset()
            bin2hex(digest?.digest(password.toByteArray(Charsets.UTF_8))!!)
        } catch (ignored: Exception) {
            null
        }
    }

    /**
     * Each byte becomes two lowercase hex digits; Java's formatter treats a negative byte as
     * unsigned, so 0x0A gives "0a" and -1 gives "ff". A 32-byte digest yields 64 characters.
     */
    private fun bin2hex(data: ByteArray): String {
        val hex = StringBuilder(data.size * 2)
        for (byte in data) hex.append(String.format("%02x", byte))
        return hex.toString()
    }

    /**
     * First step of the confirmation chain: when popups are enabled and a stored popupDetails has
     * an id, it is shown with dialogType popupDetailsDialog and okClick moves on to the return
     * trip popup. Otherwise it goes straight to that step, or to showDialog when popups are off.
     * Gson returns null for a missing stored string, which takes the fallback path.
     */
    private fun showPopUpDetailsDialog() {
        if (AppData.popUpEnabled) {
            if (GsonBuilder().create().fromJson(
                    ModelPreferencesManager.getPreferences()
                        .getString("popupDetails", null), PopupDetails::class.java
                ) != null
            ) {
                val popupDetailsDialogBean =
                    GsonBuilder().create().fromJson(
                        ModelPreferencesManager.getPreferences()
                            .getString("popupDetails", null), PopupDetails::class.java
                    )
                if (popupDetailsDialogBean?.id != null) {
                    dialogType = getString(R.string.popupDetailsDialog)
                    dialog = DialogUtils.alertFunction(
                        this,
                        "${popupDetailsDialogBean.title}",
                        "${popupDetailsDialogBean.message}", getString(R.string.Continue),
                        getString(R.string.cancel), this
                    )
                } else {
                    showPopUpDetailsOnReturnTrip()
                }
            } else {
                showPopUpDetailsOnReturnTrip()
            }
        } else {
            showDialog()
        }
    }

    /**
     * Second step, reading isRoundTripPopupDetails the same way; OK on it leads to showDialog. The
     * stored flag, not the trip kind, decides, so a one-way booking also sees it when the stored
     * popup has an id.
     */
    private fun showPopUpDetailsOnReturnTrip() {
        if (AppData.popUpEnabled) {
            if (GsonBuilder().create().fromJson(
                    ModelPreferencesManager.getPreferences()
                        .getString("isRoundTripPopupDetails", null), PopupDetails::class.java
                ) != null
            ) {
                val popupDetailsReturnTripDialogBean =
                    GsonBuilder().create().fromJson(
                        ModelPreferencesManager.getPreferences()
                            .getString("isRoundTripPopupDetails", null), PopupDetails::class.java
                    )
                if (popupDetailsReturnTripDialogBean?.id != null) {
                    dialogType = getString(R.string.popupDetailsReturnTripDialog)
                    dialog = DialogUtils.alertFunction(
                        this,
                        "${popupDetailsReturnTripDialogBean.title}",
                        "${popupDetailsReturnTripDialogBean.message}", getString(R.string.Continue),
                        getString(R.string.cancel), this
                    )

                } else {
                    showDialog()
                }
            } else {
                showDialog()
            }
        } else {
            showDialog()
        }
    }

    /**
     * Opens Razorpay checkout with the decoded key and order; amount is the reply's string, passed
     * unchanged. The outcome arrives in onPaymentSuccess or onPaymentError because this activity
     * is the result listener. An exception while building the options is logged and no checkout
     * opens.
     */
    private fun razorPayPayment(
        merchantKey: String,
        name: String,
        description: String,
        image: String,
        themeColor: String,
        currency: String,
        order_id: String,
        amount: String,
        cust_email: String,
        cust_contact: String

    ) {
        val activity: Activity = this
        val checkout = Checkout()
        checkout.setKeyID(merchantKey)
        try {
            val options = JSONObject()
            options.put("name", name)
            options.put("description", description)
            options.put("image", image)
            options.put("theme.color", themeColor)
            options.put("currency", currency)
            options.put("order_id", order_id)
            options.put("amount", amount)

            val preFill = JSONObject()
            preFill.put("email", cust_email)
            preFill.put("contact", cust_contact)
            options.put("prefill", preFill)

            checkout.open(activity, options)
        } catch (e: Exception) {
            Log.d(TAG, "Error in payment: " + e.message)
            e.printStackTrace()
        }
    }

    /**
     * Final confirmation: fills the {TIME}, {EMAILID} and {CONTACTNO} placeholders of
     * paymentConfirmText and tags the dialog CONFIRM_BOOKING, whose OK calls roundTripApi or
     * bookETicketApi.
     */
    private fun showDialog() {
        var confirmBookingText = getString(R.string.paymentConfirmText)
        confirmBookingText = confirmBookingText.replace("{TIME}", "10 min")
        confirmBookingText =
            confirmBookingText.replace(
                "{EMAILID}",
                contactDetails?.email ?: getString(R.string.empty)
            )
        confirmBookingText =
            confirmBookingText.replace(
                "{CONTACTNO}",
                contactDetails?.mobileNumber ?: getString(R.string.empty)
            )

        dialogType = getString(R.string.CONFIRM_BOOKING)
        dialog = DialogUtils.alertFunction(
            this,
            getString(R.string.CONFIRMATION),
            confirmBookingText,
            getString(R.string.ok),
            getString(R.string.cancel), this
        )
    }

    /**
     * Sends the typed OTP with couponCode, the key from coupon validation and deviceId; the reply
     * goes to the couponOtpUrl branch of success.
     */
    private fun validateCouponOtpApi(enteredOtp: String) {
        val client = APIClient.getClient()!!
        val services = client.create(ApiInterface::class.java)


        val call: Call<List<ValidateCouponOtp>> =
            services.validateCouponOtp(couponCode, enteredOtp, key, deviceId)
        couponOtpUrl = call.request().toString()
        Log.d(TAG, "validateCouponOtpCall: couponOtpUrl $couponOtpUrl")
        ApiRepo.callRetrofit(
            call,
            this,
            couponOtpUrl!!,
            this@PaymentDetailsActivity,
            findViewById<View>(R.id.progress_bar) as ProgressBar,
            this
        )
    }

    /**
     * Requests a new OTP for the same coupon code and email typed before validation.
     */
    private fun resendOtpApi() {
        val client = APIClient.getClient()!!
        val services = client.create(ApiInterface::class.java)

        val call: Call<List<ResendOtpCoupon>> =
            services.resendOtpForCoupon(couponCode, email, deviceId)
        resendOtpUrl = call.request().toString()
        Log.d(TAG, "resendOtpCall: resendOtpUrl $resendOtpUrl")
        ApiRepo.callRetrofit(
            call,
            this,
            resendOtpUrl!!,
            this@PaymentDetailsActivity,
            findViewById<View>(R.id.progress_bar) as ProgressBar,
            this
        )
    }

    /**
     * Validates the typed cash coupon. When phone validation is allowed, text matching
     * Patterns.PHONE is sent as the phone, text matching Patterns.EMAIL_ADDRESS as the email, and
     * anything else gets a toast; otherwise only an email is accepted. The reply is routed by
     * couponUrl.
     */
    private fun validateCouponApi() {
        val apiInterface: ApiInterface = APIClient.getClient()!!.create(
            ApiInterface::class.java
        )
        // Built first for the email-only path; the phone-capable path builds its own call.
        val responseCall: Call<ValidateCouponModel> =
            apiInterface.validateCoupon(couponCode, email, responseFormat, null)
        if (AppData.allowCashCouponValidationWithPhoneNumber) {
            val responseCallWithMobileNumber: Call<ValidateCouponModel>

            if (Patterns.PHONE.matcher(email).matches()) {
                responseCallWithMobileNumber = apiInterface.validateCoupon(
                    couponCode, null, responseFormat, email
                )
            } else if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                responseCallWithMobileNumber = apiInterface.validateCoupon(
                    couponCode, email, responseFormat, null
                )
            } else {
                toast(
                    getString(R.string.pleaseEnterValidEmailOrMobileNumber)
                )
                return
            }

            couponUrl = responseCallWithMobileNumber.request().toString()
            Log.d(TAG, "validateCouponCall: couponUrl $couponUrl")
            ApiRepo.callRetrofit(
                responseCallWithMobileNumber, this, couponUrl!!, this,
                findViewById<ProgressBar>(R.id.progress_bar), this
            )
        } else {
            if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                toast(getString(R.string.pleaseEnterValidEmail))
                return
            }

            couponUrl = responseCall.request().toString()
            Log.d(TAG, "validateCouponCall: couponUrl $couponUrl")
            ApiRepo.callRetrofit(
                responseCall, this, couponUrl!!, this,
                findViewById<ProgressBar>(R.id.progress_bar), this
            )
        }
    }

    /**
     * Builds and sends the one-way booking: seats with passenger details, contact, GST and each
     * discount that is set (card, cash coupons, smart miles, previous PNR, promotion and offer
     * coupon). The reply is handled in success under bookTicketUrl and leads to a gateway, a
     * checkout SDK or the ticket.
     */
    private fun bookETicketApi() {
        val apiInterface: ApiInterface = APIClient.getClient()!!.create(
            ApiInterface::class.java
        )
        val bookETicketRequest: BookETicketRequest = BookETicketRequest()

        // With promotional wallets on, bima turns the flag to "false"; with them off it stays
        // "false".
        var isPromotionalWallet: String = AppData.isPromotionalWallet.toString()
        if (AppData.isPromotionalWallet) {
            isPromotionalWallet = (if (isBima == "true") false else true).toString()
        }
        val seatDetailsList: MutableList<Seats> = ArrayList()
        if (!passengerList.isEmpty()) {
            // selectedSeats is read at the same index as passengerList, so it needs as many
            // entries in the same order; when it is empty the seat fares stay unset.
            for (index1 in 0 until passengerList.size) {
                val seatDetailsModel: Seats = Seats()

                seatDetailsModel.isPrimary = isPrimary
                seatDetailsModel.seatNumber = passengerList.get(index1).seatNumber
                if (isBima == "true") {
                    if (selectedSeats.isNotEmpty()) {
                        seatDetailsModel.fare = selectedSeats.get(index1).fare?.toString()?.toDouble()
                    }
                } else {
                    if (selectedSeats.isNotEmpty()) {
                        seatDetailsModel.fare = selectedSeats.get(index1).fare?.toString()?.toDouble()
                    }
                }
                seatDetailsModel.sex = passengerList.get(index1).sex
                seatDetailsModel.name = passengerList.get(index1).name
                seatDetailsModel.age = passengerList.get(index1).age
                seatDetailsModel.isRoundTripSeat = isRoundTrip.toBoolean()

                // A present but blank id card number is sent as the text "null".
                if (passengerList[index1]?.idCardNumber != null) {
                    if (passengerList[index1]?.idCardNumber.isNullOrBlank()) {
                        seatDetailsModel.idCardNumber = "null"
                    } else {
                        seatDetailsModel.idCardNumber = passengerList[index1]?.idCardNumber
                    }
                }
                if (passengerList[index1]?.idCardType != null) {
                    seatDetailsModel.idCardType = passengerList[index1]?.idCardType ?: getString(R.string.empty)
                }
                seatDetailsModel.passportIssueDate = passengerList[index1].passportIssueDate
                seatDetailsModel.passportExpiryDate = passengerList[index1].passportExpiryDate
                seatDetailsModel.placeOfIssue = passengerList[index1].placeOfIssue

                seatDetailsList.add(seatDetailsModel)
            }
        }
        bookETicketRequest.seatDetails = seatDetailsList

        val contactDetail: ContactDetail = ContactDetail()
        contactDetail.emergencyName = contactDetails.emergencyName
        contactDetail.email = contactDetails.email
        contactDetail.mobileNumber = contactDetails.mobileNumber
        bookETicketRequest.contactDetail = contactDetail

        if (privilegeCardNumber.isNotEmpty()) {
            val privilegeCardDetails: PrivilegeCardDetails = PrivilegeCardDetails()
            privilegeCardDetails.cardNumber = privilegeCardNumber
            bookETicketRequest.privilegeCardDetails = privilegeCardDetails
        }
        val passengerGstDetails: PassengerGstDetails = PassengerGstDetails()
        passengerGstDetails.registrationName = gstName
        passengerGstDetails.gstId = gstId
        bookETicketRequest.passengerGstDetails = passengerGstDetails

        // Cash coupons are attached only while couponCode, the last typed code, is non-empty; the
        // list then carries every applied coupon.
        if (couponCode.isNotEmpty()) {
            val cashCouponDetails: MutableList<OfferCouponDetailsParams> = ArrayList()
            if (!appliedCouponList.isNullOrEmpty()) {
                for (index1 in 0 until appliedCouponList.size) {
                    val cashCouponDetailsData: OfferCouponDetailsParams = OfferCouponDetailsParams()
                    cashCouponDetailsData.couponCode = appliedCouponList[index1]?.couponCode ?: getString(R.string.empty)
                    // Without phone validation each coupon sends its email, empty if missing; with
                    // it both email and phone are sent, and either may be null.
                    if (!AppData.allowCashCouponValidationWithPhoneNumber) {
                        cashCouponDetailsData.email = appliedCouponList[index1]?.email ?: getString(R.string.empty)
                    } else {
                        cashCouponDetailsData.email = appliedCouponList[index1]?.email
                        cashCouponDetailsData.phoneNumber = appliedCouponList[index1].phoneNumber
                    }
                    cashCouponDetails.add(cashCouponDetailsData)
                    bookETicketRequest.cashCouponDetails = cashCouponDetails
                }
            }
        }

        val smartMiles: MutableList<SmartMilesDetails> = ArrayList()
        if (isSmartMiles == "true") {
            val smartMilesDetails: SmartMilesDetails = SmartMilesDetails()
            smartMilesDetails.discountAmount = smartMilesDiscount
            smartMiles.add(smartMilesDetails)
        }
        bookETicketRequest.smartMilesDetails = smartMiles

        if (previousPnrNumber.isNotEmpty()) {
            val previousPnrDetail: PreviousPnrDetail = PreviousPnrDetail()
            previousPnrDetail.pnrNumber = previousPnrNumber
            bookETicketRequest.previousPnrDetail = previousPnrDetail
        }

        //promocode at bookticket request
        if (promoCoupon.isNotEmpty()) {
            val promotionCouponDetails: PromotionCouponDetail = PromotionCouponDetail()
            promotionCouponDetails.coupon_code = promoCoupon
            promotionCouponDetails.idProofDetails = promoCouponUserID
            bookETicketRequest.promotionCouponDetail = promotionCouponDetails
            Log.d(TAG, "promotionCoupon onwards  ${promotionCouponDetails.coupon_code}")
        }

        //offer coupon at book ticket request
        if (offerCoupon.isNotEmpty()) {
            val offerCouponList: MutableList<OfferCouponDetailsParams> = ArrayList()
            val offerCouponData: OfferCouponDetailsParams = OfferCouponDetailsParams()
            offerCouponData.couponCode = offerCoupon
            offerCouponList.add(offerCouponData)
            bookETicketRequest.offerCouponDetails = offerCouponList
        }

        //GST params
        if (intent.hasExtra("pin_code_info")) {
            bookETicketRequest.gst_info = getGstInfo()
        }

        // Phone and wallet bookings carry an empty payGayType, so the first gateway id replaces it
        // when one exists. A null payGayType throws at the !! in the call below.
        if (isWalletBooking.equals("true") || isEPhoneBooking.equals("true")) {
            if (paymentOptionList.size > 0) {
                payGayType = paymentOptionList[0].payGayTypeId
            }
        }
        val eTicketCall: Call<JsonObject> = apiInterface.bookETicket(
            resId,
            originId,
            destinationId,
            boardingAt,
            dropOff,
            isWhatsappEnabled.toString(),
            seats, referralCode, payGayType!!, nativeAppType,
            isEPhoneBooking, isWalletBooking, isBima, deviceId, authToken!!, isPromotionalWallet, isWakeupOn.toString(),
            v_bank,isCancelProtect,bookETicketRequest
        )
        bookTicketUrl = eTicketCall.request().toString()
        Log.d(TAG, "eTicketCall: vBank $v_bank")
        Log.d(TAG, "eTicketCall: bookTicketUrl $bookTicketUrl")
        Log.d(TAG, "eTicketCall: bookETicketRequest ${Gson().toJson(bookETicketRequest)}")

        ApiRepo.callRetrofit(eTicketCall, this, bookTicketUrl!!, this, findViewById<ProgressBar>(R.id.progress_bar), this)
    }

    /**
     * Builds the round-trip booking: onward seats flagged isRoundTripSeat false, return seats
     * flagged from isRoundTrip, then contact, GST, cash coupons from couponDetails and the other
     * discounts. AppData.isPromotionalWallet is passed as it stands. The reply is routed by
     * roundTripUrl.
     */
    private fun roundTripApi() {
        val apiService = APIClient.client?.create(ApiInterface::class.java)!!
        val roundTripRequest = RoundTripRequest()

        val listSeatDetails = mutableListOf<Seats>()

        if (passengerList.isNotEmpty()) {
            for (i in 0 until (passengerList.size)) {
                val seat = Seats()
                seat.isPrimary = isPrimary
                seat.seatNumber = passengerList[i].seatNumber
                // Each onward seat carries totalFare when bima is on, otherwise the whole
                // totalPayableFare; each return seat carries totalPayableFare.
                if (isBima == "true") {
                    seat.fare = totalFare?.toDouble()
                } else {
                    seat.fare = totalPayableFare
                }

                seat.sex = passengerList[i].sex
                seat.name = passengerList[i].name
                seat.age = passengerList[i].age
                seat.isRoundTripSeat = false

                if (passengerList[i].idCardNumber != null) {
                    val idCardNumber =
                        passengerList[i].idCardNumber ?: getString(R.string.empty)
                    seat.idCardNumber = idCardNumber
                }

                if (passengerList[i].idCardType != null) {
                    val idCardType = passengerList[i].idCardType ?: getString(R.string.empty)
                    seat.idCardType = idCardType
                }
                seat.passportIssueDate = passengerList[i].passportIssueDate
                seat.passportExpiryDate = passengerList[i].passportExpiryDate
                seat.placeOfIssue = passengerList[i].placeOfIssue

                listSeatDetails.add(seat)
            }
        }

        if (passengerListReturn.isNotEmpty()) {
            for (i in 0 until (passengerListReturn.size)) {
                val returnSeat = Seats()
                returnSeat.isPrimary = isPrimary
                returnSeat.seatNumber = passengerListReturn[i].seatNumber
                returnSeat.fare = totalPayableFare
                returnSeat.sex = passengerListReturn[i].sex
                returnSeat.name = passengerListReturn[i].name
                returnSeat.age = passengerListReturn[i].age
                returnSeat.isRoundTripSeat = isRoundTrip.toBoolean()

                // Id card details of a return seat come from the onward passenger at the same position
                if (passengerList[i].idCardNumber != null) {
                    val idCardNumber =
                        passengerList[i].idCardNumber ?: getString(R.string.empty)
                    returnSeat.idCardNumber = idCardNumber
                }

                if (passengerList[i].idCardType != null) {
                    val idCardType = passengerList[i].idCardType ?: getString(R.string.empty)
                    returnSeat.idCardType = idCardType
                }
                listSeatDetails.add(returnSeat)
            }
        }

        roundTripRequest.seatDetails = listSeatDetails

        val contactDetail = ContactDetail()
        contactDetail.emergencyName = contactDetails.emergencyName
        contactDetail.email = contactDetails.email
        contactDetail.mobileNumber = contactDetails.mobileNumber
        roundTripRequest.contactDetail = contactDetail


        val passengerGstDetails = PassengerGstDetails()
        passengerGstDetails.registrationName = gstName
        passengerGstDetails.gstId = gstId
        roundTripRequest.passengerGstDetails = passengerGstDetails

        roundTripRequest.couponDetails = couponDetails

        val smartMiles = mutableListOf<SmartMilesDetails>()
        if (isSmartMiles == "true") {
            val smartMilesDetails = SmartMilesDetails()
            smartMilesDetails.discountAmount = smartMilesDiscount
            smartMiles.add(smartMilesDetails)
        }
        roundTripRequest.smartMilesDetails = smartMiles

        if (previousPnrNumber.isNotEmpty()) {
            val previousPnrDetail = PreviousPnrDetail()
            previousPnrDetail.pnrNumber = previousPnrNumber
            roundTripRequest.previousPnrDetail = previousPnrDetail

        }
        if (promoCoupon.isNotEmpty()) {
            val promotionCouponDetail = PromotionCouponDetail()
            promotionCouponDetail.coupon_code = promoCoupon
            roundTripRequest.promotionCouponDetail = promotionCouponDetail
            Log.d(TAG, "promotionCoupon round  " + promotionCouponDetail.coupon_code)

        }

        if (offerCoupon.isNotEmpty()) {
            val offerCouponDetails = mutableListOf<OfferCouponDetailsParams>()
            val offerCouponDetail = OfferCouponDetailsParams()
            offerCouponDetail.couponCode = offerCoupon
            offerCouponDetails.add(offerCouponDetail)
            roundTripRequest.offerCouponDetails = offerCouponDetails

        }

        if (intent.hasExtra("pin_code_info")) {
            roundTripRequest.gst_info = getGstInfo()

        }

        if (isWalletBooking == "true" || isEPhoneBooking == "true") {
            if (paymentOptionList.isNotEmpty()) {
                payGayType = paymentOptionList[0].payGayTypeId
            }
        }



        val roundTripTicket = apiService.roundTripTicket(
            resId,
            originId,
            destinationId,
            boardingAt,
            dropOff,
            isWhatsappEnabled.toString(),
            seats,
            referralCode,
            payGayType!!,
            returnResId,
            boardingAtReturn,
            dropOffReturn,
            seatsReturn,
            nativeAppType,
            isEPhoneBooking,
            isWalletBooking,
            deviceId,
            isBima,
            authToken!!,
            AppData.isPromotionalWallet.toString(),
            isWakeupOn.toString(),
            v_bank,
            isCancelProtect,
            roundTripRequest
        )

        roundTripUrl = roundTripTicket.request().toString()
        Log.d(TAG, "roundTripCall: vBank $v_bank")

        Log.d(TAG, "roundTripCall: roundTripUrl $roundTripUrl")
        Log.d(TAG, "roundTripApiRequest: ${Gson().toJson(roundTripRequest)}")

        ApiRepo.callRetrofit(
            roundTripTicket, this, roundTripUrl!!, this,
            findViewById<ProgressBar>(R.id.progress_bar), this
        )

    }

    /**
     * Parses the pin_code_info extra; Gson returns null when the extra is absent.
     */
    private fun getGstInfo(): PinCodeDetailsResponse? {
        val data: String? = intent.getStringExtra("pin_code_info")
        return Gson().fromJson(data, PinCodeDetailsResponse::class.java)
    }

    /**
     * Fills the voucher data handed to the gateway screen from the schedule and stored
     * preferences; a missing preference becomes the text "null" through toString.
     */
    private fun setVoucherActivityPojo() {
        voucherActivityPojo = getVoucherActivityPojo1()
        voucherActivityPojo.origin = schedules.origin ?: source
        voucherActivityPojo.destination = schedules.destination ?: destination
        voucherActivityPojo.dayOfJourney = ModelPreferencesManager.getString("pref journey date day").toString()
        voucherActivityPojo.departureTime = ModelPreferencesManager.getString("pref departure time").toString()
        voucherActivityPojo.arrivalTime = ModelPreferencesManager.getString("pref arrival time").toString()
        voucherActivityPojo.busType = schedules.busType.toString()
        voucherActivityPojo.phoneNumber = ModelPreferencesManager.getPhoneNumber()
        voucherActivityPojo.imgURL = imgUrl
        voucherActivityPojo.busName = schedules.number.toString()
        Log.d(TAG, "setVoucherActivityPojo: $phoneNumber")
    }

    // Handles API responses, dispatched by the request url.
    override fun success(url: String, response: Any) {
        // The checks below are separate ifs, each comparing url with the field stored when that
        // request was made.
        if (url == fareBreakupUrl) {
            val fareBreakupModel: FareBreakupModel = response as FareBreakupModel
            fareBreakupResponse(fareBreakupModel)
            Log.d(TAG, "success: fareBreakup response " + Gson().toJson(fareBreakupModel))
            Log.d(TAG, "success: fareBreakup response " +fareBreakupModel.toString())
        }
        if (url == bookTicketUrl) {
            // A booking reply closes the confirmation dialog if it is still showing;
            // ::dialog.isInitialized avoids the lateinit exception.
            if (::dialog.isInitialized && dialog.isShowing) {
                dialog.cancel()
            }
            try {
                val jsonObject: JsonObject = response as JsonObject
                Log.d(TAG, "bookEticketResponse====> " + jsonObject)
                // Branch order matters: an error message wins, then Razorpay fields, a confirmed
                // ticket, WL checkout, PhonePe salt, and finally a gateway form or a free booking.
                if (jsonObject.has("message") ) {
                    htmlBody = "Failed"
                    if (jsonObject.has("code")) {
                        // code is compared as JSON text: a numeric 443 gives "443" and matches, a
                        // quoted "443" gives a string with quotes and does not. 443 opens the
                        // wallet dialog whose OK returns to the payment methods and whose cancel
                        // opens add money. A message without a code shows nothing.
                        val code: String = jsonObject.get("code").toString()
                        if (code == "443") {
                            dialogType = getString(R.string.ERROR_BOOKING)
                            dialog = DialogUtils.alertFunction(this, "Wallet Booking", jsonObject.get("message").toString().replace("\"",""), "PAY ONLINE", "ADD MONEY", this)
                        } else {
                            if(payMethodId.equals("1")){
                                updateFirebase("bookonline", "bookOnlineFailure", this)
                            } else if(payMethodId.equals("2")){
                                updateFirebase("phonebooking", "phoneBookingFailure", this)
                            } else if(payMethodId.equals("3")){
                                updateFirebase("walletbooking", "walletBookingFailure", this)
                            }
                            val message = jsonObject.get("message").toString()
                            toast(this, message.replace("\"",""))
                        }
                    }
                } else if(jsonObject.has("order_id") && jsonObject.has("merchant_id") && jsonObject.has("pnr_number") && jsonObject.has("is_razorpay_payment")) {

                    // Get the values
                    orderId = jsonObject.get("order_id").asString.trim()
                    // A missing amount, email_id or phone_no makes get return null and throws; the
                    // outer catch logs it and no checkout opens.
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
                } else if (jsonObject.has("passenger_details")) {
                    // A ticket in the reply means no payment step; its JSON is parsed into
                    // ticketDetailsModel for the ticket screen. origin and destination keep their
                    // JSON quotes, which onOkButtonClick strips.
                    val htmlResponseString: String = jsonObject.toString()
                    htmlBody = htmlResponseString
                    if(jsonObject.has("ticket_number")) {
                        pnrNumber = jsonObject.get("ticket_number").toString().replace("\"","")
                    }
                    val origin = if(jsonObject.has("origin")) jsonObject.get("origin").toString() else ""
                    val destination = if(jsonObject.has("destination")) jsonObject.get("destination").toString() else ""
                    boardingDestination = "$origin - $destination"
                    val gson = Gson()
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
                    // WL checkout opens only when the flag is true; a false flag ends the branch
                    // with nothing shown.
                    if (jsonObject.get("is_techprocess3_payment").asBoolean){
                        openTechProcess3GateWay(jsonObject)
                    }
                } else if (jsonObject.has("salt")) {
                    // A salt field marks a PhonePe payment; the PNR is kept for the success report
                    // after the status check.
                    pnrNumber = jsonObject.get("pnr_number").asString
                    initPhonePe(jsonObject)
                } else {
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
                    // A zero payable fare needs no gateway, so the ticket dialog shows at once;
                    // otherwise paymentApi takes the reply to the gateway.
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
        // Reply of the direct gateway post from paymentApi: the body is shown as HTML in
        // PaymentGatewayActivity unless it is "Failed" or a ticket reply.
        if (url == payGayUrl) {
            htmlBody = response.toString()
            Log.d(TAG, "htmlBody Response $htmlBody")
            if (htmlBody != "Failed" && !htmlBody.contains("passenger_details")) {
                AppData.addMoney = false
                val intent = Intent(this, PaymentGatewayActivity::class.java)
                val mPayload = HtmlResponse()
                mPayload.htmlBody = htmlBody
                intent.putExtra(getString(R.string.HTML_BODY), mPayload)
                intent.putExtra(getString(R.string.PNR_NUMBER), pnrNumber)
                startActivity(intent)
            }
        }
        // A 404 code shows the server message; otherwise the PNR and discount are shown and the
        // fare re-requested with the stored PNR and phone.
        if (url == previousPnrUrl) {
            try {
                val jsonObject: JsonObject = response as JsonObject
                if (jsonObject.has("code") && jsonObject.get("code").asInt == 404) {
                   val msg: String? = if (jsonObject.has("code")) jsonObject.get("message").toString() else null
                   if (msg != null && msg.isNotEmpty()) {
                       toast(this, msg.replace("\"",""))
                   }
                } else {
                    if (jsonObject.has("previous_pnr_number")) {
                        val previous_pnr_number = jsonObject.get("previous_pnr_number")
                        val msg = "PNR- " + previous_pnr_number.toString().replace("\"","")
                        findViewById<TextView>(R.id.tvPnrNumber).text = msg
                    }
                    if (jsonObject.has("pnr_discount_amount")) {
                        val pnr_discount_amount = jsonObject.get("pnr_discount_amount")
                        val msg = AppData.currencyType + " " + pnr_discount_amount
                        findViewById<TextView>(R.id.tvPnrDiscount).text = msg
                    }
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
        // Deal reply: the lists come from the first resIdDetails entry and replace the current
        // ones only when non-null; setOffersAdapter runs afterwards so it filters the new
        // promotion coupons. An empty resIdDetails or a null details throws here.
        if (url == dealsUrl) {
            this.dealForReservation = response as DealForReservation?

            val resIdDetail = dealForReservation!!.resIdDetails
            val details = resIdDetail!![0].details

            details!!.offerCoupon?.let { offerCouponList = it }
            details.promotionCoupons?.let { promoCouponList = it }
            details.smartMiles?.let { smartMilesList = it }
            val deal = dealForReservation?.eTicketDiscount?.dealType
            if (deal != null) {
                 // Called for its side effect of setting useEDiscount to "true".
                 getUseETicket()
            }
            setOffersAdapter()
        }
        // The coupon is applied when both the top-level code and the first result's code are 200.
        // It is then added to couponDetails and appliedCouponList together and the fare
        // re-requested.
        if (url == couponUrl) {
            try {
                val validateCouponModel: ValidateCouponModel = response as ValidateCouponModel
                val couponValidCode = validateCouponModel.code
                val couponMsgCode = validateCouponModel.result?.get(0)?.code
                Log.d(TAG, "isCouponValidateWithOtp " + AppData.couponValidateWithOtp)
                if ((couponValidCode != null && couponValidCode == 200) && couponMsgCode!= null && couponMsgCode == 200) {
                    findViewById<TextInputEditText>(R.id.etCouponCode).setText(getString(R.string.empty))
                    findViewById<LinearLayout>(R.id.layout_cash_coupon).gone()
                    findViewById<RelativeLayout>(R.id.layout_add_more_coupon).visible()
                    val couponPrice = validateCouponModel.result?.get(0)?.couponAmount
                    val couponDetail = CouponDetails()

                    couponDetail.couponCode = couponCode
                    couponDetail.email = email
                    couponDetails.add(couponDetail)
                    findViewById<LinearLayout>(R.id.layout_applied_coupon).visible()
                    setAppliedCouponAdapter()
                    val coupon = AppliedCoupon()
                    coupon.couponPrice = couponPrice.toString()
                    coupon.couponCode = couponCode
                    if(!AppData.allowCashCouponValidationWithPhoneNumber) {
                        coupon.email = email
                    }
                    else {
                        // With phone validation on, the typed value is stored as phone or email by
                        // the same patterns used when it was sent.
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
                } else if (AppData.couponValidateWithOtp) {
                    // In OTP mode a top-level 200 with a failing result means an OTP was sent; the
                    // returned key is kept for validateCouponOtpApi, and the dialog calls
                    // onRightButtonClick or onCenterButtonClick.
                    if (couponValidCode != null && couponValidCode == 200) {
                        val mobileNumber = validateCouponModel.result?.get(0)?.mobile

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
        // Round-trip reply: same idea as the one-way branch with fewer cases; the booking number
        // comes from round_trip_number, or from Order_Id for a free booking.
        if (url == roundTripUrl) {
            try {
                Log.d(TAG, "success: RoundTrip Call")
                val jsonObject: JsonObject = response as JsonObject
                Log.d(TAG, "success: RoundTrip Call "+jsonObject)
                if (jsonObject.has("message")) {
                    htmlBody = "Failed"
                    val message = jsonObject.get("message").toString()
                    toast(this, message.replace("\"",""))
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
        // OTP accepted: the coupon is added to both parallel lists as in the couponUrl branch,
        // without email or phone on the applied entry, and the fare re-requested.
        if (url == couponOtpUrl) {
            try {
                val validateCouponResponse = response as List<ValidateCouponOtp>
                val code = validateCouponResponse[0].code
                if (code!= null && code == 200) {
                    // Closes the OTP entry dialog. otpDialog is lateinit, so if it was never
                    // assigned this throws and is logged.
                    otpDialog.cancel()
                    findViewById<TextInputEditText>(R.id.etCouponCode).setText(getString(R.string.empty))
                    findViewById<LinearLayout>(R.id.btnRemoveCoupon).visible()
                    val couponPrice = validateCouponResponse[0].couponAmount

                    val couponDetail = CouponDetails()
                    couponDetail.couponCode = couponCode
                    couponDetail.email = email
                    couponDetails.add(couponDetail)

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
        // Balance reply: shows both balances in a bottom sheet, the promotional one only when
        // promotional wallets are on, then requests the wallet fare.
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
                        dialogView.findViewById<ImageView>(R.id.imgBalance).setColorFilter(Color.parseColor(appColorResponse.iconsAndButtonsColor))
                        dialogView.findViewById<ImageView>(R.id.imgPromotionalBalance).setColorFilter(Color.parseColor(appColorResponse.iconsAndButtonsColor))
                    }
                    bottomSheetDialog.show()
                    if (isNetworkAvailable(this@PaymentDetailsActivity)) {
                        fareBreakupApi()
                    } else {
                        noNetworkToast(this@PaymentDetailsActivity)
                    }
                }
            }
        }

        // PhonePe status: success reports to the server and shows the ticket dialog; error and
        // declined show toasts; any other code does nothing.
        if (url == phonepeStatusUrl) {
            val phonepePaymentResult = response as PhonepeStatus?
            Log.d("phonepeStatusData", phonepePaymentResult?.code.toString())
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

    /**
     * Reports the PhonePe success with the PNR, quotes removed, and shows the ticket dialog
     * without waiting for that reply.
     */
    private fun getSuccessPopup() {
        val apiInterface = APIClient.getClient()!!.create(ApiInterface::class.java)
        val call = apiInterface.phonePeSuccess(pnrNumber.replace("\"",""), "true")
        phonePePaymentSuccessUrl = call.request().toString()

        Log.d(TAG, "onPhonePeSuccessCall: phonePePaymentSuccessUrl " + phonePePaymentSuccessUrl)

        ApiRepo.callRetrofit(call, this, phonePePaymentSuccessUrl!!, this, findViewById<ProgressBar>(R.id.progress_bar), this)

        DialogUtils.customSingleButtonDialog(
            this,
            getString(R.string.viewTicketMessage),
            getString(R.string.viewTicket),
            R.drawable.ic_right,
            this
        )
    }

    /**
     * Builds the WL checkout request from the booking reply: feature flags, consumer data with the
     * decoded merchant id, one item for the whole amount and fixed colours, then opens Init_2. A
     * missing field makes get return null and throws into the caller's catch. Results return
     * through wlCheckoutPaymentResponse or wlCheckoutPaymentError.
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
        val decryptedMerchantId = decryptMerchantId(merchantId)

        val jsonSIConfigObject = JSONObject()
        jsonSIConfigObject.put("enableAbortResponse", true)
        jsonSIConfigObject.put("enableMerTxnDetails", true)

        val jsonRequestAfterInit = JSONObject()
        jsonRequestAfterInit.put("features", jsonSIConfigObject)

        val jsonConsumerDataObject = JSONObject()

        jsonConsumerDataObject.put("deviceId", "AndroidSH2")
        jsonConsumerDataObject.put("token", token)
        jsonConsumerDataObject.put("paymentMode", paymentMode)
        jsonConsumerDataObject.put(
            "merchantLogoUrl",
            "https://www.paynimo.com/CompanyDocs/company-logo-vertical.png"
        )
        jsonConsumerDataObject.put("merchantId", decryptedMerchantId)
        jsonConsumerDataObject.put("currency", "INR")
        jsonConsumerDataObject.put("consumerId", consumerId)
        jsonConsumerDataObject.put("consumerMobileNo", consumerMobileNo)
        jsonConsumerDataObject.put("consumerEmailId", consumerEmailId)
        jsonConsumerDataObject.put("txnId", txnId)
        val itemsJsonArray = JSONArray()
        val itemsJsonObject = JSONObject()
        itemsJsonObject.put("itemId", "FIRST")
        itemsJsonObject.put("amount", amount)
        itemsJsonObject.put("comAmt", "0")
        itemsJsonArray.put(itemsJsonObject)
        jsonConsumerDataObject.put("items", itemsJsonArray)
        val customStyle = JSONObject()
        customStyle.put("PRIMARY_COLOR_CODE", "#45beaa")
        customStyle.put("SECONDARY_COLOR_CODE", "#ffffff")
        customStyle.put("BUTTON_COLOR_CODE_1", "#2d8c8c")
        customStyle.put("BUTTON_COLOR_CODE_2", "#ffffff")
        jsonConsumerDataObject!!.put("customStyle", customStyle)
        jsonRequestAfterInit.put("consumerData", jsonConsumerDataObject)
        Log.d(TAG, "techProcess3: JsonRequest txnId " + txnId)

        WLCheckoutActivity.Init_2.open(this, jsonRequestAfterInit)
    }

    /**
     * Returns "true" when the deal reply has an e-ticket dealType, else "false", and also stores
     * the value in useEDiscount.
     */
    private fun getUseETicket(): String {
        var eDiscount: String = ""
        eDiscount = if (dealForReservation?.eTicketDiscount?.dealType != null) {
            "true"
        } else {
            "false"
        }
        useEDiscount = eDiscount
        return eDiscount
    }

    /**
     * Checks the previous PNR against this reservation and seats with the phone number; the reply
     * is routed by previousPnrUrl.
     */
    private fun previousPnrApi() {

        val apiInterface = APIClient.getClient()!!.create(ApiInterface::class.java)
        val call = apiInterface.getPreviousPnr(
            authToken!!,
            previousPnrNumber,
            resId,
            seatsWithComma,
            phoneNumber
        )
        previousPnrUrl = call.request().toString()

        Log.d(TAG, "previousPnrCall: previousPnrUrl " + previousPnrUrl)
        ApiRepo.callRetrofit(call, this, previousPnrUrl!!, this, findViewById<ProgressBar>(R.id.progress_bar), this)
    }

    /**
     * Fetches offers for the schedule's reservation; schedules must already be set by init.
     */
    private fun dealsForReservationApi() {
        val apiInterface = APIClient.getClient()!!.create(ApiInterface::class.java)
        val call =
            apiInterface.dealForReservation(
                schedules.reservationId.toString(),
                couponType,
                deviceId,
                authToken!!,
                isAndroid
            )
        dealsUrl = call.request().toString()

        Log.d(TAG, "dealsCall: dealsUrl " + dealsUrl)

        ApiRepo.callRetrofit(call, this, dealsUrl!!, this, findViewById<ProgressBar>(R.id.progress_bar), this)
    }

    /**
     * Turns a booking reply into a payment step. When payCharges lacks the gateway name tested
     * first, the reply becomes an HTML form posting every field to pay_gay_url, opened in
     * PaymentGatewayActivity with voucher and passenger data. Otherwise the fields are posted
     * directly through a client that accepts plain text, and the reply returns under payGayUrl.
     */
    private fun paymentApi(jsonObject: JsonObject) {

        val gson = GsonBuilder()
            .setLenient()
            .create()


        // The scalars converter is added first so a String reply, such as HTML, stays raw text;
        // lenient Gson handles the rest.
        val retrofit = Retrofit.Builder()
            .baseUrl(APIClient.BASE_URL)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()

        val hashMap = HashMap<String, String>()

        val apiInterface = retrofit.create(ApiInterface::class.java)

        if (payCharges.any { it.payGayTypeName == "PayPelvemex" }) {
            if (!payCharges.any { it.payGayTypeName == "Rb Pass" }) {

                paymentpagehtml =
                    "<html>" +
                            "<head><meta http-equiv='Content-Security-Policy' content='upgrade-insecure-requests'></head>" +
                            "<body>" +

                            "<div class='size20 bold center' style='text-align:center;font-size:40px; text-style:bold;'>" +
                            "Please wait ... Processing your ticket ... <br/>" +
                            "<span class='red'>Please do not use Backbutton.</span>" +
                            "</div>" +
                            ""
            }

        } else {
            paymentpagehtml =
                "<html>" +
                        "<head><meta http-equiv='Content-Security-Policy' content='upgrade-insecure-requests'></head>" +
                        "<body>" +
                        "<div class='size20 bold center' style='text-align:center;font-size:40px; text-style:bold;'>" +
                        "Please wait ... Processing your ticket ... <br/>" +
                        "<span class='red'>Please do not use Backbutton.</span>" +
                        "</div>"

        }

        for (type in payCharges) {
            Log.d(
                TAG,
                "Payment Gateway Name: " + type.payGayTypeName + " Payment Gateway Id: " + type.payGayTypeId
            )
        }

        paymentinnerpagehtml = ""
        // The form tag and the hidden inputs go into separate buffers and are joined after the
        // loop, so the form opens before its inputs whatever the key order.
        for (key in jsonObject.keySet()) {
            Log.d(TAG, "keys====> " + key + "  values===> " + jsonObject.get(key).toString().replace("\"",""))

            // Without PayPelvemex the response is turned into an auto-submitting HTML form
            if (!payCharges.any { it.payGayTypeName == "PayPelvemex" }) {
                if (key == "pay_gay_url") {
                    paymentpagehtml = paymentpagehtml + "<form " +
                            "id='payment-form' name = 'payment-form' " +
                            "method='post' action='" + TextUtils.htmlEncode(jsonObject.get(key).toString().replace("\"","")) + "'>"
                }
                else {
                    // Keys and values are HTML-escaped, and values lose their JSON quotes, for
                    // example a JSON string AB12 goes in as AB12 without quotes.
                    paymentinnerpagehtml =
                        paymentinnerpagehtml + "<input type='hidden' name='" + TextUtils.htmlEncode(key) + "' value='" + TextUtils.htmlEncode(jsonObject.get(
                            key
                        ).toString().replace("\"","")) + "'>"
                }

                if (key == "pnr_number") {
                    formPnrNumber = jsonObject.get(key).toString().replace("\"","")
                }
            }


            // Values containing "{" are URL-encoded; a JSON null becomes an empty string; others
            // are trimmed and unquoted. asString throws for a nested object, which reaches the
            // caller's catch.
            if (jsonObject.get(key).toString().contains("{")) {
                Log.d(TAG, "keys====> requestBody " + jsonObject.get(key).asString.trim())

                val requestBody =
                    URLEncoder.encode(jsonObject.get(key).asString.trim(), "utf-8")
                hashMap[key] = requestBody
            } else if (jsonObject.get(key).toString() == "null") {

                hashMap[key] = getString(R.string.empty).replace("\"","")
            } else
                hashMap[key] = jsonObject.get(key).toString().trim().replace("\"","")
        }

        if (!payCharges.any { it.payGayTypeName == "PayPelvemex" }) {
            paymentpagehtml = paymentpagehtml + paymentinnerpagehtml
            paymentpagehtml = paymentpagehtml + "</form>" +
                    "<script type='text/javascript'>document.getElementById('payment-form').submit();</script>" +
                    "</body>" +
                    "</html>"

            Log.d(TAG, "Full form " + paymentpagehtml)

            val intent = Intent(this, PaymentGatewayActivity::class.java)
            val htmlResponse = HtmlResponse()
            val arrayListSeatDetails = passengerList as ArrayList<Seats>
            setVoucherActivityPojo()
            setPassengerDetailsArrayList(arrayListSeatDetails)

            htmlResponse.htmlBody = paymentpagehtml
            intent.putExtra(getString(R.string.HTML_BODY), htmlResponse)
            intent.putExtra(getString(R.string.PNR_NUMBER), formPnrNumber)
            intent.putExtra("VoucherActivityPojo", voucherActivityPojo)
            intent.putExtra("PassengerList", getPassengerDetailsArrayList() as Serializable)
            startActivity(intent)
        }

        else{

            // payGayUrl is replaced by the full request URL so the reply reaches the payGayUrl
            // branch in success.
            val call = apiInterface.payment(payGayUrl!!, hashMap)
            payGayUrl = call.request().toString()

            Log.d(TAG, "paymentCall: payGayUrl " + payGayUrl + "  " + hashMap.size)
            ApiRepo.callRetrofit(call, this, payGayUrl!!, this, findViewById<ProgressBar>(R.id.progress_bar), this)
        }

    }

    // Fills the fare breakup list and the totals from the response; on an error message it resets
    // the applied coupons and, when discounts were dropped, requests the fare breakup again unless
    // the code is 412.
    private fun fareBreakupResponse(fareBreakupModel: FareBreakupModel) {
        // An empty message means a priced reply; anything else is handled as an error in the else
        // branch.
        if (fareBreakupModel.message.isNullOrEmpty()) {
            fareBreakupList = ArrayList()
            findViewById<TextView>(R.id.tv_fare_break).text = fareBreakupModel.paybleAmount.toString()
            val fareBreakUpHash = fareBreakupModel.fareBreakUpHash
            // The amount inside fareBreakUpHash, when present, takes priority over the top-level
            // one.
            if (fareBreakUpHash == null) {
                totalPayableFare = fareBreakupModel.paybleAmount as Double
            } else {
                totalPayableFare = fareBreakUpHash.paybleAmount as Double
            }
            // Negative totals, for example from cash coupons above the fare, are shown and stored
            // as 0.0.
            if (totalPayableFare < 0) {
                totalPayableFare = 0.0
            }
            findViewById<TextView>(R.id.tvTotalFare).text = "${AppData.currencyType} $totalPayableFare"
            try {
                // Phone booking shows the net phone-booking amount from the hash or the top level
                // in the total label, without changing totalPayableFare.
                if (isEPhoneBooking == "true" && fareBreakUpHash != null && fareBreakUpHash.netPaybleAmountPhonebooking != null) {
                    val fare = fareBreakUpHash.netPaybleAmountPhonebooking as Double
                    findViewById<TextView>(R.id.total_payable_phonebook).text = "${AppData.currencyType} $fare"
                    findViewById<TextView>(R.id.tvTotalFare).text = "${AppData.currencyType} $fare"
                    findViewById<LinearLayout>(R.id.layout_netpayable_phonebook).visibility = View.VISIBLE
                } else if (isEPhoneBooking == "true" && fareBreakupModel.netPaybleAmountPhonebooking != null) {
                    val fare = fareBreakupModel.netPaybleAmountPhonebooking as Double
                    findViewById<TextView>(R.id.total_payable_phonebook).text = "${AppData.currencyType} $fare"
                    findViewById<TextView>(R.id.tvTotalFare).text = "${AppData.currencyType} $fare"
                    findViewById<LinearLayout>(R.id.layout_netpayable_phonebook).visibility = View.VISIBLE
                } else {
                    findViewById<LinearLayout>(R.id.layout_netpayable_phonebook).visibility = View.GONE
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            Log.d(TAG, "totalPayableFare $totalPayableFare")
            setFareBreakupAdapter()
            findViewById<TextView>(R.id.operator_gst).text = "${AppData.currencyType} ${fareBreakupModel.serviceTaxAmount ?: 0.0}"
            // Each row below is added only when its value is non-null and not "0" or "0.0"; for
            // example offerDiscount 50.0 adds an Offer Discount row and 0.0 adds nothing.
            if (!fareBreakupModel.ticketFare?.toString().isNullOrEmpty() && fareBreakupModel.ticketFare != null && fareBreakupModel.ticketFare.toString() != "0" && fareBreakupModel.ticketFare.toString() != "0.0") {
                val fareBreakup1 = FareBreakup().apply {
                    title = "Base Fare"
                    value = "${AppData.currencyType} ${fareBreakupModel.ticketFare ?: 0.0}"
                }
                fareBreakupList.add(fareBreakup1)
                findViewById<TextView>(R.id.base_fare).text = "${AppData.currencyType} ${fareBreakupModel.ticketFare ?: 0.0}"
            }
            if (fareBreakupModel.ebookingDiscount.toString().isNotEmpty() && fareBreakupModel.ebookingDiscount != null &&
                fareBreakupModel.ebookingDiscount.toString() != "0" && fareBreakupModel.ebookingDiscount.toString() != "0.0"
            ) {
                val fareBreakup1 = FareBreakup().apply {
                    title = "Discount"
                    value = "${AppData.currencyType} ${fareBreakupModel.ebookingDiscount ?: 0.0}"
                }
                fareBreakupList.add(fareBreakup1)
            }
            if (fareBreakupModel.cashCoupon.toString().isNotEmpty() && fareBreakupModel.cashCoupon != null && fareBreakupModel.cashCoupon.toString() != "0" && fareBreakupModel.cashCoupon.toString() != "0.0") {
                val fareBreakup1 = FareBreakup().apply {
                    title = "Cash Coupon"
                    value = "${AppData.currencyType} ${fareBreakupModel.cashCoupon ?: 0.0}"
                }
                fareBreakupList.add(fareBreakup1)
            }
            if (fareBreakupModel.offerDiscount.toString().isNotEmpty() && fareBreakupModel.offerDiscount != null && fareBreakupModel.offerDiscount.toString() != "0" && fareBreakupModel.offerDiscount.toString() != "0.0") {
                val fareBreakup1 = FareBreakup().apply {
                    title = "Offer Discount"
                    value = "${AppData.currencyType} ${fareBreakupModel.offerDiscount ?: 0.0}"
                }
                fareBreakupList.add(fareBreakup1)
            }
            if (fareBreakupModel.previousPnrDiscount.toString().isNotEmpty() && fareBreakupModel.previousPnrDiscount != null && fareBreakupModel.previousPnrDiscount.toString() != "0" && fareBreakupModel.previousPnrDiscount.toString() != "0.0") {
                val fareBreakup1 = FareBreakup().apply {
                    title = "Prev PNR Discount"
                    value = "${AppData.currencyType} ${fareBreakupModel.previousPnrDiscount ?: 0.0}"
                }
                fareBreakupList.add(fareBreakup1)
            }
            if (fareBreakupModel.smartMilesDisc.toString().isNotEmpty() && fareBreakupModel.smartMilesDisc != null && fareBreakupModel.smartMilesDisc.toString() != "0" && fareBreakupModel.smartMilesDisc.toString() != "0.0") {
                val fareBreakup1 = FareBreakup().apply {
                    title = "Smart Miles Discount"
                    value = "${AppData.currencyType} ${fareBreakupModel.smartMilesDisc ?: 0.0}"
                    smartMilesDiscount = fareBreakupModel.smartMilesDisc.toString()
                }
                fareBreakupList.add(fareBreakup1)
            }
            if (fareBreakupModel.privilegeCardDiscount.toString().isNotEmpty() && fareBreakupModel.privilegeCardDiscount != null &&
                fareBreakupModel.privilegeCardDiscount.toString() != "0" && fareBreakupModel.privilegeCardDiscount.toString() != "0.0"
            ) {
                val fareBreakup1 = FareBreakup().apply {
                    title = "Privilege Card Discount"
                    value = "${AppData.currencyType} ${fareBreakupModel.privilegeCardDiscount ?: 0.0}"
                }
                fareBreakupList.add(fareBreakup1)
            }
            // The GST row is skipped for the sub domain named in abc_subdomain.
            if (AppData.subDomainName != getString(R.string.abc_subdomain)) {
                if (fareBreakupModel.serviceTaxAmount.toString().isNotEmpty() && fareBreakupModel.serviceTaxAmount != null &&
                    fareBreakupModel.serviceTaxAmount.toString() != "0" && fareBreakupModel.serviceTaxAmount.toString() != "0.0"
                ) {
                    val fareBreakup1 = FareBreakup().apply {
                        title = "Bus Operator GST"
                        value = "${AppData.currencyType} ${fareBreakupModel.serviceTaxAmount ?: 0.0}"
                    }
                    fareBreakupList.add(fareBreakup1)
                }
            }
            if (fareBreakupModel.transactionCharges.toString().isNotEmpty() && fareBreakupModel.transactionCharges != null &&
                fareBreakupModel.transactionCharges.toString().trim() != "0" && fareBreakupModel.transactionCharges.toString().trim() != "0.0"
            ) {
                val fareBreakup1 = FareBreakup().apply {
                    title = "Transaction Charges"
                    value = if (fareBreakupModel.transactionCharges != null) "${AppData.currencyType} ${fareBreakupModel.transactionCharges ?: 0.0}" else "${AppData.currencyType} 0"
                }
                fareBreakupList.add(fareBreakup1)
            }
            if (fareBreakupModel.ccCharges.toString().isNotEmpty() && fareBreakupModel.ccCharges != null &&
                fareBreakupModel.ccCharges.toString() != "0" && fareBreakupModel.ccCharges.toString() != "0.0"
            ) {
                val fareBreakup1 = FareBreakup().apply {
                    title = "Convenience Charges"
                    value = "${AppData.currencyType} ${fareBreakupModel.ccCharges ?: 0.0}"
                }
                fareBreakupList.add(fareBreakup1)
            }
            if (fareBreakupModel.usablePromotionalBalance.toString().isNotEmpty() && fareBreakupModel.usablePromotionalBalance != null &&
                fareBreakupModel.usablePromotionalBalance.toString().trim() != "0" && fareBreakupModel.usablePromotionalBalance.toString().trim() != "0.0"
            ) {
                val fareBreakup1 = FareBreakup().apply {
                    title = "Promotional Balance"
                    value = if (fareBreakupModel.usablePromotionalBalance != null) "${AppData.currencyType} ${fareBreakupModel.usablePromotionalBalance ?: 0.0}" else "${AppData.currencyType} 0"
                }
                fareBreakupList.add(fareBreakup1)
            }
            if (fareBreakupModel.prePostBalance.toString().isNotEmpty() && fareBreakupModel.prePostBalance != null &&
                fareBreakupModel.prePostBalance.toString().trim() != "0" && fareBreakupModel.prePostBalance.toString().trim() != "0.0"
            ) {
                val fareBreakup1 = FareBreakup().apply {
                    title = "Pre Post Balance"
                    value = if (fareBreakupModel.prePostBalance != null) "${AppData.currencyType} ${fareBreakupModel.prePostBalance ?: 0.0}" else "${AppData.currencyType} 0"
                }
                fareBreakupList.add(fareBreakup1)
            }

            if (isWalletBooking == "true") {
                if (fareBreakupModel.walletBalance.toString().isNotEmpty() && fareBreakupModel.walletBalance != null &&
                    fareBreakupModel.walletBalance.toString().trim() != "0" && fareBreakupModel.walletBalance.toString().trim() != "0.0"
                ) {
                    val fareBreakup1 = FareBreakup().apply {
                        title = "Wallet Balance"
                        value = if (fareBreakupModel.walletBalance != null) "${AppData.currencyType} ${fareBreakupModel.walletBalance ?: 0.0}" else "${AppData.currencyType} 0"
                    }
                    fareBreakupList.add(fareBreakup1)
                }
            }

            // The cancel protection row is added whenever protection is on and the charge is
            // non-null, zero included.
            if (isCancelProtect) {
                if (fareBreakupModel.cancelProtectCharge.toString().isNotEmpty() && fareBreakupModel.cancelProtectCharge != null) {
                    val fareBreakup1 = FareBreakup().apply {
                        title = getString(R.string.cancelProtect)
                        value = if (fareBreakupModel.cancelProtectCharge != null) "${AppData.currencyType} ${fareBreakupModel.cancelProtectCharge ?: 0.0}" else "${AppData.currencyType} 0"
                    }
                    fareBreakupList.add(fareBreakup1)
                }
            }

            // Shows the excess of a negative payable when a cash coupon applies, for example -40.0
            // appears as 40.0; the cashCoupon cast throws if it is not a Double.
            if (fareBreakUpHash != null && (fareBreakUpHash.paybleAmount as Double) < 0 && (fareBreakupModel.cashCoupon as Double) > 0) {
                val fareBreakup1 = FareBreakup().apply {
                    title = getString(R.string.adjustedAmount)
                    value = "${AppData.currencyType} ${(fareBreakUpHash.paybleAmount as Double) * -1}"
                }
                fareBreakupList.add(fareBreakup1)
            }

            // Total Fare is added last, so it ends the list.
            val fareBreakup1 = FareBreakup().apply {
                title = "Total Fare"
                value = "${AppData.currencyType} $totalPayableFare"
            }
            fareBreakupList.add(fareBreakup1)
            findViewById<TextView>(R.id.total_payable).text = "${AppData.currencyType} $totalPayableFare"
        } else {
            // Computed before the inputs are cleared below, so it records whether this request
            // carried any of these discounts.
            val hadDiscounts = offerCoupon.isNotEmpty() || privilegeCardNumber.isNotEmpty() ||
                promoCoupon.isNotEmpty() || couponDetails.isNotEmpty()
            toast(this, fareBreakupModel.message.toString())
            if (findViewById<LinearLayout>(R.id.layout_privilege_card).visibility ==
                View.VISIBLE) {
                findViewById<TextInputEditText>(R.id.etCardNumber).setText("")
                toast(this, fareBreakupModel.message.toString())
            }
            if (offerSelected) {
                Log.d(TAG, "fareBreakup message promoCouponList ${promoCouponList.size}")
                try {
                    // Without ID proof the promo coupon is cleared and the list redrawn; the
                    // validation dialog shows only when isFareBreakupFail was set by applying a
                    // promotion coupon.
                    if (promoCouponUserID.isEmpty()) {
                        if (promoCouponList.isNotEmpty()) {
                            visible(findViewById<RecyclerView>(R.id.rvPromoCoupons))
                            gone(findViewById<TextView>(R.id.tvNoPromotionCoupon))
                            setPromoCouponAdapter(promoCouponList)
                        } else {
                            gone(findViewById<RecyclerView>(R.id.rvPromoCoupons))
                            visible(findViewById<TextView>(R.id.tvNoPromotionCoupon))
                            findViewById<TextView>(R.id.tvNoPromotionCoupon).text = "Promotion Coupons not found"
                        }
                        promoCoupon = ""
                        offerSelected = false
                        useEDiscount = getUseETicket()
                        if(isFareBreakupFail){
                            showPromotionValidation(fareBreakupModel)
                        }
                    } else if (promoCoupon.isNotEmpty()) {
                        // With ID proof the validation dialog shows unless a wallet or phone
                        // method set isAlreadyPopShowing.
                        Log.d(TAG, "fareBreakup message promoCouponList ${promoCouponList.size} promoCouponUserID ${promoCouponUserID.length}")
                        if (!isAlreadyPopShowing)
                            showPromotionValidation(fareBreakupModel)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            Log.d(TAG, "fareBreakup message ${fareBreakupModel.message} code ${fareBreakupModel.code}")
            // Clearing here means the retry carries none of the four inputs, so its own failure
            // finds hadDiscounts false and stops.
            offerCoupon = ""
            privilegeCardNumber = ""
            promoCoupon = ""
            useEDiscount = getUseETicket()
            couponDetails.clear()
            // Code 412 is not retried; any other error code triggers one fresh fare breakup
            // request when discounts were dropped and a network is available.
            if (fareBreakupModel.code != 412 && hadDiscounts) {
                if (this.isNetworkAvailable()) fareBreakupApi() else
                    this.noNetworkToast()
            }
        }
    }

    /**
     * Shows the server message in an OK dialog, redraws the promotion coupons and re-requests the
     * fare; a null message throws at !! and skips only the dialog.
     */
    private fun showPromotionValidation(data: FareBreakupModel) {
        try {
            val msg = data.message!!
            alertDialog = DialogUtils.showOkDialog(this, "", "${msg}", true, "OK", this)
        } catch (exceptionMsg: Exception) {
            Log.d(TAG, "exceptionMsg " + exceptionMsg.message)
        }
        setPromoCouponAdapter(promoCouponList)
        if (isNetworkAvailable(this)) {
            fareBreakupApi()
        } else noNetworkToast(this)
    }

    /**
     * Error callback: shows the text, records a failure event for the chosen method ("1" online,
     * "2" phone, "3" wallet) and closes the shared dialog. The try also absorbs the exception
     * thrown when lateinit dialog is read before any dialog was created.
     */
    override fun error(error: String) {
        toast(this, error)
        Log.d(TAG, "server=> error " + error)
        if (payMethodId == "1") {
            updateFirebase("bookonline", "bookOnlineFailure", this@PaymentDetailsActivity)
        } else if (payMethodId == "2") {
            updateFirebase("phonebooking", "phoneBookingFailure", this@PaymentDetailsActivity)
        } else if (payMethodId == "3") {
            updateFirebase("walletbooking", "walletBookingFailure", this@PaymentDetailsActivity)
        }
        try {
            if (dialog != null && dialog.isShowing) dialog.cancel()
        } catch (exceptionMsg: Exception) {
            Log.d(TAG, "exceptionMsg " + exceptionMsg.message)
        }
    }

    /**
     * Transport failure: URLs containing "conpay" are ignored; others behave like error.
     */
    override fun failure(message: String, url: String) {
        Log.d(TAG, "server=> failure url " + url)
        if (!(url.contains("conpay"))){
            toast(this, message)
            Log.d(TAG, "server=> message " + message)
            if (payMethodId == "1") {
                updateFirebase("bookonline", "bookOnlineFailure", this@PaymentDetailsActivity)
            } else if (payMethodId == "2") {
                updateFirebase("phonebooking", "phoneBookingFailure", this@PaymentDetailsActivity)
            } else if (payMethodId == "3") {
                updateFirebase("walletbooking", "walletBookingFailure", this@PaymentDetailsActivity)
            }
            try {
                if (dialog != null && dialog.isShowing) dialog.cancel()
            } catch (exceptionMsg: Exception) {
            }
        }
    }

    /**
     * Positive button of DialogUtils dialogs, routed by dialogType: popup steps advance the chain,
     * CONFIRM_BOOKING books (round trip when AppData.isRoundTrip and a return date exist),
     * ERROR_BOOKING restores the method list and gateway options, EXCLUDE_WALLET closes the
     * warning.
     */
    override fun okClick() {
        if (dialogType == getString(R.string.popupDetailsDialog)) {
            // The chain advances only while that dialog is still showing.
            if (dialog != null && dialog.isShowing) {
                dialog.cancel()
                showPopUpDetailsOnReturnTrip()
            }
        } else if (dialogType == getString(R.string.popupDetailsReturnTripDialog)) {
            if (dialog != null && dialog.isShowing) {
                dialog.cancel()
                showDialog()
            }
        }else if (dialogType==getString(R.string.CONFIRM_BOOKING)) {
            if (AppData.isRoundTrip&& returnDate.length>0) {
                if (isNetworkAvailable(this))
                    roundTripApi()
                else
                    noNetworkToast(this)
            } else {
                if (isNetworkAvailable(this))
                    bookETicketApi()
                else
                    noNetworkToast(this)
            }
        }else if (dialogType==getString(R.string.ERROR_BOOKING)) {
                if (dialog != null && dialog.isShowing)
                    dialog.cancel()
                attachPaymentMethodAdapter()
                visible(findViewById<LinearLayout>(R.id.layout_payment_option))
        }else if (dialogType==getString(R.string.EXCLUDE_WALLET)) {
            alertDialog?.let { if (it.isShowing) it.cancel() }
        } else {
            if (dialog != null && dialog.isShowing) dialog.cancel()
        }
    }

    /**
     * Negative button. The first two ifs stand alone, and the chain starting at the third ends in
     * an else that runs for every other type, so after a CONFIRM_BOOKING or popupDetailsDialog
     * cancel that else finds the dialog already closed.
     */
    override fun cancelClick() {
        if (dialogType == getString(R.string.CONFIRM_BOOKING)) {
            if (dialog != null && dialog.isShowing) dialog.cancel()
        }
        if (dialogType == getString(R.string.popupDetailsDialog)) {
            if (dialog != null && dialog.isShowing) dialog.cancel()
        }
        if (dialogType == getString(R.string.popupDetailsReturnTripDialog)) {
            if (dialog != null && dialog.isShowing) dialog.cancel()
        }else if (dialogType==getString(R.string.ERROR_BOOKING)) {
            // Wallet shortfall: opens add money with the payable amount; a negative request code
            // works like startActivity, so no result comes back.
            val intent = Intent(this, AddMoneyActivity::class.java)
            intent.putExtra("amount", totalPayableFare)
            intent.putExtra("isFromBooking", true)
            startActivityForResult(intent, -1)
        } else if (dialogType==getString(R.string.EXCLUDE_WALLET)) {
            // Exclude-wallet cancel switches back to book online: flags cleared, first gateway
            // chosen, method list rebuilt with its first row marked, fare re-requested.
            lastSelectedPositionPaymentMethod = 0
            isEPhoneBooking = "false"
            isWalletBooking = "false"
            payGayType = if (paymentOptionList.isNotEmpty()) {
                paymentOptionList[0].payGayTypeId
            } else {
                null
            }
            layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
            findViewById<RecyclerView>(R.id.rvPaymentMethod).layoutManager = layoutManager
            paymentMethodAdapter = PaymentMethodAdapter(
                this,
                this,
                paymentMethodList,
          lastSelectedPositionPaymentMethod)
            findViewById<RecyclerView>(R.id.rvPaymentMethod).adapter = paymentMethodAdapter
            if (paymentMethodList!!.size > 0)
                 payMethodId =  paymentMethodList!![0].payGayTypeId
            if (paymentOptionList.size > 1) {
                visible(findViewById<LinearLayout>(R.id.layout_payment_option))
            }
            if (isNetworkAvailable(this)) {
                fareBreakupApi()
            } else noNetworkToast(this)
            if (dialog != null && dialog.isShowing) dialog.cancel()
        } else {
            if (dialog != null && dialog.isShowing) dialog.cancel()
        }
    }

    /**
     * Plain dialog button listener that closes the dialog.
     */
    override fun onClick(alertDialog: DialogInterface?, which: Int) {
        alertDialog?.cancel()
    }

    /**
     * Single-button ticket dialog: opens booking details with the stored ticket, route text
     * without quotes and PNR.
     */
    override fun onOkButtonClick() {

        // Assigning intent calls setIntent, so later reads of intent in this activity see this new
        // one without the original extras.
        intent = Intent(this@PaymentDetailsActivity, BookingDetailsActivity::class.java)
        intent.putExtra(getString(R.string.BOARDING_DESTINATION), boardingDestination.replace("\"",""))
        intent.putExtra(getString(R.string.TICKET_DETAILS), ticketDetailsModel as Serializable?)
        intent.putExtra(getString(R.string.NAVIGATE_TYPE), getString(R.string.TICKET_DETAILS))
        intent.putExtra(getString(R.string.PNR_NUMBER), pnrNumber)
        intent.putExtra(getString(R.string.showGooglePlayInAppReview), true)
        startActivity(intent)
    }

    /**
     * Asks for ID proof for a promotion coupon. Save stores promoCouponUserID and requests the
     * fare with offerSelected and isFareBreakupFail set; cancel clears the coupon, redraws the
     * list and re-requests. The dialog goes into the shared dialog field, assigned before it is
     * shown and so before any click.
     */
    fun showpromoDialog() {
        // PROMO COUPON
        val mBuilder = AlertDialog.Builder(this)
        val mInflater = layoutInflater
        val mView = mInflater.inflate(R.layout.alertdialog_with_edittext, null)
        val etUserId: TextInputEditText = mView.findViewById(R.id.etIDNumber)
        val btnSave = mView.findViewById<TextView>(R.id.text_save)
        val btnCancel = mView.findViewById<TextView>(com.pelvemex.mba.canarapintotravel.R.id.text_cancel)
        // Not cancelable, so the user has to choose save or cancel.
        mBuilder.setCancelable(false)
        mBuilder.setView(mView)
        btnSave.setOnClickListener {
            if (isNetworkAvailable()) {
                promoCouponUserID = etUserId.text!!.toString()
                dialog.dismiss()

                offerSelected=true
                isFareBreakupFail = true
                fareBreakupApi()


            } else {
                noNetworkToast()
            }

        }

        btnCancel.setOnClickListener {
            val rvPromoCoupons = findViewById<RecyclerView>(R.id.rvPromoCoupons)
            val tvNoPromotionCoupon = findViewById<TextView>(R.id.tvNoPromotionCoupon)
            if (promoCouponList.isNotEmpty()) {
                rvPromoCoupons.visible()
                tvNoPromotionCoupon.gone()
                setPromoCouponAdapter(promoCouponList)

            } else {

                rvPromoCoupons.gone()
                tvNoPromotionCoupon.visible()
                tvNoPromotionCoupon.text = "Promotion Coupons not found"

            }
            promoCoupon = ""

            useEDiscount = getUseETicket()

            if (isNetworkAvailable()) {
                fareBreakupApi()
            } else {
                noNetworkToast()
            }
            dialog.dismiss()
        }
        dialog = mBuilder.create()
        dialog.show()
    }

    /**
     * Builds the same ID-proof dialog as showpromoDialog with the same button handling.
     */
    fun showPaymentConfirmDialog() {
        // PROMO COUPON
        val mBuilder = AlertDialog.Builder(this)
        val mInflater = layoutInflater
        val mView = mInflater.inflate(R.layout.alertdialog_with_edittext, null)
        val etUserId: TextInputEditText = mView.findViewById(R.id.etIDNumber)
        val btnSave = mView.findViewById<TextView>(R.id.text_save)
        val btnCancel = mView.findViewById<TextView>(com.pelvemex.mba.canarapintotravel.R.id.text_cancel)
        mBuilder.setCancelable(false)
        mBuilder.setView(mView)
        btnSave.setOnClickListener {
            if (isNetworkAvailable()) {
                promoCouponUserID = etUserId.text!!.toString()
                dialog.dismiss()

                offerSelected=true
                isFareBreakupFail = true
                fareBreakupApi()


            } else {
                noNetworkToast()
            }

        }

        btnCancel.setOnClickListener {
            val rvPromoCoupons = findViewById<RecyclerView>(R.id.rvPromoCoupons)
            val tvNoPromotionCoupon = findViewById<TextView>(R.id.tvNoPromotionCoupon)
            if (promoCouponList.isNotEmpty()) {
                rvPromoCoupons.visible()
                tvNoPromotionCoupon.gone()
                setPromoCouponAdapter(promoCouponList)

            } else {

                rvPromoCoupons.gone()
                tvNoPromotionCoupon.visible()
                tvNoPromotionCoupon.text = "Promotion Coupons not found"

            }
            promoCoupon = ""

            useEDiscount = getUseETicket()

            if (isNetworkAvailable()) {
                fareBreakupApi()
            } else {
                noNetworkToast()
            }
            dialog.dismiss()
        }
        dialog = mBuilder.create()
        dialog.show()
    }

    /**
     * Resend button of the OTP dialog; resends using the stored couponCode and email.
     */
    override fun onCenterButtonClick(name: String, email: String, phone: String) {
        if (isNetworkAvailable()) {
            resendOtpApi()
        } else {
            noNetworkToast()
        }
    }

    /**
     * Submit button of the OTP dialog: stores the dialog so the success branch can close it, then
     * validates a non-empty OTP.
     */
    override fun onRightButtonClick(otp: String, builder: AlertDialog, name: String, email: String, phone: String) {
        otpDialog = builder
        if (otp.isEmpty()) {
            toast("Please enter OTP")
        } else {
            if (isNetworkAvailable()) {
                validateCouponOtpApi(otp)
            } else {
                noNetworkToast()
            }


        }
    }

    /**
     * Keeps the cancel protection row, checkbox and isCancelProtect in step: hidden and off for
     * phone booking or when AppData.cancelProtect is off, otherwise shown and on, and locked when
     * mandatory. Setting isChecked does not fire the checkbox's click listener, so no fare request
     * comes from here.
     */
    private fun cancelProtectLayout() {
        val layoutCancelProtect = findViewById<LinearLayout>(R.id.layout_cancel_protect)
        val chkCancelProtect = findViewById<CheckBox>(R.id.chkCancelProtect)
        if (isEPhoneBooking == "true") {
            layoutCancelProtect.gone()
            chkCancelProtect.isChecked =
                false
            isCancelProtect = false
        } else {
            if (!AppData.cancelProtect) {

                layoutCancelProtect.gone()
                chkCancelProtect.isChecked =
                    false
                isCancelProtect = false
            } else {
                layoutCancelProtect.visible()
                isCancelProtect = true
                chkCancelProtect.isChecked =
                    true
                if (AppData.cancelProtectMandatory) {
                    chkCancelProtect.isEnabled =
                        false
                }
            }
        }

    }

    /**
     * Razorpay success: logs the event, reports the payment id with the PNR and shows the ticket
     * dialog without waiting for the server.
     */
    override fun onPaymentSuccess(s: String?, paymentData: PaymentData?) {
        Log.d(TAG, "RazorPaySuccess Message" + s)
        Log.d(TAG, "RazorPaySuccess Paymentid" + paymentData?.paymentId)
        Log.d(TAG, "RazorPaySuccess orderid" + paymentData?.orderId)
        val eventName = "payment_details"
        val value = "razorpay payment success"
        firebaseLogEvent(this, eventName, "payment_success", value)

        val apiInterface: ApiInterface =
            APIClient.getClient()!!.create(ApiInterface::class.java)
        val call = apiInterface.razorPaySuccess(pnrNumber = pnrNumber.replace("\"", ""), razorPaySuccessId = paymentData?.paymentId.toString(), status = "true")
        razorPayPaymentSuccessUrl = call.request().toString()
        Log.d(TAG, "onRazorPayPaymentSuccessCall: razorPayPaymentSuccessUrl $razorPayPaymentSuccessUrl")
        ApiRepo.callRetrofit(call, this, razorPayPaymentSuccessUrl!!, this, findViewById<ProgressBar>(R.id.progress_bar), this)

        val message = getString(R.string.viewTicketMessage)
        val positiveButtonText = getString(R.string.viewTicket)
        DialogUtils.customSingleButtonDialog(this, message, positiveButtonText, R.drawable.ic_right, this)
    }

    /**
     * Razorpay failure: logs the event, reports the stored orderId with the PNR and shows a
     * non-cancelable failure dialog.
     */
    override fun onPaymentError(i: Int, s: String?, paymentData: PaymentData?) {
        Log.d(TAG, "RazorPayFailure Message" + s)
        Log.d(TAG, "RazorPayFailure Paymentid" + paymentData?.paymentId)
        Log.d(TAG, "RazorPayFailure orderid" + paymentData?.orderId)

        val eventName = "payment_details"
        val value = "razorpay payment failed"
        firebaseLogEvent(this, eventName, "payment_failed", value)

        val apiInterface: ApiInterface =
            APIClient.getClient()!!.create(ApiInterface::class.java)
        val call = apiInterface.razorPayFailure(pnrNumber = pnrNumber.replace("\"", ""), razorPaySuccessId = orderId, status = "true")
        razorPayPaymentFailureUrl = call.request().toString()
        Log.d(TAG, "onRazorPayPaymentFailureApiCall: razorPayPaymentFailureUrl $razorPayPaymentFailureUrl")
        ApiRepo.callRetrofit(call, this, razorPayPaymentFailureUrl!!, this, findViewById<ProgressBar>(R.id.progress_bar), this)

        val builder: AlertDialog = this.let {
            AlertDialog.Builder(it).create()
        }

        val inflater = LayoutInflater.from(this)
        val view: View = inflater.inflate(R.layout.dialog_feedback, null)
        builder.setCancelable(false)
        view.findViewById<ImageView>(R.id.img_icon).setImageResource(R.drawable.ic_cross)
        view.findViewById<TextView>(R.id.tvContent).text = getString(R.string.paymentFailed)
        view.findViewById<Button>(R.id.btn_okay).text = getString(R.string.okay)
        view.findViewById<Button>(R.id.btn_okay).setOnClickListener { builder.cancel() }
        builder.setView(view)
        builder.show()


    }

    /**
     * Plain Base64 decode of the string's UTF-8 bytes; no key is involved.
     */
    private fun decryptToBase64(data: String): String =
        String(Base64.decode(data.toByteArray(), Base64.DEFAULT))

    /**
     * Plain Base64 encode; Base64.DEFAULT adds line breaks, including a trailing newline.
     */
    private fun encryptToBase64(data: String): String =
        String(Base64.encode(data.toByteArray(), Base64.DEFAULT))

    // The merchant id is stored Base64-encoded with a Base64 key of sub domain + server date mixed in
    private fun decryptMerchantId(data: String): String {
        // The key text is the trimmed sub domain followed by the server date with dashes removed;
        // its Base64 form, trimmed of the trailing newline, is what gets removed below.
        val stringKey: String = AppData.subDomainName.trim() + AppData.serverDate.replace("-", "").trim()
        val mySecKey: String = encryptToBase64(stringKey).trim()
        val DEFAULT_KEY = mySecKey
        val decripedData = decryptToBase64(data).trim()
        // Removes every occurrence, not only a prefix; if the key text is absent the decoded text
        // comes back whole.
        val decrypted = decripedData.replace(DEFAULT_KEY, "")
        return decrypted
    }

    /**
     * WL checkout error: takes the transaction id from the pipe-separated msg, keeps it as
     * pnrNumber, reports the Base64 of the raw message to the server and shows a failure dialog. A
     * msg with fewer than four fields throws.
     */
    override fun wlCheckoutPaymentError(response: JSONObject) {
        Log.d("wlCheckoutPaymntRespons", response.toString())
        val pStatus = response.get("msg").toString()
        val rawStatus: String = pStatus

        // The message is pipe separated; index 3 holds the transaction id
        val pStatusDescArr = pStatus.split("|")
        val pTxnID = pStatusDescArr[3]
        val encrypted = encryptToBase64(rawStatus)

        pnrNumber = pTxnID

        val conPayTechProcess3ApiCall: Call<String> =
            APIClient.getClient()!!.create(ApiInterface::class.java).conPayTechProcess3Api(pTxnID, encrypted, true)
        Log.d(
            TAG,
            "conPayTechProcess3ApiCall: conPayTechProcess3ApiUrl " + conPayTechProcess3ApiCall.request().toString()
        )
        // Queued directly rather than through ApiRepo; the reply is only logged and a failure is
        // ignored.
        conPayTechProcess3ApiCall.enqueue(object : Callback<String?> {
            override fun onResponse(call: Call<String?>, response: Response<String?>) {
                Log.d(TAG, "onResponse: " + response.body())

            }

            override fun onFailure(call: Call<String?>, t: Throwable) {

            }
        })

        val dialog = AlertDialog.Builder(this).create()
        val dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_feedback, null)
        dialog.setCancelable(false)
        dialogView.findViewById<ImageView>(R.id.img_icon)
            .setImageResource(R.drawable.ic_cross)
        dialogView.findViewById<TextView>(R.id.tvContent).text = getString(R.string.paymentFailed)
        dialogView.findViewById<Button>(R.id.btn_okay).text = getString(R.string.okay)
        dialogView.findViewById<Button>(R.id.btn_okay).setOnClickListener {
            dialog.cancel()
        }
        dialog.setView(dialogView)
        dialog.show()
    }

    /**
     * Same reporting as the error path; the first field then decides between the ticket dialog and
     * a failure dialog.
     */
    override fun wlCheckoutPaymentResponse(response: JSONObject) {
        Log.d("wlCheckoutPaymntRespons", response.toString())
        val pStatus = response.get("msg").toString()
        val rawStatus: String = pStatus

        // The message is pipe separated; index 0 holds the status code, index 3 the transaction id
        val pStatusDescArr = pStatus.split("|")
        val pTxnID = pStatusDescArr[3]
        val encrypted = encryptToBase64(rawStatus)

        pnrNumber = pTxnID

        val conPayTechProcess3ApiCall: Call<String> =
            APIClient.getClient()!!.create(ApiInterface::class.java).conPayTechProcess3Api(pTxnID, encrypted, true)
        Log.d(
            TAG,
            "conPayTechProcess3ApiCall: conPayTechProcess3ApiUrl " + conPayTechProcess3ApiCall.request().toString()
        )
        conPayTechProcess3ApiCall.enqueue(object : Callback<String?> {
            override fun onResponse(call: Call<String?>, response: Response<String?>) {
                Log.d(TAG, "onResponse: " + response.body())

            }

            override fun onFailure(call: Call<String?>, t: Throwable) {

            }
        })

        // "0300" marks a successful payment
        if (pStatusDescArr[0] == "0300") {
            DialogUtils.customSingleButtonDialog(
                this,
                getString(R.string.viewTicketMessage),
                getString(R.string.viewTicket),
                R.drawable.ic_right,
                this
            )
        } else {
            val dialog = AlertDialog.Builder(this).create()
            val dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_feedback, null)
            dialog.setCancelable(false)
            dialogView.findViewById<ImageView>(R.id.img_icon)
                .setImageResource(R.drawable.ic_cross)
            dialogView.findViewById<TextView>(R.id.tvContent).text =
                getString(R.string.paymentFailed)
            dialogView.findViewById<Button>(R.id.btn_okay).text = getString(R.string.okay)
            dialogView.findViewById<Button>(R.id.btn_okay).setOnClickListener {
                dialog.cancel()
            }
            dialog.setView(dialogView)
            dialog.show()
        }
    }

    /**
     * Each time the screen comes to the foreground a fare refresh is scheduled two seconds later
     * on the main thread; this is also how the first fare breakup of a visit is requested.
     */
    override fun onResume() {
        super.onResume()
        fareRefreshJob = GlobalScope.launch(Dispatchers.Main) {
            delay(2000)
            fareBreakupApi()
        }
    }

    /**
     * Cancelling stops a refresh that hasn't fired yet, so leaving within two seconds sends no
     * request.
     */
    override fun onPause() {
        fareRefreshJob?.cancel()
        super.onPause()
    }

    override fun onLeftButtonClick() {
    }
}
