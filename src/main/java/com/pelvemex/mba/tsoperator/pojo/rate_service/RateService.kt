/*
 * One rating question with its score, which defaults to 0.0.
 */
package com.pelvemex.mba.tsoperator.pojo.rate_service

class RateService {
    var question: String? = null
    var rating: Double = 0.0
}
