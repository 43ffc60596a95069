package com.pelvemex.mba.tsoperator.pojo.available_routes

/** One bus service on the searched route and date. */
class Result {
    var id: Long? = null
    var reservationId: Long? = null
    var number: String? = null
    /** Comma-separated tags, e.g. "Sleeper, AC". */
    var busType: String? = null
    var description: String? = null
    var is_show_description: Boolean = false
    var origin: String? = null
    var destination: String? = null
    var originId: Long? = null
    var destinationId: Long? = null
    /** "HH:mm" or "hh:mm a". */
    var depTime: String? = null
    var arrTime: String? = null
    var duration: String? = null
    /** The lowest fare as a number in text. */
    var fareString: String? = null
    /** Every fare of the service, e.g. "500,650". */
    var fareStr: String? = null
    var taxStatus: String? = null
    var isBima: Boolean? = null
    var isAllowMultiStationBlockedService: Boolean? = null
    var multiStationAllowedTime: String? = null
    var busAmenities: MutableList<BusAmenity>? = null
    var boardingPointDetails: MutableList<PointDetail>? = null
    var dropOffDetails: MutableList<PointDetail>? = null
}
