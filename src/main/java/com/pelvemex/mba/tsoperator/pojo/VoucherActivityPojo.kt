/*
 * Serializable so the trip can travel in an Intent or Bundle extra; every field is a nullable
 * String left null until assigned.
 */
package com.pelvemex.mba.tsoperator.pojo

import java.io.Serializable

/** The trip shown on the virtual-account voucher screen. */
class VoucherActivityPojo : Serializable {
    var origin: String? = null
    var destination: String? = null
    var dayOfJourney: String? = null
    var departureTime: String? = null
    var arrivalTime: String? = null
    var busType: String? = null
    var phoneNumber: String? = null
    var imgURL: String? = null
    var busName: String? = null
}
