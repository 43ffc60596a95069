/*
 * Offers of one reservation: offer coupons, promotion coupons and smart miles.
 */
package com.pelvemex.mba.tsoperator.pojo.deal_for_reservation

class Details {
    var offerCoupon: MutableList<OfferCoupon>? = null
    var promotionCoupons: MutableList<PromotionCoupon>? = null
    var smartMiles: MutableList<SmartMile>? = null
}
