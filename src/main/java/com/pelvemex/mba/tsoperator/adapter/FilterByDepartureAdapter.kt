/*
 * Maps FilterBy items onto the toggle rows of FilterToggleAdapter. The row text is the item's time
 * and the icon is its icon resource, and selection reads and writes isSelected.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.content.Context

import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.filter_by.FilterBy

/**
 * The departure time windows as toggles, reported tagged with the label.
 */
open class FilterByDepartureAdapter(
    context: Context,
    onItemClickListener: OnItemClickListener,
    label: String,
    filterList: ArrayList<FilterBy>
) : FilterToggleAdapter<FilterBy>(context, onItemClickListener, label, filterList) {

    override fun label(item: FilterBy) = item.time

    override fun icon(item: FilterBy) = item.icon

    /**
     * A null isSelected counts as not selected.
     */
    override fun isSelected(item: FilterBy) = item.isSelected == true

    override fun setSelected(item: FilterBy, selected: Boolean) {
        item.isSelected = selected
    }
}
