/*
 * Supplies CouponRowsAdapter with each OfferCoupon's coupon code and its description as given.
 * There is no offerType switch.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.deal_for_reservation.OfferCoupon

class OfferCouponAdapterNew(
    context: Context,
    listener: OnItemClickListener,
    list: List<OfferCoupon>,
    lastSelectedPosition: Int
) : CouponRowsAdapter<OfferCoupon>(context, listener, list, lastSelectedPosition) {

    override fun code(item: OfferCoupon) = item.couponCode

    override fun description(item: OfferCoupon) = item.description
}
