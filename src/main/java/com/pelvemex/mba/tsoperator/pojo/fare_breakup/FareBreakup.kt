package com.pelvemex.mba.tsoperator.pojo.fare_breakup

/** One row of the fare breakup, e.g. "Base Fare" / "INR 500.0". */
class FareBreakup {
    var title: String? = null
    var value: String? = null
}
