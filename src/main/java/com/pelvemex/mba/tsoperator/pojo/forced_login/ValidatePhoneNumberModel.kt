package com.pelvemex.mba.tsoperator.pojo.forced_login

/** code 200: the number is new and an OTP was sent; 422: the number is registered. */
class ValidatePhoneNumberModel {
    var code: Int? = null
    var body: ValidatePhoneNumberBody? = null
}
