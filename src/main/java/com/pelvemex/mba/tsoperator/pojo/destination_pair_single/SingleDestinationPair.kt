package com.pelvemex.mba.tsoperator.pojo.destination_pair_single

/** A city of the flat city list; each one can be an origin or a destination. */
class SingleDestinationPair {
    var id: Double? = null
    var name: String? = null
}
