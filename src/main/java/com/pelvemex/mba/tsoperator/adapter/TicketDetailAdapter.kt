/*
 * Binds each TicketData of a fixed list to one row, with its name in the left text and its value
 * in the right. There is no click handling, and the row count is the list's size.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.pojo.booking.TicketData

/** A two-column table of ticket facts: label and value. */
class TicketDetailAdapter(
    private val context: Context,
    private val ticketDataList: List<TicketData>
) : RecyclerView.Adapter<TicketDetailAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.child_ticket_detail, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // A null name or value is shown as empty text. Both texts are set on every bind, so a
        // recycled row never keeps an earlier ticket's fact.
        holder.tvTicketDataName.text = ticketDataList[position].name.orEmpty()
        holder.tvTicketDataValue.text = ticketDataList[position].value.orEmpty()
    }

    override fun getItemCount(): Int = ticketDataList.size

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvTicketDataName: TextView = view.findViewById(R.id.tvTicketDataName)
        val tvTicketDataValue: TextView = view.findViewById(R.id.tvTicketDataValue)
    }
}
