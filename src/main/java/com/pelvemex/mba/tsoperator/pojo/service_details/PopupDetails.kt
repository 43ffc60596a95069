package com.pelvemex.mba.tsoperator.pojo.service_details

/** A notice the operator shows before payment. */
class PopupDetails {
    var id: Long? = null
    var title: String? = null
    var message: String? = null
}
