package com.pelvemex.mba.tsoperator.pojo.deal_for_reservation

/**
 * A promotion coupon with its limits: dates ("yyyy-MM-dd") counted from the issue or the journey
 * date, skipped journey dates, service ids (comma-separated routes) and where it applies.
 */
class PromotionCoupon {
    var couponCode: String? = null
    var description: String? = null
    var startDate: String? = null
    var endDate: String? = null
    var dateType: String? = null
    var skipDates: List<Any>? = null
    var routes: String? = null
    var discountApplicableOn: String? = null
    var isRoundTrip: Boolean? = null
    var isAllTrip: Boolean? = null
    var excludeWallet: Boolean? = null
}
