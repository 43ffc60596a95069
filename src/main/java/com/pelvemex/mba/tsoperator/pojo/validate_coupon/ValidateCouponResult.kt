package com.pelvemex.mba.tsoperator.pojo.validate_coupon

/** code 200: the coupon applies now; otherwise an OTP went to mobile and key goes back with it. */
class ValidateCouponResult {
    var code: Int? = null
    var couponAmount: Double? = null
    var mobile: String? = null
    var key: String? = null
    var message: String? = null
}
