/*
 * Stand-in for firebase-analytics-ktx's ParametersBuilder (that artifact isn't served): collects
 * event parameters into the Bundle that FirebaseAnalytics.logEvent takes. Only the members the app
 * calls.
 */
package com.google.firebase.analytics.ktx

import android.os.Bundle

class ParametersBuilder {
    val bundle = Bundle()

    fun param(key: String, value: String) = bundle.putString(key, value)
}
