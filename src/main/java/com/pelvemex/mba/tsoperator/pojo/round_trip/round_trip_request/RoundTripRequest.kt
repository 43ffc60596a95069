/*
 * Follows the one-way booking body, but for two legs. The seats of both legs share one seatDetails
 * list, coupons come as CouponDetails, and there is no privilege card field. Every part is
 * nullable.
 */
package com.pelvemex.mba.tsoperator.pojo.round_trip.round_trip_request

import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.ContactDetail
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.OfferCouponDetailsParams
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.PassengerGstDetails
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.PreviousPnrDetail
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.PromotionCouponDetail
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.SmartMilesDetails
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.fare_breakup_request.CouponDetails
import com.pelvemex.mba.tsoperator.pojo.pincodeDetails.PinCodeDetailsResponse
import com.pelvemex.mba.tsoperator.pojo.seats.Seats

/** The body of a round-trip booking: onward seats first, then return seats (isRoundTripSeat). */
class RoundTripRequest {
    var seatDetails: List<Seats>? = null
    var contactDetail: ContactDetail? = null
    var passengerGstDetails: PassengerGstDetails? = null
    /**
     * Uses the fare-breakup CouponDetails (code and email only), not the OfferCouponDetailsParams
     * of the one-way body.
     */
    var couponDetails: List<CouponDetails>? = null
    var smartMilesDetails: List<SmartMilesDetails>? = null
    var previousPnrDetail: PreviousPnrDetail? = null
    var promotionCouponDetail: PromotionCouponDetail? = null
    var offerCouponDetails: List<OfferCouponDetailsParams>? = null
    /**
     * The GST address, reusing the pin-code reply type.
     */
    var gst_info: PinCodeDetailsResponse? = null
}
