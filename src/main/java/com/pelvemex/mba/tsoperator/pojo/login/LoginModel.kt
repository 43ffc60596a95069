package com.pelvemex.mba.tsoperator.pojo.login

/** Reply of login, OTP-login confirm, change password and account (de)activation. */
class LoginModel {
    var code: Int? = null
    var success: Boolean? = null
    var message: String? = null
    var body: Body? = null
}
