package com.pelvemex.mba.tsoperator.activity

import android.content.DialogInterface
import android.util.Log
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
import com.pelvemex.mba.tsoperator.pojo.VoucherActivityPojo
import com.pelvemex.mba.tsoperator.pojo.available_routes.Result
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.ContactDetail
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.OfferCouponDetailsParams
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.PassengerGstDetails
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.PreviousPnrDetail
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.PromotionCouponDetail
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.SmartMilesDetails
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.fare_breakup_request.CouponDetails
import com.pelvemex.mba.tsoperator.pojo.pincodeDetails.PinCodeDetailsResponse
import com.pelvemex.mba.tsoperator.pojo.round_trip.round_trip_request.RoundTripRequest
import com.pelvemex.mba.tsoperator.pojo.seats.Contacts
import com.pelvemex.mba.tsoperator.pojo.seats.Seats
import com.pelvemex.mba.tsoperator.pojo.service_details.PayGayType
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.getVoucherActivityPojo1
import com.google.gson.Gson
import com.razorpay.PaymentResultWithDataListener
import com.weipl.checkout.WLCheckoutActivity

class PaymentDetailsActivity : AppCompatActivity(), OnItemClickListener, View.OnClickListener,
    ApiListener, AlertDialogListener, DialogInterface.OnClickListener, DialogButtonListener,
    DialogMultiButtonListener, PaymentResultWithDataListener, WLCheckoutActivity.PaymentResponseListener {
    private lateinit var gstName: String
    private lateinit var gstId: String
    private var roundTripUrl: String? = null
    private var resId: String? = null
    private var originId: String? = null
    private var destinationId: String? = null
    private val TAG = PaymentDetailsActivity::class.java.simpleName

    private lateinit var passengerList: List<Seats>
    private lateinit var passengerListReturn: List<Seats>
    private lateinit var contactDetails: Contacts
    private var boardingAt: String? = null
    private var boardingAtReturn: String? = null
    private var dropOff: String? = null
    private var dropOffReturn: String? = null
    private var isWhatsappEnabled: Boolean = false
    private var seats: String? = null
    private var seatsReturn: String? = null
    private var payGayType: String? = null
    private var returnResId: String? = null
    private var nativeAppType: String? = null
    private var deviceId: String? = null
    private var isBima: String? = null
    private var isEPhoneBooking: String? = null
    private var isWalletBooking: String? = null
    private var authToken: String? = null
    private val isPrimary: Boolean = false
    private val idCardType: String = ""
    private val idCardNumber: String = ""
    private var isWakeupOn: Boolean = false
    private var totalFare: String? = null
    private var v_bank: String? = null
    private lateinit var isRoundTrip: String
    private var isSmartMiles: String? = null
    private var isCancelProtect: Boolean = false
    private lateinit var smartMilesDiscount: String
    private lateinit var previousPnrNumber: String
    private lateinit var promoCoupon: String
    private lateinit var offerCoupon: String
    private lateinit var couponDetails: List<CouponDetails>
    private lateinit var voucherActivityPojo: VoucherActivityPojo
    private lateinit var schedules: Result
    private lateinit var paymentOptionList: List<PayGayType>
    private var referralCode: String? = null
    private var source: String? = null
    private var destination: String? = null
    private var imgUrl: String? = null
    private var phoneNumber: String? = null
    private var totalPayableFare: Double = 0.0

    /**
     * Builds one round-trip booking request and sends it. Onward seats go into seatDetails first,
     * followed by return seats. All lateinit fields used here must be set before this runs, or an
     * UninitializedPropertyAccessException is thrown.
     */
    private fun roundTripApi() {
        // APIClient.client is nullable, so the !! throws if it has not been created.
        val apiService = APIClient.client?.create(ApiInterface::class.java)!!
        val roundTripRequest = RoundTripRequest()

        // Stays empty when both passenger lists are empty, and is still sent that way.
        val listSeatDetails = mutableListOf<Seats>()

        if (passengerList.isNotEmpty()) {
            for (i in 0..<(passengerList.size)) {
                val childSeatList = Seats()
                childSeatList.primary = isPrimary
                childSeatList.seatNumber = passengerList[i].seatNumber
                if (isBima == "true") {
                    // With isBima exactly "true", every onward seat carries the parsed totalFare.
                    // A non-numeric totalFare throws NumberFormatException, and a null one leaves
                    // the fare null. Return seats always use totalPayableFare.
                    childSeatList.fare = totalFare?.toDouble()
                } else {
                    childSeatList.fare = totalPayableFare
                }

                childSeatList.sex = passengerList[i].sex
                childSeatList.name = passengerList[i].name
                childSeatList.age = passengerList[i].age
                // false marks this seat as onward, which separates it from the return seats in the
                // same list.
                childSeatList.isRoundTripSeat = false

                // Id card fields are copied only when present, so a null leaves the new seat's
                // default in place.
                if (passengerList[i].idCardNumber != null) {
                    val idCardNumber =
                        passengerList[i].idCardNumber ?: getString(R.string.empty)
                    childSeatList.idCardNumber = idCardNumber
                }

                if (passengerList[i].idCardType != null) {
                    val idCardType = passengerList[i].idCardType ?: getString(R.string.empty)
                    childSeatList.idCardType = idCardType
                }
                childSeatList.passportIssueDate = passengerList[i].passportIssueDate
                childSeatList.passportExpiryDate = passengerList[i].passportExpiryDate
                childSeatList.placeOfIssue = passengerList[i].placeOfIssue

                listSeatDetails.add(childSeatList)
            }
        }

        if (passengerListReturn.isNotEmpty()) {
            // Each return seat reads passengerList at the same index, so passengerList must hold
            // at least as many entries as passengerListReturn.
            for (i in 0..<(passengerListReturn.size)) {
                val childSeatListReturn = Seats()
                childSeatListReturn.primary = isPrimary
                childSeatListReturn.seatNumber = passengerListReturn[i].seatNumber
                childSeatListReturn.fare = totalPayableFare
                childSeatListReturn.sex = passengerListReturn[i].sex
                childSeatListReturn.name = passengerListReturn[i].name
                childSeatListReturn.age = passengerListReturn[i].age
                // String.toBoolean() gives true only for "true" in any letter case, so any other
                // value marks the return seats as not round-trip.
                childSeatListReturn.isRoundTripSeat = isRoundTrip.toBoolean()

                // Id card details of a return seat come from the onward passenger at the same position
                if (passengerList[i].idCardNumber != null) {
                    val idCardNumber =
                        passengerList[i].idCardNumber ?: getString(R.string.empty)
                    childSeatListReturn.idCardNumber = idCardNumber
                }

                if (passengerList[i].idCardType != null) {
                    val idCardType = passengerList[i].idCardType ?: getString(R.string.empty)
                    childSeatListReturn.idCardType = idCardType
                }
                listSeatDetails.add(childSeatListReturn)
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
        // Only the exact string "true" enables the discount. Otherwise an empty list is sent, not
        // a null one.
        if (isSmartMiles == "true") {
            val smartMilesDetails = SmartMilesDetails()
            smartMilesDetails.discountAmount = smartMilesDiscount
            smartMiles.add(smartMilesDetails)
        }
        roundTripRequest.smartMilesDetails = smartMiles

        // An empty string means no previous PNR, and the field keeps its default. The same rule
        // applies to the promo and offer coupons below.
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
            // The offer coupon is always sent as a single-element list.
            val offerCouponDetails = mutableListOf<OfferCouponDetailsParams>()
            val offerCouponDetails1 = OfferCouponDetailsParams()
            offerCouponDetails1.couponCode = offerCoupon
            offerCouponDetails.add(offerCouponDetails1)
            roundTripRequest.offerCouponDetails = offerCouponDetails

        }

        // GST info is attached only when the pin code extra exists, otherwise gst_info keeps its
        // default.
        if (intent.hasExtra("pin_code_info")) {
            roundTripRequest.gst_info = getGstInfo()

        }

        // Wallet and e-phone bookings use the first offered payment option, replacing any earlier
        // payGayType. With an empty option list the previous value stays.
        if (isWalletBooking == "true" || isEPhoneBooking == "true") {
            if (paymentOptionList.isNotEmpty()) {
                payGayType = paymentOptionList[0].payGayTypeId
            }
        }



        // payGayType and authToken must be non-null by now, because the !! throws a
        // NullPointerException otherwise.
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
            AppData.isPromotionalWallet().toString(),
            isWakeupOn.toString(),
            v_bank,
            isCancelProtect,
            roundTripRequest
        )

        // Holds the text of the built request, used for logging and passed to ApiRepo as the URL
        // argument.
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
     * Parses the "pin_code_info" extra as JSON. Gson returns null for a null string.
     */
    private fun getGstInfo(): PinCodeDetailsResponse? {
        val data: String? = intent.getStringExtra("pin_code_info")
        return Gson().fromJson(data, PinCodeDetailsResponse::class.java)
    }

    private fun setVoucherActivityPojo() {
        voucherActivityPojo = getVoucherActivityPojo1()
        // Falls back to source and destination when the schedule lacks them.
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
}
