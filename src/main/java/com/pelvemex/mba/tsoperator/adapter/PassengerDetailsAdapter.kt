/*
 * Binds each Seats entry into three text views: name, age and gender, and seat. The rows are
 * read-only, with no click handling. Null fields become empty text.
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
import com.pelvemex.mba.tsoperator.pojo.seats.Seats

/** The passengers on the payment screen: name, age and gender, and seat. */
class PassengerDetailsAdapter(
    private val context: Context,
    listener: OnItemClickListener,
    private val list: List<Seats>
) : RecyclerView.Adapter<PassengerDetailsAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_passenger_details, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val seat = list[position]
        holder.tvName.text = seat.name.orEmpty()
        // Age and sex are joined by a comma and a space, and null or empty parts are skipped. E.g.
        // age "34" with a null sex gives "34"; if both are empty the text is "".
        holder.tvAgeGender.text = listOf(seat.age, seat.sex).filter { !it.isNullOrEmpty() }.joinToString(", ")
        // The seat number is passed as the format argument of the seatNumberLabel string resource,
        // and a null seat number becomes an empty string.
        holder.tvSeat.text = context.getString(R.string.seatNumberLabel, seat.seatNumber.orEmpty())
    }

    override fun getItemCount(): Int = list.size

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvName: TextView = view.findViewById(R.id.tvPassengerName)
        val tvAgeGender: TextView = view.findViewById(R.id.tvPassengerAgeGender)
        val tvSeat: TextView = view.findViewById(R.id.tvPassengerSeat)
    }
}
