/*
 * Tests the bus hire form opened with the bushirepackage extra. `busHire` fills every field,
 * `captchaAnswer` reads the expected math captcha sum, and `submit` types an answer and presses
 * the submit button. An accepted request ends with the screen finishing, a thank-you toast and an
 * entry at index 0 of the backend's packageRequests array. A refused one leaves that array absent
 * and the screen open.
 */
package com.pelvemex.mba.tsoperator

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.pelvemex.mba.tsoperator.activity.PackageBooking
import com.pelvemex.mba.tsoperator.util.captcha.MathCaptcha
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class PackageTest : AccountCase() {

    /** The bus hire form as the home screen's button opens it, filled in. */
    private fun busHire(seats: String): PackageBooking {
        val screen = launch<PackageBooking>(Intent(app, PackageBooking::class.java).putExtra(app.getString(R.string.bushirepackage), true))
        mapOf(R.id.etPackName to "Asha Rao", R.id.etPackPhone to "9876543210", R.id.etPackEmail to "asha@example.com",
            R.id.etPackFrom to "Bengaluru", R.id.etPackTo to "Ooty", R.id.etPackseat to seats, R.id.etPackspcrqst to "Pick-up at Jayanagar")
            .forEach { (id, text) -> screen.findViewById<TextView>(id).text = text }
        return screen
    }

    /** The sum the captcha picture shows. */
    private fun captchaAnswer(screen: PackageBooking): Int {
        // Reads private fields by reflection, so renaming mathCaptcha or answer in the app makes
        // these tests fail with NoSuchFieldException.
        val captcha = PackageBooking::class.java.getDeclaredField("mathCaptcha").apply { isAccessible = true }.get(screen)
        return MathCaptcha::class.java.getDeclaredField("answer").apply { isAccessible = true }.getInt(captcha)
    }

    private fun submit(screen: PackageBooking, answer: Int) {
        screen.findViewById<EditText>(R.id.verificationAnsw).setText(answer.toString())
        screen.findViewById<View>(R.id.packaeSubmit).performClick()
    }

    @Test
    fun aBusHireRequestIsPosted() {
        startApp()
        val screen = busHire("35")
        submit(screen, captchaAnswer(screen))
        idleUntil { screen.isFinishing }
        assertEquals("Thank you for posting your bus hire request. We will call you on 9876543210 soon.", toast())
        val sent = backend.data.getAsJsonArray("packageRequests")[0].asJsonObject
        // The form's 35 seats and its destination Ooty reach the backend as strings, alongside
        // package type 1 and bus type 0.
        assertEquals(listOf("1", "35", "0", "Ooty"), listOf("package_type", "no_of_seats", "bus_type", "to").map { sent[it].asString })
    }

    @Test
    fun aWrongCaptchaOrSeatCountSendsNothing() {
        startApp()
        val screen = busHire("0")
        // One more than the sum is always wrong, so the captcha error is set on the answer field.
        submit(screen, captchaAnswer(screen) + 1)
        assertEquals(app.getString(R.string.captchaDoesNotMatch), screen.findViewById<EditText>(R.id.verificationAnsw).error)
        submit(screen, captchaAnswer(screen))
        idleUntil { toast() != null }
        // With the captcha right, the seat count 0 is refused because it falls outside 1 to 60.
        assertEquals("Please enter 1 to 60 seats", toast())
        assertTrue(backend.data.getAsJsonArray("packageRequests") == null && !screen.isFinishing)
    }
}
