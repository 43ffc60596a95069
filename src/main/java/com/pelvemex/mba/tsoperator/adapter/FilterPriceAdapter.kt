/*
 * Shows the fare filter chips from a mutable list of FilterPriceModel. Taps are reported by
 * adapter position, and the filtering itself is left to the listener. Only text is bound, so the
 * adapter keeps no state for the chosen chip.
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
import com.pelvemex.mba.tsoperator.pojo.filter_price.FilterPriceModel

/**
 * The fare chips of the seat screen: "ALL" and one per fare. A tap reports the chip position.
 */
class FilterPriceAdapter(
    private val context: Context,
    private val onItemClickListener: OnItemClickListener,
    private val filterPriceList: MutableList<FilterPriceModel>
) : RecyclerView.Adapter<FilterPriceAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_fare_list, parent, false))
    }

    override fun getItemCount(): Int {
        return filterPriceList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val price = filterPriceList[position].price
        // The literal "ALL" is shown unchanged. Any other price gets the AppData currency and a
        // space in front; e.g. currencyType "Rs" and price "500" give "Rs 500".
        holder.tvFilterPrice.text = if (price == "ALL") price else "${AppData.currencyType} $price"
        holder.itemView.setOnClickListener {
            // The position is read at tap time, not captured at bind time, so it stays correct
            // after inserts or removals.
            onItemClickListener.onClick(it, holder.adapterPosition)
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvFilterPrice: TextView = view.findViewById(R.id.tvFilterPrice)
    }
}
