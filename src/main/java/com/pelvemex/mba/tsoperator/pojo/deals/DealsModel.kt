/*
 * Deals reply: a nullable list of this package's PromotionCoupon entries.
 */
package com.pelvemex.mba.tsoperator.pojo.deals

class DealsModel {
    var promotionCoupons: MutableList<PromotionCoupon>? = null
}
