package com.pelvemex.mba.tsoperator.pojo.angular_meta

/** Which GST address fields are "mandatory". */
class GSTValidation {
    var pinCode: String? = null
    var state: String? = null
    var city: String? = null
}
