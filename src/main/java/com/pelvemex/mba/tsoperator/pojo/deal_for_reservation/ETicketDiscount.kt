/*
 * Holds only the nullable deal type of an e-ticket discount.
 */
package com.pelvemex.mba.tsoperator.pojo.deal_for_reservation

class ETicketDiscount {
    var dealType: String? = null
}
