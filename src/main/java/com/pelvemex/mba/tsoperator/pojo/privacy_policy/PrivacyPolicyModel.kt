package com.pelvemex.mba.tsoperator.pojo.privacy_policy

/** privacyPolicy is HTML. */
class PrivacyPolicyModel {
    var privacyPolicy: String? = null
}
