package com.pelvemex.mba.tsoperator.pojo.deal_for_reservation

/** The offers open to a reservation: coupons, promotion coupons, smart miles and e-ticket discount. */
class DealForReservation {
    var resIdDetails: List<ResIdDetail>? = null
    var eTicketDiscount: ETicketDiscount? = null
}
