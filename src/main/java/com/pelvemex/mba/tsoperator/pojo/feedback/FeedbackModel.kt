/*
 * Feedback reply: a nullable success flag and a message.
 */
package com.pelvemex.mba.tsoperator.pojo.feedback

class FeedbackModel {
    var success: Boolean? = null
    var message: String? = null
}
