package com.pelvemex.mba.tsoperator.pojo.available_routes

/** A boarding or drop-off point of a service. */
class PointDetail {
    var id: Long? = null
    var name: String? = null
    var time: String? = null
}
