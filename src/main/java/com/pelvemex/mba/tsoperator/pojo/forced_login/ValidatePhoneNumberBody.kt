/*
 * otpKey starts empty rather than null; message is nullable reply text.
 */
package com.pelvemex.mba.tsoperator.pojo.forced_login

class ValidatePhoneNumberBody {
    var otpKey: String = ""
    var message: String? = null
}
