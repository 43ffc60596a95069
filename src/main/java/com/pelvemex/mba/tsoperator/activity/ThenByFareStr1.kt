/*
 * Tie-breaker: when previous returns zero, compares fareStr as strings character by character; a
 * null fareStr becomes the text "null".
 */
package com.pelvemex.mba.tsoperator.activity

import com.pelvemex.mba.tsoperator.pojo.available_routes.Result

class ThenByFareStr1<T>(private val previous: Comparator<T>): Comparator<T>{
    override fun compare(o1: T, o2: T): Int {
        val result =  previous.compare(o1, o2)
        if (result == 0) {
            return compareValues((o1 as Result).fareStr.toString(),(o2 as Result).fareStr.toString())
        }

        return result
    }
}
