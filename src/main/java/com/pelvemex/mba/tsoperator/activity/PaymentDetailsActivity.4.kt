package com.pelvemex.mba.tsoperator.activity

import android.content.DialogInterface
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.AlertDialogListener
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.listener.DialogButtonListener
import com.pelvemex.mba.tsoperator.listener.DialogMultiButtonListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.angular_meta.rb_virtual_banks
import com.pelvemex.mba.tsoperator.pojo.applied_coupon.AppliedCoupon
import com.pelvemex.mba.tsoperator.pojo.available_routes.Result
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.fare_breakup_request.CouponDetails
import com.pelvemex.mba.tsoperator.pojo.seats.Contacts
import com.pelvemex.mba.tsoperator.pojo.seats.SeatDetails
import com.pelvemex.mba.tsoperator.pojo.seats.Seats
import com.pelvemex.mba.tsoperator.pojo.service_details.PayGayType
import com.pelvemex.mba.tsoperator.pojo.stage.Stage
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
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
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.visible
import com.bumptech.glide.Glide
import com.razorpay.PaymentResultWithDataListener
import com.weipl.checkout.WLCheckoutActivity
import kotlinx.android.synthetic.main.activity_payment_details.*

class PaymentDetailsActivity : AppCompatActivity(), OnItemClickListener, View.OnClickListener, ApiListener, AlertDialogListener, DialogInterface.OnClickListener, DialogButtonListener, DialogMultiButtonListener, PaymentResultWithDataListener, WLCheckoutActivity.PaymentResponseListener {

    private lateinit var schedules: Result
    private lateinit var schedulesReturn: Result
    private lateinit var boardingPoint: Stage
    private lateinit var boardingPointReturn: Stage
    private lateinit var dropOffPoint: Stage
    private lateinit var dropOffPointReturn: Stage
    private lateinit var payCharges: List<PayGayType>
    private var couponDetails: MutableList<CouponDetails> = mutableListOf()
    private val TAG = PaymentDetailsActivity::class.java.simpleName
    private lateinit var seatDetails: SeatDetails
    private var isWakeupOn: Boolean = false
    private var isWhatsappEnabled: Boolean = false
    private var passengerList: List<Seats> = arrayListOf()
    private var passengerListReturn: List<Seats> = arrayListOf()
    private var isRoundTrip: String? = null
    private var source: String = ""
    private var destination: String = ""
    private lateinit var contactDetails: Contacts

    private var boardingAt: String? = null
    private var dropOff: String? = null
    private var seats: String? = null
    private var boardingAtReturn: String? = null
    private var dropOffReturn: String? = null
    private var seatsReturn: String? = null

    private var gstId: String? = null
    private var gstName: String? = null
    private var returnResId: String? = null
    private var isWalletBooking: String? = null
    private var authToken: String? = null
    private var returnDate: String = ""
    private lateinit var paymentOptionList: List<PayGayType>
    private var virtualBanksList: List<rb_virtual_banks> = arrayListOf()
    private var appliedCouponList: MutableList<AppliedCoupon> = mutableListOf()
    private var isBima: String? = null
    private var journeyDateReturn: String? = null
    private var imgUrl: String? = null
    private var phoneNumber: String? = null

