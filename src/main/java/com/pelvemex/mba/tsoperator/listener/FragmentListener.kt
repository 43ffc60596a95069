/*
 * Callbacks a fragment uses to pass a position, or a chosen point's name and tag.
 */
package com.pelvemex.mba.tsoperator.listener

interface FragmentListener {
    fun sendData(position: Int)
    fun selectedPoint(name: String, tag: String)
}
