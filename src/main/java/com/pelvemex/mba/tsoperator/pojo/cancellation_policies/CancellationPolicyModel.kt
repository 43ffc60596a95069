package com.pelvemex.mba.tsoperator.pojo.cancellation_policies

/**
 * One cancellation rule: the time before departure it covers (e.g. "12 - 24 hours") and the share
 * of the fare it deducts (e.g. "25").
 */
class CancellationPolicyModel {
    var timeLimit: String? = null
    var percentage: String? = null
}
