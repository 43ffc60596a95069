/*
 * A promotion coupon code and its ID proof details, both nullable.
 */
package com.pelvemex.mba.tsoperator.pojo.fare_breakup.fare_breakup_request

class PromoCoupon {
    var couponCode: String? = null
    var idProofDetails: String? = null
}
