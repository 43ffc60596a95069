/*
 * Sends the new number with authToken; the reply carries the key.
 */
package com.pelvemex.mba.tsoperator.pojo.update_phone_no.Request

class UpdatePhoneNoRequest {
    var authToken: String? = null
    var phoneNo: String? = null
}
