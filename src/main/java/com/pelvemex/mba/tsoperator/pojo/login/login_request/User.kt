/*
 * Email and password for login, both nullable text.
 */
package com.pelvemex.mba.tsoperator.pojo.login.login_request

class User {
    var email: String? = null
    var password: String? = null
}
