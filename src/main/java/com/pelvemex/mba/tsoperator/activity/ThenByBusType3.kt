/*
 * Chains onto previous: when previous reports a tie, orders the two Result items by busType, nulls
 * first.
 */
package com.pelvemex.mba.tsoperator.activity

import com.pelvemex.mba.tsoperator.pojo.available_routes.Result

class ThenByBusType3<T>(private val previous: Comparator<T>): Comparator<T>{
    override fun compare(o1: T, o2: T): Int {
        val result =  previous.compare(o1, o2)
        if (result == 0) {
            return compareValues((o1 as Result).busType,(o2 as Result).busType)
        }

        return result
    }
}
