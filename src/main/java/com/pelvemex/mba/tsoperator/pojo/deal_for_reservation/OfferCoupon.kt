/*
 * An offer coupon: its code, description and a nullable round-trip flag.
 */
package com.pelvemex.mba.tsoperator.pojo.deal_for_reservation

class OfferCoupon {
    var couponCode: String? = null
    var description: String? = null
    var isRoundTrip: Boolean? = null
}
