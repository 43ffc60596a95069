package com.pelvemex.mba.tsoperator.pojo.booking

/** transactions is null when the customer has no booking; message then says so. */
class BookingBody {
    var transactions: List<Transaction>? = null
    var message: String? = null
}
