/*
 * The priced booking: ticket fare, tax, each discount and charge, and the balances. All amounts
 * are nullable Doubles, so a missing item reads as null, not 0.
 */
package com.pelvemex.mba.tsoperator.pojo.fare_breakup

/** The priced booking. A non-empty message means the request was refused (code 412: no retry). */
class FareBreakupModel {
    var code: Int? = null
    var message: String? = null
    var paybleAmount: Double? = null
    /**
     * Holds paybleAmount and netPaybleAmountPhonebooking again, as fields separate from the
     * top-level ones.
     */
    var fareBreakUpHash: FareBreakUpHash? = null
    var netPaybleAmountPhonebooking: Double? = null
    var ticketFare: Double? = null
    var serviceTaxAmount: Double? = null
    var ebookingDiscount: Double? = null
    var cashCoupon: Double? = null
    var offerDiscount: Double? = null
    var previousPnrDiscount: Double? = null
    var smartMilesDisc: Double? = null
    var privilegeCardDiscount: Double? = null
    var transactionCharges: Double? = null
    var ccCharges: Double? = null
    var usablePromotionalBalance: Double? = null
    var prePostBalance: Double? = null
    var walletBalance: Double? = null
    var cancelProtectCharge: Double? = null
}
