package com.pelvemex.mba.tsoperator.adapter

import android.content.Context

import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.filter_by.FilterBy

/**
 * The arrival time windows; they toggle as the departure ones do.
 */
class FilterByAdapter(
    context: Context,
    onItemClickListener: OnItemClickListener,
    label: String,
    filterList: ArrayList<FilterBy>
) : FilterByDepartureAdapter(context, onItemClickListener, label, filterList)
