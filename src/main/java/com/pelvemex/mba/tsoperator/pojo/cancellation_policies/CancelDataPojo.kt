package com.pelvemex.mba.tsoperator.pojo.cancellation_policies

/** Plain reply of the FCM-token and cancellation calls. */
class CancelDataPojo {
    var code: String? = null
    var success: String? = null
    var message: String? = null
    var seatNumber: String? = null
    var refundAmount: String? = null
    var cancelCharges: String? = null
    var body: CancelDataBody? = null
}
