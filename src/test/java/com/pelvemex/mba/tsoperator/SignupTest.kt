/*
 * Drives the sign-up screen, opened from the main screen's sign-up link, through one full
 * registration and through each rejection it gives. The first test picks a birth date in the
 * calendar dialog, submits, confirms the success dialog and reads back the stored customer record.
 * The second test submits again and again, refilling the form so that each tap trips the next
 * check, and ends by confirming that no account was saved.
 */
package com.pelvemex.mba.tsoperator

import android.widget.DatePicker
import android.widget.TextView
import com.pelvemex.mba.tsoperator.activity.MainActivity
import com.pelvemex.mba.tsoperator.activity.SignupActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

class SignupTest : AccountCase() {

    private fun openSignup(): SignupActivity {
        val main = launch<MainActivity>()
        main.tap(R.id.tvSignUp)
        // The sign-up screen is the activity that the main screen started on the tap, so the test
        // launches it from that intent.
        return launchFrom(startedBy(main))
    }

    /**
     * Each call types all six fields and overwrites earlier input. The confirm field defaults to
     * the password, so the two match unless a fourth argument is given. The default password has
     * nine characters, which passes the eight-character rule that a seven-character one fails.
     */
    private fun SignupActivity.fill(email: String, mobile: String, password: String = "monsoon42", confirm: String = password) {
        type(R.id.etFirstName, "Meera"); type(R.id.etLastName, "Iyer"); type(R.id.etEmail, email)
        type(R.id.etPassword, password); type(R.id.etConfirmPassword, confirm); type(R.id.etMobileNumber, mobile)
    }

    @Test
    fun signupCreatesTheAccountAndLeadsToLogin() {
        val signup = openSignup()
        signup.fill("meera@example.com", "9000000003")
        signup.tap(R.id.tvDob)
        val calendar = ShadowDialog.getLatestDialog()
        // DatePicker months count from zero, so month index 5 is the sixth month, which the date
        // field shows as 06 in day-month-year order.
        calendar.findViewById<DatePicker>(R.id.datePicker).updateDate(1995, 5, 20)
        calendar.findViewById<TextView>(R.id.done_button).performClick()
        assertEquals("20-06-1995", signup.findViewById<TextView>(R.id.tvDob).text.toString())
        signup.tap(R.id.radioFemale)
        signup.tap(R.id.btnSignUp)
        // Registration answers asynchronously, so the test waits until a dialog with its message
        // view exists before reading it.
        idleUntil { ShadowAlertDialog.getLatestAlertDialog()?.findViewById<TextView>(R.id.tvContent) != null }
        val done = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Your account has been created. Please log in.", done.findViewById<TextView>(R.id.tvContent).text)
        done.findViewById<TextView>(R.id.btn_okay).performClick()
        assertEquals(MainActivity::class.java.name, startedBy(signup).component!!.className)
        val created = customer("email", "meera@example.com")!!
        assertEquals("9000000003", created["mobileNumber"].asString)
        // Tapping the female radio button is stored as the title Mrs.
        assertEquals("Mrs", created["title"].asString)
        assertEquals("20-06-1995", created["dob"].asString)
        assertEquals("monsoon42", created["password"].asString)
    }

    @Test
    fun signupChecksFieldsPasswordsAndTakenAccounts() {
        val signup = openSignup()
        // An empty form fails first on the first name. Each later fill repairs only the field that
        // the previous toast named, so these steps follow the order of the screen's checks.
        assertEquals(signup.getString(R.string.enterFirstName), toastAfter { signup.tap(R.id.btnSignUp) })
        signup.fill("meera@example", "9000000003")
        assertEquals(signup.getString(R.string.enterValidEmail), toastAfter { signup.tap(R.id.btnSignUp) })
        signup.fill("meera@example.com", "9000000003", "short7x")
        assertEquals(signup.getString(R.string.passwordLength8Characters), toastAfter { signup.tap(R.id.btnSignUp) })
        signup.fill("meera@example.com", "9000000003", "monsoon42", "monsoon43")
        assertEquals(signup.getString(R.string.passwordDoesntMatch), toastAfter { signup.tap(R.id.btnSignUp) })
        signup.fill("meera@example.com", "9000000003")
        assertEquals(signup.getString(R.string.chooseDateOfBirth), toastAfter { signup.tap(R.id.btnSignUp) })
        // Typing into the date field sets a birth date without the calendar dialog, so the later
        // checks reach the ones that depend on existing accounts.
        signup.type(R.id.tvDob, "01-01-1990")
        signup.fill("asha@example.com", "9000000003")
        assertEquals("Email has already been taken", toastAfter { signup.tap(R.id.btnSignUp) })
        signup.fill("meera@example.com", "9876543210")
        assertEquals("Mobile number has already been taken", toastAfter { signup.tap(R.id.btnSignUp) })
        // Neither rejected attempt created an account.
        assertNull(customer("email", "meera@example.com"))
    }
}
