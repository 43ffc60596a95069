package com.pelvemex.mba.tsoperator.activity

import android.content.DialogInterface
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.adapter.OfferTypeAdapter
import com.pelvemex.mba.tsoperator.adapter.PaymentOptionsAdapter
import com.pelvemex.mba.tsoperator.adapter.VirtualPaymentBankAdapter
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.AlertDialogListener
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.listener.DialogButtonListener
import com.pelvemex.mba.tsoperator.listener.DialogMultiButtonListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.angular_meta.OffersDropdown
import com.pelvemex.mba.tsoperator.pojo.angular_meta.rb_virtual_banks
import com.pelvemex.mba.tsoperator.pojo.available_routes.Result
import com.pelvemex.mba.tsoperator.pojo.deal_for_reservation.PromotionCoupon
import com.pelvemex.mba.tsoperator.pojo.service_details.PayGayType
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.getDateYMD
import com.pelvemex.mba.tsoperator.util.common.getTodayDate
import com.pelvemex.mba.tsoperator.util.common.payGateWay
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.visible
import com.razorpay.PaymentResultWithDataListener
import com.weipl.checkout.WLCheckoutActivity
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Passes itself as the click, API and dialog listener to the adapters it creates, so item clicks
 * from the offer and payment lists come back to this activity.
 */
