/*
 * The message and otpKey inside ValidateMobileModel's body.
 */
package com.pelvemex.mba.tsoperator.pojo.validate_mobile

class ValidateMobileBody {
    var message: String? = null
    var otpKey: String? = null
}
