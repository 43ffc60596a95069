package com.pelvemex.mba.tsoperator.pojo.city_list

class City {
    var id: String? = null
    var name: String? = null

    /** The spinners show the city by its name. */
    override fun toString(): String = name.orEmpty()
}
