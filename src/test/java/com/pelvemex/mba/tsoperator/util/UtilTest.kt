/*
 * Calls Util's date, country-code and phone helpers directly. Before each group the test sets the
 * AppData fields those helpers read, so results depend on the booking window, code list and digit
 * count set there.
 */
package com.pelvemex.mba.tsoperator.util

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.util.common.amPmToTwentyFour
import com.pelvemex.mba.tsoperator.util.common.getCountryCodes
import com.pelvemex.mba.tsoperator.util.common.getDateYMD
import com.pelvemex.mba.tsoperator.util.common.getNextDate
import com.pelvemex.mba.tsoperator.util.common.getPreviousDate
import com.pelvemex.mba.tsoperator.util.common.getServerDateFormat
import com.pelvemex.mba.tsoperator.util.common.getTodayDate
import com.pelvemex.mba.tsoperator.util.common.getTomorrowDate
import com.pelvemex.mba.tsoperator.util.common.isNextDate
import com.pelvemex.mba.tsoperator.util.common.isPreviousDate
import com.pelvemex.mba.tsoperator.util.common.isValidMobileNo
import com.pelvemex.mba.tsoperator.util.common.isValidPhoneNumber
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Calendar

/** The rules of Util.kt's date, country-code and phone helpers. */
@RunWith(RobolectricTestRunner::class)
class UtilTest {

    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun datesRollOverMonthsAndYearsAndKeepTheBookingWindow() {
        // Tomorrow is compared in dd-MM-yyyy, the form getTomorrowDate returns.
        val tomorrow = Calendar.getInstance().apply { add(Calendar.DATE, 1) }
        assertEquals(SimpleDateFormat("dd-MM-yyyy").format(tomorrow.time), getTomorrowDate())
        // The conversions cross month and year ends: 1 March 2026 steps back to 28 February, and
        // 31 December steps forward to 1 January.
        assertEquals("2026-01-05", getDateYMD("05-01-2026"))
        assertEquals("2026-02-28", getPreviousDate("2026-03-01"))
        assertEquals("2027-01-01", getNextDate("2026-12-31"))
        // isPreviousDate accepts today in yyyy-MM-dd form but not the dd-MM-yyyy form that
        // getTodayDate returns.
        assertTrue(isPreviousDate(getDateYMD(getTodayDate())))
        assertFalse(isPreviousDate(getTodayDate()))
        // With a 30-day window, the day 30 days ahead passes isNextDate and today does not.
        AppData.advanceBookingDays = 30
        val last = Calendar.getInstance().apply { add(Calendar.DATE, 30) }
        assertTrue(isNextDate(SimpleDateFormat("yyyy-MM-dd").format(last.time)))
        assertFalse(isNextDate(getDateYMD(getTodayDate())))
        // 12 AM maps to hour 00 and 1 PM to 13.
        assertEquals("00:30", amPmToTwentyFour("12:30 AM"))
        assertEquals("13:05", amPmToTwentyFour("01:05 PM"))
        // The separator and whether the year comes first choose the format; input matching none of
        // the four, here empty, gets dd/MM/yyyy.
        assertEquals("dd/MM/yyyy", getServerDateFormat("17/12/2026"))
        assertEquals("yyyy/MM/dd", getServerDateFormat("2026/12/17"))
        assertEquals("dd-MM-yyyy", getServerDateFormat("17-12-2026"))
        assertEquals("yyyy-MM-dd", getServerDateFormat("2026-12-17"))
        assertEquals("dd/MM/yyyy", getServerDateFormat(""))
    }

    @Test
    fun countryCodesComeFromTheCommaSeparatedSetting() {
        AppData.allowedCountryCodes = "91,1"
        assertEquals(listOf("91", "1"), getCountryCodes())
        AppData.allowedCountryCodes = "62"
        assertEquals(listOf("62"), getCountryCodes())
        // An empty setting gives an empty list, not a list holding one empty code.
        AppData.allowedCountryCodes = ""
        assertEquals(emptyList<String>(), getCountryCodes())
    }

    @Test
    fun phoneNumbersFollowTheOperatorsDigitCount() {
        // A digit count of 0 means a range: 10 to 14 digits pass, 9 and 15 fail, and a failure
        // shows a toast naming the range.
        AppData.phoneNumCount = 0
        assertFalse(isValidPhoneNumber("", context))
        assertEquals("Phone number digits should be longer than 10 and shorter than 14", ShadowToast.getTextOfLatestToast())
        assertFalse(isValidPhoneNumber("987654321", context))
        assertTrue(isValidPhoneNumber("9876543210", context))
        assertTrue(isValidPhoneNumber("98765432101234", context))
        assertFalse(isValidPhoneNumber("987654321012345", context))
        assertTrue(isValidMobileNo(0, "9876543210", context))
        assertFalse(isValidMobileNo(0, "98765", context))

        // A count of 8 means exactly 8 digits. isValidMobileNo shows enterCorrectNumber for a
        // wrong length and enterMobileNumber for an empty number.
        AppData.phoneNumCount = 8
        assertFalse(isValidPhoneNumber("9876543210", context))
        assertEquals("Phone number should be 8 digit only", ShadowToast.getTextOfLatestToast())
        assertTrue(isValidPhoneNumber("98765432", context))
        assertTrue(isValidMobileNo(8, "98765432", context))
        assertFalse(isValidMobileNo(8, "9876543210", context))
        assertEquals(context.getString(R.string.enterCorrectNumber), ShadowToast.getTextOfLatestToast())
        assertFalse(isValidMobileNo(8, "", context))
        assertEquals(context.getString(R.string.enterMobileNumber), ShadowToast.getTextOfLatestToast())
    }
}
