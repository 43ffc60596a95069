package com.pelvemex.mba.tsoperator.pojo.payment

import java.io.Serializable

/** One wallet transaction. transactionType is CREDIT, DEBIT, EXPIRE or PENDING. */
class TransactionData : Serializable {
    var transactionNumber: String? = null
    var transactionType: String? = null
    var paymentTransactionType: String? = null
    var transactionDate: String? = null
    var amount: Double? = null
    var balanceAmount: Double? = null
    var description: String? = null
}
