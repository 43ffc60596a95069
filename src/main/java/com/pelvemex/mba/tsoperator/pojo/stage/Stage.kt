package com.pelvemex.mba.tsoperator.pojo.stage

import java.io.Serializable

/** A boarding or dropping point picked for a leg. */
class Stage : Serializable {
    var id: String? = null
    var name: String? = null
    var city: String? = null
    var latitude: String? = null
    var longitude: String? = null
    var time: String? = null
    var travelDate: String? = null
}
