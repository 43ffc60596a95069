/*
 * A shift of a WhatsApp contact entry, holding only its contact number.
 */
package com.pelvemex.mba.tsoperator.pojo.angular_meta

class ShiftConfiguration {
    var contactNumber: String? = null
}
