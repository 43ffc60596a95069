/*
 * One origin-destination pair the operator serves, with both ends nullable.
 */
package com.pelvemex.mba.tsoperator.pojo.destination_pair

class Result {
    var origin: Origin? = null
    var destination: Destination? = null
}
