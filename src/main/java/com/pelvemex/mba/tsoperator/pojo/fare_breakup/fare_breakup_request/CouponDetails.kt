package com.pelvemex.mba.tsoperator.pojo.fare_breakup.fare_breakup_request

/** A cash coupon and the email (or phone number) it was validated with. */
class CouponDetails {
    var couponCode: String? = null
    var email: String? = null
}
