/*
 * The customer of a login reply: auth token, names, contacts and age, all nullable.
 */
package com.pelvemex.mba.tsoperator.pojo.login

class Customer {
    var authenticationToken: String? = null
    var firstName: String? = null
    var lastName: String? = null
    var email: String? = null
    var mobileNumber: String? = null
    var age: Int? = null
}
