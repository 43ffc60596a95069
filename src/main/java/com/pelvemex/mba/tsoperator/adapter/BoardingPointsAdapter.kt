package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.stage.Stage

/**
 * One row per boarding point: a mark for the chosen one, name, city, time and a map button for
 * points with coordinates. A tap on the map button reports a view tagged with the viewonmap
 * string; a tap on the row reports the row, tagged with the owner's tag, and marks it chosen.
 */
open class BoardingPointsAdapter(
    private val context: Context,
    private val onItemClickListener: OnItemClickListener,
    private val pointsList: ArrayList<Stage>,
    private val tag: String,
    private var lastSelectedPosition: Int
) : RecyclerView.Adapter<BoardingPointsAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_point, parent, false))
    }

    override fun getItemCount(): Int {
        return pointsList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = pointsList[position]
        holder.rbPoint.isChecked = position == lastSelectedPosition
        holder.tvPointName.text = data.name
        holder.tvPointCity.text = data.city
        holder.tvPointTime.text = data.time
        holder.tvViewOnMap.visibility =
            if (data.latitude.isNullOrEmpty() || data.longitude.isNullOrEmpty()) View.GONE else View.VISIBLE
        holder.tvViewOnMap.tag = context.getString(R.string.viewonmap)
        holder.tvViewOnMap.setOnClickListener {
            onItemClickListener.onClick(it, holder.adapterPosition)
        }
        holder.itemView.tag = tag
        holder.itemView.setOnClickListener {
            lastSelectedPosition = holder.adapterPosition
            notifyDataSetChanged()
            onItemClickListener.onClick(it, lastSelectedPosition)
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val rbPoint: RadioButton = view.findViewById(R.id.rbPoint)
        val tvPointName: TextView = view.findViewById(R.id.tvPointName)
        val tvPointCity: TextView = view.findViewById(R.id.tvPointCity)
        val tvPointTime: TextView = view.findViewById(R.id.tvPointTime)
        val tvViewOnMap: TextView = view.findViewById(R.id.tvViewOnMap)
    }
}
