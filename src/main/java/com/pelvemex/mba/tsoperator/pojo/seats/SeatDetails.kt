package com.pelvemex.mba.tsoperator.pojo.seats

import java.io.Serializable

/** The passengers of both legs and the contact, handed from the travellers screen to payment. */
class SeatDetails : Serializable {
    var seats: MutableList<Seats> = ArrayList()
    var seatsReturn: MutableList<Seats> = ArrayList()
    var contacts: Contacts? = null
}
