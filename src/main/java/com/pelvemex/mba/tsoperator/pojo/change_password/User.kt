/*
 * Old password, new password and its confirmation, all nullable text.
 */
package com.pelvemex.mba.tsoperator.pojo.change_password

class User {
    var oldPassword: String? = null
    var password: String? = null
    var passwordConfirmation: String? = null
}
