/*
 * Orders Result items by depTime converted through amPmToTwentyFour, latest first. A null depTime
 * sorts last, because compareValues ranks null lowest.
 */
package com.pelvemex.mba.tsoperator.activity

import com.pelvemex.mba.tsoperator.pojo.available_routes.Result
import com.pelvemex.mba.tsoperator.util.common.amPmToTwentyFour

class DepTimeAmPmDescComparator<T> :Comparator<T>{
    override fun compare(o1: T, o2: T): Int {

        // Arguments swapped for descending order
        return compareValues((o2 as Result).depTime?.let { amPmToTwentyFour(it) },(o1 as Result).depTime?.let { amPmToTwentyFour(it) })
    }
}
