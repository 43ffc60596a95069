package com.pelvemex.mba.tsoperator.adapter

/** The older promotion-coupon list (the payment screen keeps a field of this type): the newer one. */
typealias PromoCouponAdapter = PromotionalCouponAdapterNew
