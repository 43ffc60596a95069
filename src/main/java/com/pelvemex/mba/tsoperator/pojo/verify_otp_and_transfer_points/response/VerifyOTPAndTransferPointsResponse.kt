/*
 * Holds only the message returned after the transfer attempt.
 */
package com.pelvemex.mba.tsoperator.pojo.verify_otp_and_transfer_points.response

class VerifyOTPAndTransferPointsResponse {
    var message: String? = null
}
