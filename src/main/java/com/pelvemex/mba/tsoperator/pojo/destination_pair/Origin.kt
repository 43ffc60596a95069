package com.pelvemex.mba.tsoperator.pojo.destination_pair

/** A city; the id is numeric and reads as "12.0" in text, which the callers strip. */
class Origin {
    var id: Double? = null
    var name: String? = null
}
