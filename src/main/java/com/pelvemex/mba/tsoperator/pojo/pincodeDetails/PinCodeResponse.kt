package com.pelvemex.mba.tsoperator.pojo.pincodeDetails

/** The state and city of a pin code (or of a GST number's registration). */
class PinCodeResponse {
    var code: Int? = null
    var message: String? = null
    var result: PinCodeDetailsResponse? = null
}
