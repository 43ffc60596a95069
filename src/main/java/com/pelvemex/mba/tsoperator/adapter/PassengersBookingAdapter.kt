/*
 * Lists the passengers of one ticket and reports row taps; the list may hold null entries. Every
 * row carries the ticket number as its tag. A listener shared by several tickets' lists can
 * therefore tell the ticket from the tapped view, and the position gives the passenger within it.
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
import com.pelvemex.mba.tsoperator.pojo.ticket_details.PassengerDetail

/** The passengers of one ticket: name, seat and status. A tap is reported with the ticket number as the view's tag. */
class PassengersBookingAdapter(
    private val context: Context,
    private val onItemClickListener: OnItemClickListener,
    private val passengerList: List<PassengerDetail?>,
    private val ticketNumber: String
) : RecyclerView.Adapter<PassengersBookingAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.child_passenger_booking, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val passenger = passengerList[position]
        // A null passenger still gets a row. Its name and status are empty, and the seatNo string
        // is formatted with an empty seat.
        holder.tvPassengerName.text = passenger?.name.orEmpty()
        holder.tvPassengerSeat.text = context.getString(R.string.seatNo, passenger?.seatNumber.orEmpty())
        holder.tvPassengerStatus.text = passenger?.ticketStatus.orEmpty()
        holder.itemView.tag = ticketNumber
        // The position is read at tap time. It can be RecyclerView.NO_POSITION if the row is being
        // removed.
        holder.itemView.setOnClickListener { onItemClickListener.onClick(it, holder.adapterPosition) }
    }

    override fun getItemCount(): Int = passengerList.size

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvPassengerName: TextView = view.findViewById(R.id.tvPassengerName)
        val tvPassengerSeat: TextView = view.findViewById(R.id.tvPassengerSeat)
        val tvPassengerStatus: TextView = view.findViewById(R.id.tvPassengerStatus)
    }
}
