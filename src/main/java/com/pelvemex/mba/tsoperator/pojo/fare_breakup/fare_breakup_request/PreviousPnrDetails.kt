/*
 * A previous PNR number and a phone number, both nullable text.
 */
package com.pelvemex.mba.tsoperator.pojo.fare_breakup.fare_breakup_request

class PreviousPnrDetails {
    var phoneNumber: String? = null
    var previousPnr: String? = null
}
