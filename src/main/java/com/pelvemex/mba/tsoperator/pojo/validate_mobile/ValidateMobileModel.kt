package com.pelvemex.mba.tsoperator.pojo.validate_mobile

/** code 200: the number is new and an OTP was sent (body.otpKey goes back with it). */
class ValidateMobileModel {
    var code: Int? = null
    var body: ValidateMobileBody? = null
}
