/*
 * Shows a trip's stages as a list of boarding points, stores the one picked for the onward or
 * return leg, and can reorder the list by distance from a place chosen on another screen.
 * newInstance already stores the first stage as the default boarding point, and onCreate reads the
 * same arguments back into the fragment. init builds the list along with a parallel list of
 * "latitude#longitude" strings, and onActivityResult measures from the returned place to each of
 * those strings and rebuilds the adapter nearest first. A pick writes the stage to preferences and
 * AppData, reports it to the host through FragmentListener and moves the enclosing ViewPager to
 * its second page.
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
import androidx.viewpager.widget.ViewPager

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.activity.SearchNearPlaces
import com.pelvemex.mba.tsoperator.adapter.BoardingPointsAdapter
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.FragmentListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.angular_meta.AppColorCodes
import com.pelvemex.mba.tsoperator.pojo.stage.Stage
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.common.setBoardingPoint
import com.pelvemex.mba.tsoperator.util.common.setBoardingPointReturn

import kotlin.math.acos
import kotlin.math.cos
import kotlin.math.sin

class BoardingPointFragment : Fragment(), OnItemClickListener, View.OnClickListener {

    private lateinit var fragmentListener: FragmentListener
    private lateinit var layoutManager: RecyclerView.LayoutManager
    private lateinit var rvBoardingPoint: RecyclerView
    private lateinit var layout_select_drop_point: LinearLayout
    private lateinit var boardingPointsAdapter: BoardingPointsAdapter
    /**
     * One "latitude#longitude" string per stage, in the order the stages first arrived; the
     * distance sort matches stages back by coordinates, so this order never has to follow the list
     * on screen.
     */
    private val latLangList = ArrayList<String>()
    private var colorCodes: AppColorCodes? = AppColorCodes()
    /**
     * Index of the picked stage in boardingPointsList, or -1 before any pick; it is handed to each
     * new adapter and remapped when the list is reordered.
     */
    private var lastSelectedPosition = -1
    private var isRound: Boolean = false
    /**
     * Stays null when the container is not a ViewPager, and then a pick does not change the page.
     */
    private var viewpagerBoardingDestination: ViewPager? = null
    private var boardingPointsList: ArrayList<Stage> = ArrayList()

    companion object {

        val TAG: String = BoardingPointFragment::class.java.simpleName

        /**
         * This companion field is shared by every instance.
         */
        private var returnDate = ""

        // Both keys are read here and again in onCreate: here only to store the first stage as the
        // default pick, there to fill the fragment.
        fun newInstance(bundle: Bundle): BoardingPointFragment {
            val mFragment = BoardingPointFragment()
            mFragment.arguments = bundle
            try {
                // A missing "isRound" key reads as false, which selects the onward leg.
                val isRound = bundle.getBoolean("isRound")
                val boardingPointsList =
                    bundle.getSerializable("boardingPointsList") as ArrayList<Stage>
                if (boardingPointsList.isNotEmpty()) {
                    val boardingPoint = boardingPointsList[0]
                    Log.d(TAG, "stageId ${boardingPoint.id}")

                    // Loads the stored return date before choosing which leg to set.
                    ModelPreferencesManager.getString("pref return date")?.let { returnDate = it }
                    if (AppData.isRoundTrip && returnDate.isNotEmpty()) {
                        if (isRound) {
                            setBoardingPointReturn(boardingPoint)
                        } else {
                            setBoardingPoint(boardingPoint)
                        }
                    } else {
                        setBoardingPoint(boardingPoint)
                    }
                }
            } catch (exception: Exception) {
                Log.d(TAG, "exceptionMessage ${exception.message}")
            }
            return mFragment
        }
    }


    /**
     * The host activity must implement FragmentListener; any other host fails at attach with this
     * ClassCastException.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            fragmentListener = activity as FragmentListener
        } catch (e: ClassCastException) {
            throw ClassCastException("Error in retrieving data. Please try again")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The stages and the leg come from the arguments, which a restored fragment gets back too.
        arguments?.let {
            isRound = it.getBoolean("isRound")
            (it.getSerializable("boardingPointsList") as? ArrayList<Stage>)?.let { list -> boardingPointsList = list }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_boarding_dropping_point, container, false)
        // The pager that holds this page moves on to the dropping points after a pick.
        (container as? ViewPager)?.let { viewpagerBoardingDestination = it }
        val view = init(rootView)
        layout_select_drop_point.setOnClickListener(this)
        return view
    }

    private fun init(root: View): View {
        try {
            rvBoardingPoint = root.findViewById(R.id.rvBoardingDroppingPoints)
            layout_select_drop_point = root.findViewById(R.id.layout_select_drop_point)

            // Preferences are read before the adapter is built so that returnDate and colorCodes
            // are current when the list and colours are set.
            getPrefData()
            setCityAdapter()

            // Reports position 0 to the listener, the same call a pick makes with its own
            // position.
            fragmentListener.sendData(0)

            //change color code
            colorCodes?.let {

                //change display color
                changeColorCode(
                    it.sectionHeaderTextColor,
                    root.findViewById<TextView>(R.id.text_bpdp), 0,
                    it.sectionHeaderTextColor
                )

                changeColorCode(
                    it.viewBgColor,
                    root.findViewById<LinearLayout>(R.id.main_layout), 4,
                    it.textFieldPlaceholderColor
                )

            }
        } catch (exception: Exception) {
            Log.d(TAG, "exceptionMsg ${exception.message}")
        }
        return root
    }

    private fun getPrefData() {
        //get prefs return date
        if (ModelPreferencesManager.getString("pref return date") != null) {
            // returnDate changes only when a value is stored; otherwise the companion keeps
            // whatever an earlier instance loaded.
            returnDate = ModelPreferencesManager.getString("pref return date")!!
        }

        //getColor codes
        ModelPreferencesManager.getAppColorResponse()?.let {
            // Without a stored colour response, the default AppColorCodes() instance stays in use.
            colorCodes = it
        }
    }

    private fun setCityAdapter() {
        layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        rvBoardingPoint.layoutManager = layoutManager
        // activity!! requires the fragment to be attached here, which holds during onCreateView.
        boardingPointsAdapter = BoardingPointsAdapter(
            activity!!.applicationContext,
            this,
            boardingPointsList,
            TAG,
            lastSelectedPosition
        )

        // convert to array list of string
        if (boardingPointsList.size > 0) {
            // For a stage at 12.9, 74.8 this adds "12.9#74.8", the same format the returned search
            // result is split on.
            boardingPointsList.forEach { boardingPoint ->
                val latLong = "${boardingPoint.latitude}#${boardingPoint.longitude}"  // convert #sep latitude and longitude and add to arraylist
                latLangList.add(latLong)
            }

        }

        rvBoardingPoint.adapter = boardingPointsAdapter
    }

    override fun onClick(view: View, position: Int) {
        // Rows tagged with the "view on map" string start navigation to that stage; every other
        // click counts as picking the stage.
        if (view.tag != null && view.tag == getString(R.string.viewonmap)) {
            val gmmIntentUri = Uri.parse(
                "google.navigation:q=" + boardingPointsList[position].latitude + ","
                        + boardingPointsList[position].longitude
            )

            val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
            // Limiting the intent to the Google Maps package means no other map app is offered for
            // the google.navigation URI.
            mapIntent.setPackage("com.google.android.apps.maps")

            startActivity(mapIntent)

        } else {
            lastSelectedPosition = position
            fragmentListener.sendData(position)
            // A stage without a name is reported as an empty string.
            fragmentListener.selectedPoint(boardingPointsList[position].name ?: "", TAG)

            val boardingPoint = boardingPointsList[position]
            Log.d(TAG, "stageId ${boardingPoint.id}")

            ModelPreferencesManager.putString(
                "pref boarding", boardingPoint.name.toString()
            )

            // The return leg is chosen only when AppData marks a round trip, a return date is
            // stored and this page is the return page; with isRoundTrip true but returnDate "",
            // the pick still goes to the onward leg.
            if (AppData.isRoundTrip && returnDate.isNotEmpty()) {
                if (isRound) {
                    setBoardingPointReturn(boardingPoint)
                    ModelPreferencesManager.putString(
                        "pref departure time return", boardingPoint.time
                    )
                    // Return-leg picks write the R-suffixed AppData fields and the "return" time
                    // key, leaving the onward values alone.
                    AppData.departureDateR = boardingPoint.travelDate.toString()
                    AppData.bpDateR = boardingPoint.travelDate.toString()

                } else {

                    setBoardingPoint(boardingPoint)

                    ModelPreferencesManager.putString(
                        "pref departure time", boardingPoint.time
                    )
                    AppData.departureDate = boardingPoint.travelDate.toString()
                    AppData.bpDate = boardingPoint.travelDate.toString()
                }
            } else {
                setBoardingPoint(boardingPoint)

                ModelPreferencesManager.putString(
                    "pref departure time", boardingPoint.time
                )
                AppData.departureDate = boardingPoint.travelDate.toString()
                AppData.bpDate = boardingPoint.travelDate.toString()
            }
            // Page 1 of the pager is where the trip continues after a boarding point is picked.
            viewpagerBoardingDestination?.currentItem = 1
        }

    }

    override fun onClick(v: View?) {
        when {
            // Opens the place search; its answer reaches onActivityResult.
            v?.id == com.pelvemex.mba.canarapintotravel.R.id.layout_select_drop_point -> {
                val intent = Intent(activity, SearchNearPlaces::class.java)
                startActivityForResult(intent, 1)
            }
        }
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        when (resultCode) {
            1 -> {
                // Only result code 1 is handled; the "DATA" extra must be a non-empty
                // "latitude#longitude" string other than "00" before any distance is measured.
                if (data!!.getStringExtra("DATA") != "" && data.getStringExtra("DATA") != "00") {
                    if (data.getStringExtra("DATA")!!.isNotEmpty()) {
                        val distanceList = ArrayList<String>()

                        // Each entry becomes "distance#latitude#longitude", for example
                        // "3.2#12.9#74.8"; substringBefore("#") later yields 3.2 for sorting and
                        // substringAfter("#") yields "12.9#74.8" for matching.
                        latLangList.forEachIndexed { index, _ ->
                            // here convert to string and split .We need latlong seperately.
                            val fromLatLong = data.getStringExtra("DATA")!!.split("#")
                            val toLatLong = latLangList[index].split("#")

                            val distance = calculateDistance(
                                fromLatLong[0].toDouble(), fromLatLong[1].toDouble(),
                                toLatLong[0].toDouble(), toLatLong[1].toDouble()
                            )

                            // here the sorting is performed based on distance.So add the distance with list
                            distanceList.add("${distance.toString()}#${latLangList[index]}")
                        }
                        

                        // here  sorting is performed
                        distanceList.sortBy { it.substringBefore("#").toDouble() }
                        Log.d(TAG, distanceList.toString())

                        // A stage is placed at the first entry whose coordinates equal its own.
                        val sortedBoardingPoint = ArrayList<Stage>()

                        //Add boarding points to list according to distance
                        distanceList.forEach { distance ->
                            boardingPointsList.forEach { boardingPoint ->
                                if (distance.substringAfter("#") == "${boardingPoint.latitude}#${boardingPoint.longitude}"
                                    && sortedBoardingPoint.none { it === boardingPoint }
                                ) {
                                    sortedBoardingPoint.add(boardingPoint)
                                }
                            }
                        }

                        // The pick follows its stage through the reorder: a stage picked at index
                        // 4 that sorts to first place leaves lastSelectedPosition at 0; if it is
                        // not found, indexOfFirst gives -1.
                        if (sortedBoardingPoint.size > 0) {
                            if (lastSelectedPosition in boardingPointsList.indices) {
                                val selected = boardingPointsList[lastSelectedPosition]
                                lastSelectedPosition = sortedBoardingPoint.indexOfFirst { it === selected }
                            }
                            boardingPointsList = sortedBoardingPoint
                            boardingPointsAdapter = BoardingPointsAdapter(
                                activity!!.applicationContext,
                                this,
                                sortedBoardingPoint,
                                TAG,
                                lastSelectedPosition
                            )
                            rvBoardingPoint.adapter = boardingPointsAdapter
                        } else {
                            boardingPointsAdapter = BoardingPointsAdapter(
                                activity!!.applicationContext,
                                this,
                                boardingPointsList,
                                TAG,
                                lastSelectedPosition
                            )
                            rvBoardingPoint.adapter = boardingPointsAdapter
                        }
                    }
                }
            }
        }
    }


    fun calculateDistance(
        sourceLatitude: Double,
        sourceLongitude: Double,
        destinationLatitude: Double,
        destinationLongitude: Double
    ): Double {
        // Uses the spherical law of cosines on inputs given in degrees: equal points give a cosine
        // sum of 1, acos 0 and a distance of 0.
        val theta = sourceLongitude - destinationLongitude
        // degrees to radians
        val sourceLatitudeRad = sourceLatitude * Math.PI / 180
        val destinationLatitudeRad = destinationLatitude * Math.PI / 180
        var dist = sin(sourceLatitudeRad) * sin(destinationLatitudeRad) + (cos(sourceLatitudeRad)
                * cos(destinationLatitudeRad) * cos(theta * Math.PI / 180))
        dist = acos(dist)
        // radians to degrees
        dist = dist * 180 / Math.PI
        // One degree of arc becomes 60 * 1.1515 = 69.09, so points exactly one degree of latitude
        // apart on the same longitude return 69.09.
        dist = dist * 60 * 1.1515

        return dist
    }

}
