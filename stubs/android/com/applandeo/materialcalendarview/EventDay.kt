/*
 * Stand-in for Material-Calendar-View's EventDay (the served 1.9.2 lacks the members the app calls):
 * the tapped day, and whether it lies within the calendar's minimum and maximum dates.
 */
package com.applandeo.materialcalendarview

import java.util.Calendar

class EventDay(val calendar: Calendar, val isEnabled: Boolean)
