/*
 * Supplies CouponRowsAdapter with each OfferCoupon's code and description. Only the description
 * text changes, and only when offerType marks smart-mile points.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.deal_for_reservation.OfferCoupon

/** Offer coupons, or smart-mile points listed as coupons (offerType tells which). */
class OfferCouponAdapter(
    context: Context,
    private val offerType: String,
    listener: OnItemClickListener,
    list: List<OfferCoupon>,
    lastSelectedPosition: Int
) : CouponRowsAdapter<OfferCoupon>(context, listener, list, lastSelectedPosition) {

    override fun code(item: OfferCoupon) = item.couponCode

    /**
     * The match is exact and case-sensitive. E.g. that offerType with description "250" gives
     * "Points: 250".
     */
    override fun description(item: OfferCoupon) =
        if (offerType == "Redeem Smart Miles points") "Points: ${item.description}" else item.description
}
