package com.pelvemex.mba.tsoperator.pojo.service_details

/** A stage of the service: type 0 is a boarding point, 1 a dropping point. */
class StageDetail {
    var id: Long? = null
    var type: Int? = null
    var name: String? = null
    var city: String? = null
    var time: String? = null
    var latitude: String? = null
    var longitude: String? = null
    var travelDate: String? = null
}
