package com.pelvemex.mba.tsoperator.pojo.service_details

import com.pelvemex.mba.tsoperator.pojo.cancellation_policies.CancellationPolicyModel

/** Seat layout, points, fares and policies of one service. A non-empty message is an error. */
class ServiceDetails {
    var message: String? = null
    var origin: String? = null
    var duration: String? = null
    /** Every fare of the layout, comma-separated: "500,650,". */
    var cost: String? = null
    var paymentPageBanner: String? = null
    var isSocialDistancingGuaranteed: Boolean = false
    var isGstApplicable: Boolean? = null
    var isServiceTaxApplicable: Boolean? = null
    var popupDetails: PopupDetails? = null
    var stageDetails: MutableList<StageDetail>? = null
    var cancellationPolicies: MutableList<CancellationPolicyModel>? = null
    var coachDetails: CoachDetails? = null
}
