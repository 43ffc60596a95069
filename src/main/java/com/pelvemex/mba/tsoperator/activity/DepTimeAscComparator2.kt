/*
 * Ascending comparison on the raw depTime of Result items, with null values ordered before all
 * others.
 */
package com.pelvemex.mba.tsoperator.activity

import com.pelvemex.mba.tsoperator.pojo.available_routes.Result

class DepTimeAscComparator2<T> :Comparator<T>{
    override fun compare(o1: T, o2: T): Int {
        return compareValues((o1 as Result).depTime,(o2 as Result).depTime)
    }
}
