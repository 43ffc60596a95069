/*
 * Package booking reply: a numeric code and a message, both nullable.
 */
package com.pelvemex.mba.tsoperator.pojo.packageBooking

class PackageBookingSuccess {
    var code: Int? = null
    var message: String? = null
}
