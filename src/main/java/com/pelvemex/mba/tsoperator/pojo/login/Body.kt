package com.pelvemex.mba.tsoperator.pojo.login

/** authToken is set only for a deactivated account (code 491). */
class Body {
    var message: String? = null
    var authToken: String? = null
    var customer: Customer? = null
}
