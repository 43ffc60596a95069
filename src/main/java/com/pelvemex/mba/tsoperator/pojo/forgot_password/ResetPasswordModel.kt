/*
 * Reset reply; the code and the body arrive as text, not as numbers or objects.
 */
package com.pelvemex.mba.tsoperator.pojo.forgot_password

class ResetPasswordModel {
    var code: String? = null
    var message: String? = null
    var body: String? = null
}
