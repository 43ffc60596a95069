/*
 * Binds a fixed list of transactions to child_booking rows; the list is set in the constructor and
 * never replaced. A tap passes the row view and its adapter position to the listener, which must
 * index the same list it passed in. Null fields show as empty text.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.booking.Transaction

/** One row per booking: PNR, route, date and time, status. A tap is reported with its position. */
class BookingsAdapter(
    private val context: Context,
    private val transactions: List<Transaction>,
    private val onItemClickListener: OnItemClickListener
) : RecyclerView.Adapter<BookingsAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.child_booking, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val transaction = transactions[position]
        holder.tvBookingPnr.text = transaction.pnrNumber.orEmpty()
        // Missing names leave only the separator; e.g. origin "A" and no destination give "A - ".
        holder.tvBookingRoute.text = "${transaction.originName.orEmpty()} - ${transaction.destinationName.orEmpty()}"
        // Date and time are joined with two spaces; if both are missing only the spaces remain.
        holder.tvBookingDate.text = "${transaction.travelDate.orEmpty()}  ${transaction.time.orEmpty()}"
        holder.tvBookingStatus.text = transaction.transactionStatus.orEmpty()
        // adapterPosition is read at tap time, so the index follows the row's current place.
        holder.itemView.setOnClickListener { onItemClickListener.onClick(it, holder.adapterPosition) }
    }

    override fun getItemCount(): Int = transactions.size

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvBookingPnr: TextView = view.findViewById(R.id.tvBookingPnr)
        val tvBookingRoute: TextView = view.findViewById(R.id.tvBookingRoute)
        val tvBookingDate: TextView = view.findViewById(R.id.tvBookingDate)
        val tvBookingStatus: TextView = view.findViewById(R.id.tvBookingStatus)
    }
}
