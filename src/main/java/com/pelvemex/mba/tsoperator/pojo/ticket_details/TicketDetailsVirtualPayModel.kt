package com.pelvemex.mba.tsoperator.pojo.ticket_details

/** The state of a virtual-account booking: doPrintTickets turns true once it is paid. */
class TicketDetailsVirtualPayModel {
    var doPrintTickets: Boolean? = null
    var ticketNumber: String? = null
    var ticketEmail: String? = null
}
