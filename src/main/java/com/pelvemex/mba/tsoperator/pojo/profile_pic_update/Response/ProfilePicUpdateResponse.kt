/*
 * Profile picture upload reply: a numeric code and a message.
 */
package com.pelvemex.mba.tsoperator.pojo.profile_pic_update.Response

class ProfilePicUpdateResponse {
    var code: Int? = null
    var message: String? = null
}
