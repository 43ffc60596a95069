/*
 * A destination city; like Origin's, its id is a nullable Double.
 */
package com.pelvemex.mba.tsoperator.pojo.destination_pair

class Destination {
    var id: Double? = null
    var name: String? = null
}
