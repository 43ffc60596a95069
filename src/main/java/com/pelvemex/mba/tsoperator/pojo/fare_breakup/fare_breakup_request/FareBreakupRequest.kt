/*
 * Asks for the fare of the chosen seats, giving the onward and return seat numbers, the boarding
 * and drop points, and any coupon, smart miles, privilege card or e-discount.
 */
package com.pelvemex.mba.tsoperator.pojo.fare_breakup.fare_breakup_request

class FareBreakupRequest {
    var seatNumbers: List<String>? = null
    var noOfSeats: Int? = null
    var returnSeatNumbers: List<String>? = null
    /**
     * PassengerTitles has no fields, so when it is set it serializes as an empty object.
     */
    var passengerTitles: PassengerTitles? = null
    var previousPnrDetails: PreviousPnrDetails? = null
    var boardingAt: String? = null
    var dropOff: String? = null
    var returnBoardingAt: String? = null
    var returnDropoff: String? = null
    var offerCoupon: String? = null
    var promoCoupon: PromoCoupon? = null
    var useSmartMiles: String? = null
    var privCardNumber: String? = null
    var useEDiscount: String? = null
    var couponDetails: List<CouponDetails>? = null
}
