/*
 * Payment instrument: its type and target app, both nullable text.
 */
package com.pelvemex.mba.tsoperator.pojo.phonepe

class PaymentInstrument {
    var type: String? = null
    var targetApp: String? = null
}
