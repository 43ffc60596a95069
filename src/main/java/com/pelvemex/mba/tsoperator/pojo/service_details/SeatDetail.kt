package com.pelvemex.mba.tsoperator.pojo.service_details

/**
 * One cell of the seat layout. The fields after floorType are worked out by the seat screen.
 */
class SeatDetail {
    var number: String? = null
    var type: String? = null
    var rowId: Int? = null
    var colId: Int? = null
    var available: Boolean? = null
    var fare: String? = null
    var base_fare: String? = null
    var base_fare_filter: String? = null
    var isLadiesSeat: Boolean? = null
    var isGentsSeat: Boolean? = null
    var isHorizontal: Boolean? = null
    var isSocialDistancing: Boolean? = null
    var floorType: String? = null
    var isGangway: Boolean? = null
    var isBerth: Boolean? = null
    var rowSpan: Int? = null
    var isSeat: Boolean? = null
    var reservable: Boolean? = null
    var isUpper: Boolean? = null
    var isLower: Boolean? = null
    var isBreak: Boolean = false
}
