/*
 * Binds city names to item_city rows. filterList swaps in the caller's filtered list and redraws,
 * so a clicked position must be looked up in the list last passed in. Taps report the row view and
 * its adapter position.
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
import com.pelvemex.mba.tsoperator.pojo.destination_pair.CityModel

/**
 * One row per city name. A tap reports the row position in the list shown now.
 */
class CityAdapter(
    private val context: Context,
    private val onItemClickListener: OnItemClickListener,
    private var cityList: MutableList<CityModel>
) : RecyclerView.Adapter<CityAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_city, parent, false))
    }

    override fun getItemCount(): Int {
        return cityList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // A null name leaves the row's text empty.
        holder.tvCityName.text = cityList[position].name
        holder.itemView.setOnClickListener {
            onItemClickListener.onClick(it, holder.adapterPosition)
        }
    }

    fun filterList(filteredList: MutableList<CityModel>) {
        // The caller's list is kept by reference rather than copied.
        cityList = filteredList
        notifyDataSetChanged()
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvCityName: TextView = view.findViewById(R.id.tvCityName)
    }
}
