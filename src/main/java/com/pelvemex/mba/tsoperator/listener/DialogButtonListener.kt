/*
 * Single-button dialog callback; the owner hears only the OK tap.
 */
package com.pelvemex.mba.tsoperator.listener

interface DialogButtonListener {
    fun onOkButtonClick()
}
