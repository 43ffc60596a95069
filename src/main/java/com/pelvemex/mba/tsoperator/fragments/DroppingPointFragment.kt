/*
 * Shows a route's dropping points in a list, lets the user pick one, and moves the booking flow on
 * from that pick. The stage list comes in through the fragment arguments in onCreate and is bound
 * to an adapter in onCreateView. Each row tap returns through onClick(view, position). A
 * view-on-map tap opens navigation; any other tap writes the choice to AppData and
 * ModelPreferencesManager, then starts either the traveller screen or the route list for the
 * return leg. The "pref is return type" preference acts as the flag between the two legs, and a
 * place picked in SearchNearPlaces reorders the list by distance.
 */
package com.pelvemex.mba.tsoperator.fragments

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.activity.AvailableRoutesActivity
import com.pelvemex.mba.tsoperator.activity.SearchNearPlaces
import com.pelvemex.mba.tsoperator.activity.TravellersActivity
import com.pelvemex.mba.tsoperator.adapter.DroppingPointsAdapter
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.FragmentListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.angular_meta.AppColorCodes
import com.pelvemex.mba.tsoperator.pojo.stage.Stage
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.common.setDroppingPoint
import com.pelvemex.mba.tsoperator.util.common.setDroppingPointReturn
import java.util.Collections
import kotlin.math.PI
import kotlin.math.acos
import kotlin.math.cos
import kotlin.math.sin

/**
 * Dropping point selection fragment
 */
class DroppingPointFragment : Fragment(), OnItemClickListener, View.OnClickListener {

    private lateinit var rvDroppingPoint: RecyclerView
    private lateinit var layoutManager: RecyclerView.LayoutManager
    private var droppingPointsAdapter: DroppingPointsAdapter? = null
    private lateinit var fragmentListener: FragmentListener
    private lateinit var layout_select_drop_point: LinearLayout
    /**
     * Holds one "lat#lng" string per stage, in stage order, built in setCityAdapter and used by
     * onActivityResult to measure distances.
     */
    private val latLangList = ArrayList<String>()
    /**
     * Read from preferences in getPrefData; a non-empty value together with AppData.isRoundTrip
     * sends an onward pick to the return-route search.
     */
    private var returnDate = ""
    private var isReturnType = ""
    /**
     * -1 means nothing picked. It is passed to every adapter built here and remapped after a
     * distance sort so it keeps pointing at the same stage.
     */
    private var lastSelectedPosition = -1
    private var source = ""
    private var destination = ""
    private var isRound = false
    /**
     * Starts as the list from the arguments and is replaced by the distance-sorted list in
     * onActivityResult, so row positions always index this list.
     */
    private var droppingPointsList = ArrayList<Stage>()

