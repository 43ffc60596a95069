package com.pelvemex.mba.tsoperator.pojo.angular_meta

class Nationality {
    var code: String? = null
    var country: String? = null

    // The nationality spinners show the country name.
    override fun toString(): String = country ?: ""
}
