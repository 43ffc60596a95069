/*
 * Covers the sign-in routes: email and password, OTP on a mobile number, and the forced mode,
 * where an OTP either logs in an existing number or leads to sign-up. Each test types into fields,
 * taps buttons and reads the toast that toastAfter captures. It then checks the stored token, the
 * backend's customer record or the next started activity. Valid and invalid OTPs for a number come
 * from otpFor and wrongOtp. Each successful path ends in assertOpensHome.
 */
package com.pelvemex.mba.tsoperator

import android.app.AlertDialog
import android.view.View
import android.widget.TextView
import com.pelvemex.mba.tsoperator.activity.ForcedLoginActivity
import com.pelvemex.mba.tsoperator.activity.LoginWithOtpActivity
import com.pelvemex.mba.tsoperator.activity.MainActivity
import com.pelvemex.mba.tsoperator.activity.SignupActivity
import com.pelvemex.mba.tsoperator.activity.SplashActivity
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

class LoginTest : AccountCase() {

    @Test
    fun emailLoginOpensHomeAndKeepsLanguage() {
        // A language stored before login must survive the login.
        ModelPreferencesManager.putSelectedLanguage("in")
        val main = launch<MainActivity>()
        // The email is typed with a capital letter and still matches the account, giving the same
        // token as the lower-case address.
        main.type(R.id.etUsername, "Asha@example.com")
        main.type(R.id.etPassword, "secret123")
        main.tap(R.id.btnLogin)
        assertOpensHome(main)
        assertEquals("tok-asha-1", storedToken())
        assertEquals("in", ModelPreferencesManager.getSelectedLanguage())
    }

    @Test
    fun emailLoginRejectsBadInputAndWrongPassword() {
        val main = launch<MainActivity>()
        // Checks run in order: empty username, malformed username, empty password, then the
        // backend's wrong-password and unknown-email answers. Each step corrects only the field
        // that failed last.
        assertEquals("Please enter a username", toastAfter { main.tap(R.id.btnLogin) })
        main.type(R.id.etUsername, "asha")
        assertEquals("Please enter valid username", toastAfter { main.tap(R.id.btnLogin) })
        main.type(R.id.etUsername, "asha@example.com")
        assertEquals("Please enter a password", toastAfter { main.tap(R.id.btnLogin) })
        main.type(R.id.etPassword, "secret124")
        assertEquals("Invalid email or password", toastAfter { main.tap(R.id.btnLogin) })
        main.type(R.id.etUsername, "nobody@example.com")
        assertEquals("No account is registered with this email", toastAfter { main.tap(R.id.btnLogin) })
        // None of the failed attempts stores a token.
        assertNull(storedToken())
    }

    @Test
    fun deactivatedAccountIsActivatedFromTheDialog() {
        val main = launch<MainActivity>()
        main.type(R.id.etUsername, "ravi@example.com")
        main.type(R.id.etPassword, "ravi12345")
        main.tap(R.id.btnLogin)
        // A deactivated account gets a dialog instead of a token. Its positive button reactivates
        // the account in the backend, and a second login then succeeds.
        idleUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        assertEquals("Account Deactivated!", shadowOf(latestDialog()).title)
        assertNull(storedToken())
        assertEquals("Account activated successfully!",
            toastAfter { latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick() })
        assertTrue(customer("email", "ravi@example.com")!!["active"].asBoolean)
        main.tap(R.id.btnLogin)
        assertOpensHome(main)
        assertEquals("tok-ravi-1", storedToken())
    }

    @Test
    fun otpLoginOpensHome() {
        val main = launch<MainActivity>()
        main.tap(R.id.btnOtpLogin)
        val otp = launchFrom<LoginWithOtpActivity>(startedBy(main))
        otp.type(R.id.etMobileNumber, "9876543210")
        assertEquals(otp.getString(R.string.otpSentSuccess), toastAfter { otp.tap(R.id.btnSendOtp) })
        // Once the OTP is sent, the mobile field is hidden and the OTP field and login button
        // appear.
        assertTrue(otp.shows(R.id.txtInputOtp) && otp.shows(R.id.btnLogin) && !otp.shows(R.id.txtInputMobile))
        otp.type(R.id.etOtp, otpFor("9876543210"))
        otp.tap(R.id.btnLogin)
        assertOpensHome(otp)
        assertEquals("tok-asha-1", storedToken())
    }

