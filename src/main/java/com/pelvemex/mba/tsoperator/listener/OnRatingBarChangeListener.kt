/*
 * Reports a rating change together with the position of the rated item.
 */
package com.pelvemex.mba.tsoperator.listener

interface OnRatingBarChangeListener {
    fun onRatingBarChange(position: Int, rating: Float)
}
