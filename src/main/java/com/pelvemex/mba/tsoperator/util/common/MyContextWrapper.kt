/*
 * Builds a configuration context for the chosen language and wraps it; with no language, the
 * context is wrapped unchanged.
 */
package com.pelvemex.mba.tsoperator.util.common

import android.content.Context
import android.content.ContextWrapper
import java.util.Locale

/** Gives a screen its resources in the language the user picked. */
class MyContextWrapper(base: Context) : ContextWrapper(base) {
    companion object {
        fun wrap(context: Context, language: String?): ContextWrapper {
            // A null or empty language keeps the current locale, unlike LocaleManager, which falls
            // back to English.
            if (language.isNullOrEmpty()) return MyContextWrapper(context)
            val locale = Locale(language)
            // Also sets the JVM default Locale, which formatting outside resources uses.
            Locale.setDefault(locale)
            val configuration = context.resources.configuration
            configuration.setLocale(locale)
            return MyContextWrapper(context.createConfigurationContext(configuration))
        }
    }
}
