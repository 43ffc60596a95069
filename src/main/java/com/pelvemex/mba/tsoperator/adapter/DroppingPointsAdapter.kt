package com.pelvemex.mba.tsoperator.adapter

import android.content.Context

import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.stage.Stage

/**
 * The dropping point rows; they look and behave as the boarding point rows.
 */
class DroppingPointsAdapter(
    context: Context,
    onItemClickListener: OnItemClickListener,
    pointsList: ArrayList<Stage>,
    tag: String,
    lastSelectedPosition: Int
) : BoardingPointsAdapter(context, onItemClickListener, pointsList, tag, lastSelectedPosition)
