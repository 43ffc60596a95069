package com.pelvemex.mba.tsoperator.activity

import android.content.DialogInterface
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.adapter.AppliedCouponAdapter
import com.pelvemex.mba.tsoperator.adapter.FareBreakupAdapter
import com.pelvemex.mba.tsoperator.adapter.OfferCouponAdapter
import com.pelvemex.mba.tsoperator.adapter.OfferCouponAdapterNew
import com.pelvemex.mba.tsoperator.adapter.PassengerDetailsAdapter
import com.pelvemex.mba.tsoperator.adapter.PaymentMethodAdapter
import com.pelvemex.mba.tsoperator.adapter.PromotionalCouponAdapterNew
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
import com.pelvemex.mba.tsoperator.pojo.deal_for_reservation.OfferCoupon
import com.pelvemex.mba.tsoperator.pojo.deal_for_reservation.PromotionCoupon
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.FareBreakup
import com.pelvemex.mba.tsoperator.pojo.seats.SeatDetails
import com.pelvemex.mba.tsoperator.pojo.seats.Seats
import com.pelvemex.mba.tsoperator.pojo.service_details.PayGayType
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.visible
import com.razorpay.PaymentResultWithDataListener
import com.weipl.checkout.WLCheckoutActivity

/**
 * Receives payment results from both Razorpay and WLCheckout, plus API and dialog callbacks, so
 * several flows report back into this one screen.
 */
@Suppress("SpellCheckingInspection")
class PaymentDetailsActivity : AppCompatActivity(),View.OnClickListener,
    OnItemClickListener, ApiListener,  AlertDialogListener, DialogInterface.OnClickListener,DialogButtonListener,
    DialogMultiButtonListener,
    PaymentResultWithDataListener,
    WLCheckoutActivity.PaymentResponseListener
{

    // Shared by every adapter setup, but each setup assigns a new instance because one
    // LayoutManager cannot serve two RecyclerViews.
    private lateinit var layoutManager: RecyclerView.LayoutManager
    private val TAG = PaymentDetailsActivity::class.java.simpleName
    private lateinit var paymentMethodAdapter: PaymentMethodAdapter
    private lateinit var paymentMethodList: MutableList<PayGayType>
    private lateinit var paymentOptionList: MutableList<PayGayType>

    private lateinit var fareBreakupAdapter: FareBreakupAdapter
    private lateinit var appliedCouponAdapter: AppliedCouponAdapter
    private lateinit var passengerDetailsAdapter: PassengerDetailsAdapter
    private lateinit var offerCouponAdapter: OfferCouponAdapter
    private lateinit var seatDetails : SeatDetails
    private var passengerList: List<Seats> ?= null
    private var passengerListReturn: List<Seats> ?= null
    private lateinit var fareBreakupList: MutableList<FareBreakup>
    private var appliedCouponList: List<AppliedCoupon> ?= null
    private var seats: String? = null
    private var payMethodId: String? = null
    private var seatsReturn: String? = null
    // These flags hold the strings "true" or "false", not Booleans, and are compared as text.
    private var isEPhoneBooking: String? = "false"
    private var isWalletBooking: String? = "false"
    private var authToken: String? = null
    // A value of -1 means nothing is selected yet.
    private var lastSelectedPositionPaymentMethod = -1
    private var lastSelectedPositionOffers = -1
    private var offerLastSelectedPosition = -1

    private var offerCoupon: String? = null
    private var selectedOfferType: String? = null

    private var isBima: String? = "false"
    private var customerBalanceUrl: String? = null

    // Builds the payment choices in a fixed order with ids "1" (Book Online, always present), "2"
    // (Phone Booking) and "3" (Pay From Wallet). paymentOptionList must already be assigned, or
    // reading its size throws.
    private fun setPaymentMethodAdapter() {
        paymentMethodList = arrayListOf()
        val paymentMethod = PayGayType()
        paymentMethod.payGayTypeId = "1"
        paymentMethod.payGayTypeName = "Book Online"
        paymentMethodList.add(paymentMethod)
        //Add Phone Booking
        if(AppData.isPhoneBookingAllowed() == true && isBima == "false"){
            val phoneBookingMethod = PayGayType()
            phoneBookingMethod.payGayTypeId = "2"
            phoneBookingMethod.payGayTypeName = "Phone Booking"
            paymentMethodList.add(phoneBookingMethod)
        }
        // Add wallet Booking
        if(AppData.isWalletBooking() == true){
            val walletMethod = PayGayType()
            walletMethod.payGayTypeId = "3"
            walletMethod.payGayTypeName = "Pay From Wallet"
            paymentMethodList.add(walletMethod)
        }
        // Rebuilding the list clears any earlier phone or wallet choice.
        isEPhoneBooking = "false"
        isWalletBooking = "false"

        // The option section appears only when there is more than one option to choose from.
        if (paymentOptionList.size > 1){
            val layoutPaymentOption = findViewById<LinearLayout>(R.id.layout_payment_option)
            layoutPaymentOption.visible()
        }

        // With neither phone nor wallet enabled, only "Book Online" remains, so the section is
        // hidden and payMethodId is left unchanged.
        if(AppData.isPhoneBookingAllowed() == true || AppData.isWalletBooking() == true) {
            setPaymentMethodAdpater()
        }
        else {
            val rvPaymentMethod = findViewById<LinearLayout>(R.id.layout_payment_method)
            rvPaymentMethod.gone()
        }
    }

    // Preselects the first entry and sets payMethodId to match it, so a default id is "1" whenever
    // the list is shown.
    private fun setPaymentMethodAdpater() {
        //Set adapter for payment method
        AppData.setSelectFirstOption(true)
        layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        val paymentRecyclerView = findViewById<RecyclerView>(R.id.rvPaymentMethod)
        paymentRecyclerView.layoutManager = layoutManager
        paymentMethodAdapter = PaymentMethodAdapter(this, this, paymentMethodList, lastSelectedPositionPaymentMethod)
        paymentRecyclerView.adapter = paymentMethodAdapter
        if(paymentMethodList.size > 0) payMethodId = paymentMethodList[0].payGayTypeId
    }

    // Needs seatDetails to be assigned first. If seats is null or empty, passengerList keeps its
    // earlier value, which may be null.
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

    // Same rule for the return leg: passengerListReturn keeps its earlier value when seatsReturn
    // is null or empty.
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

    // Any failure, such as fareBreakupList not yet assigned, is only logged, and the list is left
    // without an adapter.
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

    // The branch depends on selectedOfferType, not on the offerType argument. offerType is passed
    // only to the older adapter.
    private fun setOfferCouponAdapter(offerCoupon: List<OfferCoupon>, offerType : String) {
        //Set Adapter for offers coupons
        if(selectedOfferType == "Offer Coupons") {
            // Shows the new coupon layout, clears its code text, hides the applied-coupon row and
            // hides the older list before attaching the adapter.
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

    // Lookups are scoped under promotionalCouponsNew because the same child ids are also used in
    // the offer coupon layout.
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

    private fun setAppliedCouponAdapter() {
        //Set Adapter for Applied Coupons
        layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rvCashCoupon).layoutManager = layoutManager
        appliedCouponAdapter = AppliedCouponAdapter(this, this, appliedCouponList)
        findViewById<RecyclerView>(R.id.rvCashCoupon).adapter = appliedCouponAdapter
    }

    // Throws if getClient returns null or authToken is null. The request's string form is stored
    // in customerBalanceUrl and passed to ApiRepo with the progress bar.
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
}
