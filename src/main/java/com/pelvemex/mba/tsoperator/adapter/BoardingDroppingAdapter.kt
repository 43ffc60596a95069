package com.pelvemex.mba.tsoperator.adapter

import android.content.Context

import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.service_details.StageDetail

/**
 * The stage rows of the boarding/dropping picker, which can be narrowed by a search.
 */
class BoardingDroppingAdapter(
    context: Context,
    onItemClickListener: OnItemClickListener,
    stageList: List<StageDetail>
) : BoardingAndDroppingAdapter(context, onItemClickListener, stageList) {

    fun filterList(filteredList: MutableList<StageDetail>) {
        stageList = filteredList
        notifyDataSetChanged()
    }
}
