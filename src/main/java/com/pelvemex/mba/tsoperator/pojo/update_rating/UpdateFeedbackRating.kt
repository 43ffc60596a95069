/*
 * Reply to a rating update, carrying only a message.
 */
package com.pelvemex.mba.tsoperator.pojo.update_rating

class UpdateFeedbackRating {
    var message: String? = null
}
