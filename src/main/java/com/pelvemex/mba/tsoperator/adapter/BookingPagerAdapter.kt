/*
 * Serves three fixed tabs. The first two reuse PreviousFragment with different mode tags for
 * upcoming and completed trips, and the third shows the cancelled list. Because this is a
 * FragmentStatePagerAdapter, pages can be destroyed and rebuilt, and getItem creates a new
 * fragment each time it is called.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.fragments.CancelledFragment
import com.pelvemex.mba.tsoperator.fragments.PreviousFragment
import com.pelvemex.mba.tsoperator.pojo.booking.Transaction

/** The three tabs of my bookings: upcoming, previous and cancelled trips. */
class BookingPagerAdapter(
    private val context: Context,
    fragmentManager: FragmentManager,
    private val futureList: List<Transaction>,
    private val previousList: List<Transaction>,
    private val cancelledList: List<Transaction>
) : FragmentStatePagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * Must match the branches of getItem and getPageTitle; the else branches serve position 2.
     */
    override fun getCount(): Int = 3

    override fun getItem(position: Int): Fragment = when (position) {
        // Upcoming trips use the same fragment as completed ones, with the UPCOMING mode instead
        // of TAG.
        0 -> PreviousFragment.newInstance(futureList, PreviousFragment.UPCOMING)
        1 -> PreviousFragment.newInstance(previousList, PreviousFragment.TAG)
        else -> CancelledFragment.newInstance(cancelledList)
    }

    override fun getPageTitle(position: Int): CharSequence = context.getString(
        when (position) {
            0 -> R.string.upcoming
            1 -> R.string.completed
            else -> R.string.cancelled
        }
    )
}
