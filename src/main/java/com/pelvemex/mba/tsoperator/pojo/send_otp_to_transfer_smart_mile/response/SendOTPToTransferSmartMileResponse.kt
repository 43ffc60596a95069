package com.pelvemex.mba.tsoperator.pojo.send_otp_to_transfer_smart_mile.response

/** code is null when the OTP was sent. */
class SendOTPToTransferSmartMileResponse {
    var code: Int? = null
    var secretKey: String? = null
    var message: String? = null
}
