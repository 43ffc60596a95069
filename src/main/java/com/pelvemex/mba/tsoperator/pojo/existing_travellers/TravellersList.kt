package com.pelvemex.mba.tsoperator.pojo.existing_travellers

import java.io.Serializable

/** A traveller saved on the customer's account. title is "Mr", "Ms" or "Mrs". */
class TravellersList : Serializable {
    var id: Long? = null
    var name: String? = null
    var age: String? = null
    var title: String? = null
    var selected: Boolean = false
}
