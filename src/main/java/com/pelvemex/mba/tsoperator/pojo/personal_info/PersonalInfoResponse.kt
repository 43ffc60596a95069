/*
 * The customer's profile reply: code, message, names, contacts, birth date, ID cards, address and
 * picture. Every field is nullable text or a nullable list.
 */
package com.pelvemex.mba.tsoperator.pojo.personal_info

class PersonalInfoResponse {
    var code: Int? = null
    var message: String? = null
    var title: String? = null
    var name: String? = null
    var lastName: String? = null
    var dob: String? = null
    var mobileNumber: String? = null
    var emergencyPhone: String? = null
    var email: String? = null
    var idCardDetails: List<IdCardTypePersonalInfo>? = null
    /**
     * Nationality, state and city each come as a code or id plus a display name.
     */
    var nationalityId: String? = null
    var nationality: String? = null
    var stateCode: String? = null
    var state: String? = null
    var cityId: String? = null
    var city: String? = null
    var address: String? = null
    var profilePic: String? = null
}
