package com.pelvemex.mba.tsoperator.pojo.pincodeDetails

/** The GST address: pin code, state and city. */
class PinCodeDetailsResponse {
    var pinCode: String? = null
    var state: String? = null
    var city: String? = null
}
