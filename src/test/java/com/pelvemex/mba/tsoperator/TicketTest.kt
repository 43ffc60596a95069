/*
 * Drives the booking details screen against the test backend: it opens a ticket with its PNR and
 * tab, as the bookings list does, then checks the shown trip, the ticket and tax-invoice
 * downloads, and the intents its buttons start. openTicket is shared by three tests, and
 * downloaded reads back the requests the shadow DownloadManager recorded. The lookup tests use
 * ViewTicketActivity instead and expect either the details screen or a refusal toast.
 */
package com.pelvemex.mba.tsoperator

import android.Manifest
import android.app.DownloadManager
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.pelvemex.mba.tsoperator.activity.BookingDetailsActivity
import com.pelvemex.mba.tsoperator.activity.CancelTicketDetailsActivity
import com.pelvemex.mba.tsoperator.activity.LocateMapActivity
import com.pelvemex.mba.tsoperator.activity.RateServiceActivity
import com.pelvemex.mba.tsoperator.activity.UpdateTicketDataActivity
import com.pelvemex.mba.tsoperator.activity.ViewTicketActivity
import com.pelvemex.mba.tsoperator.fragments.PreviousFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.net.URL

class TicketTest : AccountCase() {

    /** The ticket as the bookings list opens it. */
    private fun openTicket(pnr: String, tab: String): BookingDetailsActivity {
        // The booking type extra is a tab name; PreviousFragment.UPCOMING gives an upcoming trip
        // and PreviousFragment.TAG a past one.
        val intent = Intent(app, BookingDetailsActivity::class.java)
            .putExtra(app.getString(R.string.BOOKING_TYPE), tab)
            .putExtra(app.getString(R.string.PNR_NUMBER), pnr)
        val ticket = launch<BookingDetailsActivity>(intent)
        // The screen fills its fields after launch, so the test goes on only once tvBusNo has
        // text.
        idleUntil { ticket.findViewById<TextView>(R.id.tvBusNo).text.isNotEmpty() }
        return ticket
    }

    private fun downloads() = shadowOf(app.getSystemService(DownloadManager::class.java))

    /**
     * Scans only request IDs 0 through 9, keeps the ones the shadow DownloadManager holds, and
     * indexes them in ID order. With requests at IDs 0 and 1, index 1 is the one with the higher
     * ID. An index past the found count throws.
     */
    private fun downloaded(index: Int): String =
        (0L..9L).mapNotNull { downloads().getRequest(it) }.map { shadowOf(it).uri.toString() }[index]

    @Test
    fun ticketShowsItselfDownloadsItsPdfsAndOpensCancelAndUpdate() {
        startApp()
        // Granting storage before the clicks lets both downloads enqueue; the next test covers the
        // ungranted case.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val ticket = openTicket("SAH2101", PreviousFragment.UPCOMING)
        assertTrue(texts(ticket).containsAll(listOf("Bengaluru - Mysuru", "Majestic", "Mysuru Bus Stand", "Asha Rao", "Vikram Rao", "₹ 949.0")))

        ticket.findViewById<View>(R.id.ticketTV).performClick()
        ticket.findViewById<View>(R.id.tvTaxInvoice).performClick()
        idleUntil { downloads().requestCount == 2 }
        assertTrue(downloaded(0).endsWith("ticket_pdf/SAH2101.pdf") && downloaded(1).endsWith("tax_invoice_pdf/SAH2101.pdf"))
        // Fetches the invoice URI from the backend and checks that its bytes are a PDF carrying
        // the GST line, not only that a request exists.
        assertTrue(String(URL(downloaded(1)).readBytes()).run { startsWith("%PDF") && contains("GST: Rs. 45.00") })

        ticket.findViewById<View>(R.id.btnCancelBooking).performClick()
        val cancel = startedBy(ticket)
        assertEquals(CancelTicketDetailsActivity::class.java.name, cancel.component!!.className)
        // The cancel screen gets the ticket as JSON in the DATA extra, and only its ticketNumber
        // field is checked.
        assertTrue(cancel.getStringExtra("DATA")!!.contains("\"ticketNumber\":\"SAH2101\""))
        ticket.findViewById<View>(R.id.btnUpdateBooking).performClick()
        val update = startedBy(ticket)
        assertEquals(UpdateTicketDataActivity::class.java.name, update.component!!.className)
        assertEquals(ticket(("SAH2101"))["reservationId"].asString, update.getStringExtra("RESID"))
    }

