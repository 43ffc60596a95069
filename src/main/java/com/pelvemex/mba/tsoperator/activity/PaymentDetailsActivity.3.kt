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
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.FareBreakupModel
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.fare_breakup_request.CouponDetails
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.fare_breakup_request.FareBreakupRequest
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.fare_breakup_request.PassengerTitles
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.fare_breakup_request.PreviousPnrDetails
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.fare_breakup_request.PromoCoupon
import com.pelvemex.mba.tsoperator.pojo.seats.SeatDetails
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.google.gson.Gson
import com.razorpay.PaymentResultWithDataListener
import com.weipl.checkout.WLCheckoutActivity
import retrofit2.Call

// Holds the booking state and builds the fare breakup request from the chosen
// seats, boarding points, coupons and preferences before sending it to the API.
class PaymentDetailsActivity : AppCompatActivity(), OnItemClickListener,
    View.OnClickListener, ApiListener, AlertDialogListener, DialogInterface.OnClickListener,
    DialogButtonListener, DialogMultiButtonListener, PaymentResultWithDataListener,
    WLCheckoutActivity.PaymentResponseListener {

    private var fareBreakupUrl: String? = null
    private var offerSelected: Boolean = false
    private var seatNumber: String? = null
    private val TAG: String = this::class.java.simpleName.toString() + "TAG"
    private var seatDetails: SeatDetails? = null
    private var resId: String? = null
    private var boardingAt: String? = null
    private var boardingAtReturn: String? = null
    private var dropOff: String? = null
    private var dropOffReturn: String? = null
    private var seats: String? = null
    private var seatsReturn: String? = null
    private var nativeAppType: String? = null
    private var isMobileApp: String? = null
    private var isRoundTrip: String? = null
    private var isSmartMiles: String? = null
    private var returnResId: String? = null
    private var deviceId: String? = null
    private var isEPhoneBooking: String? = null
    private var isWalletBooking: String? = null
    private var authToken: String? = null
    private var phoneNumber: String? = null
    private var previousPnrNumber: String? = null
    private var offerCoupon: String? = null
    private var promoCoupon: String = ""
    private var promoCouponUserID: String? = null
    private var privilegeCardNumber: String? = null
    private var useEDiscount: String? = null
    private var returnDate: String? = null
    private var isBima: String? = null
    private var isCancelProtect: Boolean = false
    private var couponDetails: List<CouponDetails?>? = null

    /**
     * Builds the fare breakup request and starts the call. seatDetails, seats, authToken,
     * APIClient.client and both stored route ids must be non-null, or this throws before any
     * request goes out.
     */
    private fun fareBreakupApi() {
        val apiInterface = APIClient.client!!.create(ApiInterface::class.java)

        val fareBreakupRequest = FareBreakupRequest()
        val seatNumbers: ArrayList<String> = ArrayList()
        // A null or empty seat list sends an empty seatNumbers list. Each listed seat must have a
        // seatNumber, or this throws.
        if (seatDetails!!.seats != null && seatDetails!!.seats!!.isNotEmpty()) {
            for (i in 0..seatDetails!!.seats!!.size - 1) {
                val seatNumber = seatDetails!!.seats!![i].seatNumber!!
                seatNumbers.add(seatNumber)
            }
        }
        fareBreakupRequest.seatNumbers = seatNumbers
        // seats holds a count as text. An empty string leaves noOfSeats unset, and non-numeric
        // text throws NumberFormatException.
        if (seats!!.length > 0) {
            fareBreakupRequest.noOfSeats = seats!!.toInt()
        }

        val returnSeatNumbers = ArrayList<String>()
        // Return seats are collected only for a round trip with a non-empty returnDate. Otherwise
        // an empty list is sent, never null. returnDate must be non-null whenever AppData reports
        // a round trip.
        if (AppData.isRoundTrip() && returnDate!!.isNotEmpty() &&
            seatDetails!!.seatsReturn != null && seatDetails!!.seatsReturn!!.isNotEmpty()) {
            for (i in 0..seatDetails!!.seatsReturn!!.size - 1) {
                val seatNumber = seatDetails!!.seatsReturn!![i].seatNumber!!
                returnSeatNumbers.add(seatNumber)
            }
        }
        fareBreakupRequest.returnSeatNumbers = returnSeatNumbers

        val passengerTitles = PassengerTitles()
        fareBreakupRequest.passengerTitles = passengerTitles

        val previousPnrDetails = PreviousPnrDetails()

        previousPnrDetails.phoneNumber = phoneNumber
        previousPnrDetails.previousPnr = previousPnrNumber

        fareBreakupRequest.previousPnrDetails = previousPnrDetails
        fareBreakupRequest.boardingAt = boardingAt
        fareBreakupRequest.dropOff = dropOff

        // One-way requests send "" rather than null for the return boarding and drop-off points.
        if (AppData.isRoundTrip() && returnDate!!.isNotEmpty()) {
            fareBreakupRequest.returnBoardingAt = boardingAtReturn
        } else {
            fareBreakupRequest.returnBoardingAt = ""
        }

        if (AppData.isRoundTrip() && returnDate!!.isNotEmpty()) {
            fareBreakupRequest.returnDropoff = dropOffReturn
        } else {
            fareBreakupRequest.returnDropoff = ""
        }

        fareBreakupRequest.offerCoupon = offerCoupon

        val promoCoupon = PromoCoupon()
        // The code and ID proof are filled only when a promo code was entered. An empty
        // PromoCoupon is still attached when none was.
        if (this.promoCoupon.length > 0) {
            promoCoupon.couponCode = this.promoCoupon
            promoCoupon.idProofDetails = this.promoCouponUserID
        }
        // Throws if the "promotion coupon" preference returns null.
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

        val sourceId = ModelPreferencesManager.getString("pref source id copy")!!
        val destinationId = ModelPreferencesManager.getString("pref destination id copy")!!

        // Stored ids may carry a prefix separated by ":"; only the part after it is sent
        var sourceId1 = sourceId
        var destinationId1 = destinationId

        // Only the second piece is sent. For example, "7:1203" sends "1203", and "a:b:c" sends
        // "b". An id with no colon is sent unchanged.
        if (sourceId.contains(":")) {
            val source = sourceId.split(":")
            sourceId1 = source[1]
        }
        if (destinationId.contains(":")) {
            val destination = destinationId.split(":")
            destinationId1 = destination[1]
        }
        // Local copies fix the values passed as query arguments for this call, even if the fields
        // change later.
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
        // The call cannot be built without a token. A null token throws here.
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
        // The request's string form is logged and handed to callRetrofit along with the call.
        fareBreakupUrl = fareBreakupCall.request().toString()
        Log.d(TAG, "fareBreakupCall: fareBreakupUrl $fareBreakupUrl")
        Log.d(TAG, "fareBreakupRequest " + Gson().toJson(fareBreakupRequest))
        // This activity is passed in three listener roles, and the layout's progress bar is passed
        // to callRetrofit with them.
        ApiRepo.callRetrofit(
            fareBreakupCall,
            this@PaymentDetailsActivity,
            fareBreakupUrl!!,
            this@PaymentDetailsActivity,
            findViewById<ProgressBar>(R.id.progress_bar),
            this@PaymentDetailsActivity
        )
    }
}
