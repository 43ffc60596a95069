/*
 * Reads the point name, landmark and coordinates from intent extras keyed by string resources, and
 * shows them. Missing extras become empty strings, and the title falls back to the BoardingPoint
 * string. The map button builds a geo: link from the same values and opens it only when some app
 * can handle it.
 */
package com.pelvemex.mba.tsoperator.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.util.extentions.toast

/**
 * Shows a boarding or dropping point: its name, landmark and coordinates, and opens it in a map
 * app through a geo: link.
 */
class LocateMapActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_locate_map)
        val pointName = intent.getStringExtra(getString(R.string.BoardingPoint)).orEmpty()
        val latitude = intent.getStringExtra(getString(R.string.LATITUDE)).orEmpty()
        val longitude = intent.getStringExtra(getString(R.string.LONGITUDE)).orEmpty()
        findViewById<TextView>(R.id.tv_back).text =
            intent.getStringExtra(getString(R.string.BOARDING_OR_DROPPING)) ?: getString(R.string.BoardingPoint)
        findViewById<TextView>(R.id.tvPointName).text = pointName
        findViewById<TextView>(R.id.tvPointLandmark).text = intent.getStringExtra(getString(R.string.LANDMARK)).orEmpty()
        // Both coordinates go into the coordinates format string; if they are missing, empty
        // strings fill its slots.
        findViewById<TextView>(R.id.tvPointCoordinates).text = getString(R.string.coordinates, latitude, longitude)
        findViewById<LinearLayout>(R.id.btn_back).setOnClickListener { onBackPressed() }
        findViewById<Button>(R.id.btnOpenMap).setOnClickListener {
            // E.g. latitude "12.9", longitude "77.6" and name "Stop" give
            // "geo:12.9,77.6?q=12.9%2C77.6(Stop)". Uri.encode escapes the comma and spaces but
            // leaves the parentheses, which carry the label.
            val geo = Uri.parse("geo:$latitude,$longitude?q=" + Uri.encode("$latitude,$longitude($pointName)"))
            val mapIntent = Intent(Intent.ACTION_VIEW, geo)
            // resolveActivity returns null when no installed app handles the link; checking it
            // first shows a toast instead of letting startActivity throw.
            if (mapIntent.resolveActivity(packageManager) != null) {
                startActivity(mapIntent)
            } else {
                toast(getString(R.string.noMapApp))
            }
        }
    }
}
