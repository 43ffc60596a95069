/*
 * A sort option's title and whether it is ticked.
 */
package com.pelvemex.mba.tsoperator.pojo.sort_by

class SortBy {
    var sortByTitle: String? = null
    var isChecked: Boolean = false
}
