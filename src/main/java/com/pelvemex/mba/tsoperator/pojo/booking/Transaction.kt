/*
 * One customer booking as nullable fields; being Serializable, the whole object can be put in a
 * Bundle.
 */
package com.pelvemex.mba.tsoperator.pojo.booking

import java.io.Serializable

/** One booking of the customer; travelDate is yyyy-MM-dd. */
class Transaction : Serializable {
    var pnrNumber: String? = null
    var originName: String? = null
    var destinationName: String? = null
    var travelDate: String? = null
    var time: String? = null
    var boardingPoint: String? = null
    var landmark: String? = null
    /**
     * Coordinates arrive as text; parse them before using them as numbers.
     */
    var latitude: String? = null
    var longitude: String? = null
    var transactionStatus: String? = null
    var ePhoneBooking: Boolean? = null
}
