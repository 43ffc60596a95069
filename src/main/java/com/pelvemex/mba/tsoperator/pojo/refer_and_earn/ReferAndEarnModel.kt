/*
 * Referral reply: status defaults to false and data is nullable.
 */
package com.pelvemex.mba.tsoperator.pojo.refer_and_earn

class ReferAndEarnModel {
    var status: Boolean = false
    var data: ReferAndEarnData? = null
}
