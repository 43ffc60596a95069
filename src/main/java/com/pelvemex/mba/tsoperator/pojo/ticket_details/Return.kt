package com.pelvemex.mba.tsoperator.pojo.ticket_details

import java.io.Serializable

/** One leg of a round-trip ticket. A non-null code means the leg could not be read (see message). */
class Return : Serializable {
    var code: Int? = null
    var message: String? = null
    var ticketNumber: String? = null
    var ticketStatus: String? = null
    var travelDate: String? = null
    var origin: String? = null
    var destination: String? = null
    var serviceNumber: String? = null
    var busType: String? = null
    var arrTime: String? = null
    var totalFare: Double? = null
    var isEPhoneBooking: Boolean? = null
    var sharingPdfLink: String = ""
    var boardingDetails: BoardingDetails? = null
    var dropOffDetails: DropOffDetails? = null
    var passengerDetails: List<PassengerDetail>? = null
}
