/*
 * Drives ticket cancellation end to end against the in-memory backend. A PNR is looked up in
 * CancelTicketActivity and the details screen that lookup starts is launched. On that screen
 * passengers are ticked, the charges are requested and the dialog's positive button confirms.
 * askCharges clears the shadow dialog and toast before each request, so the text it returns
 * belongs to that request alone. confirm must follow an askCharges call that produced a dialog.
 * The assertions then read the started intent, the refund screen and the backend's JSON for
 * wallet, ticket, seat and refund state.
 */
package com.pelvemex.mba.tsoperator

import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import backend.bookedSeats
import com.pelvemex.mba.tsoperator.activity.CancelTicketActivity
import com.pelvemex.mba.tsoperator.activity.CancelTicketDetailsActivity
import com.pelvemex.mba.tsoperator.activity.RefundStatusDetailActivity
import com.pelvemex.mba.tsoperator.util.common.inputFormatToEDMY
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

class CancelTicketTest : AccountCase() {

    /**
     * Launches whatever activity the lookup started, so it only works when the PNR lookup succeeds
     * rather than ending in a toast.
     */
    private fun cancelScreen(pnr: String): CancelTicketDetailsActivity {
        val find = launch<CancelTicketActivity>()
        lookUp(find, pnr)
        return launch(startedBy(find))
    }

    /** Ticks (or unticks) the passengers on these seats and asks for the charges: the dialog's text, or the toast. */
    private fun askCharges(screen: CancelTicketDetailsActivity, vararg seats: String): String? {
        val list = screen.findViewById<RecyclerView>(R.id.passengerlist)
        // Each click toggles a checkbox, so naming a seat that an earlier call on the same screen
        // already ticked unticks it. Passengers are matched by the label ending "(seat N)".
        for (seat in seats) {
            texts(screen)
            (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<CheckBox>(R.id.cbPassenger) }
                .first { it.text.endsWith("(seat $seat)") }.performClick()
        }
        // Clearing both shadows first makes idleUntil wait for this request's dialog or toast
        // instead of one left over from an earlier call.
        ShadowAlertDialog.reset()
        ShadowToast.reset()
        screen.findViewById<View>(R.id.button_cancel).performClick()
        idleUntil { dialogMessage() != null || toast() != null }
        // A charges dialog takes precedence over a toast; refusals such as a departed bus come
        // back as the toast text.
        return dialogMessage() ?: toast()
    }

    /**
     * Presses the positive button of the most recent alert dialog, which is the charges dialog
     * askCharges left open.
     */
    private fun confirm(screen: CancelTicketDetailsActivity) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun cancellingOneSeatRefundsItToTheWallet() {
        startApp()
        val screen = cancelScreen("SAH2101")
        // 10% of the seat's 450.00 fare is 45.00, leaving 405.00 to refund.
        assertEquals("Cancel Percent: 10.00%\nCancel Fare: ₹ 45.00\nRefund Amount : ₹ 405.00", askCharges(screen, "7"))
        confirm(screen)
        val refund = startedBy(screen)
        assertEquals(RefundStatusDetailActivity::class.java.name, refund.component!!.className)
        assertEquals(listOf("SAH2101", "7", "405.00", "45.00"),
            listOf("TICKETNUMBER", "SEATNUMBER", "REFUNDAMOUNT", "CANCELLATIONCHARGE").map { refund.getStringExtra(it) })
        assertTrue(texts(launch<RefundStatusDetailActivity>(refund)).containsAll(listOf("₹ 405.00", "₹ 45.00")))

        // The wallet ends 405.00 higher, so it held 1500.00 before the cancellation.
        assertEquals(1905.0, customer("tok-asha-1")["walletBalance"].asDouble, 0.001)
        val credit = backend.data.getAsJsonArray("walletTransactions").last().asJsonObject
        assertEquals(listOf("CREDIT", "Cancellation", "405.0"), listOf("transactionType", "paymentTransactionType", "amount").map { credit[it].asString })
        val ticket = ticket("SAH2101")
        // Only seat 7 was cancelled, so the ticket stays Booked and seat 8 stays reserved.
        assertEquals("Booked", ticket["ticketStatus"].asString)
        assertFalse("7" in backend.bookedSeats(ticket["reservationId"]))
        assertTrue("8" in backend.bookedSeats(ticket["reservationId"]))
    }

    @Test
    fun chargesFollowThePolicyForTheHoursLeftOnTheChosenSeats() {
        startApp()
        val screen = cancelScreen("SAH2101")
        departIn("SAH2101", 30)
        // Seats 7 and 8 together come to 949.00; 25% of that is 237.25, and 711.75 is refunded.
        assertEquals("Cancel Percent: 25.00%\nCancel Fare: ₹ 237.25\nRefund Amount : ₹ 711.75", askCharges(screen, "7", "8"))
        // Naming seat 8 again unticks it, so seat 7's 450.00 alone gives 25% = 112.50.
        assertEquals("Cancel Percent: 25.00%\nCancel Fare: ₹ 112.50\nRefund Amount : ₹ 337.50", askCharges(screen, "8"))
        departIn("SAH2101", 5)
        // No seats are named, so seat 7 stays ticked and the charge becomes its whole fare.
        assertEquals("Cancel Percent: 100.00%\nCancel Fare: ₹ 450.00\nRefund Amount : ₹ 0.00", askCharges(screen))
        departIn("SAH2101", -1)
        assertEquals("The bus has left; the ticket can't be cancelled", askCharges(screen))
    }

    @Test
    fun aCancelledTicketCantBeCancelledAgainAndArrivalShowsItsOwnDay() {
        startApp()
        val find = launch<CancelTicketActivity>()
        lookUp(find, "SAH2060")
        idleUntil { toast() != null }
        assertEquals(app.getString(R.string.alreadyCancelled), toast())

        val screen = cancelScreen("SAH2102")
        // The expected arrival text is built from the ticket's own arrDate, so the check holds
        // whichever day the fixture places arrival on.
        assertTrue(texts(screen).contains(inputFormatToEDMY(ticket("SAH2102")["arrDate"].asString, "dd/MM/yyyy") + "  08:30 AM"))
        // With the coupon option the refund comes back as a coupon code instead of a wallet
        // credit, and after L2 is cancelled the ticket's status reads Cancelled.
        screen.findViewById<View>(R.id.radio_coupon).performClick()
        askCharges(screen, "L2")
        confirm(screen)
        assertTrue(startedBy(screen).getStringExtra("REFUNDSTATUS")!!.contains("coupon code"))
        assertEquals("Cancelled", ticket("SAH2102")["ticketStatus"].asString)
        assertTrue(backend.data.getAsJsonArray("refunds").last().asJsonObject["couponCode"].asString.startsWith("RF2102"))

        // A fresh details screen from the same intent still lets L2 be ticked, but the backend now
        // refuses the request.
        val again = launch<CancelTicketDetailsActivity>(Intent(screen.intent))
        again.findViewById<View>(R.id.radio_coupon).performClick()
        assertEquals("This ticket is already cancelled", askCharges(again, "L2"))
    }
}
