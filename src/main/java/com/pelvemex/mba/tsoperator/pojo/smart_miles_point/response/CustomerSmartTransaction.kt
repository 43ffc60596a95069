/*
 * One entry of the smart-miles list: its points, the PNR they came from, status and expiry.
 */
package com.pelvemex.mba.tsoperator.pojo.smart_miles_point.response

class CustomerSmartTransaction {
    var id: Int? = null
    var points: Double? = null
    var pnrNumber: String? = null
    var travelDate: String? = null
    var transactionMessage: String? = null
    var status: String? = null
    var transferable: Boolean? = null
    var expiryDate: String? = null
}
