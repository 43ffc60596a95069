/*
 * Key, message and auth token of a forgot-password reply, all nullable.
 */
package com.pelvemex.mba.tsoperator.pojo.forgot_password

class ForgotPasswordBody {
    var key: String? = null
    var message: String? = null
    var authToken: String? = null
}
