/*
 * Row-click callback carrying the clicked view and its adapter position.
 */
package com.pelvemex.mba.tsoperator.listener

import android.view.View

interface OnItemClickListener {
    fun onClick(view: View, position: Int)
}
