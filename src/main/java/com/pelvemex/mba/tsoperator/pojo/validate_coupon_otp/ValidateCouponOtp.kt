/*
 * Reply after the coupon OTP: code, message and its couponAmount.
 */
package com.pelvemex.mba.tsoperator.pojo.validate_coupon_otp

class ValidateCouponOtp {
    var code: Int? = null
    var couponAmount: Double? = null
    var message: String? = null
}
