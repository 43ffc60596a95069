/*
 * Drives CalendarActivity the way a user would and checks which days it lets through. Each pick
 * launches the activity with its mode extras, steps the header's arrows to the target month, taps
 * that day's cell, and reads the activity's result. A pick counts as accepted only when the
 * activity finishes with RESULT_OK and returns a date. The tests cover the home screen's round
 * trip and each mode's range.
 */
package com.pelvemex.mba.tsoperator

import android.app.Activity
import android.content.Intent
import android.widget.GridLayout
import android.widget.TextView
import com.applandeo.materialcalendarview.CalendarView
import com.pelvemex.mba.tsoperator.activity.CalendarActivity
import com.pelvemex.mba.tsoperator.app_data.AppData
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class CalendarTest : StartHomeBase() {

    /**
     * Used both to read and compare returned dates and to build the ONWARDS_DATE extra.
     */
    private val dmy = SimpleDateFormat("dd-MM-yyyy", Locale.US)

    /**
     * Years are added before days, so day(10, 1) is ten years and one day from today, or from
     * [date] if given.
     */
    private fun day(years: Int = 0, days: Int = 0, date: String? = null) = Calendar.getInstance().apply {
        if (date != null) time = dmy.parse(date)!!
        add(Calendar.YEAR, years)
        add(Calendar.DAY_OF_MONTH, days)
    }

    /** Taps [date] in the CalendarActivity [intent] opens; the date it returns, or null if the day is disabled. */
    private fun pick(date: Calendar, intent: Intent): String? {
        val calendar = launch<CalendarActivity>(intent)
        val view = calendar.findViewById<CalendarView>(R.id.calendarView)
        val shown = SimpleDateFormat("MMMM yyyy", Locale.getDefault()).parse((view.header.getChildAt(1) as TextView).text.toString())!!
        val month = Calendar.getInstance().apply { time = shown }
        // The months between the shown month and the target. For example, June 2025 to August 2026
        // gives 12 + 2 = 14 taps on the forward arrow (child 2); a negative count taps child 0
        // instead.
        val steps = (date.get(Calendar.YEAR) - month.get(Calendar.YEAR)) * 12 + date.get(Calendar.MONTH) - month.get(Calendar.MONTH)
        repeat(Math.abs(steps)) { view.header.getChildAt(if (steps > 0) 2 else 0).performClick() }
        // Cells from index 7 onward are searched, and the first one whose text equals the target
        // day of the month is tapped.
        val grid = view.getChildAt(1) as GridLayout
        (7 until grid.childCount).map { grid.getChildAt(it) as TextView }
            .first { it.text == date.get(Calendar.DAY_OF_MONTH).toString() }.performClick()
        val result = shadowOf(calendar).resultIntent
        // A refused day leaves the activity running or without RESULT_OK, so the pick gives null.
        return if (calendar.isFinishing && shadowOf(calendar).resultCode == Activity.RESULT_OK) {
            assertEquals(CalendarActivity.TAG, result.getStringExtra(app.getString(R.string.SCREEN_TAG)))
            result.getStringExtra(app.getString(R.string.CALENDER_DATE))
        } else null
    }

    /**
     * Each date gets a fresh launch with the same extras; true means the date came back.
     */
    private fun picks(vararg extras: Pair<Int, String>, dates: List<Calendar>) = dates.map { date ->
        pick(date, Intent(app, CalendarActivity::class.java).apply { extras.forEach { (key, value) -> putExtra(app.getString(key), value) } }) != null
    }

    @Test
    fun theJourneyDatePickedOnTheHomeScreenIsSearched() {
        val home = home()
        home.findViewById<TextView>(R.id.tvSelectDate).performClick()
        val request = startedBy(home)
        assertEquals("Single", request.getStringExtra(app.getString(R.string.TRIP_TYPE)))
        val date = pick(day(days = 3), request)!!
        assertEquals(dmy.format(day(days = 3).time), date)
        // The result is delivered to the home screen by hand, because the calendar ran as a
        // separate launch.
        shadowOf(home).receiveResult(request, Activity.RESULT_OK, Intent()
            .putExtra(app.getString(R.string.SCREEN_TAG), CalendarActivity.TAG).putExtra(app.getString(R.string.CALENDER_DATE), date))
        assertEquals(date, home.findViewById<TextView>(R.id.tvSelectDate).text.toString())
    }

    @Test
    fun eachModeHasItsBounds() {
        // With 30 advance days, today through day 30 are accepted, while yesterday and day 31 are
        // refused.
        AppData.advanceBookingDays = 30
        assertEquals(listOf(false, true, true, false), picks(R.string.TRIP_TYPE to "Single", dates = listOf(day(days = -1), day(), day(days = 30), day(days = 31))))
        val onward = dmy.format(day(days = 5).time)
        // For a return date, days before the onward date (day 5) are refused, and so is day 31.
        assertEquals(listOf(false, true, false), picks(R.string.TRIP_TYPE to "Round", R.string.ONWARDS_DATE to onward,
            dates = listOf(day(days = 4), day(days = 5), day(days = 31))))
        assertEquals(listOf(true, false), picks(R.string.SIGNUP to "SIGNUP", dates = listOf(day(date = "15-06-2015"), day(date = "16-06-2015"))))
        val issue = app.getString(R.string.PASSPORT_ISSUE_DATE)
        // A passport issue date is accepted from exactly ten years ago up to today.
        assertEquals(listOf(false, true, true, false), picks(R.string.PASSPORT to issue, dates = listOf(day(-10, -1), day(-10), day(), day(days = 1))))
        assertEquals(listOf(false, true, true, false), picks(R.string.PASSPORT to "PASSPORT_EXPIRY_DATE", dates = listOf(day(days = -1), day(), day(10), day(10, 1))))
        assertEquals(listOf(false, true, true, false), picks(R.string.MODIFY_TICKETS to "MODIFY_TICKETS", dates = listOf(day(days = -1), day(), day(2), day(2, 1))))
        assertEquals(listOf(false, true, true, false), picks(R.string.viewTicket to "viewTicket", dates = listOf(day(-2, -1), day(-2), day(2), day(2, 1))))
    }
}
