package com.pelvemex.mba.tsoperator.pojo.deals

class PromotionCoupon {
    /** Which bookings the coupon applies to, e.g. "1st booking". */
    var applicableBookings: String? = null
    var description: String? = null
}
