package com.pelvemex.mba.tsoperator.pojo.state_list

class State {
    var code: String? = null
    var name: String? = null
    var selected: Boolean = false

    /** The name, as state spinners show it. */
    override fun toString(): String = name ?: ""
}
