/*
 * An empty or null language falls back to "en", and the same context is returned with its
 * Resources updated in place.
 */
package com.pelvemex.mba.tsoperator.util.common

import android.content.Context
import java.util.Locale

/** Switches the app's language (e.g. "en", "in"); screens inflated afterwards use it. */
object LocaleManager {

    /**
     * Suppresses the deprecation warning of updateConfiguration.
     */
    @Suppress("DEPRECATION")
    fun setNewLocale(context: Context, language: String?): Context {
        val locale = Locale(if (language.isNullOrEmpty()) "en" else language)
        Locale.setDefault(locale)
        val resources = context.resources
        val configuration = resources.configuration
        configuration.setLocale(locale)
        resources.updateConfiguration(configuration, resources.displayMetrics)
        return context
    }
}
