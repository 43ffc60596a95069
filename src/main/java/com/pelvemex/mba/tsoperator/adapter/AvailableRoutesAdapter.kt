/*
 * Binds each Result to an item_available_route row and colours its fare with selectedColor on
 * every bind. filterList replaces the backing list with the caller's filtered list and redraws.
 * For that reason a clicked position must be looked up in the same list that was last passed in,
 * not in the full list. The shared listener gets the tapped row view and its adapter position.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.available_routes.Result
import com.pelvemex.mba.tsoperator.util.common.changeColorCode

/**
 * One row per bus service: name, type, times, duration and fare. The fare takes the theme colour.
 * A tap reports the row position, which indexes the list shown now.
 */
class AvailableRoutesAdapter(
    private val context: Context,
    private val onItemClickListener: OnItemClickListener,
    private var routesList: MutableList<Result>,
    private val selectedColor: String?
) : RecyclerView.Adapter<AvailableRoutesAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_available_route, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return routesList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = routesList[position]
        holder.tvBusName.text = data.number
        holder.tvBusType.text = data.busType
        // A missing time shows as empty; e.g. departure "10:00" with no arrival gives "10:00 - ".
        holder.tvTime.text = "${data.depTime.orEmpty()} - ${data.arrTime.orEmpty()}"
        holder.tvDuration.text = data.duration
        // fareStr wins whenever it is non-null, even when it is empty; fareString is used only
        // when fareStr is null, and an empty string when both are null.
        holder.tvFare.text = "${AppData.currencyType} ${data.fareStr ?: data.fareString.orEmpty()}"
        // The colour is set on every bind because recycled rows may still carry another state.
        changeColorCode(selectedColor, holder.tvFare, 0, selectedColor)
        holder.itemView.setOnClickListener {
            onItemClickListener.onClick(it, holder.adapterPosition)
        }
    }

    fun filterList(filteredList: MutableList<Result>) {
        // The list is kept by reference, so later changes the caller makes to it appear at the
        // next redraw.
        routesList = filteredList
        notifyDataSetChanged()
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvBusName: TextView = view.findViewById(R.id.tvBusName)
        val tvBusType: TextView = view.findViewById(R.id.tvBusType)
        val tvTime: TextView = view.findViewById(R.id.tvTime)
        val tvDuration: TextView = view.findViewById(R.id.tvDuration)
        val tvFare: TextView = view.findViewById(R.id.tvFare)
    }
}
