package com.pelvemex.mba.tsoperator.activity

import android.content.DialogInterface
import android.util.Log
import android.util.Patterns
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.AlertDialogListener
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.listener.DialogButtonListener
import com.pelvemex.mba.tsoperator.listener.DialogMultiButtonListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.applied_coupon.AppliedCoupon
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.BookETicketRequest
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.ContactDetail
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.OfferCouponDetailsParams
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.PassengerGstDetails
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.PreviousPnrDetail
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.PrivilegeCardDetails
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.PromotionCouponDetail
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.SmartMilesDetails
import com.pelvemex.mba.tsoperator.pojo.seats.Contacts
import com.pelvemex.mba.tsoperator.pojo.seats.Seats
import com.pelvemex.mba.tsoperator.pojo.service_details.PayGayType
import com.pelvemex.mba.tsoperator.pojo.validate_coupon.ValidateCouponModel
import com.pelvemex.mba.tsoperator.util.common.selectedSeats
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.razorpay.PaymentResultWithDataListener
import com.weipl.checkout.WLCheckoutActivity
import retrofit2.Call

class PaymentDetailsActivity : AppCompatActivity(), OnItemClickListener,
    View.OnClickListener, ApiListener,
    AlertDialogListener, DialogInterface.OnClickListener, DialogButtonListener,
    DialogMultiButtonListener, PaymentResultWithDataListener, WLCheckoutActivity.PaymentResponseListener {
    private var bookTicketUrl: String? = null
    private var couponUrl: String? = null
    private var isWakeupOn: Boolean = false
    private var isWhatsappEnabled: Boolean = false
    private var payGayType: String? = null
    private lateinit var paymentOptionList: List<PayGayType>
    private val TAG: String = "PaymentDetailsActivity"
    private var gstId: String = ""
    private var gstName: String = ""
    private var passengerList: List<Seats> = ArrayList()
    private var appliedCouponList: List<AppliedCoupon> = ArrayList()
    private var contactDetails: Contacts = Contacts()
    private var originId: String = ""
    private var destinationId: String = ""
    private var resId: String = ""
    private var boardingAt: String = ""
    private var dropOff: String = ""
    private var seats: String = ""
    private var nativeAppType: String = ""
    private var isRoundTrip: String = ""
    private var isSmartMiles: String = ""
    private var deviceId: String = ""
    private var referralCode: String = ""
    private var v_bank: String = ""
    private var isEPhoneBooking: String = ""
    private var isWalletBooking: String = ""
    private var authToken: String? = null
    private val isPrimary: Boolean = false
    private val idCardType: String = ""
    private var previousPnrNumber: String = ""
    private var offerCoupon: String = ""
    private var promoCoupon: String = ""
    private var promoCouponUserID: String = ""
    private var couponCode: String = ""
    private var email: String = ""
    private var responseFormat: String = "json"
    private var privilegeCardNumber: String = ""
    private var smartMilesDiscount: String = ""
    private var isBima: String = ""
    private var isCancelProtect: Boolean = false

    /**
     * Validates couponCode against the server. When
     * AppData.allowCashCouponValidationWithPhoneNumber is set, the email field may hold either a
     * phone number or an email address. Invalid input shows a toast and returns before any request
     * is sent.
     */
    private fun validateCouponApi() {
        // Throws if APIClient.getClient() returns null.
        val apiInterface: ApiInterface = APIClient.getClient()!!.create(
            ApiInterface::class.java
        )
        // Built up front but only sent in the email-only branch; the phone-number branch builds
        // its own call.
        val responseCall: Call<ValidateCouponModel> =
            apiInterface.validateCoupon(couponCode, email, responseFormat, null)
        if (AppData.allowCashCouponValidationWithPhoneNumber) {
            val responseCallWithMobileNumber: Call<ValidateCouponModel>

            // The phone pattern is tested before the email pattern, so a value matching both is
            // sent as a phone number. It goes in the fourth argument with the email argument left
            // null.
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

            // The request's string form serves both as couponUrl and as the key passed to
            // ApiRepo.callRetrofit.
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
     * Builds the BookETicketRequest from the activity's fields and sends it. paymentOptionList
     * must be initialised when isWalletBooking or isEPhoneBooking is "true". payGayType and
     * authToken must be non-null by the time the call is built, or it throws.
     */
    private fun bookETicketApi() {
        val apiInterface: ApiInterface = APIClient.getClient()!!.create(
            ApiInterface::class.java
        )
        val bookETicketRequest: BookETicketRequest = BookETicketRequest()

        // With the promotional wallet off this is "false". With it on, it is "false" only when
        // isBima is "true", so isBima "true" gives "false" and isBima "" gives "true".
        var smartMilesEnabled: String = AppData.isPromotionalWallet().toString()
        if (AppData.isPromotionalWallet()) {
            smartMilesEnabled = (if (isBima == "true") false else true).toString()
        }
        // One Seats entry per passenger, in passengerList order. An empty passengerList sends an
        // empty seatDetails list.
        val seatDetailsList: MutableList<Seats> = ArrayList()
        if (!passengerList.isEmpty()) {
            for (index1 in 0 until passengerList.size) {
                val seatDetailsModel: Seats = Seats()

                seatDetailsModel.isPrimary = isPrimary
                seatDetailsModel.seatNumber = passengerList.get(index1).seatNumber
                if (isBima == "true") {
                    // selectedSeats is read at the passenger's index, so when non-empty it must be
                    // at least as long as passengerList and in the same order. A null fare is left
                    // null.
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

                // A null idCardNumber stays unset, while a blank one is sent as the literal text
                // "null".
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
        // GST details are always attached, even when gstId and gstName are empty strings.
        val passengerGstDetails: PassengerGstDetails = PassengerGstDetails()
        passengerGstDetails.registrationName = gstName
        passengerGstDetails.gstId = gstId
        bookETicketRequest.passengerGstDetails = passengerGstDetails

        // Cash coupons are attached only when couponCode is set and appliedCouponList is
        // non-empty. Otherwise cashCouponDetails is never assigned.
        if (couponCode.isNotEmpty()) {
            val cashCouponDetails: MutableList<OfferCouponDetailsParams> = ArrayList()
            if (!appliedCouponList.isNullOrEmpty()) {
                for (index1 in 0 until appliedCouponList.size) {
                    val cashCouponDetailsData: OfferCouponDetailsParams = OfferCouponDetailsParams()
                    cashCouponDetailsData.couponCode = appliedCouponList[index1]?.couponCode ?: getString(R.string.empty)
                    // In email-only mode a missing email becomes the empty string. In phone mode
                    // the email may stay null and the phone number is sent alongside.
                    if (!AppData.allowCashCouponValidationWithPhoneNumber) {
                        cashCouponDetailsData.email = appliedCouponList[index1]?.email ?: getString(R.string.empty)
                    } else {
                        cashCouponDetailsData.email = appliedCouponList[index1]?.email
                        cashCouponDetailsData.phoneNumber = appliedCouponList[index1].phoneNumber
                    }
                    cashCouponDetails.add(cashCouponDetailsData)
                    // Reassigned each pass with the same growing list, so after the loop it holds
                    // every applied coupon.
                    bookETicketRequest.cashCouponDetails = cashCouponDetails
                }
            }
        }

        // Always attached. It is an empty list unless isSmartMiles is "true", in which case it
        // holds one entry with smartMilesDiscount.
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

        // For wallet or e-phone bookings, the first payment option overrides any chosen
        // payGayType. If the list is empty, the earlier value is kept.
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
            isEPhoneBooking, isWalletBooking, isBima, deviceId, authToken!!, smartMilesEnabled, isWakeupOn.toString(),
            v_bank,isCancelProtect,bookETicketRequest
        )
        // The request's string form is logged and passed to ApiRepo.callRetrofit as the call's
        // key.
        bookTicketUrl = eTicketCall.request().toString()
        Log.d(TAG, "eTicketCall: vBank $v_bank")
        Log.d(TAG, "eTicketCall: bookTicketUrl $bookTicketUrl")
        Log.d(TAG, "eTicketCall: bookETicketRequest ${Gson().toJson(bookETicketRequest)}")

        ApiRepo.callRetrofit(eTicketCall, this, bookTicketUrl!!, this, findViewById<ProgressBar>(R.id.progress_bar), this)
    }

}
