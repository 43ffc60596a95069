/*
 * Nullable big image URL of an offer and the URL it opens.
 */
package com.pelvemex.mba.tsoperator.pojo.angular_meta

class OfferPage {
    var bigImageUrl: String? = null
    var actionURL: String? = null
}
