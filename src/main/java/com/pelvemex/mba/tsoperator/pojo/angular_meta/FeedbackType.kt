/*
 * A feedback category: a nullable id with its nullable name.
 */
package com.pelvemex.mba.tsoperator.pojo.angular_meta

class FeedbackType {
    var id: Int? = null
    var name: String? = null
}
