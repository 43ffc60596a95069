package com.pelvemex.mba.tsoperator.activity

import android.content.DialogInterface
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.listener.AlertDialogListener
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.listener.DialogButtonListener
import com.pelvemex.mba.tsoperator.listener.DialogMultiButtonListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.angular_meta.OffersDropdown
import com.pelvemex.mba.tsoperator.pojo.deal_for_reservation.OfferCoupon
import com.pelvemex.mba.tsoperator.pojo.deal_for_reservation.PromotionCoupon
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.visible
import com.razorpay.PaymentResultWithDataListener
import com.weipl.checkout.WLCheckoutActivity

// Shows or hides the offer and promotion coupon sections and fills their lists
// for the selected offer type.
class PaymentDetailsActivity : AppCompatActivity(), OnItemClickListener, View.OnClickListener, ApiListener,
    AlertDialogListener,
    DialogInterface.OnClickListener,
    DialogButtonListener, DialogMultiButtonListener,
    PaymentResultWithDataListener,
    WLCheckoutActivity.PaymentResponseListener {

    private var isSmartMiles: String = "false"
    private var selectedOfferType: String = ""
    private var previousPnrNumber: String = ""
    private var offerCoupon = ""
    private var phoneNumber: String = ""
    private var useEDiscount: String = "false"
    private var offerCouponList: MutableList<OfferCoupon> = mutableListOf()
    private var promoCouponList: MutableList<PromotionCoupon> = mutableListOf()
    private lateinit var offerTypeList: MutableList<OffersDropdown>

    /**
     * Clears any earlier coupon, previous PNR, phone, e-discount or smart-miles choice so
     * switching offer type never carries it over. position must be within offerTypeList, which
     * must already be initialised.
     */
    fun setOfferCouponesView(position: Int) {
        isSmartMiles = "false"
        offerCoupon = ""
        previousPnrNumber = ""
        phoneNumber = ""
        useEDiscount = "false"
        // Throws if the chosen entry has a null name, before any view changes.
        selectedOfferType = offerTypeList[position].name!!
        findViewById<LinearLayout>(R.id.layout_previous_pnr).gone()
        findViewById<LinearLayout>(R.id.layout_offer_coupon).visible()
        findViewById<TextView>(R.id.offer_clear).gone()
        // An empty list hides the RecyclerView and shows a "No Offer available" placeholder
        // instead.
        if (offerCouponList.isNotEmpty()) {
            findViewById<RecyclerView>(R.id.rvOfferCoupons).visible()
            findViewById<TextView>(R.id.tvNoOffer).gone()
            offerTypeList[position].name?.let { setOfferCouponAdapter(offerCouponList, it) }
        } else {
            findViewById<RecyclerView>(R.id.rvOfferCoupons).gone()
            findViewById<TextView>(R.id.tvNoOffer).visible()
            findViewById<TextView>(R.id.tvNoOffer).text = "No Offer available"
        }
        // Whichever branch ran, this leaves the offer coupon section as the only one shown.
        findViewById<LinearLayout>(R.id.layout_previous_pnr).gone()
        findViewById<LinearLayout>(R.id.layout_offer_coupon).visible()
        findViewById<LinearLayout>(R.id.layout_privilege_card).gone()
        findViewById<LinearLayout>(R.id.layout_promotion_coupon).gone()

    }

    /**
     * Resets the same selection state as setOfferCouponesView, then shows only the promotion
     * coupon section.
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
        // Runs after the sections have been switched, so a null name throws with the promotion
        // section already visible.
        selectedOfferType = offerTypeList[position].name!!
        if (promoCouponList.isNotEmpty()) {
            findViewById<RecyclerView>(R.id.rvPromoCoupons).visible()
            findViewById<TextView>(R.id.tvNoPromotionCoupon).gone()
            // Unlike the offer adapter, this one is not given the offer type name.
            setPromoCouponAdapter(promoCouponList)
        } else {
            findViewById<RecyclerView>(R.id.rvPromoCoupons).gone()
            findViewById<TextView>(R.id.tvNoPromotionCoupon).visible()
            findViewById<TextView>(R.id.tvNoPromotionCoupon).text = "Promotion Coupons not found"

        }

    }

}
