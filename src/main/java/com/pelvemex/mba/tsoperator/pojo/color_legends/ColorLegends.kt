package com.pelvemex.mba.tsoperator.pojo.color_legends

/** A seat legend: its label and its colour text. */
class ColorLegends {
    var key: String? = null
    var value: String? = null
}