    @Test
    fun downloadAsksForStorageFirstAndPointsOpenTheMapAndTracking() {
        startApp()
        val ticket = openTicket("SAH2101", PreviousFragment.UPCOMING)
        ticket.findViewById<View>(R.id.ticketTV).performClick()
        // Without the permission the click only asks for it, with request code 1007, and enqueues
        // nothing.
        assertEquals(0, downloads().requestCount)
        assertEquals(1007, shadowOf(ticket).lastRequestedPermission.requestCode)
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        ticket.findViewById<View>(R.id.ticketTV).performClick()
        assertTrue(downloaded(0).endsWith("ticket_pdf/SAH2101.pdf"))

        ticket.findViewById<View>(R.id.tvLocateDesination).performClick()
        val map = shadowOf(ticket).nextStartedActivity
        assertEquals(LocateMapActivity::class.java.name, map.component!!.className)
        assertEquals("Mysuru Bus Stand", map.getStringExtra(app.getString(R.string.BoardingPoint)))

        ticket.findViewById<View>(R.id.tvTrackBus).performClick()
        // Tracking opens a dialog whose open-browser button starts an intent; the test fetches
        // that intent's data URL with the PNR appended.
        ShadowAlertDialog.getLatestAlertDialog().findViewById<View>(R.id.btn_open_browser).performClick()
        val page = shadowOf(ticket).nextStartedActivity.data.toString()
        assertTrue(String(URL("${page}?pnr=SAH2101").readBytes()).contains("The bus leaves Bengaluru in"))
    }

    @Test
    fun aPreviousTripOffersRating() {
        startApp()
        val ticket = openTicket("SAH2050", PreviousFragment.TAG)
        // On a past trip the rate option is not visible at once, so the click waits until it is.
        idleUntil { ticket.findViewById<View>(R.id.tvRateService).visibility == View.VISIBLE }
        ticket.findViewById<View>(R.id.tvRateService).performClick()
        val rate = shadowOf(ticket).nextStartedActivity
        assertEquals(RateServiceActivity::class.java.name, rate.component!!.className)
        assertEquals("SAH2050", rate.getStringExtra(app.getString(R.string.PNR_NUMBER)))
    }

    @Test
    fun viewTicketFindsTheTicketByPnrEmailAndDate() {
        startApp()
        val screen = launch<ViewTicketActivity>()
        lookUp(screen, "SAH2101")
        val next = startedBy(screen)
        assertEquals(BookingDetailsActivity::class.java.name, next.component!!.className)
        assertEquals("SAH2101", next.getStringExtra(app.getString(R.string.PNR_NUMBER)))
    }

    @Test
    fun lookUpsRefuseAWrongEmailDateOrPnrAndACancelledTicket() {
        startApp()
        val screen = launch<ViewTicketActivity>()
        // Resetting the toast shadow keeps an earlier refusal from satisfying the wait. The
        // defaults are SAH2101's own email and date, so each call changes a single field.
        fun refusal(pnr: String, email: String = "asha@example.com", date: String = dateOf("SAH2101")): String? {
            ShadowToast.reset()
            lookUp(screen, pnr, email, date)
            idleUntil { toast() != null }
            return toast()
        }
        assertEquals("The email id does not match ticket SAH2101", refusal("SAH2101", email = "ravi@example.com"))
        assertEquals("The journey date does not match ticket SAH2101", refusal("SAH2101", date = dateOf("SAH2102")))
        assertEquals("No ticket found for PNR SAH9999", refusal("SAH9999"))
        // SAH2060 is looked up with its own date, so only its cancelled state can refuse it.
        assertEquals(app.getString(R.string.alreadyCancelled), refusal("SAH2060", date = dateOf("SAH2060")))
        // None of the refused lookups started another screen.
        assertEquals(null, shadowOf(screen).nextStartedActivity)
    }
}
