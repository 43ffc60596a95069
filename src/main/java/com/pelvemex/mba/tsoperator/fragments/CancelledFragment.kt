/*
 * Reuses PreviousFragment's list and click handling; its factory only tags the bookings with
 * CancelledFragment.TAG, so the ticket screen knows their tab.
 */
package com.pelvemex.mba.tsoperator.fragments

import com.pelvemex.mba.tsoperator.pojo.booking.Transaction

/** The cancelled-trips tab of my bookings. */
class CancelledFragment : PreviousFragment() {

    companion object {
        const val TAG = "CancelledFragment"

        fun newInstance(transactions: List<Transaction>): CancelledFragment =
            CancelledFragment().apply { setBookings(transactions, CancelledFragment.TAG) }
    }
}
