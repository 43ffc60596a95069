package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.ticket_details.PassengerDetail

/**
 * The passengers that can still be cancelled, each with a tick showing whether its seat is picked
 * for cancellation (isCancelled). A tap is reported to the listener, which flips the pick.
 */
class PassengerDataAdapter(
    private val context: Context,
    private val onItemClickListener: OnItemClickListener,
    private val passengerList: ArrayList<PassengerDetail>
) : RecyclerView.Adapter<PassengerDataAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.child_passenger_data, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val passenger = passengerList[position]
        holder.cbPassenger.text = context.getString(R.string.passengerSeat, passenger.name.orEmpty(), passenger.seatNumber.orEmpty())
        holder.cbPassenger.isChecked = passenger.isCancelled
        holder.cbPassenger.setOnClickListener { onItemClickListener.onClick(it, holder.adapterPosition) }
    }

    override fun getItemCount(): Int = passengerList.size

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val cbPassenger: CheckBox = view.findViewById(R.id.cbPassenger)
    }
}
