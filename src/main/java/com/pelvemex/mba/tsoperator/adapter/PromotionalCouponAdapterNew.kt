/*
 * Supplies CouponRowsAdapter with each PromotionCoupon's coupon code and its description as given.
 * PromoCouponAdapter is an alias of this class, so both names behave the same.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.deal_for_reservation.PromotionCoupon

class PromotionalCouponAdapterNew(
    context: Context,
    listener: OnItemClickListener,
    list: List<PromotionCoupon>,
    lastSelectedPosition: Int
) : CouponRowsAdapter<PromotionCoupon>(context, listener, list, lastSelectedPosition) {

    override fun code(item: PromotionCoupon) = item.couponCode

    override fun description(item: PromotionCoupon) = item.description
}
