/*
 * Gathers the seats, contact, coupons, discounts and GST details of a one-way booking; every part
 * is nullable, so any part left unset stays null.
 */
package com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request

import com.pelvemex.mba.tsoperator.pojo.pincodeDetails.PinCodeDetailsResponse
import com.pelvemex.mba.tsoperator.pojo.seats.Seats

/** The body of a one-way booking. */
class BookETicketRequest {
    var seatDetails: List<Seats>? = null
    var contactDetail: ContactDetail? = null
    var privilegeCardDetails: PrivilegeCardDetails? = null
    var passengerGstDetails: PassengerGstDetails? = null
    var cashCouponDetails: List<OfferCouponDetailsParams>? = null
    var smartMilesDetails: List<SmartMilesDetails>? = null
    var previousPnrDetail: PreviousPnrDetail? = null
    var promotionCouponDetail: PromotionCouponDetail? = null
    var offerCouponDetails: List<OfferCouponDetailsParams>? = null
    /**
     * The GST address, reusing the pin-code reply type (pin code, state, city).
     */
    var gst_info: PinCodeDetailsResponse? = null
}
