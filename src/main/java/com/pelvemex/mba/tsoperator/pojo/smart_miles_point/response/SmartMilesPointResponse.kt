package com.pelvemex.mba.tsoperator.pojo.smart_miles_point.response

/** One page of the customer's smart-miles transactions. */
class SmartMilesPointResponse {
    var totalPoints: Double? = null
    val totalPage: Int? = null
    var customerSmartTransactions: List<CustomerSmartTransaction> = listOf()
}
