package com.pelvemex.mba.tsoperator.pojo.ticket_details

import java.io.Serializable

/**
 * A ticket (or, for a round trip, both legs in onwardJourney and returnJourney). The booking call
 * answers with it too, and the pre/postpone call with its pnrNumber, seatNumber and amounts.
 */
class TicketDetailsModel : Serializable {
    var code: Int? = null
    var message: String? = null
    var ticketNumber: String? = null
    var pnrNumber: String? = null
    var ticketStatus: String? = null
    var travelDate: String? = null
    var arrDate: String? = null
    var arrTime: String? = null
    var origin: String? = null
    var destination: String? = null
    var originId: Long? = null
    var reservationId: Long? = null
    var serviceNumber: String? = null
    var busType: String? = null
    var seatNumbers: String? = null
    var seatNumber: String? = null
    var noOfSeats: Int? = null
    var ticketFare: Double? = null
    var totalFare: Double? = null
    var serviceTaxAmount: String? = null
    var netAmount: Double? = null
    var refundAmount: Double? = null
    var cancelledFare: Double? = null
    var isEPhoneBooking: Boolean? = null
    var walletBooking: Boolean? = null
    var isCouponUsed: Boolean? = null
    var sharingPdfLink: String = ""
    var boardingDetails: BoardingDetails? = null
    var dropOffDetails: DropOffDetails? = null
    var passengerDetails: List<PassengerDetail>? = null
    var onwardJourney: Onward? = null
    var returnJourney: Return? = null
}
