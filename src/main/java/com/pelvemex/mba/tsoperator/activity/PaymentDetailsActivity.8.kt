package com.pelvemex.mba.tsoperator.activity

import android.app.AlertDialog
import android.content.DialogInterface
import android.util.Log
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.adapter.AppliedCouponAdapter
import com.pelvemex.mba.tsoperator.adapter.OfferTypeAdapter
import com.pelvemex.mba.tsoperator.adapter.PaymentMethodAdapter
import com.pelvemex.mba.tsoperator.adapter.PaymentOptionsAdapter
import com.pelvemex.mba.tsoperator.adapter.PhoneBookingHintAdapter
import com.pelvemex.mba.tsoperator.adapter.VirtualPaymentBankAdapter
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.AlertDialogListener
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.listener.DialogButtonListener
import com.pelvemex.mba.tsoperator.listener.DialogMultiButtonListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.angular_meta.OffersDropdown
import com.pelvemex.mba.tsoperator.pojo.angular_meta.rb_virtual_banks
import com.pelvemex.mba.tsoperator.pojo.applied_coupon.AppliedCoupon
import com.pelvemex.mba.tsoperator.pojo.deal_for_reservation.OfferCoupon
import com.pelvemex.mba.tsoperator.pojo.deal_for_reservation.PromotionCoupon
import com.pelvemex.mba.tsoperator.pojo.deal_for_reservation.SmartMile
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.fare_breakup_request.CouponDetails
import com.pelvemex.mba.tsoperator.pojo.phone_booking_hint.PhoneBookHint
import com.pelvemex.mba.tsoperator.pojo.service_details.PayGayType
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.dialog.DialogUtils
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.pelvemex.mba.tsoperator.util.extentions.visible
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.razorpay.PaymentResultWithDataListener
import com.weipl.checkout.WLCheckoutActivity

/**
 * Screen that collects the payment method, offers and coupons for a booking. It implements every
 * click and dialog listener it needs, plus the Razorpay and WL checkout result listeners, so all
 * those callbacks arrive on this instance.
 */
