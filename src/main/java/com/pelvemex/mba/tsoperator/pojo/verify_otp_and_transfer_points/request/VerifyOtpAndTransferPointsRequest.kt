/*
 * The second transfer step sends the OTP plus the secretKey from
 * SendOTPToTransferSmartMileResponse.
 */
package com.pelvemex.mba.tsoperator.pojo.verify_otp_and_transfer_points.request

class VerifyOtpAndTransferPointsRequest(
    var id: Int,
    var otp: String,
    var secretKey: String,
    var mobileNumber: String
)
