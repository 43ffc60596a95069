/*
 * Stand-in for PhonePe's intent SDK (com.phonepe.intent.sdk.api), which is not served. It is a
 * payment service, so this stand-in never pays: no PhonePe app is reachable and getImplicitIntent
 * reports PhonePeInitException. Only a test may set [installedApp] to stand for an installed app.
 */
package com.phonepe.intent.sdk.api

import android.content.Context
import android.content.Intent

object PhonePe {
    private var initialized = false

    /** The intent of an installed PhonePe app; null means none is installed. Set only by tests. */
    var installedApp: Intent? = null

    @JvmStatic
    fun init(context: Context) {
        initialized = true
    }

    @JvmStatic
    @Throws(PhonePeInitException::class)
    fun getImplicitIntent(context: Context, request: B2BPGRequest, packageName: String): Intent {
        if (!initialized) throw PhonePeInitException("PhonePe.init was not called")
        val app = installedApp ?: throw PhonePeInitException("$packageName is not installed")
        return Intent(app).setPackage(packageName)
            .putExtra("data", request.data)
            .putExtra("checksum", request.checksum)
            .putExtra("apiUrl", request.apiUrl)
    }
}
