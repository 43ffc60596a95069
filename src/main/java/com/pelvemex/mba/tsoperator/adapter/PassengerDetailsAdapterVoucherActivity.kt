/*
 * Shows one row per passenger seat, filling name, age and seat number from a list of Seats that
 * the adapter only reads. RecyclerView first calls onCreateViewHolder to inflate a row, then
 * onBindViewHolder to fill that row for a given position.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.pojo.seats.Seats

/**
 * The list defaults to empty, so an adapter built without one shows no rows, because getItemCount
 * follows the list's size.
 */
class PassengerDetailsAdapterVoucherActivity(
    private val context: Context,
    private val passengerDetailsArrayList: ArrayList<Seats> = ArrayList()
) : RecyclerView.Adapter<PassengerDetailsAdapterVoucherActivity.ViewHolder>() {

    private var TAG = "PassengerDetailsAdapterVoucherActivity"

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.passenger_details_layout_voucher_activity, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return passengerDetailsArrayList.size
    }

    /**
     * Each Seats field is assigned to its TextView as it is, so a null value clears that view's
     * text.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tvPassengerName.text = passengerDetailsArrayList.get(position).name
        holder.tvPassengerAge.text = passengerDetailsArrayList.get(position).age
        holder.tvPassengerSeat.text = passengerDetailsArrayList.get(position).seatNumber
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvPassengerName: TextView = view.findViewById(R.id.tvPassengerFullName)
        val tvPassengerAge: TextView = view.findViewById(com.pelvemex.mba.canarapintotravel.R.id.tvPassengerAge)
        val tvPassengerSeat: TextView = view.findViewById(R.id.tvSeatNumber)
    }
}
