/*
 * A promotion coupon code plus its ID proof details, both nullable text.
 */
package com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request

class PromotionCouponDetail {
    var coupon_code: String? = null
    var idProofDetails: String? = null
}
