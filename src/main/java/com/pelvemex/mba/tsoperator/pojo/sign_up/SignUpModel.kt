package com.pelvemex.mba.tsoperator.pojo.sign_up

import com.pelvemex.mba.tsoperator.pojo.login.Body

/** The body has the login reply's form, so forced sign-up can keep it as a login. */
class SignUpModel {
    var code: Int? = null
    var success: Boolean? = null
    var message: String? = null
    var body: Body? = null
}
