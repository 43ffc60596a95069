/*
 * Lets the user pick one day on a calendar view and returns it to the calling screen as an
 * activity result. onCreate sets the layout, applies saved theme colours, and copies the caller's
 * intent extras into the string fields. It then picks one branch to set the opening day and the
 * allowed range, in a fixed priority order: dob, passport, modifyTickets, viewTicket, and finally
 * the onward date, journey date or default. Tapping an enabled day puts the formatted date in the
 * result intent and closes the screen.
 */
package com.pelvemex.mba.tsoperator.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.applandeo.materialcalendarview.utils.AppearanceUtils
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.common.getDateFormatFromCalendar
import kotlinx.android.synthetic.main.activity_calendar.*
import java.util.Calendar
import java.util.Date

/**
 * Calendar Screen
 */
class CalendarActivity : AppCompatActivity() {

    /**
     * Each field is null when its extra is absent. For dob, modifyTickets and viewTicket, only
     * being non-null matters to the range logic, and their text is never read.
     */
    private var dob: String? = null
    private var passportIssueExpiryDate: String? = null
    private var modifyTickets: String? = null
    private var viewTicket: String? = null
    private var onwardsDate: String? = null
    private var journeyDate: String? = null
    private var tripType: String? = null

    /**
     * Color code changes
     */
    fun setColorTheme() {
        // Any exception while styling, such as a colour string that Color.parseColor rejects, is
        // only logged, and the views after the failing step keep their layout colours.
        try {
            val appColorResponse = ModelPreferencesManager.getAppColorResponse()
            // A null response means no colours are saved, so the layout's own colours stay.
            if (appColorResponse != null) {
                val toolbar: Toolbar = findViewById(com.pelvemex.mba.canarapintotravel.R.id.toolbar)
                changeColorCode(
                    appColorResponse.navBgColor,
                    toolbar, 3, appColorResponse.textTitleColor
                )
                AppearanceUtils.setHeaderColor(calendarView, Color.parseColor(appColorResponse.navBgColor))
                val imageTintColor = Color.parseColor(appColorResponse.textFieldPlaceholderColor)
                changeColorCode(
                    appColorResponse.textFieldPlaceholderColor,
                    tv_back, 0, appColorResponse.textFieldPlaceholderColor
                )
                // The back icon is tinted with the same placeholder colour used for the back text.
                btn_back.setColorFilter(imageTintColor, PorterDuff.Mode.SRC_IN)
            }
        } catch (exceptionMsg: Exception) {
            Log.d(TAG, "exceptionMsg " + exceptionMsg.message)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must come before setColorTheme and the listeners, because they reach views through
        // the synthetic layout properties.
        setContentView(R.layout.activity_calendar)

        /* Function to Set Color Code */
        setColorTheme()

        // back button on click listener
        btn_back.setOnClickListener {
            finish()
        }

        // These are three separate instances, all starting at the current moment. The branches
        // below move today and maxDate, while now is never changed.
        val today = Calendar.getInstance()
        val maxDate = Calendar.getInstance()
        val now = Calendar.getInstance()

        if (intent.hasExtra(getString(R.string.SIGNUP))) {
            dob = intent.getStringExtra(getString(R.string.SIGNUP))
        }
        if (intent.hasExtra(getString(R.string.PASSPORT))) {
            passportIssueExpiryDate = intent.getStringExtra(getString(R.string.PASSPORT))
        }
        if (intent.hasExtra(getString(R.string.MODIFY_TICKETS))) {
            modifyTickets = intent.getStringExtra(getString(R.string.MODIFY_TICKETS))
        }
        if (intent.hasExtra(getString(R.string.viewTicket))) {
            viewTicket = intent.getStringExtra(getString(R.string.viewTicket))
        }
        if (intent.hasExtra(getString(R.string.ONWARDS_DATE))) {
            onwardsDate = intent.getStringExtra(getString(R.string.ONWARDS_DATE))
        }
        if (intent.hasExtra(getString(R.string.JOURNEY_DATE))) {
            journeyDate = intent.getStringExtra(getString(R.string.JOURNEY_DATE))
        }

        // get trip type
        if (intent.hasExtra(getString(R.string.TRIP_TYPE))) {
            tripType = intent.getStringExtra(getString(R.string.TRIP_TYPE))
        }
        // if trip type is single
        if (tripType != null && tripType == "Single") {
            // The match is exact and case-sensitive, so any other trip type, or none, leaves the
            // header empty.
            tv_back.text = getString(R.string.selectOnwardDate)
        } else if (tripType != null && tripType == "Round") { // if trip type is round trip
            tv_back.text = getString(R.string.selectReturnDateLower)
        } else {
            tv_back.text = getString(R.string.empty)
        }

        // set min date, max date and date on calendar based on condition
        if (dob != null) {
            // The calendar is set to 1 Sep 1950 and then straight away to 15 Jun 2015, so it opens
            // on the second date. Only a maximum is set, not a minimum, and Calendar months start
            // at zero.
            val minBirthYear = 1950
            today.set(minBirthYear, Calendar.SEPTEMBER, 1)
            calendarView.setDate(today)
            val maxBirthYear = 2015
            maxDate.set(maxBirthYear, Calendar.JUNE, 15)
            calendarView.setDate(maxDate)
            calendarView.setMaximumDate(maxDate)
        } else if (passportIssueExpiryDate != null) {
            // Both passport cases open on the current day.
            calendarView.setDate(Date())
            val issueDate = getString(R.string.PASSPORT_ISSUE_DATE)
            // A case-sensitive match on the issue-date label allows ten years back up to today.
            // Any other value allows today up to ten years ahead.
            if (passportIssueExpiryDate.equals(issueDate, false)) {
                today.add(Calendar.YEAR, -10)
                calendarView.setMinimumDate(today)
                calendarView.setMaximumDate(maxDate)
            } else {
                maxDate.add(Calendar.YEAR, 10)
                calendarView.setMinimumDate(today)
                calendarView.setMaximumDate(maxDate)
            }
        } else if (modifyTickets != null) {
            // The range runs from today to two years ahead, and the calendar opens on today.
            maxDate.add(Calendar.YEAR, 2)
            calendarView.setDate(today)
            calendarView.setMinimumDate(today)
            calendarView.setMaximumDate(maxDate)
        } else if (viewTicket != null) {
            // Viewing tickets allows two years either side and opens on the current date.
            today.add(Calendar.YEAR, -2)
            maxDate.add(Calendar.YEAR, 2)
            // The untouched now is used here because today has already been moved back two years.
            calendarView.setDate(now)
            calendarView.setMinimumDate(today)
            calendarView.setMaximumDate(maxDate)
        } else {
            // This is reached only when none of the four extras above was sent, and a non-empty
            // onward date wins over the journey date.
            if (onwardsDate != null && onwardsDate!!.isNotEmpty()) {
                try {
                    // The onward date is read day first (dd-MM-yyyy), like the journey date below.
                    val date = onwardsDate!!.split("-")
                    val day = date[0].toInt()
                    // Calendar months start at zero, so a month part of "03" becomes index 2.
                    val month = date[1].toInt() - 1
                    val year = date[2].toInt()
                    today.set(year, month, day)
                    calendarView.setDate(today)
                    calendarView.setMinimumDate(today)
                    // maxDate is still "now", so the last bookable day is now plus
                    // advanceBookingDays.
                    maxDate.add(Calendar.DAY_OF_MONTH, AppData.advanceBookingDays)
                    calendarView.setMaximumDate(maxDate)
                } catch (exceptionMsg: Exception) {
                    // Fewer than three parts or a non-numeric part throws before today.set, so
                    // neither a minimum nor a maximum gets set.
                    Log.d(TAG, "exceptionMsg " + exceptionMsg.message)
                }
            } else if (journeyDate != null && journeyDate!!.isNotEmpty()) {
                try {
                    Log.d(TAG, "journeyDate=> $journeyDate")
                    // The journey date is parsed the same way, but only a minimum is set, so every
                    // later day stays enabled.
                    val date = journeyDate!!.split("-")
                    val year = date[2].toInt()
                    val month = date[1].toInt() - 1
                    val day = date[0].toInt()
                    today.set(year, month, day)
                    calendarView.setDate(today)
                    calendarView.setMinimumDate(today)
                } catch (exceptionMsg: Exception) {
                    Log.d(TAG, "exceptionMsg " + exceptionMsg.message)
                }
            } else {
                // With advanceBookingDays at 30, today and the following 30 days are enabled.
                calendarView.setMinimumDate(today)
                maxDate.add(Calendar.DAY_OF_MONTH, AppData.advanceBookingDays)
                calendarView.setMaximumDate(maxDate)
                calendarView.setDate(today)
            }
        }

        // day click listener to get date
        calendarView.setOnDayClickListener {
            run {
                val clickedDayCalendar = it.calendar
                // Days outside the minimum and maximum are disabled, so tapping one is ignored and
                // the screen stays open.
                if (it.isEnabled) {
                    val resultIntent = Intent()
                    // The caller can tell which screen the result came from by SCREEN_TAG, and
                    // getDateFormatFromCalendar decides the text format of CALENDER_DATE.
                    resultIntent.putExtra(getString(R.string.SCREEN_TAG), TAG)
                    resultIntent.putExtra(getString(R.string.CALENDER_DATE), getDateFormatFromCalendar(clickedDayCalendar))
                    // RESULT_OK is set only here. Leaving by the back button or the system back
                    // finishes without a result, so the caller gets Android's default
                    // RESULT_CANCELED.
                    setResult(Activity.RESULT_OK, resultIntent)
                    finish()
                }

            }
        }


    }

    companion object {
        /**
         * TAG, the class's simple name, is used for log output and as the SCREEN_TAG value in the
         * result.
         */
        var TAG: String = CalendarActivity::class.java.simpleName
    }


}
