/*
 * Shows one radio row per sort option with a single choice held in selectedPos. Each bind derives
 * the item's isChecked and the button's state from that position. A tap moves the position,
 * rebinds every row and then reports the new position to the listener.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton

import androidx.recyclerview.widget.RecyclerView

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.sort_by.SortBy

/**
 * The sort options as radio rows; selectedPos is the checked one (-1 for none). A tap checks the
 * row and reports it tagged with the SORT_BY string.
 */
class SortByAdapter(
    private val context: Context,
    private val onItemClickListener: OnItemClickListener,
    private val sortList: MutableList<SortBy>,
    private var selectedPos: Int
) : RecyclerView.Adapter<SortByAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_sort_by, parent, false))
    }

    override fun getItemCount(): Int {
        return sortList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.rbSortBy.text = sortList[position].sortByTitle
        // The model flag is rewritten from selectedPos on every bind. With selectedPos 2, only
        // item 2 stays true once each row has been bound, and -1 clears them all.
        sortList[position].isChecked = position == selectedPos
        holder.rbSortBy.isChecked = sortList[position].isChecked
        holder.rbSortBy.tag = context.getString(R.string.SORT_BY)
        holder.rbSortBy.setOnClickListener {
            selectedPos = holder.adapterPosition
            // Rebinding every row is what unchecks the previous choice, through the isChecked line
            // in bind. Without it, two rows could show as checked.
            notifyDataSetChanged()
            onItemClickListener.onClick(it, selectedPos)
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val rbSortBy: RadioButton = view.findViewById(R.id.rbSortBy)
    }
}
