/*
 * One ID card of the profile: its type and its number.
 */
package com.pelvemex.mba.tsoperator.pojo.personal_info

class IdCardTypePersonalInfo {
    var cardType: String? = null
    var idCardNo: String? = null
}
