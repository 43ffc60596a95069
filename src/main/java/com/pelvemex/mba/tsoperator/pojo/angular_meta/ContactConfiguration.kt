/*
 * One WhatsApp contact entry: a query and its shifts with numbers.
 */
package com.pelvemex.mba.tsoperator.pojo.angular_meta

class ContactConfiguration {
    var query: String? = null
    var shiftConfiguration: MutableList<ShiftConfiguration>? = null
}
