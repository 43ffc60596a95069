package com.pelvemex.mba.tsoperator.pojo.filter_by

import java.io.Serializable

/** A time window of the filter screen, "HH:mm - HH:mm". */
class FilterBy : Serializable {
    var time: String? = null
    var icon: Int = 0
    var isSelected: Boolean? = false
}
