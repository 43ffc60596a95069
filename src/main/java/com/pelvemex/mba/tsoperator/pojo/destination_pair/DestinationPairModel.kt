package com.pelvemex.mba.tsoperator.pojo.destination_pair

/** Every origin-destination pair the operator serves. */
class DestinationPairModel {
    var code: Int? = null
    var result: MutableList<Result>? = null
}
