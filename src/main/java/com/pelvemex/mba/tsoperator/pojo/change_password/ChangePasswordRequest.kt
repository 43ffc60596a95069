/*
 * Body of a change-password call, wrapping the User that holds the passwords.
 */
package com.pelvemex.mba.tsoperator.pojo.change_password

class ChangePasswordRequest {
    var user: User? = null
}
