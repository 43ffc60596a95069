/*
 * Callback a dialog's owner implements to hear OK and cancel taps.
 */
package com.pelvemex.mba.tsoperator.listener

interface AlertDialogListener {
    fun okClick()
    fun cancelClick()
}
