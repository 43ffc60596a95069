/*
 * Serializable contact for the passengers: emergency name, email and mobile number.
 */
package com.pelvemex.mba.tsoperator.pojo.seats

import java.io.Serializable

class Contacts : Serializable {
    var emergencyName: String? = null
    var email: String? = null
    var mobileNumber: String? = null
}
