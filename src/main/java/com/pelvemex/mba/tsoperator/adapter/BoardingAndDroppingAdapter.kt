/*
 * Binds each StageDetail to an item_stage row showing its time, name and city, and reports row
 * taps with the adapter position. The class is open and its list is a protected var, so a subclass
 * can swap the list and redraw. Positions index whatever list is held at the time.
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
import com.pelvemex.mba.tsoperator.pojo.service_details.StageDetail

/**
 * One row per stage of the service: time, stage name and city. A tap reports the row position.
 */
open class BoardingAndDroppingAdapter(
    private val context: Context,
    private val onItemClickListener: OnItemClickListener,
    protected var stageList: List<StageDetail>
) : RecyclerView.Adapter<BoardingAndDroppingAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_stage, parent, false))
    }

    override fun getItemCount(): Int {
        // Counts the list held now, which a subclass may have replaced with a filtered one.
        return stageList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = stageList[position]
        // Fields are assigned as given; a null time, name or city leaves that text empty.
        holder.tvStageTime.text = data.time
        holder.tvStageName.text = data.name
        holder.tvStageCity.text = data.city
        holder.itemView.setOnClickListener {
            // adapterPosition is read when tapped, so it reflects the row's place after any shift
            // in the list.
            onItemClickListener.onClick(it, holder.adapterPosition)
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvStageTime: TextView = view.findViewById(R.id.tvStageTime)
        val tvStageName: TextView = view.findViewById(R.id.tvStageName)
        val tvStageCity: TextView = view.findViewById(R.id.tvStageCity)
    }
}
