package com.pelvemex.mba.tsoperator.pojo.ticket_details

/** The return leg of a round-trip ticket, with the onward leg's fields. */
typealias Return = Onward
