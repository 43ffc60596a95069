/*
 * A tab's title and its icon, kept as an Int.
 */
package com.pelvemex.mba.tsoperator.pojo.tabs

class Tabs {
    var title: String? = null
    var icon: Int? = null
}
