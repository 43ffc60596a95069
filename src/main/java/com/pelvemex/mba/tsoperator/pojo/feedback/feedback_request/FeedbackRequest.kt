/*
 * Feedback form body: mobile, name, email, department id and message text.
 */
package com.pelvemex.mba.tsoperator.pojo.feedback.feedback_request

class FeedbackRequest {
    var mobileNumber: String? = null
    var name: String? = null
    var email: String? = null
    var deptId: String? = null
    var message: String? = null
}