class PaymentDetailsActivity : AppCompatActivity(), OnItemClickListener, View.OnClickListener,
    ApiListener, AlertDialogListener, DialogInterface.OnClickListener, DialogButtonListener,
    DialogMultiButtonListener, PaymentResultWithDataListener,
    WLCheckoutActivity.PaymentResponseListener {
    private val TAG = PaymentDetailsActivity::class.java.simpleName
    /**
     * -1 means no offer type is preselected. It is set to the index of "Promotion Coupons", or
     * failing that "Offer Coupons", and handed to OfferTypeAdapter.
     */
    private var lastPositionOfferType = -1
    private lateinit var offerTypeList: MutableList<OffersDropdown>
    private lateinit var offerTypeAdapter: OfferTypeAdapter
    private lateinit var paymentOptionsAdapter: PaymentOptionsAdapter
    private lateinit var virtualPaymentOptionsAdapter: VirtualPaymentBankAdapter
    private var virtualBanksList: MutableList<rb_virtual_banks>? = null
    private lateinit var paymentOptionList: MutableList<PayGayType>
    private var payGayType: String? = null
    private var promoCouponList: MutableList<PromotionCoupon?> = mutableListOf()
    private lateinit var layoutManager: RecyclerView.LayoutManager
    private lateinit var schedules: Result
    private lateinit var schedulesReturn: Result
    private var returnDate: String = ""
    private var v_bank: String? = null

    /**
     * Builds the offer type list, filters the promotion coupons for the selected trip
     * and sets up the offers list.
     */
    private fun setOffersAdapter() {

        try {

            offerTypeList = mutableListOf()

            // The removals below change this returned list object itself, and offerTypeList refers
            // to that same object after the assignment further down.
            val offerDropDown: MutableList<OffersDropdown> = AppData.getOfferDropDown()
            if (offerDropDown.isNotEmpty()) {
                for (i in 0..offerDropDown.size - 2) {
                    if (offerDropDown[i].name.equals("Select Offer Type", true)) {
                        offerDropDown.removeAt(i)
                    }

                }
                for (i in 0..offerDropDown.size - 2) {
                    if (offerDropDown[i].name.equals("Corporate Discount", true)) {
                        offerDropDown.removeAt(i)
                    }

                }
                for (i in 0..offerDropDown.size - 1) {
                    if (offerDropDown[i].name.equals("Promo Coupons", true)) {
                        offerDropDown.removeAt(i)
                    }

                }
                offerTypeList = offerDropDown

                if (promoCouponList.isEmpty()) {
                    // no coupons available, so the promotion coupons entry is not offered
                    for (i in 0..offerTypeList.size - 1) {
                        if (offerTypeList[i].name.equals("Promotion Coupons", true)) {
                            offerTypeList.removeAt(i)
                        }
                    }
                } else {

                    /*filter coupon code for particular trip*/
                    val promoFilterList = mutableListOf<PromotionCoupon?>()
                    // If the preference is missing this is empty, and parsing it as a journey date
                    // then throws. The catch at the end ends setup before any adapter is set.
                    val journeyDate: String =
                        ModelPreferencesManager.getString("pref journey date") ?: ""


                    for (i in 0..promoCouponList.size - 1) {

                        val skipDays: List<Any>? =
                            promoCouponList[i]?.skipDates

                        val routes: String? = promoCouponList[i]?.routes

                        // Routes hold service ids separated by commas and are compared as exact
                        // strings without trimming. For example, "101,205" gives ["101","205"],
                        // which matches service id 205.
                        val routesAllowed: List<String>? = routes?.split(",")


                        val startDate = promoCouponList[i]?.startDate
                        val endDate = promoCouponList[i]?.endDate
                        val dateType = promoCouponList[i]?.dateType

                        val discountApplicableOn = promoCouponList[i]?.discountApplicableOn


                        Log.e(
                            TAG, "flag====> skipDays $skipDays routesAllowed $routesAllowed "
                            + "startDate $startDate endDate $endDate travelDate $journeyDate serviceId ${schedules.id}"
                        )

                        // A coupon starts as applicable (1) unless the journey date is a skip
                        // date. Each later check can only clear it to 0, never set it back to 1.
                        var matchedDateSkipDays: Boolean = false
                        var matchedRoutes: Boolean = false

                        skipDays?.let { it ->
                            for (skipDate in it) {

                                // Skip dates are matched as text, so they must be in the same
                                // format as the stored journey date.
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

                        // For a round trip with a return date, the coupon's routes must include
                        // the return service id instead of the outbound one.
                        if (AppData.isRoundTrip() && returnDate.isNotEmpty()) {

                            routesAllowed?.let {

                                for (route in it) {
                                    if (route == schedulesReturn.id.toString()) {
                                        matchedRoutes = true

                                    }
                                }
                            }

                            // A coupon with no routes never matches, so it is dropped.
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
                        // Before and after are strict comparisons, so a date equal to startDate or
                        // endDate still counts as inside the range.
                        val strValidFromDate: Date = sdfTicket.parse(startDate)
                        val strValidToDate: Date = sdfTicket.parse(endDate)


                        // A dateType containing "issue" (any case) is checked against today's
                        // date. Any other type is checked against the journey date. A null
                        // dateType throws and ends setup in the catch.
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


                        // Only coupons whose applicability text contains "mobile app" (any case)
                        // are kept.
                        if (!discountApplicableOn!!.contains("mobile app", true)) {
                            isApplicable = 0

                        }


                        Log.e(TAG, "flag====> $isApplicable")


                        if (isApplicable == 1) {
                            promoFilterList.add(promoCouponList[i])

                        }
                    }
                    // Replaces the coupon list with a new list holding only the applicable
                    // coupons.
                    promoCouponList.clear()
                    promoCouponList = promoFilterList

                }
            }




            Log.d(TAG, "offerDropDown "+offerTypeList.size)

            if (offerTypeList.isEmpty()) {
                findViewById<LinearLayout>(R.id.layout_offer_title).gone()

            } else {
                findViewById<LinearLayout>(R.id.layout_offer_title).visible()
                findViewById<ImageView>(R.id.img_offer_expand_more).gone()
                findViewById<ImageView>(R.id.img_offer_expand_less).visible()
                findViewById<RecyclerView>(R.id.rvOffers).visible()

                for (i in 0..offerTypeList.size - 1) {
                            // The comparison here is exact and case-sensitive, unlike the removals
                            // above. When several entries match, the last one wins.
                            if (offerTypeList.get(i).name == "Promotion Coupons") {
                                lastPositionOfferType = i
                            }
                        }
                        // "Offer Coupons" is used only when no "Promotion Coupons" entry exists.
                        if (lastPositionOfferType == -1) {
                            for (i in 0..offerTypeList.size - 1) {
                                if (offerTypeList.get(i).name == "Offer Coupons") {
                                    lastPositionOfferType = i
                                }
                            }
                        }

            }

            // The adapter is attached even when the list is empty, so the RecyclerView always has
            // one after a successful run.
            layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
            findViewById<RecyclerView>(R.id.rvOffers).layoutManager = layoutManager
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
     * Shows the payment gateways and virtual banks and preselects the first of each.
     */
    private fun setPaymentAdapter() {
        try {

            paymentOptionList = mutableListOf()

            // Uses the shared payGateWay list object directly. The empty list created just above
            // is replaced.
            paymentOptionList = payGateWay


            if (paymentOptionList.isNotEmpty()) {

                // The first gateway is the default selection. The value is null when no gateway is
                // available.
                payGayType = paymentOptionList[0].payGayTypeId
            } else {
                payGayType = null
            }

            if (!virtualBanksList.isNullOrEmpty()) {

                // Stored as "id,s_Id" of the first bank, e.g. id "3" and s_Id "7" give "3,7". The
                // value is left unchanged when the list is null or empty.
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


}