class PaymentDetailsActivity : AppCompatActivity(), OnItemClickListener,
    View.OnClickListener, ApiListener, AlertDialogListener, DialogInterface.OnClickListener,
    DialogButtonListener, DialogMultiButtonListener, PaymentResultWithDataListener,
    WLCheckoutActivity.PaymentResponseListener {
    private val TAG = javaClass.simpleName
    private lateinit var layoutManagerPhoneBooking: RecyclerView.LayoutManager
    private var returnDate: String = ""
    private var isRoundTripForOffer: String? = null
    private var isAllTrip: String? = null
    private var excludeWallet: String? = null
    private var dialogType: String? = null
    private lateinit var paymentOptionList: List<PayGayType>
    private lateinit var paymentMethodList: List<PayGayType>
    private var payGayType: String? = null
    private var payMethodId: String? = null
    private var v_bank: String? = null
    private var imgUrl: String? = null
    /**
     * These booking flags are kept as the strings "true" and "false", not Booleans, and are always
     * compared by string equality. Each payment-method branch below sets all three together.
     */
    private var isEPhoneBooking: String? = null
    private var isWalletBooking: String? = null
    private var isWalletPromotional: String? = null
    private lateinit var phoneBookingHintAdapter: PhoneBookingHintAdapter
    private var phoneBookHintList: MutableList<PhoneBookHint> = ArrayList()
    private var phoneNumber: String? = null
    private var previousPnrNumber: String? = null
    private var offerCoupon: String? = null
    private var promoCoupon: String? = null
    private var couponCode: String? = null
    private var useEDiscount: String? = null
    private var isSmartMiles: String? = null
    private var selectedOfferType: String? = null
    /**
     * Set to -1 when an offer coupon is rejected, before the adapter is rebuilt.
     */
    private var lastSelectedPositionOffers = 0
    /**
     * Set to -1 when a promotion coupon is rejected, before the promo adapter is rebuilt.
     */
    private var offerLastSelectedPosition = 0
    private var offerSelected = false
    private var couponDetails: MutableList<CouponDetails> = ArrayList()
    private var appliedCouponList: MutableList<AppliedCoupon> = ArrayList()
    private var offerCouponList: List<OfferCoupon> = ArrayList()
    private var promoCouponList: List<PromotionCoupon> = ArrayList()
    private var smartMilesList: List<SmartMile> = ArrayList()
    private lateinit var offerTypeList: List<OffersDropdown>
    private var alertDialog: AlertDialog? = null
    private var dialog: AlertDialog? = null
    private lateinit var appliedCouponAdapter: AppliedCouponAdapter
    private var virtualBanksList: List<rb_virtual_banks> = ArrayList()
    private var isAlreadyPopShowing = false
    private var isFareBreakupFail = false

    /**
     * All clicks from the adapters and info views come through here and are routed by view.tag.
     * The outer try/catch only logs, so a bad position index or a failed !! ends the click
     * silently, and nothing after the throw runs.
     */
    override fun onClick(view: View, position: Int) {
        try {
            if (view.tag == PaymentOptionsAdapter.TAG) {
                // Changing the gateway option drops coupon details gathered for the previous
                // choice.
                couponDetails.clear()
                payGayType = paymentOptionList[position].payGayTypeId
            } else if (view.tag == VirtualPaymentBankAdapter.TAG) {
                couponDetails.clear()
                // Stored as "id,s_Id". For example, id 12 and s_Id 4 give "12,4".
                v_bank =
                    virtualBanksList[position].id.toString() + "," + virtualBanksList[position].s_Id.toString()
                imgUrl = virtualBanksList[position].imageUrl.toString()
            } else if (view.tag == PaymentMethodAdapter.TAG) {
                // Any manual payment-method choice clears the select-first-option flag in AppData.
                AppData.setSelectFirstOption(false)
                payMethodId = paymentMethodList[position].payGayTypeId
                // Method "1" is online payment. It resets every wallet flag and defaults the
                // gateway to the first listed option, or to null when none are listed.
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
                    // Showing a dialog on a finishing activity can fail with a window token error,
                    // so the prompt is skipped in that case.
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
                    // With a single option it is already chosen above, so the option picker is
                    // shown only when there is more than one.
                    if (paymentOptionList.size > 1) {
                        visible(findViewById<LinearLayout>(R.id.layout_payment_option))
                    }
                } else if (payMethodId == "2") {
                    // A coupon that excludes wallet payment cannot be combined with a wallet
                    // method. dialogType tells the dialog callback which alert was answered. The
                    // flags below still switch to wallet whatever the user answers.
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
                    // Wallet bookings carry an empty gateway type rather than null.
                    payGayType = ""
                    isAlreadyPopShowing = true
                    isFareBreakupFail = false
                } else {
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
                // Every payment-method change re-prices the booking through the fare breakup,
                // after cancelProtectLayout runs.
                if (isNetworkAvailable(this)) {
                    cancelProtectLayout()
                    fareBreakupApi()
                } else {
                    noNetworkToast(this)
                }
            } else if (view.tag == getString(R.string.PROMOTIONAL_INFO)) {
                AppData.setSelectFirstOption(false)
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
                // Promotional info fixes the gateway type to "3". It fetches the customer balance
                // instead of a fare breakup.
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
                AppData.setSelectFirstOption(false)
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
                // A new bottom sheet is inflated on every click, and it shows four fixed hint
                // cards.
                val view1 = layoutInflater.inflate(R.layout.dialog_phonebooking, null)
                val dialog = BottomSheetDialog(this)
                dialog.setContentView(view1)
                view1.findViewById<TextView>(R.id.tvClosePhone).setOnClickListener {
                    dialog.dismiss()
                }
                val appColorResponse = ModelPreferencesManager.getAppColorResponse()
                phoneBookHintList = ArrayList()
                phoneBookHintList.add(
                    PhoneBookHint().apply {
                        pbhBanner = R.drawable.ic_phone_confirm
                        pbhText = getString(R.string.phoneBookA)
                        // This !! throws when no app colour response is stored. The outer catch
                        // then ends the click before the sheet is shown or the fare breakup is
                        // requested.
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
                view1.findViewById<RecyclerView>(R.id.rvCaraouselphone).layoutManager =
                    layoutManagerPhoneBooking
                phoneBookingHintAdapter =
                    PhoneBookingHintAdapter(applicationContext, phoneBookHintList)
                view1.findViewById<RecyclerView>(R.id.rvCaraouselphone).adapter =
                    phoneBookingHintAdapter
                dialog.show()
                if (appColorResponse != null) {
                    changeColorCode(
                        appColorResponse.iconsAndButtonsColor,
                        view1.findViewById<TextView>(R.id.tvClosePhone), 10,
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
                // Offer types are matched on their display names against the literal texts below.
                // Any other name falls to the else branch, which hides every offer layout.
                Log.d(TAG, "position=> " + offerTypeList[position].name)
                visible(findViewById<TextView>(R.id.offer_clear))
                when (offerTypeList[position].name) {
                    "Redeem Smart Miles points" -> {
                        // Choosing a new offer type clears every other offer input, so only one
                        // kind of offer is sent at a time. Smart miles stay "false" until the user
                        // applies them.
                        isSmartMiles = "false"
                        offerCoupon = ""
                        previousPnrNumber = ""
                        phoneNumber = ""
                        useEDiscount = "false"
                        Log.d(TAG, "smartMilesList " + smartMilesList.size)
                        selectedOfferType = offerTypeList[position].name!!
                        // With no smart-mile entries, the coupon list is left as it was.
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
                // Only the offer type chosen last decides what apply does.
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
                    offerCoupon = offerCouponList[position].couponCode.toString()
                    isRoundTripForOffer = offerCouponList[position].isRoundTrip.toString()
                    // A booking counts as round trip only when AppData says so and a return date
                    // is set.
                    if (AppData.isRoundTrip() && returnDate.isNotEmpty()) {
                        if (isRoundTripForOffer == "true") {
                            if (isNetworkAvailable(this)) {
                                fareBreakupApi()
                            } else {
                                noNetworkToast(this)
                            }
                        } else {
                            // A coupon for one-way trips on a round trip is rejected. The
                            // selection is cleared by rebuilding the adapter, and the fare breakup
                            // is still requested.
                            toast(this, "This offer coupon is not applicable for round trip")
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
                            // On a one-way trip, a coupon marked round trip is rejected the same
                            // way.
                            if (isRoundTripForOffer == "true") {
                                toast(this, "This offer coupon is not applicable for one way trip")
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
                    // Smart miles are only marked for use here, when the user applies them.
                    isSmartMiles = "true"
                    if (isNetworkAvailable(this)) {
                        fareBreakupApi()
                    } else {
                        noNetworkToast(this)
                    }
                }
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
                        // excludeWallet and isAllTrip are overwritten only when the coupon
                        // supplies them. Otherwise the values from an earlier coupon or setup
                        // remain.
                        if (promoCouponList[position].excludeWallet != null) {
                            excludeWallet = promoCouponList[position].excludeWallet.toString()
                        }
                        if (promoCouponList[position]?.isAllTrip != null) {
                            isAllTrip = promoCouponList[position]?.isAllTrip!!.toString()
                        }
                        // The same round-trip test as for offer coupons applies here.
                        if (AppData.isRoundTrip() && returnDate.isNotEmpty()) {
                            if (isRoundTripForOffer == "true") {
                                val show_promo_dialog_on_select_coupon =
                                    ModelPreferencesManager.getPromotionBoolean("promotion coupon")
                                // The stored "promotion coupon" preference decides whether the
                                // promo dialog is shown first or the fare breakup runs at once. A
                                // null preference throws here and is caught and logged below.
                                if (show_promo_dialog_on_select_coupon!!) {
                                    showpromoDialog()
                                } else {
                                    // These flags are set before the fare breakup is requested, so
                                    // the response handling sees that a promotion coupon is being
                                    // tried.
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
                            // On a one-way trip, a round-trip coupon is rejected only when
                            // isAllTrip is "false". A coupon that never set isAllTrip is accepted.
                            if (isRoundTripForOffer == "true" && isAllTrip == "false") {
                                toast(
                                    this,
                                    "This offer coupon is not applicable for one way trip"
                                )
                                offerLastSelectedPosition = -1
                                // Rejection leaves promoCoupon and isRoundTripForOffer as set
                                // above, and no fare breakup is requested.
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
                // Removing an offer clears only the input for the current offer type, restores
                // useEDiscount from getUseETicket(), and re-prices.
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
                    // offerSelected is cleared only after the fare breakup request has been
                    // started.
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
                // appliedCouponList and couponDetails are removed at the same index, so the two
                // lists must stay in the same order. An index out of range in either throws, and
                // the outer catch takes it.
                if (appliedCouponList.isNotEmpty()) {
                    appliedCouponList.removeAt(position)
                    couponDetails.removeAt(position)
                    appliedCouponAdapter.notifyData(appliedCouponList)
                }
                // Once the last applied coupon is removed, the screen returns to cash-coupon entry
                // with the checkbox cleared.
                if (appliedCouponList.size == 0) {
                    gone(findViewById<LinearLayout>(R.id.layout_applied_coupon))
                    visible(findViewById<LinearLayout>(R.id.layout_cash_coupon))
                    gone(findViewById<LinearLayout>(R.id.btnRemoveCoupon))
                    gone(findViewById<RelativeLayout>(R.id.layout_add_more_coupon))
                    findViewById<CheckBox>(R.id.chkCoupon).isChecked = false
                }
                // The fare breakup is requested after every removal, including the last, so the
                // total drops the coupon.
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

}
