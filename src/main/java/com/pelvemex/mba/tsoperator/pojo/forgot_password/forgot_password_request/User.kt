package com.pelvemex.mba.tsoperator.pojo.forgot_password.forgot_password_request

/** One of the two is set: a mobile number or an email. */
class User {
    var mobileNumber: String? = null
    var email: String? = null
}
