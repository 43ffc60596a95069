package com.pelvemex.mba.tsoperator.pojo

/** PhonePe's answer to a transaction status check, e.g. code "PAYMENT_SUCCESS". */
class PhonepeStatus {
    var code: String? = null
    var message: String? = null
}
