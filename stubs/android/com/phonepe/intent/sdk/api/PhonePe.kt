/*
 * Stand-in for PhonePe's intent SDK (com.phonepe.intent.sdk.api), which is not served. It is a
 * payment service, so this stand-in never pays: no PhonePe app is reachable, and getImplicitIntent
 * reports PhonePeInitException.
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
        throw PhonePeInitException("$packageName is not installed")
    }
}
