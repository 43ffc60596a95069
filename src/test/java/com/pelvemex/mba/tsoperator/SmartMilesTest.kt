/*
 * Tests the transfer of smart-mile points from the signed-in customer to another customer by
 * mobile number. transferTo opens the point list, waits for its three rows and follows the first
 * row's transfer icon to the OTP screen, then asks for an OTP. approve then drives the same button
 * a second time, after its label changes, to submit the code. The tests compare stored balances
 * before and after, and cover a wrong code and the customer's own number.
 */
package com.pelvemex.mba.tsoperator

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.activity.SmartMilesOtpActivity
import com.pelvemex.mba.tsoperator.activity.SmartMilesPointActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

class SmartMilesTest : AccountCase() {

    /** Opens the transfer screen from the first row's transfer icon and asks for an OTP to send the points to this number. */
    private fun transferTo(mobile: String): SmartMilesOtpActivity {
        val points = launch<SmartMilesPointActivity>()
        val list = points.findViewById<RecyclerView>(R.id.rvSmartMilesPointRecord)
        idleUntil { list.adapter!!.itemCount == 3 }
        texts(points)
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.ivTransferPoints).performClick()
        // The OTP screen is the activity that the point list started on the icon click.
        val screen = launch<SmartMilesOtpActivity>(shadowOf(points).nextStartedActivity)
        screen.findViewById<TextView>(R.id.etPhoneNumber).text = mobile
        screen.findViewById<View>(R.id.sendOTP).performClick()
        return screen
    }

    /**
     * One button serves both steps: its label switching to the approve text shows that the OTP was
     * sent. The code is entered only then, and the result comes back as an alert dialog whose
     * message is returned.
     */
    private fun approve(screen: SmartMilesOtpActivity, otp: () -> String): String? {
        idleUntil { screen.findViewById<TextView>(R.id.sendOTP).text == app.getString(R.string.approve) }
        screen.findViewById<TextView>(R.id.etOtp).text = otp()
        screen.findViewById<View>(R.id.sendOTP).performClick()
        idleUntil { ShadowAlertDialog.getLatestAlertDialog() != null }
        return dialogMessage()
    }

    @Test
    fun pointsAreListedAndTransferredByOtp() {
        startApp()
        val screen = transferTo("9123456780")
        assertEquals("120.0 points", screen.findViewById<TextView>(R.id.smartMilePoints).text.toString())
        val ravi = customer("tok-ravi-1")["smartMiles"].asDouble
        // The OTP goes to the sender's own number. After the transfer, the sender's 340 points
        // drop by the 120 shown, to 220, and the receiver gains the same 120.
        assertEquals("120.00 points transferred to 9123456780", approve(screen) { otpFor("9876543210") })
        assertEquals(220.0, customer("tok-asha-1")["smartMiles"].asDouble, 0.001)
        assertEquals(ravi + 120, customer("tok-ravi-1")["smartMiles"].asDouble, 0.001)
    }

    @Test
    fun aWrongOtpOrTheCustomersOwnNumberMovesNoPoints() {
        startApp()
        val screen = transferTo("9123456780")
        assertEquals("Invalid OTP; the points were not transferred", approve(screen) { wrongOtp("9876543210") })
        // After a rejected code the sender keeps the full 340.
        assertEquals(340.0, customer("tok-asha-1")["smartMiles"].asDouble, 0.001)

        // Transferring to the customer's own number is refused with a toast before any OTP step.
        transferTo("9876543210")
        idleUntil { toast() != null }
        assertEquals("Please enter the mobile number of another customer", toast())
    }
}
