/*
 * Orders Result items ascending by depTime after amPmToTwentyFour conversion, with a null depTime
 * first. Non-Result elements throw ClassCastException.
 */
package com.pelvemex.mba.tsoperator.activity

import com.pelvemex.mba.tsoperator.pojo.available_routes.Result
import com.pelvemex.mba.tsoperator.util.common.amPmToTwentyFour

class DepTimeAmPmAscComparator<T> :Comparator<T>{
    override fun compare(o1: T, o2: T): Int {

        return compareValues((o1 as Result).depTime?.let { amPmToTwentyFour(it) },(o2 as Result).depTime?.let { amPmToTwentyFour(it) })
    }
}
