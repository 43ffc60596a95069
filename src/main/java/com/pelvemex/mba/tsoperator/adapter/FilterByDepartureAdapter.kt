package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.filter_by.FilterBy

/**
 * The departure time windows as toggles: a tap flips the window's isSelected, redraws it and
 * reports it tagged with the label.
 */
open class FilterByDepartureAdapter(
    private val context: Context,
    private val onItemClickListener: OnItemClickListener,
    private val label: String,
    private val filterList: ArrayList<FilterBy>
) : RecyclerView.Adapter<FilterByDepartureAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_filter_by, parent, false))
    }

    override fun getItemCount(): Int {
        return filterList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = filterList[position]
        val selected = data.isSelected == true
        holder.tvFilterTime.text = data.time
        if (data.icon != 0) holder.imgFilter.setImageResource(data.icon)
        val colour = ContextCompat.getColor(context, if (selected) R.color.colorWhite else R.color.colorBlackShadow)
        holder.tvFilterTime.setTextColor(colour)
        holder.imgFilter.setColorFilter(colour)
        holder.layoutFilterBy.setBackgroundColor(
            ContextCompat.getColor(context, if (selected) R.color.colorSelected else R.color.colorDimShadow5)
        )
        holder.itemView.tag = label
        holder.itemView.setOnClickListener {
            filterList[holder.adapterPosition].isSelected = !selected
            notifyItemChanged(holder.adapterPosition)
            onItemClickListener.onClick(it, holder.adapterPosition)
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val layoutFilterBy: LinearLayout = view.findViewById(R.id.layoutFilterBy)
        val imgFilter: ImageView = view.findViewById(R.id.imgFilter)
        val tvFilterTime: TextView = view.findViewById(R.id.tvFilterTime)
    }
}
