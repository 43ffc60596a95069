/*
 * Ties a reservation id to the Details of the offers open to it.
 */
package com.pelvemex.mba.tsoperator.pojo.deal_for_reservation

class ResIdDetail {
    var resId: Long? = null
    var details: Details? = null
}
