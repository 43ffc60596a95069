/*
 * OTP check result; valid starts false, so the check fails unless the reply sets it true.
 */
package com.pelvemex.mba.tsoperator.pojo.forced_login

class ValidateOTPResponse {
    var valid: Boolean = false
}
