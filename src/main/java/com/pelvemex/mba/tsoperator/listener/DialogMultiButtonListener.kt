/*
 * Callbacks for a three-button dialog; center and right pass the entered name, email and phone,
 * and right also passes the OTP.
 */
package com.pelvemex.mba.tsoperator.listener

import android.app.AlertDialog

interface DialogMultiButtonListener {
    fun onLeftButtonClick()
    fun onCenterButtonClick(name: String, email: String, phone: String)
    fun onRightButtonClick(otp: String, builder: AlertDialog, name: String, email: String, phone: String)
}
