/*
 * Booking contact: emergency name, email and mobile number, all nullable text.
 */
package com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request

class ContactDetail {
    var emergencyName: String? = null
    var email: String? = null
    var mobileNumber: String? = null
}
