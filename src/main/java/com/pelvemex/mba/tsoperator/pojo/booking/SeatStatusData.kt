package com.pelvemex.mba.tsoperator.pojo.booking

/** Tag of a seat view: its state (available on a deck, booked...) and its fare. */
class SeatStatusData {
    var status: Int? = null
    var value: String? = null
}
