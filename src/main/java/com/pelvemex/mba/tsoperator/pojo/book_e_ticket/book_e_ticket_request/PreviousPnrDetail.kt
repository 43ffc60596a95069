/*
 * Holds one nullable previous PNR number for a booking request.
 */
package com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request

class PreviousPnrDetail {
    var pnrNumber: String? = null
}
