/*
 * An ID card kind: a nullable numeric id and type name.
 */
package com.pelvemex.mba.tsoperator.pojo.angular_meta

class IdCardType {
    var cardId: Int? = null
    var cardType: String? = null
}
