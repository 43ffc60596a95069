/*
 * Reply to a coupon OTP resend: code and message, both nullable.
 */
package com.pelvemex.mba.tsoperator.pojo.resend_otp_coupon

class ResendOtpCoupon {
    var code: Int? = null
    var message: String? = null
}
