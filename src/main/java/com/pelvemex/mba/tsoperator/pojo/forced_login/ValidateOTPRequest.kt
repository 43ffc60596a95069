/*
 * An entered OTP with its key, both nullable text.
 */
package com.pelvemex.mba.tsoperator.pojo.forced_login

class ValidateOTPRequest {
    var key: String? = null
    var otp: String? = null
}
