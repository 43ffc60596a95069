/*
 * Drives the ticket-change screens from start to finish against the test backend. Each test starts
 * the app, finds a booking by PNR on a lookup screen, then launches the screen that lookup
 * started, acts on it, and reads the stored ticket back through `ticket`. The lookup screen and
 * the detail screen are launched separately, so each flow passes the intent that `startedBy`
 * reports for the first screen to `launch` for the second. Assertions cover both what the screens
 * show and what the backend data holds afterwards.
 */
package com.pelvemex.mba.tsoperator

import android.view.View
import android.widget.Spinner
import android.widget.TextView
import backend.bookedSeats
import com.pelvemex.mba.tsoperator.activity.BookingDetailsActivity
import com.pelvemex.mba.tsoperator.activity.PrePostponeTicketActivity
import com.pelvemex.mba.tsoperator.activity.PrePostponeTicketDetail
import com.pelvemex.mba.tsoperator.activity.UpdateTicketActivity
import com.pelvemex.mba.tsoperator.activity.UpdateTicketDataActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class ModifyTicketTest : AccountCase() {

    @Test
    fun updateTicketMovesTheBoardingPointAndThePhone() {
        startApp()
        val find = launch<UpdateTicketActivity>()
        lookUp(find, "SAH2102")
        val screen = launch<UpdateTicketDataActivity>(startedBy(find))
        val stages = screen.findViewById<Spinner>(R.id.spinner_boarding_point)
        // The stage list fills asynchronously, so waiting for four entries makes sure indexes 0 to
        // 3 exist before they are read below.
        idleUntil { stages.adapter?.count == 4 }
        texts(screen)
        val listed = (0 until 4).map { stages.adapter.getItem(it).toString() }
        // Entry 0 is the prompt, and each stage entry is a name, three spaces and a time. That is
        // why the stored address is later compared with the text before the three spaces.
        assertEquals(listOf("Select Boarding Stage", "Majestic   08:00 PM"), listed.take(2))
        // Position 1 being preselected shows that the screen starts at the ticket's current stage,
        // not at the prompt.
        assertEquals(1, stages.selectedItemPosition)
        stages.setSelection(2, false)
        texts(screen)
        settle()
        screen.findViewById<TextView>(R.id.etphNumber).text = "9988776655"
        screen.findViewById<View>(R.id.btnModifyTicketCommon).performClick()
        val shown = startedBy(screen)
        assertEquals(BookingDetailsActivity::class.java.name, shown.component!!.className)
        assertEquals("update", shown.getStringExtra("UPDATE"))
        val ticket = ticket("SAH2102")
        // For example, an entry "Majestic   08:00 PM" would have to be stored as the address
        // "Majestic".
        assertEquals(listed[2].substringBefore("   "), ticket.getAsJsonObject("boardingDetails")["address"].asString)
        assertEquals("9988776655", ticket.getAsJsonArray("passengerDetails")[0].asJsonObject["mobile"].asString)
    }

    @Test
    fun anOpenTicketShowsItsRefundAndFreesTheSeat() {
        startApp()
        val find = launch<PrePostponeTicketActivity>()
        lookUp(find, "SAH2102")
        val screen = launch<PrePostponeTicketDetail>(startedBy(find))
        screen.findViewById<View>(R.id.radio_openticket).performClick()
        screen.findViewById<View>(R.id.btnModifyTicketCommon).performClick()
        idleUntil { screen.findViewById<View>(R.id.layout_refund_detail).visibility == View.VISIBLE }
        // The charges are a tenth of the fare: 1100.0 minus 110.0 leaves the 990.0 refund.
        assertEquals(listOf("Ticket Number", "SAH2102", "Seat Numbers", "L2", "Total fare", "₹ 1100.0", "Refund Amount", "₹ 990.0", "Cancellation Charges", "₹ 110.0"),
            texts(screen.findViewById<View>(R.id.ticket_detail_list)))
        assertEquals("Open Ticket", ticket("SAH2102")["ticketStatus"].asString)
        // Opening the ticket must release seat L2 on its reservation, not only change the status.
        assertFalse("L2" in backend.bookedSeats(ticket("SAH2102")["reservationId"]))
    }

    @Test
    fun theBookingEmailIsTakenInAnyLetterCase() {
        startApp()
        val find = launch<PrePostponeTicketActivity>()
        // The stored email is lower case, so this passes only if the lookup compares emails
        // without regard to letter case.
        lookUp(find, "SAH2102", email = "Asha@Example.com")
        assertEquals(PrePostponeTicketDetail::class.java.name, startedBy(find).component!!.className)
    }

    @Test
    fun prePostponingIsRefusedCloseToDepartureAndASecondTime() {
        startApp()
        departIn("SAH2101", 5)
        val find = launch<PrePostponeTicketActivity>()
        fun refusal(pnr: String): String? {
            // Clearing earlier toasts makes the wait below stop on this lookup's toast, not on one
            // left over from the previous call.
            ShadowToast.reset()
            lookUp(find, pnr)
            idleUntil { toast() != null }
            return toast()
        }
        // Once departIn has moved SAH2101 close to departure, the lookup is refused with the
        // time-limit message.
        assertEquals("A ticket can be preponed, postponed or opened only up to 12 hours before departure", refusal("SAH2101"))
        // Marking the backend ticket as already changed brings about the second refusal without
        // going through the change flow.
        ticket("SAH2102").addProperty("ticketStatus", "Pre/Postponed")
        assertEquals("This ticket is already pre/postponed", refusal("SAH2102"))
    }
}
