package com.pelvemex.mba.tsoperator.activity

import android.content.Context
import android.content.Intent
import android.util.Log
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import com.pelvemex.mba.tsoperator.api.APIClient
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import org.json.JSONObject

/**
 * Looks up the coordinates of the place picked in SearchNearPlaces through the geocoding service
 * beside its places search (APIClient.BASE_URL + "geocode/json") and hands them back to the screen
 * that opened it as result code 1 with "DATA" = "lat#lng". A place that can't be found gives "00",
 * which the point lists treat as no location.
 */
class AddressThread(
    private val context: Context?,
    private val address: String,
    private val activity: SearchNearPlaces
) : Thread() {

    override fun run() {
        var result = "00"
        try {
            val url = URL(APIClient.BASE_URL + "geocode/json?address=" + URLEncoder.encode(address, "utf8"))
            val conn = FirebasePerfUrlConnection.instrument(url.openConnection()) as HttpURLConnection
            val json = try { conn.inputStream.bufferedReader().readText() } finally { conn.disconnect() }
            val location = JSONObject(json).getJSONArray("results").optJSONObject(0)
                ?.getJSONObject("geometry")?.getJSONObject("location")
            if (location != null) {
                result = "${location.getDouble("lat")}#${location.getDouble("lng")}"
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