    // Reads the intent extras, fills the trip, passenger and payment views and wires the coupon and PNR checkboxes.
    private fun init() {
        firebaseLogEvent(
            this,
            "payment_details",
            "payment_details",
            "payment details page"
        )
        // The listener is registered before preloading so that checkout results reach this
        // activity through the PaymentResponseListener it implements.
        WLCheckoutActivity.Init.setPaymentResponseListener(this);
        var wlPlaceHolder = WLCheckoutActivity.Init
        wlPlaceHolder.preloadData(applicationContext)
        val intent: Intent = intent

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

        if (intent.hasExtra(this@PaymentDetailsActivity.getString(R.string.SEAT_DETAILS))) {
            // The SEAT_DETAILS extra must be a SeatDetails that has contacts; otherwise the cast
            // or the non-null assertion throws.
            seatDetails =
                intent.getSerializableExtra(this@PaymentDetailsActivity.getString(R.string.SEAT_DETAILS)) as SeatDetails
            contactDetails = seatDetails.contacts!!
            if (seatDetails.seats != null) {
                var seatList = seatDetails.seats
                if (!seatList.isNullOrEmpty()) {
                    // Stores the seat count as text, for example "3" for three seats. It stays
                    // null when the list is empty.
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

        // gstId and gstName stay null when their extras are absent.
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

        schedules = getSchedule()
        boardingPoint = getBoardingPoint()
        dropOffPoint = getDroppingPoint()

        // If a stage has no id, boardingAt or dropOff stays null. An exception is only logged and
        // does not stop init.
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

        // When boarding and dropping fares are allowed, the ids saved in preferences replace the
        // stage ids read above. A missing preference throws here.
        if (AppData.isAllowBpDpFare()) {
            boardingAt = ModelPreferencesManager.getString("pref boarding")!!
            dropOff = ModelPreferencesManager.getString("pref dropping")!!
        }

        AppData.isBimaEnabled()
        isBima = AppData.isBimaEnabled().toString()

        cancelProtectLayout()

        // init never assigns authToken, returnDate, phoneNumber or paymentOptionList itself, yet
        // reads them below, so they must already hold values by then. authToken must be non-null.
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

        // Schedule values come first, and the intent extras are the fallback. The extras stay ""
        // when they were not passed.
        text_dest.text = schedules.destination ?: destination
        text_source.text = schedules.origin ?: source
        // Return times are shown only when the trip is round trip and a return date is set.
        if (AppData.isRoundTrip()) {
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

        // When cash-coupon validation by phone number is allowed, the email field also accepts a
        // phone number.
        if (AppData.getAllowCashCouponValidationWithPhoneNumber())
            textInputEmail.hint =
                this@PaymentDetailsActivity.getString(R.string.emailOrPhoneNumber)


        try {
            // Dates are formatted only when both the boarding and dropping dates are non-empty. A
            // date whose format is not recognised shows the empty string.
            if (AppData.getBpDate() != "" && AppData.getDpDate() != "") {
                val bpJourneyDate =
                    getServerDateFormat(AppData.getBpDate())?.let {
                        inputFormatToEDMMMY(
                            AppData.getBpDate(),
                            it
                        )
                    }
                val dpJourneyDate =
                    getServerDateFormat(AppData.getDpDate())?.let {
                        inputFormatToEDMMMY(
                            AppData.getDpDate(),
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
        clickListener()
        setPaymentAdapter()
        setPassengerAdapter()
        setPassengerData(layout_passenger_name_view, passengerList)

        // Unchecking the coupon box drops every applied coupon and refetches the fare breakup so
        // the total no longer includes the discount. When offline, the lists are still cleared but
        // the fare is not refetched; only a toast is shown.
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

        chkPnr.setOnCheckedChangeListener { compoundButton, isVisible ->
            if (isVisible) {
                layout_chk_pnr.visible()
            } else {
                layout_chk_pnr.gone()
                layout_applied_pnr.gone()
            }
        }

        // An empty token shows the coupon section and hides the payment methods. The chooser
        // appears only when there is more than one payment option.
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

        // This block overrides the layout choices made just above. With a token, the
        // payment-method list stays visible only for wallet bookings; otherwise it is hidden and
        // the option chooser appears only when more than one option exists. Without a token, the
        // method list is always hidden.
        if (authToken!!.isNotEmpty()) {
            if (AppData.isWalletBooking()) {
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

        // Round-trip views require both the round-trip flag and a non-empty return date.
        // isRoundTrip is kept as the text "true" or "false".
        if (AppData.isRoundTrip() && returnDate.isNotEmpty()) {
            findViewById<LinearLayout>(R.id.layout_returnJ).setVisibility(View.VISIBLE)
            findViewById<LinearLayout>(R.id.layout_busDetailsReturn).setVisibility(View.VISIBLE)
            findViewById<LinearLayout>(R.id.layout_passengerReturn).setVisibility(View.VISIBLE)

            isRoundTrip = "true"
            layout_trip_details_return.visible()
            schedulesReturn = getScheduleReturn()
            text_source_r.text = schedulesReturn!!.origin
            text_dest_r.text = schedulesReturn!!.destination
            // These overwrite the return times read from preferences earlier, because that block
            // runs under the same round-trip and return-date condition.
            tvArrivalTime_r.text = schedulesReturn!!.arrTime
            tvDeptTime_r.text = schedulesReturn!!.depTime
            tvDuration_r.text = schedulesReturn!!.duration
            try {
                if (AppData.getBpDateR() != "" && AppData.getDpDateR() != "") {
                    val bpJourneyDate =
                            getServerDateFormat(AppData.getBpDateR())?.let {
                                inputFormatToEDMMMY(
                                        AppData.getBpDateR(),
                                        it
                                )
                            }
                    val dpJourneyDate =
                            getServerDateFormat(AppData.getDpDateR())?.let {
                                inputFormatToEDMMMY(
                                        AppData.getDpDateR(),
                                        it
                                )
                            }
                    tvDateTime_r.text = bpJourneyDate ?: this@PaymentDetailsActivity.getString(R.string.empty)
                    tvDateTime2_r.text = dpJourneyDate ?: this@PaymentDetailsActivity.getString(R.string.empty)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // The return leg runs the other way, so its fallbacks are swapped. With source "A" and
            // destination "B" and no schedule values, this shows "B - A".
            tvSourceDestReturn.text =
                "${schedulesReturn.origin ?: destination} - ${schedulesReturn.destination ?: source}"
            tvDeptTimeReturn.text = schedulesReturn.depTime
            tvArrivalTimeReturn.text = schedulesReturn.arrTime

            tvDateTimeReturn.text = journeyDateReturn


            boardingPointReturn = getBoardingPointReturn()
            dropOffPointReturn = getDroppingPointReturn()
            // Return boarding and dropping stages must carry ids; a missing id throws here.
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

        payCharges = getPgCharges()

        if (ModelPreferencesManager.getVirtualPayment() == true)
            layout_virtual_payment_option.visible()

        // Only the first virtual bank's image is used.
        if (virtualBanksList.size > 0)
            imgUrl = virtualBanksList[0].imageUrl.toString()

        val paymentTypes = AppData.getPayment_types()
        // When payment types include "Rb Pass", the option layout is hidden unless there is more
        // than one payment option.
        if (null != paymentTypes && paymentTypes.contains("Rb Pass")){
            if (paymentOptionList.size > 1)
            else
                layout_payment_option.gone()
        }
    }
}
