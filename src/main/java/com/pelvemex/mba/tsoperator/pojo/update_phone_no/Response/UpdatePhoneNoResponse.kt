package com.pelvemex.mba.tsoperator.pojo.update_phone_no.Response

/** key must be sent back with the OTP to verify the new number. */
class UpdatePhoneNoResponse {
    var code: Int? = null
    var message: String? = null
    var otp: String? = null
    var key: String? = null
}
