/*
 * A coupon code with an email and phone number, all nullable text.
 */
package com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request

class OfferCouponDetailsParams {
    var couponCode: String? = null
    var email: String? = null
    var phoneNumber: String? = null
}
