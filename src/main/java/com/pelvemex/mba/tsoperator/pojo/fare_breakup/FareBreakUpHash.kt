/*
 * Payable amount and net phone-booking payable, both nullable Doubles.
 */
package com.pelvemex.mba.tsoperator.pojo.fare_breakup

class FareBreakUpHash {
    var paybleAmount: Double? = null
    var netPaybleAmountPhonebooking: Double? = null
}
