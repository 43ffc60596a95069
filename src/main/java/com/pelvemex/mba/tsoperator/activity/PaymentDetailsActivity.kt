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

/**
 * Payment results from both the Razorpay checkout and WLCheckoutActivity are delivered to this
 * activity. View.OnClickListener and DialogInterface.OnClickListener both declare onClick, so the
 * two overloads are told apart only by their parameter types.
 */
class PaymentDetailsActivity : AppCompatActivity(), OnItemClickListener,
    View.OnClickListener, ApiListener, AlertDialogListener, DialogInterface.OnClickListener,
    DialogButtonListener, DialogMultiButtonListener, PaymentResultWithDataListener,
    WLCheckoutActivity.PaymentResponseListener {
    private val TAG = "PaymentDetailsActivity"
    private var gstId: String = ""
    private var gstName: String = ""
    private var passengerList: MutableList<Seats> = arrayListOf()
    private var passengerListReturn: MutableList<Seats> = arrayListOf()
    private var appliedCouponList: MutableList<AppliedCoupon> = arrayListOf()
    private var seatDetails: SeatDetails = SeatDetails()
    private var contactDetails: Contacts = Contacts()
    private var originId: String = ""
    private var destinationId: String = ""
    private var resId: String = ""
    private var boardingAt: String = ""
    private var boardingAtReturn: String = ""
    private var dropOff: String = ""
    private var dropOffReturn: String = ""
    private var seats: String = ""
    private var seatsReturn: String = ""
    /**
     * Many flags in this class hold the text "true" or "false" rather than Boolean values. Any
     * check on them must compare strings, and a new value must use the same lowercase spelling.
     */
    private var nativeAppType: String = "10"
    private var isMobileApp: String = "true"
    private var isRoundTrip: String = "false"
    private var isSmartMiles: String = "false"
    private var returnResId: String = ""
    private var deviceId: String = ""
    private var referralCode: String = ""
    private var v_bank: String = ""
    private var isEPhoneBooking: String = "false"
    private var isWalletBooking: String = "false"
    private var isWalletPromotional: String = "false"
    private var authToken: String = ""
    /**
     * The running total is kept twice: here as text starting at "0.0", and as a Double in
     * totalPayableFare. Updating only one of them leaves the two out of step.
     */
    private var totalFare: String = "0.0"
    /**
     * These positions use -1 to mean nothing is selected, which is never a valid adapter index.
     * Reset them to -1 rather than 0 when a selection is cleared.
     */
    private var offerLastSelectedPosition = -1
    private var lastSelectedPositionOffers = -1
    private var lastSelectedPositionPaymentMethod = -1
    private var lastPositionOfferType = -1
    private var payGayType: String? = null
    /**
     * Null here stays distinct from an empty list, so an unset list can be told apart from one
     * that has no entries.
     */
    private var paymentMethodList: List<PayGayType>? = null
    private var paymentOptionList: List<PayGayType>? = null
    /**
     * These are vals, so they keep their starting values for the whole life of the activity.
     */
    private val isPrimary = true
    private val idCardType = ""
    private val idCardNumber = ""
    private var layoutManager: RecyclerView.LayoutManager? = null
    private var layoutManagerPhoneBooking: RecyclerView.LayoutManager? = null
    private var passengerDetailsAdapter: PassengerDetailsAdapter? = null
    private var paymentMethodAdapter: PaymentMethodAdapter? = null
    private var paymentOptionsAdapter: PaymentOptionsAdapter? = null
    private var phoneBookingHintAdapter: PhoneBookingHintAdapter? = null
    private var dialog: AlertDialog? = null
    private var alertDialog: AlertDialog? = null
    private var alertBuilder: AlertDialog? = null
    private var htmlBody: String = ""
    private var pnrNumber: String = ""
    private var phoneNumber: String = ""
    private var previousPnrNumber: String = ""
    private var seatNumber: String? = null
    private var seatsWithComma: String = ""
    private var payMethodId: String? = null
    private var resendOtpUrl: String? = null
    private var couponOtpUrl: String? = null
    private var couponUrl: String? = null
    private var fareBreakupUrl: String? = null
    private var bookTicketUrl: String? = null
    private var payGayUrl: String? = null
    private var previousPnrUrl: String? = null
    private var roundTripUrl: String? = null
    /**
     * This is fixed text, not a number, and is never reassigned.
     */
    private val couponType = "2"
    private val isAndroid = "true"
    private var offerCoupon: String = ""
    private var promoCoupon: String = ""
    private var promoCouponUserID: String = ""
    private var selectedOfferType: String = ""
    private var couponCode: String = ""
    private var otp: String = ""
    private var key: String = ""
    private var email: String = ""
    private var responseFormat = "json"
    private var privilegeCardNumber: String = ""
    private var useEDiscount: String = "false"
    private var offerCouponList: MutableList<OfferCoupon> = arrayListOf()
    private var promoCouponList: MutableList<PromotionCoupon> = arrayListOf()
    private var smartMilesList: MutableList<SmartMile> = arrayListOf()
    private var returnDate: String = ""
    private var totalPayableFare = 0.0
    private var journeyDate: String = ""
    private var journeyDateReturn: String = ""
    private var isRoundTripForOffer: String = "false"
    private var isAllTrip: String = "false"
    private var excludeWallet: String = "false"
    private var isAlreadyPopShowing = false
    private var smartMilesDiscount: String = ""
    private var isBima: String = "false"
    private var taxStatus: String = ""
    private var boardingDestination: String = ""
    private var ticketDetailsModel = TicketDetailsModel()
    private var voucherActivityPojo: VoucherActivityPojo? = null
    private var dealForReservation = DealForReservation()
    private var isFareBreakupFail = false
    private var dialogType: String = ""
    private var isWhatsappEnabled = false
    private var boardingPoint: Stage? = null
    private var dropOffPoint: Stage? = null
    private var boardingPointReturn: Stage? = null
    private var dropOffPointReturn: Stage? = null
    private var schedules: Result? = null
    private var schedulesReturn: Result? = null
    /**
     * A "Return" suffix marks the second leg of a trip. Each such field pairs with an unsuffixed
     * one for the onward leg, and the two should be set together.
     */
    private var isCancelProtect = true
    private var couponDetails: MutableList<CouponDetails> = arrayListOf()
    private var source: String = ""
    private var destination: String = ""
    private var payCharges: MutableList<PayGayType> = arrayListOf()
    private var phoneBookHintList: MutableList<PhoneBookHint> = arrayListOf()
    private var orderId: String = ""
    /**
     * This initialiser runs when the instance is constructed, before onCreate. getRbVirtualBanks1
     * is therefore called once per activity instance and cannot rely on anything set up in
     * onCreate.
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
    private var appliedCouponAdapter: AppliedCouponAdapter? = null
    /**
     * This value is fixed at 777 and, being a val, is never reassigned.
     */
    private val B2B_PG_REQUEST_CODE = 777
    private var merchantID: String = ""
    private var merchantTransactionID: String = ""
    private var saltKey: String = ""
    private var saltIndex: String = ""
    private var paymentpagehtml: String = ""
    private var paymentinnerpagehtml: String = ""
    private var ppnnr: String = ""
    private var isWakeupOn = false
    private var fareBreakupList: List<FareBreakup>? = null
    private var fareBreakupAdapter: FareBreakupAdapter? = null
    private var offerCouponAdapter: OfferCouponAdapter? = null
    private var promoCouponAdapter: PromoCouponAdapter? = null
    private var virtualPaymentOptionsAdapter: VirtualPaymentBankAdapter? = null
    private var offerTypeAdapter: OfferTypeAdapter? = null
    private var offerTypeList: List<OffersDropdown>? = null
    private var offersList: List<OfferCoupon>? = null
    private var offerSelected = false
}
