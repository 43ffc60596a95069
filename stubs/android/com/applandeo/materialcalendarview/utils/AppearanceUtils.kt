/*
 * Stand-in for Material-Calendar-View's AppearanceUtils (see EventDay): colours the month header.
 */
package com.applandeo.materialcalendarview.utils

import android.view.View
import com.applandeo.materialcalendarview.CalendarView

object AppearanceUtils {
    @JvmStatic
    fun setHeaderColor(view: View, color: Int) {
        (view as? CalendarView)?.header?.setBackgroundColor(color)
    }
}
