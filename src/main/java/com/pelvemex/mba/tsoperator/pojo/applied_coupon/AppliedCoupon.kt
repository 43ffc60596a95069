package com.pelvemex.mba.tsoperator.pojo.applied_coupon

/** A cash coupon the customer applied, with what it takes off. */
class AppliedCoupon {
    var couponCode: String? = null
    var couponPrice: String? = null
    var email: String? = null
    var phoneNumber: String? = null
}
