/*
 * Arrival time, address and coordinates; Serializable for the same reason as BoardingDetails.
 */
package com.pelvemex.mba.tsoperator.pojo.ticket_details

import java.io.Serializable

class DropOffDetails : Serializable {
    var arrTime: String? = null
    var address: String? = null
    var landmark: String? = null
    var latitude: String? = null
    var longitude: String? = null
}
