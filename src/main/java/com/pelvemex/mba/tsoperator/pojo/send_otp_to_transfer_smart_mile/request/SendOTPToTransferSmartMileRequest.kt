package com.pelvemex.mba.tsoperator.pojo.send_otp_to_transfer_smart_mile.request

/** Asks for an OTP to transfer the points of transaction id to the customer with this mobile number. */
class SendOTPToTransferSmartMileRequest(var id: Int, var mobileNumber: String)