    @Test
    fun otpLoginRejectsUnknownNumberWrongOtpAndDeactivatedAccount() {
        val otp = launch<LoginWithOtpActivity>()
        otp.type(R.id.etMobileNumber, "9000000009")
        assertEquals("This mobile number is not registered", toastAfter { otp.tap(R.id.btnSendOtp) })
        otp.type(R.id.etMobileNumber, "9876543210")
        // An OTP is sent first so that the wrong code is checked against a live one.
        toastAfter { otp.tap(R.id.btnSendOtp) }
        otp.type(R.id.etOtp, wrongOtp("9876543210"))
        assertEquals("Invalid OTP", toastAfter { otp.tap(R.id.btnLogin) })
        assertNull(storedToken())
        // For a deactivated number, resending the OTP brings up the same deactivation dialog as
        // email login does.
        otp.type(R.id.etMobileNumber, "9123456780")
        otp.tap(R.id.btnResendOtp)
        idleUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        assertEquals("Account Deactivated!", shadowOf(latestDialog()).title)
    }

    @Test
    fun forcedModeSignsUpANewNumber() {
        // The login type comes from the operator settings, so the splash routes to
        // ForcedLoginActivity, which hides the sign-up link.
        backend.section("operator").addProperty("loginType", "Forced Signup with OTP Login")
        val splash = launch<SplashActivity>()
        val forced = launchFrom<ForcedLoginActivity>(startedBy(splash))
        assertFalse(forced.shows(R.id.tvSignUp))
        forced.type(R.id.etMobileNumber, "9000000001")
        forced.tap(R.id.btnSendOtp)
        idleUntil { forced.shows(R.id.submitOtp) }
        // An unregistered number gets a referral-code field next to the OTP.
        assertTrue(forced.shows(R.id.etReferalCode))
        forced.type(R.id.etOtp, otpFor("9000000001"))
        forced.type(R.id.etReferalCode, "ASHA3210")
        forced.tap(R.id.submitOtp)
        val next = startedBy(forced)
        assertEquals("9000000001", next.getStringExtra("mobile_number"))
        assertEquals("ASHA3210", next.getStringExtra("referral_code"))
        // The sign-up form receives the number prefilled and not focusable, so it cannot be edited
        // there.
        val signup = launchFrom<SignupActivity>(next)
        assertEquals("9000000001", signup.findViewById<TextView>(R.id.etMobileNumber).text.toString())
        assertFalse(signup.findViewById<View>(R.id.etMobileNumber).isFocusable)
        // Skipping the form still creates the account from the number and referral code. The
        // account gets a generated email whose text does not contain the generated password.
        signup.tap(R.id.tvSkip)
        assertOpensHome(signup)
        val created = customer("mobileNumber", "9000000001")!!
        assertEquals(created["authenticationToken"].asString, storedToken())
        assertEquals("ASHA3210", created["referredBy"].asString)
        assertTrue(created["email"].asString.endsWith("@autouser.example"))
        assertFalse(created["email"].asString.contains(created["password"].asString))
    }

    @Test
    fun forcedModeLogsInAnExistingNumberAndChecksOtps() {
        // Here the mode is set on AppData directly, so the screen is launched without going
        // through the splash.
        AppData.loginType = "Forced Signup with OTP Login"
        val forced = launch<ForcedLoginActivity>()
        forced.type(R.id.etMobileNumber, "9000000002")
        forced.tap(R.id.btnSendOtp)
        idleUntil { forced.shows(R.id.submitOtp) }
        forced.type(R.id.etOtp, wrongOtp("9000000002"))
        assertEquals(forced.getString(R.string.invalid_otp), toastAfter { forced.tap(R.id.submitOtp) })
        // A wrong OTP starts no activity.
        assertNull(shadowOf(forced).nextStartedActivity)

        forced.type(R.id.etMobileNumber, "9876543210")
        // Typing a different number hides the OTP submit button again until a fresh OTP is sent.
        assertFalse(forced.shows(R.id.submitOtp))
        assertEquals(forced.getString(R.string.otpSentSuccess), toastAfter { forced.tap(R.id.btnSendOtp) })
        // A registered number gets no referral field, and its wrong-OTP message differs from the
        // resource text shown for the first number.
        assertFalse(forced.shows(R.id.etReferalCode))
        forced.type(R.id.etOtp, wrongOtp("9876543210"))
        assertEquals("Invalid OTP", toastAfter { forced.tap(R.id.submitOtp) })
        forced.type(R.id.etOtp, otpFor("9876543210"))
        forced.tap(R.id.submitOtp)
        assertOpensHome(forced)
        assertEquals("tok-asha-1", storedToken())
    }
}
