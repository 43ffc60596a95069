/*
 * Stand-in for PhonePe's intent SDK (com.phonepe.intent.sdk.api), which is not served. It is a
 * payment service, so this stand-in never pays: getImplicitIntent hands back an Intent for
 * PhonePePaymentActivity, a stand-in payment screen that returns at once without paying.
 */
package com.phonepe.intent.sdk.api

import android.content.Context
import android.content.Intent

object PhonePe {
    private var initialized = false

    @JvmStatic
    fun init(context: Context) {
        initialized = true
    }

    @JvmStatic
    @Throws(PhonePeInitException::class)
    fun getImplicitIntent(context: Context, request: B2BPGRequest, packageName: String): Intent {
        if (!initialized) throw PhonePeInitException("PhonePe.init was not called")
        return Intent(context, PhonePePaymentActivity::class.java)
    }
}
