/*
 * Reply wrapper: a numeric code and the BookingBody with the transactions.
 */
package com.pelvemex.mba.tsoperator.pojo.booking

class BookingModel {
    var code: Int? = null
    var body: BookingBody? = null
}
