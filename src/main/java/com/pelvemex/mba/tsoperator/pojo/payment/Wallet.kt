package com.pelvemex.mba.tsoperator.pojo.payment

/** The answer to the wallet balance and wallet transactions calls. */
class Wallet {
    var code: Int? = null
    var message: String? = null
    var body: WalletBody? = null
}
