package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.deal_for_reservation.PromotionCoupon

/** The older promotion-coupon list; the payment screen keeps a field of this type. */
class PromoCouponAdapter(
    context: Context,
    listener: OnItemClickListener,
    list: List<PromotionCoupon>,
    lastSelectedPosition: Int
) : CouponRowsAdapter<PromotionCoupon>(context, listener, list, lastSelectedPosition) {

    override fun code(item: PromotionCoupon) = item.couponCode

    override fun description(item: PromotionCoupon) = item.description
}
