/*
 * Forgot-password body wrapping a User with a mobile number or an email.
 */
package com.pelvemex.mba.tsoperator.pojo.forgot_password.forgot_password_request

class ForgotPasswordRequest {
    var user: User? = null
}
