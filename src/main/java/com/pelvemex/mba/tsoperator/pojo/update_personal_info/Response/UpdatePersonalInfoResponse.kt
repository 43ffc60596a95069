/*
 * Only a code and message answering the profile update.
 */
package com.pelvemex.mba.tsoperator.pojo.update_personal_info.Response

class UpdatePersonalInfoResponse {
    var code: Int? = null
    var message: String? = null
}
