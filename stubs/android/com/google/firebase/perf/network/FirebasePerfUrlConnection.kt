/*
 * Stand-in for firebase-perf's FirebasePerfUrlConnection (the served firebase-perf needs Kotlin 2):
 * performance monitoring is left out, so instrument hands the connection back as it is.
 */
package com.google.firebase.perf.network

import java.net.URLConnection

object FirebasePerfUrlConnection {
    @JvmStatic
    fun instrument(connection: URLConnection): URLConnection = connection
}
