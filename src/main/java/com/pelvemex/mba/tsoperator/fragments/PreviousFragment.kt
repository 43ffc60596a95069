/*
 * setBookings stores the trips and the booking type in the fragment's arguments Bundle, and
 * onCreateView reads them back, so they survive the system re-creating the fragment. It must run
 * before the fragment is added. Tapping a row passes its position to onClick, which opens
 * BookingDetailsActivity with the trip and its tab.
 */
package com.pelvemex.mba.tsoperator.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.activity.BookingDetailsActivity
import com.pelvemex.mba.tsoperator.adapter.BookingsAdapter
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.booking.Transaction
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.visible

/**
 * A tab of my bookings: the trips it is given, each opening the ticket. The booking type tells the
 * ticket screen which tab it came from (upcoming, previous = TAG, or cancelled).
 */
open class PreviousFragment : Fragment(), OnItemClickListener {

    companion object {
        const val TAG = "PreviousFragment"
        const val UPCOMING = "UpcomingFragment"
        private const val TRANSACTIONS = "TRANSACTIONS"
        private const val BOOKING_TYPE = "BOOKING_TYPE"

        fun newInstance(transactions: List<Transaction>, bookingType: String): PreviousFragment =
            PreviousFragment().apply { setBookings(transactions, bookingType) }
    }

    private var transactions: List<Transaction> = listOf()
    /**
     * Falls back to TAG when the argument is missing, so the trip is then reported as coming from
     * the previous tab.
     */
    private var bookingType = TAG

    internal fun setBookings(list: List<Transaction>, type: String) {
        arguments = Bundle().apply {
            // The list is copied into an ArrayList because a Bundle needs a Serializable value.
            // Each Transaction must be Serializable too, or saving the arguments fails.
            putSerializable(TRANSACTIONS, ArrayList(list))
            putString(BOOKING_TYPE, type)
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_booking_list, container, false)
        // as? yields the empty list when the argument is absent or isn't a List; the element type
        // isn't checked.
        transactions = arguments?.getSerializable(TRANSACTIONS) as? List<Transaction> ?: listOf()
        bookingType = arguments?.getString(BOOKING_TYPE) ?: TAG
        val rvBookings = root.findViewById<RecyclerView>(R.id.rvBookings)
        val tvNoTrips = root.findViewById<TextView>(R.id.tvNoTrips)
        if (transactions.isEmpty()) {
            rvBookings.gone()
            tvNoTrips.visible()
        } else {
            tvNoTrips.gone()
            // Only this branch sets a layout manager and adapter; the list keeps the layout's own
            // visibility here.
            rvBookings.layoutManager = LinearLayoutManager(requireContext())
            rvBookings.adapter = BookingsAdapter(requireContext(), transactions, this)
        }
        return root
    }

    override fun onClick(view: View, position: Int) {
        // position indexes the same list the adapter was given, so rows and transactions line up.
        val transaction = transactions[position]
        val intent = Intent(requireContext(), BookingDetailsActivity::class.java)
        intent.putExtra(getString(R.string.TRANSACTION), transaction)
        intent.putExtra(getString(R.string.BOOKING_TYPE), bookingType)
        intent.putExtra(getString(R.string.PNR_NUMBER), transaction.pnrNumber)
        intent.putExtra(getString(R.string.JOURNEY_DATE), transaction.travelDate)
        // Null names become empty, e.g. origin null and destination Pune give " - Pune".
        intent.putExtra(
            getString(R.string.BOARDING_DESTINATION),
            "${transaction.originName.orEmpty()} - ${transaction.destinationName.orEmpty()}"
        )
        startActivity(intent)
    }
}
