/*
 * Plugs BusType into FilterToggleAdapter, reading each toggle's label, icon and selection from the
 * BusType object and writing the selection back to it. Because of that, the caller's list holds
 * the toggle states.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.content.Context

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.bus_type.BusType

/**
 * The bus types as toggles, reported tagged with the BUS_TYPE string.
 */
class BusTypeAdapter(
    context: Context,
    onItemClickListener: OnItemClickListener,
    busTypeList: ArrayList<BusType>
) : FilterToggleAdapter<BusType>(context, onItemClickListener, context.getString(R.string.BUS_TYPE), busTypeList) {

    override fun label(item: BusType) = item.busType

    override fun icon(item: BusType) = item.icon

    /**
     * A null flag counts as not selected.
     */
    override fun isSelected(item: BusType) = item.isSelected == true

    override fun setSelected(item: BusType, selected: Boolean) {
        item.isSelected = selected
    }
}
