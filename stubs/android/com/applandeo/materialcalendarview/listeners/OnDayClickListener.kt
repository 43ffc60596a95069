/*
 * Stand-in for Material-Calendar-View's OnDayClickListener (see EventDay): told of every tapped day.
 */
package com.applandeo.materialcalendarview.listeners

import com.applandeo.materialcalendarview.EventDay

fun interface OnDayClickListener {
    fun onDayClick(eventDay: EventDay)
}
