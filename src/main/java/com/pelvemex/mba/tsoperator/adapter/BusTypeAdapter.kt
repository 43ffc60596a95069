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
import com.pelvemex.mba.tsoperator.pojo.bus_type.BusType

/**
 * The bus types as toggles: a tap flips the type's isSelected and reports it tagged with the
 * BUS_TYPE string.
 */
class BusTypeAdapter(
    private val context: Context,
    private val onItemClickListener: OnItemClickListener,
    private val busTypeList: ArrayList<BusType>
) : RecyclerView.Adapter<BusTypeAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_filter_by, parent, false))
    }

    override fun getItemCount(): Int {
        return busTypeList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = busTypeList[position]
        val selected = data.isSelected == true
        holder.tvBusType.text = data.busType
        if (data.icon != 0) holder.imgBusType.setImageResource(data.icon)
        holder.layoutBusType.setBackgroundColor(
            ContextCompat.getColor(context, if (selected) R.color.colorSelected else R.color.colorDimShadow5)
        )
        holder.tvBusType.setTextColor(
            ContextCompat.getColor(context, if (selected) R.color.colorWhite else R.color.colorBlackShadow)
        )
        holder.itemView.tag = context.getString(R.string.BUS_TYPE)
        holder.itemView.setOnClickListener {
            busTypeList[holder.adapterPosition].isSelected = !selected
            notifyItemChanged(holder.adapterPosition)
            onItemClickListener.onClick(it, holder.adapterPosition)
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val layoutBusType: LinearLayout = view.findViewById(R.id.layoutFilterBy)
        val imgBusType: ImageView = view.findViewById(R.id.imgFilter)
        val tvBusType: TextView = view.findViewById(R.id.tvFilterTime)
    }
}
