package com.pelvemex.mba.tsoperator.pojo.angular_meta

/** For each passenger field, "Mandatory" when it must be filled. */
class PassengerDetailsConfig {
    var idNo: String? = null
    var idType: String? = null
    var name: String? = null
    var age: String? = null
}