    companion object {
        // Used as the log tag, and also passed to the adapter and to
        // FragmentListener.selectedPoint to identify this fragment as the sender.
        val TAG = DroppingPointFragment::class.java.simpleName
        // Lives in the companion, so it is shared by all instances and keeps the last stored
        // colour response even when a later getPrefData finds none.
        private var colorCodes: AppColorCodes? = AppColorCodes()
        /**
         * The bundle is kept as the fragment's arguments and read in onCreate. The "source" and
         * "destination" strings must be present in the bundle or the !! throws.
         */
        fun newInstance(bundle:Bundle): DroppingPointFragment {
            val itemFragment = DroppingPointFragment()
            itemFragment.arguments = bundle
            return itemFragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = requireArguments()
        isRound = bundle.getBoolean("isRound")
        source = bundle.getString("source")!!
        destination = bundle.getString("destination")!!
        // The cast assumes the bundle holds a serializable ArrayList of Stage under
        // "droppingPointsList".
        droppingPointsList = bundle.getSerializable("droppingPointsList") as ArrayList<Stage>
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // The hosting activity must implement FragmentListener, because onClick reports every
            // selection through it.
            fragmentListener = activity as FragmentListener
        } catch (e: ClassCastException) {
            throw ClassCastException("Error in retrieving data. Please try again")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View? =
            inflater.inflate(R.layout.fragment_boarding_dropping_point, container, false)
        init(view)
        return view
    }

    /**
     * initialize the UI components
     */
    private fun init(root: View?) {
        // Runs before the colour change below so that the header uses the stored colours rather
        // than the defaults.
        getPrefData()
        rvDroppingPoint = root!!.findViewById(R.id.rvBoardingDroppingPoints)
        layout_select_drop_point = root.findViewById(R.id.layout_select_drop_point)
        // Tapping this area leads to onClick(View), which opens the place search.
        layout_select_drop_point.setOnClickListener(this)
        setCityAdapter()
        root.findViewById<TextView>(R.id.text_bpdp).text = getString(R.string.selectDropping)
        colorCodes?.let { changeColorCode(it.sectionHeaderTextColor, root.findViewById(R.id.text_bpdp),0, colorCodes?.sectionHeaderTextColor) }
    }

    /**
     * Get the preference values
     */
    private fun getPrefData() {
        if (ModelPreferencesManager.getString("pref return date") != null)
            returnDate = ModelPreferencesManager.getString("pref return date")!!
        if (ModelPreferencesManager.getAppColorResponse() != null) {
            colorCodes = ModelPreferencesManager.getAppColorResponse()
        }
    }

    /**
     * Set the adapter
     */
    private fun setCityAdapter() {
        try {
            layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
            rvDroppingPoint.layoutManager = layoutManager
            droppingPointsAdapter =
                DroppingPointsAdapter(
                    activity!!.applicationContext,
                    this,
                    droppingPointsList,
                    TAG,
                    lastSelectedPosition
                )
            latLangList.clear()
            // Rebuilt from scratch after the clear so that a recreated view does not append
            // duplicate coordinates. With an empty list, latLangList stays empty and a later
            // distance sort finds nothing to reorder.
            if (droppingPointsList != null && droppingPointsList!!.size > 0) {
                for (i in droppingPointsList) {
                    var latAndLong = i.latitude.toString() + "#" + i.longitude.toString()
                    latLangList.add(latAndLong)
                }
            }

            rvDroppingPoint.adapter = droppingPointsAdapter
        } catch (e: Exception) {
            Log.d(TAG, "exceptionMsg " + e.message)
        }
    }

    /**
     * onClick events
     */
    override fun onClick(view: View, position: Int) {
        // Rows tagged with the viewonmap string ask for navigation to that stage; every other row
        // tap counts as a selection.
        if (view.tag != null && view.tag == getString(R.string.viewonmap)) {
            val gmmIntentUri = Uri.parse(
                "google.navigation:q=" + droppingPointsList[position].latitude + ","
                        + droppingPointsList[position].longitude
            )
            val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
            // Limits the intent to the Google Maps package so that no other app handles the
            // navigation URI.
            mapIntent.setPackage("com.google.android.apps.maps")
            startActivity(mapIntent)
        } else {
            lastSelectedPosition = position
            fragmentListener.selectedPoint(droppingPointsList[position].name ?: "", TAG)
            val droppingPoint: Stage = droppingPointsList[position]
            // The preference must already exist or the !! throws. It holds the TRUE or FALSE
            // string resource written at the end of each branch below.
            var storedReturnType =
                ModelPreferencesManager.getString("pref is return type")!!
            if (storedReturnType != null) {
                isReturnType =
                    ModelPreferencesManager.getString("pref is return type") as String
            }
            Log.d(TAG, "isReturnType $isReturnType")
            ModelPreferencesManager.putString(
                "pref dropping",
                droppingPoint.name.toString()
            )
            // TRUE means the onward leg of a round trip was picked earlier, so this pick is the
            // return dropping point. The flag is then reset to FALSE and the flow goes on to
            // travellers.
            if (isReturnType == context!!.getString(R.string.TRUE)) {
                // travelDate must be non-null here or the !! throws.
                AppData.arrivalDateR = droppingPoint.travelDate!!
                AppData.dpDateR = droppingPoint.travelDate ?: ""
                setDroppingPointReturn(droppingPoint)
                ModelPreferencesManager.putString(
                    "pref arrival time return",
                    droppingPoint.time
                )
                ModelPreferencesManager.putString(
                    "pref is return type",
                    getString(R.string.FALSE)
                )
                val travellerActivityIntent = Intent(activity, TravellersActivity::class.java)
                travellerActivityIntent.putExtra(getString(R.string.SOURCE), source)
                travellerActivityIntent.putExtra(getString(R.string.DESTINATION), destination)
                startActivity(travellerActivityIntent)
            } else {
                Log.d(TAG, "isRoundTrip " + AppData.isRoundTrip + " returnDate " + returnDate)
                // Onward leg of a round trip with a return date. The flag is set to TRUE so that
                // the next pick in this fragment takes the return branch, and the route list opens
                // in round-trip mode.
                if (AppData.isRoundTrip && returnDate.isNotEmpty()) {
                    setDroppingPoint(droppingPoint)
                    AppData.arrivalDate = droppingPoint.travelDate!!
                    AppData.dpDate = droppingPoint.travelDate ?: ""
                    ModelPreferencesManager.putString(
                        "pref arrival time",
                        droppingPoint.time
                    )
                    ModelPreferencesManager.putString(
                        "pref is return type",
                        getString(R.string.TRUE)
                    )
                    val availableRoutesActivityIntent =
                        Intent(activity, AvailableRoutesActivity::class.java)
                    availableRoutesActivityIntent.putExtra(getString(R.string.SCREEN_IS_ROUND), true)
                    startActivity(availableRoutesActivityIntent)
                } else {
                    AppData.arrivalDate = droppingPoint.travelDate ?: ""
                    AppData.dpDate = droppingPoint.travelDate ?: ""
                    ModelPreferencesManager.putString(
                        "pref arrival time",
                        droppingPoint.time
                    )
                    setDroppingPoint(droppingPoint)
                    ModelPreferencesManager.putString(
                        "pref is return type",
                        getString(R.string.FALSE)
                    )
                    val travellerActivityIntent = Intent(activity, TravellersActivity::class.java)
                    travellerActivityIntent.putExtra(getString(R.string.SOURCE), source)
                    travellerActivityIntent.putExtra(getString(R.string.DESTINATION), destination)
                    startActivity(travellerActivityIntent)
                }
            }
        }
    }

    override fun onClick(v: View?) {
        // Only the select-drop-point area opens the search; the result arrives in onActivityResult
        // with request code 1.
        if ((v?.id ?: -1) == com.pelvemex.mba.canarapintotravel.R.id.layout_select_drop_point) {
            var intent = Intent(activity, SearchNearPlaces::class.java)
            startActivityForResult(intent, 1)
        }
    }

    /**
     * Reorders the dropping points by distance from the location picked in SearchNearPlaces
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only the result code is checked; "DATA" must be a "lat#lng" string. An empty string and
        // "00" leave the list unchanged.
        if (resultCode == 1) {
            if (data!!.getStringExtra("DATA") != "" && data.getStringExtra("DATA") != "00") {
                var pickedLatLng = data.getStringExtra("DATA")!!
                if (pickedLatLng.length > 0) {
                    var tempDistanceWithLatLng = ArrayList<String>()
                    // Each entry becomes "distance#lat#lng". For example, a place picked at
                    // "0.0#0.0" and a stage at "1.0#0.0" give "69.09#1.0#0.0".
                    for (i in latLangList) {
                        var distance = calculateDistance(
                            pickedLatLng.split("#")[0].toDouble(),
                            pickedLatLng.split("#")[1].toDouble(),
                            i.split("#")[0].toDouble(),
                            i.split("#")[1].toDouble()
                        )
                        tempDistanceWithLatLng.add(distance.toString() + "#" + i)
                    }
                    // entries are "distance#lat#lng"; order numerically by distance
                    Collections.sort(tempDistanceWithLatLng, compareBy { it.substringBefore("#").toDouble() })
                    Log.d(TAG, tempDistanceWithLatLng.toString())
                    // Each sorted "distance#lat#lng" entry is matched back to one not yet used
                    // Stage with exactly the same latitude and longitude. The new list therefore
                    // follows the distance order.
                    var newDroppingList = ArrayList<Stage>()
                    // Matched stages are removed from this copy, so two stages with the same
                    // coordinates each match one sorted entry instead of one stage appearing
                    // twice.
                    val remainingStages = ArrayList<Stage>(droppingPointsList)
                    for (i in tempDistanceWithLatLng) {
                        val matchIndex = remainingStages.indexOfFirst { item ->
                            i.substringAfter("#") == item.latitude.toString() + "#" + item.longitude.toString()
                        }
                        if (matchIndex >= 0) {
                            newDroppingList.add(remainingStages.removeAt(matchIndex))
                        }
                    }
                    if (newDroppingList.size > 0) {
                        // The selected stage is found again by identity in the new order. If it is
                        // not found, indexOfFirst gives -1 and no selection is passed on.
                        if (lastSelectedPosition in droppingPointsList.indices) {
                            val selected = droppingPointsList[lastSelectedPosition]
                            lastSelectedPosition = newDroppingList.indexOfFirst { it === selected }
                        }
                        droppingPointsList = newDroppingList
                        droppingPointsAdapter =
                            DroppingPointsAdapter(
                                activity!!.applicationContext,
                                this,
                                newDroppingList,
                                TAG,
                                lastSelectedPosition
                            )
                        rvDroppingPoint.adapter = droppingPointsAdapter
                    } else {
                        droppingPointsAdapter =
                            DroppingPointsAdapter(
                                activity!!.applicationContext,
                                this,
                                droppingPointsList,
                                TAG,
                                lastSelectedPosition
                            )
                        rvDroppingPoint.adapter = droppingPointsAdapter
                    }
                }
            }
        }
    }

    /**
     * calculate the distance in miles between two lat/lng points
     */
    fun calculateDistance(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
        // Uses the spherical law of cosines: each degree value is multiplied by PI/180 to get
        // radians, and acos gives the central angle between the two points.
        val theta = lon1 - lon2
        var dist = (sin(lat1 * PI / 180)
                * sin(lat2 * PI / 180)
                + (cos(lat1 * PI / 180)
                * cos(lat2 * PI / 180)
                * cos(theta * PI / 180)))
        dist = acos(dist)
        // The angle is turned back into degrees. One degree of arc is 60 nautical miles, and
        // 1.1515 converts nautical miles to statute miles. For example, lat 0 to lat 1 on the same
        // longitude gives acos(cos 1°) = 1°, and 1 × 60 × 1.1515 = 69.09 miles.
        dist = dist * 180 / PI
        dist = dist * 60 * 1.1515
        return (dist)
    }
}
