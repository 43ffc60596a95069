package com.pelvemex.mba.tsoperator.pojo.bus_type

import java.io.Serializable

/** A bus-type toggle of the filter screen. */
class BusType : Serializable {
    var busType: String? = null
    var icon: Int = 0
    var isSelected: Boolean? = false
}
