/*
 * Holds the smart miles points used, as a nullable Int.
 */
package com.pelvemex.mba.tsoperator.pojo.deal_for_reservation

class SmartMile {
    var usedPoints: Int? = null
}
