package com.pelvemex.mba.tsoperator.activity

import android.view.View
import android.view.ViewGroup
import com.pelvemex.mba.tsoperator.R

/**
 * Leaves room under the seat screen's content for what sits at its bottom: the proceed bar once
 * seats are chosen, or the peek of the info sheet otherwise.
 */
fun resetBottomMargin(isSeatSelected: Boolean, view: View) {
    val params = view.layoutParams as? ViewGroup.MarginLayoutParams ?: return
    params.bottomMargin = view.resources.getDimensionPixelSize(
        if (isSeatSelected) R.dimen.coach_proceed_bar_height else R.dimen.coach_sheet_peek_height
    )
    view.layoutParams = params
}
