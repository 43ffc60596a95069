package com.pelvemex.mba.tsoperator.pojo.cancellation_policies

/** The charges of a cancellation before it is confirmed. */
class CancelDataBody {
    var cancelPercent: String? = null
    var cancelledFare: String? = null
    var refundAmount: String? = null
}
