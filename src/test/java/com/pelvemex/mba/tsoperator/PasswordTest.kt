package com.pelvemex.mba.tsoperator

import android.app.AlertDialog
import com.pelvemex.mba.tsoperator.activity.ChangePasswordActivity
import com.pelvemex.mba.tsoperator.activity.ForgotPasswordActivity
import com.pelvemex.mba.tsoperator.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

class PasswordTest : AccountCase() {

    private fun openForgot(): ForgotPasswordActivity {
        val main = launch<MainActivity>()
        // Going through the login screen's link, instead of launching the screen directly, also
        // checks that the link starts the forgot-password screen.
        main.tap(R.id.tvForgotPassword)
        return launchFrom(startedBy(main))
    }

    private fun asha() = customer("email", "asha@example.com")!!

    @Test
    fun forgotPasswordResetsItWithTheSmsOtp() {
        val forgot = openForgot()
        forgot.type(R.id.etEmailMobile, "9876543210")
        forgot.tap(R.id.btnGenerateOtp)
        // A phone number is answered with an SMS OTP, so the reset fields replace the entry form
        // rather than a dialog appearing.
        idleUntil { forgot.shows(R.id.layoutResetPassword) }
        assertFalse(forgot.shows(R.id.main_layout))
        forgot.type(R.id.etOtp, otpFor("9876543210"))
        forgot.type(R.id.etPassword, "newsecret9")
        forgot.type(R.id.etConfirmPassword, "newsecret9")
        assertEquals(forgot.getString(R.string.passwordChangedSuccess), toastAfter { forgot.tap(R.id.btnResetSubmit) })
        assertEquals(MainActivity::class.java.name, startedBy(forgot).component!!.className)
        assertEquals("newsecret9", asha()["password"].asString)
    }

    @Test
    fun forgotPasswordByEmailAndItsRefusals() {
        val forgot = openForgot()
        forgot.type(R.id.etEmailMobile, "nobody@example.com")
        assertEquals("No account is registered with this email", toastAfter { forgot.tap(R.id.btnGenerateOtp) })
        forgot.type(R.id.etEmailMobile, "9876543210")
        forgot.tap(R.id.btnGenerateOtp)
        idleUntil { forgot.shows(R.id.layoutResetPassword) }
        // The password mismatch is caught first. The wrong OTP only matters on the next submit,
        // after the confirmation has been corrected.
        forgot.type(R.id.etOtp, wrongOtp("9876543210"))
        forgot.type(R.id.etPassword, "newsecret9")
        forgot.type(R.id.etConfirmPassword, "newsecret8")
        assertEquals(forgot.getString(R.string.passwordConfirmMismatch), toastAfter { forgot.tap(R.id.btnResetSubmit) })
        forgot.type(R.id.etConfirmPassword, "newsecret9")
        forgot.tap(R.id.btnResetSubmit)
        // Loading ends with no next screen and the old password intact, which shows that the wrong
        // OTP was refused.
        idleUntil { !forgot.shows(R.id.progress_bar) }
        assertNull(shadowOf(forgot).nextStartedActivity)
        assertEquals("secret123", asha()["password"].asString)

        val byEmail = openForgot()
        byEmail.type(R.id.etEmailMobile, "asha@example.com")
        byEmail.tap(R.id.btnGenerateOtp)
        // An email is answered with reset instructions in a dialog, not with the OTP form.
        idleUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        assertEquals(byEmail.getString(R.string.passwordResetInstructionSent), shadowOf(latestDialog()).message)
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertEquals(MainActivity::class.java.name, startedBy(byEmail).component!!.className)
    }

    @Test
    fun changePasswordChecksTheOldOneAndSavesTheNewOne() {
        signIn()
        val change = launch<ChangePasswordActivity>()
        change.type(R.id.etOldPassword, "secret123")
        // "short7x" has seven characters. The length rule is reported even though the confirmation
        // is still empty, so length is checked before matching.
        change.type(R.id.etPassword, "short7x")
        assertEquals(change.getString(R.string.passwordMinimum8Characters), toastAfter { change.tap(R.id.btnChangePassword) })
        change.type(R.id.etPassword, "monsoon42")
        change.type(R.id.etConfirmPassword, "monsoon24")
        assertEquals(change.getString(R.string.passwordMismatch), toastAfter { change.tap(R.id.btnChangePassword) })
        change.type(R.id.etConfirmPassword, "monsoon42")
        // A wrong old password reaches the backend check only once length and confirmation are
        // both valid.
        change.type(R.id.etOldPassword, "secret999")
        assertEquals("Old password is incorrect", toastAfter { change.tap(R.id.btnChangePassword) })
        assertFalse(change.isFinishing)
        change.type(R.id.etOldPassword, "secret123")
        assertEquals("Password changed successfully", toastAfter { change.tap(R.id.btnChangePassword) })
        // Success closes the screen, whereas the old-password refusal left it open.
        assertTrue(change.isFinishing)
        assertEquals("monsoon42", asha()["password"].asString)
    }
}
