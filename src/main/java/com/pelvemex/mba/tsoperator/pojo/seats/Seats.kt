/*
 * Every passenger detail is a nullable field that stays null until set; Serializable lets the
 * object be passed inside Serializable extras.
 */
package com.pelvemex.mba.tsoperator.pojo.seats

import java.io.Serializable

/** One passenger on one seat, as sent with a booking. */
class Seats : Serializable {
    var isPrimary: Boolean? = null
    var seatNumber: String? = null
    /**
     * fare, additionalFare and discountAmount are stored separately, and nothing here combines
     * them.
     */
    var fare: Double? = null
    var additionalFare: Double? = null
    var discountAmount: Double? = null
    var sex: String? = null
    var name: String? = null
    var age: String? = null
    var isRoundTripSeat: Boolean? = null
    var idCardType: String? = null
    var idCardNumber: String? = null
    var nationality: String? = null
    var passportIssueDate: String? = null
    var passportExpiryDate: String? = null
    var placeOfIssue: String? = null
}
