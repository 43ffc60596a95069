package com.pelvemex.mba.tsoperator.pojo.ticket_details

import java.io.Serializable

/** One passenger of a ticket. isCancelled marks the seats picked for cancellation. */
class PassengerDetail : Serializable {
    var name: String? = null
    var age: String? = null
    var sex: String? = null
    var seatNumber: String? = null
    var email: String = ""
    var mobile: String = ""
    var ticketStatus: String? = null
    var isCancelled: Boolean = false
}
