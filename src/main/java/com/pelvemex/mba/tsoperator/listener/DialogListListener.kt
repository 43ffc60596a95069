/*
 * Callbacks for a dialog with okay, cancel and sign-up buttons.
 */
package com.pelvemex.mba.tsoperator.listener

interface DialogListListener {
    fun onOkayButtonClick()
    fun onCancelButtonClick()
    fun onSignupButtonClick()
}
