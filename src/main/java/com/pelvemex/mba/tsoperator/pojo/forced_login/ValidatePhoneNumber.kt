/*
 * Body carrying the phone number to validate, as nullable text.
 */
package com.pelvemex.mba.tsoperator.pojo.forced_login

class ValidatePhoneNumber {
    var phoneNumber: String? = null
}
