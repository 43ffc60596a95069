package com.pelvemex.mba.tsoperator.pojo.travellers

/** One passenger row on the travellers screen. */
class Travellers {
    var firstName: String? = null
    var lastName: String? = null
    var age: String? = null
    var gender: String? = null
    var seatNumber: String? = null
    /** "Single" for the onward leg, "Round" for the return leg. */
    var journeyType: String? = null
    var isLadiesSeat: Boolean? = null
    /** Position in the id card type spinner. */
    var idCardType: Int? = null
    var idCardNumber: String? = null
    var passportIssueDate: String? = null
    var passportExpiryDate: String? = null
    var placeOfIssue: String? = null
}
