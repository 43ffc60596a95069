/*
 * Wraps a code, a message and a list of ValidateCouponResult entries.
 */
package com.pelvemex.mba.tsoperator.pojo.validate_coupon

class ValidateCouponModel {
    var code: Int? = null
    var message: String? = null
    var result: List<ValidateCouponResult>? = null
}
