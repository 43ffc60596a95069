/*
 * Login body wrapping the User that holds the email and password.
 */
package com.pelvemex.mba.tsoperator.pojo.login.login_request

class LoginRequest {
    var user: User? = null
}
