/*
 * Sets up ModelPreferencesManager with the application context once at startup, before any
 * activity runs.
 */
package com.pelvemex.mba.tsoperator

import android.app.Application
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager

class App : Application() {

    override fun onCreate() {
        super.onCreate()
        ModelPreferencesManager.with(this)
    }
}
