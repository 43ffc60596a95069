package com.pelvemex.mba.tsoperator.pojo.forgot_password

/** Reply of forgot password and of login with OTP; code comes as text ("200", "491"). */
class ForgotPasswordModel {
    var code: String? = null
    var message: String? = null
    var body: ForgotPasswordBody? = null
}
