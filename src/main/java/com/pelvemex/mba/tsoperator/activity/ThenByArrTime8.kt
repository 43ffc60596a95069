/*
 * Tie-breaker on arrTime: consulted only when previous returns zero, ordering ascending with null
 * arrTime first.
 */
package com.pelvemex.mba.tsoperator.activity

import com.pelvemex.mba.tsoperator.pojo.available_routes.Result

class ThenByArrTime8<T>(private val previous: Comparator<T>): Comparator<T>{
    override fun compare(o1: T, o2: T): Int {
        val result =  previous.compare(o1, o2)
        if (result == 0) {
            return compareValues((o1 as Result).arrTime,(o2 as Result).arrTime)
        }

        return result
    }
}
