/*
 * Lists recent searches from a mutable list and reports each tap by adapter position, so the
 * listener looks up the search itself. Rows hold no state beyond their text.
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
import com.pelvemex.mba.tsoperator.pojo.recent_search.RecentSearch

/**
 * One card per recent search: the route and when it was searched. A tap reports its position.
 */
class RecentSearchAdapter(
    private val context: Context,
    private val onItemClickListener: OnItemClickListener,
    private val recentSearchList: MutableList<RecentSearch>
) : RecyclerView.Adapter<RecentSearchAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_recent_search, parent, false))
    }

    override fun getItemCount(): Int {
        return recentSearchList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = recentSearchList[position]
        // Missing names become empty text; e.g. origin "Pune" with no destination shows "Pune - ".
        holder.tvRoute.text = "${data.originName.orEmpty()} - ${data.destName.orEmpty()}"
        // searchTime is shown exactly as stored, with no formatting.
        holder.tvSearchTime.text = data.searchTime
        holder.itemView.setOnClickListener {
            // Reading adapterPosition at tap time keeps the index correct after the list changes.
            // It is NO_POSITION while the row is being removed.
            onItemClickListener.onClick(it, holder.adapterPosition)
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvRoute: TextView = view.findViewById(R.id.tvRoute)
        val tvSearchTime: TextView = view.findViewById(R.id.tvSearchTime)
    }
}
