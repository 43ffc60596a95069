/*
 * Sign-up form fields, all nullable Strings, including the OTP and the otpKey sent back after
 * mobile validation.
 */
package com.pelvemex.mba.tsoperator.pojo.sign_up.signup_request

class User {
    var email: String? = null
    var password: String? = null
    var passwordConfirmation: String? = null
    var firstName: String? = null
    var lastName: String? = null
    var mobileNumber: String? = null
    var dob: String? = null
    var gender: String? = null
    var otp: String? = null
    var otpKey: String? = null
}
