package com.pelvemex.mba.tsoperator.pojo.booking

/** One label/value row of a ticket table. */
class TicketData {
    var name: String? = null
    var value: String? = null
}
