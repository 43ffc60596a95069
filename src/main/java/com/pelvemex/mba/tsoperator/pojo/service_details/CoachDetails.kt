/*
 * Size of the seat grid, the driver's side and the cells that fill it.
 */
package com.pelvemex.mba.tsoperator.pojo.service_details

class CoachDetails {
    var noOfRows: Int? = null
    var noOfCols: Int? = null
    /** "left" or "right". */
    var driverPosition: String? = null
    var seatDetails: MutableList<SeatDetail>? = null
}
