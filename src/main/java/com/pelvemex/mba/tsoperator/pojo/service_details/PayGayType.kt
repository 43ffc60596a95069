package com.pelvemex.mba.tsoperator.pojo.service_details

/** A payment gateway: its id and name. */
class PayGayType {
    var payGayTypeId: String? = null
    var payGayTypeName: String? = null
}
