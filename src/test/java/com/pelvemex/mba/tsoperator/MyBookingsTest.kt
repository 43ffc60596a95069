/*
 * Covers the My Bookings tab of Home, which `myBookings` selects. For a signed-in customer, a
 * pager splits trips into Upcoming, Completed and Cancelled pages, each a list whose rows open the
 * booking details. For a guest, the bookings layout is hidden and a login button leads to
 * MainActivity. Trips are told apart by their PNR texts, all of which start with "SAH".
 */
package com.pelvemex.mba.tsoperator

import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.pelvemex.mba.tsoperator.activity.BookingDetailsActivity
import com.pelvemex.mba.tsoperator.activity.HomeActivity
import com.pelvemex.mba.tsoperator.activity.MainActivity
import com.pelvemex.mba.tsoperator.fragments.PreviousFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class MyBookingsTest : AccountCase() {

    private fun myBookings(): HomeActivity {
        val home = launch<HomeActivity>()
        home.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_my_booking
        settle()
        return home
    }

    @Test
    fun tabsSortTheCustomersTripsAndOpenTheTicket() {
        startApp()
        val home = myBookings()
        val pager = home.findViewById<ViewPager>(R.id.viewpager_booking)
        idleUntil { pager.adapter != null }
        // Moves the pager to page i and returns the view of the fragment the adapter gives for
        // that position. Calling settle first lets the pager create the page before the view is
        // read.
        fun page(i: Int): View {
            pager.currentItem = i
            settle()
            return (pager.adapter!!.instantiateItem(pager, i) as Fragment).requireView()
        }
        assertEquals(listOf("Upcoming", "Completed", "Cancelled"), (0..2).map { pager.adapter!!.getPageTitle(it) })
        val upcoming = texts(page(0))
        assertTrue(upcoming.containsAll(listOf("SAH2101", "SAH2102", "Bengaluru - Panaji")))
        // Filtering on the "SAH" prefix keeps only PNRs, so each of these pages must list exactly
        // one trip.
        assertEquals(listOf("SAH2050"), texts(page(1)).filter { it.startsWith("SAH") })
        assertEquals(listOf("SAH2060"), texts(page(2)).filter { it.startsWith("SAH") })

        val rows = page(1).findViewById<RecyclerView>(R.id.rvBookings)
        rows.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val next = shadowOf(home).nextStartedActivity
        assertEquals(BookingDetailsActivity::class.java.name, next.component!!.className)
        assertEquals("SAH2050", next.getStringExtra(home.getString(R.string.PNR_NUMBER)))
        // The Completed page puts PreviousFragment.TAG into the booking type extra of the trips it
        // opens.
        assertEquals(PreviousFragment.TAG, next.getStringExtra(home.getString(R.string.BOOKING_TYPE)))
    }

    @Test
    fun aGuestIsAskedToLogIn() {
        startApp(loggedIn = false)
        val home = myBookings()
        assertEquals(View.GONE, home.findViewById<View>(R.id.layout_booking).visibility)
        home.findViewById<View>(R.id.btnLogin).performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
    }
}
