/*
 * Wraps the sign-up fields one level down, under user.
 */
package com.pelvemex.mba.tsoperator.pojo.sign_up.signup_request

class SignupRequest {
    var user: User? = null
}
