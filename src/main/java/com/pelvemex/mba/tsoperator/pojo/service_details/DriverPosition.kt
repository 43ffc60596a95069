/*
 * Holds only a nullable column number, col.
 */
package com.pelvemex.mba.tsoperator.pojo.service_details

class DriverPosition {
    var col: Int? = null
}
