package com.pelvemex.mba.tsoperator.activity

import android.content.Context
import android.content.Intent
import android.location.Geocoder
import android.util.Log
import java.util.Locale

/**
 * Looks up the coordinates of the place picked in SearchNearPlaces and hands them back to the
 * screen that opened it as result code 1 with "DATA" = "lat#lng". A place that can't be found
 * gives "00", which the point lists treat as no location.
 */
class AddressThread(
    private val context: Context?,
    private val address: String,
    private val activity: SearchNearPlaces
) : Thread() {

    override fun run() {
        var result = "00"
        try {
            @Suppress("DEPRECATION")
            val location = Geocoder(context ?: activity, Locale.getDefault())
                .getFromLocationName(address, 1)?.firstOrNull()
            if (location != null) {
                result = "${location.latitude}#${location.longitude}"
            }
        } catch (e: Exception) {
            Log.d("AddressThread", "geocoding failed: ${e.message}")
        }
        activity.runOnUiThread {
            activity.setResult(1, Intent().putExtra("DATA", result))
            activity.finish()
        }
    }
}
