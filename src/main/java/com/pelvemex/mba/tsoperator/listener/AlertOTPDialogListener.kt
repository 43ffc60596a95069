/*
 * Callbacks for an OTP dialog's buttons; close and login also receive the dialog.
 */
package com.pelvemex.mba.tsoperator.listener

import android.app.AlertDialog

interface AlertOTPDialogListener {
    fun onCloseClick(builder: AlertDialog)
    fun onResendClick()
    fun onLoginClick(str: String, builder: AlertDialog)
}
