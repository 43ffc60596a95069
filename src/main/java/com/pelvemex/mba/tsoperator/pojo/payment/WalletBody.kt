/*
 * Wallet balance, promotional balance and transaction list, each nullable.
 */
package com.pelvemex.mba.tsoperator.pojo.payment

class WalletBody {
    var balance: Double? = null
    var promotonalBalance: Double? = null
    var transactionList: ArrayList<TransactionData>? = null
}
