/*
 * Lists the bus services found for a source, destination and journey date, lets the user move the
 * date by a day or pick it from a calendar, narrow the rows with the body and AC radio buttons or
 * with the sort, time and bus-type choices FilterActivity sends back, and opens CoachActivity for
 * a tapped service. onCreate applies the stored colour theme, then init reads intent extras and
 * preferences, builds the four bus-type entries, wires listeners and starts availableRoutesApi,
 * whose reply comes back through success, error or failure. The fetched list, the filter results
 * and the filter choices live in fields shared by every handler.
 */
package com.pelvemex.mba.tsoperator.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.adapter.AvailableRoutesAdapter
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.angular_meta.AppColorCodes
import com.pelvemex.mba.tsoperator.pojo.available_routes.AvailableRoutesModel
import com.pelvemex.mba.tsoperator.pojo.available_routes.BusAmenity
import com.pelvemex.mba.tsoperator.pojo.available_routes.Result
import com.pelvemex.mba.tsoperator.pojo.bus_type.BusType
import com.pelvemex.mba.tsoperator.pojo.filter_by.FilterBy
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.*
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.visible
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.google.android.material.floatingactionbutton.FloatingActionButton
import kotlinx.android.synthetic.main.activity_available_routes.*

import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Date

/*
* Displays the available bus serving
* previous date,next date and today date selection */

class AvailableRoutesActivity : AppCompatActivity(), OnItemClickListener, View.OnClickListener, ApiListener,
    RadioGroup.OnCheckedChangeListener, View.OnTouchListener {

    private val TAG = "AvailableRoutesActivity"
    /**
     * Replaced by a new vertical LinearLayoutManager each time setSearchListAdapter runs.
     */
    private lateinit var layoutManagerBooking: RecyclerView.LayoutManager
    /**
     * Rows from the last successful reply that carried a result; success swaps in the reply's list
     * object, sorting on Apply reorders it in place, and each new adapter is built over it.
     */
    private var availableRoutesList: MutableList<Result> = ArrayList()
    private var source = ""
    private var destination = ""
    /**
     * Stays null only until init fills it from the intent or the "pref journey date" preference;
     * from setPreNextDateVisibility onward many reads use !!, so one of the two must supply it.
     * Calendar results are turned into the same form through getDateYMD before use.
     */
    private var journeyDate: String? = null
    private var sourceId = ""
    private var destinationId = ""
    /**
     * True when this screen shows the return leg; it selects the swapped route in init, the return
     * preference keys in the row click handler and the analytics label in onCreate.
     */
    private var isRound = false
    /**
     * Filled only from "pref return date"; together with AppData.isRoundTrip a non-empty value
     * shows the depart/return tabs and sends row taps through the round-trip branch.
     */
    private var returnDate = ""
    /**
     * Sort choice from FilterActivity: "Cheapest first", "Early departure", any other non-empty
     * text (latest departure first), or empty for no sort; it is also sent back when the filter
     * screen is reopened.
     */
    private var sortType = ""
    /**
     * Sent to and received back from FilterActivity; cleared by the reset path.
     */
    private var busTypeSingle = ""
    /**
     * Departure and arrival option lists exchanged with FilterActivity so it can show the previous
     * choices again.
     */
    private var departureList = ArrayList<FilterBy>()
    private var arrivalList = ArrayList<FilterBy>()
    /**
     * Four BusType rows built in init in the order Seater, Sleeper, AC, Non-AC; their isSelected
     * flags are what FilterActivity receives, and after Apply the list is replaced by the one it
     * returns. The labels must equal the strings getSelectedFilter produces, because the filters
     * compare them as text.
     */
    private var busList = ArrayList<BusType>()
    /**
     * Labels from the last radio selection; before FilterActivity opens, each busList entry whose
     * busType equals one of them is marked selected.
     */
    private var selectedBusType = ArrayList<String>()
    private var authToken = ""
    /**
     * Rows produced by the latest filter step; when non-empty it is the list the adapter shows, so
     * row taps index into it instead of availableRoutesList.
     */
    private  var filteredList: MutableList<Result> = ArrayList()
    private lateinit var searchListAdapter : AvailableRoutesAdapter
    /**
     * Base list for the time filters and for a single radio label; the Apply path points it at
     * availableRoutesList, and the arrival and bus-type steps repoint it at the previous step's
     * result.
     */
    private var listForFilter: MutableList<Result> = ArrayList()
    /**
     * Base list for a two-label radio filter; setFilterSelection ends by pointing it at
     * availableRoutesList or at filteredList, depending on whether time ranges are active.
     */
    private var updatedList : MutableList<Result> = ArrayList()
    /**
     * Null until an Apply result carries bus types; once set, a single radio label no longer
     * resets listForFilter to availableRoutesList.
     */
    private var individualList : MutableList<Result>? = null
    /**
     * Selected departure and arrival ranges from FilterActivity, each FilterBy.time written as
     * "start - end" in HH:mm; an empty list means that filter is off.
     */
    private var departureTime = ArrayList<FilterBy>()
    private var arrivalTime = ArrayList<FilterBy>()
    /**
     * Theme colours kept by setColorTheme for recolouring the depart and return tabs; they stay
     * empty when no theme is stored.
     */
    private var selectedColorBg: String? = ""
    private var selectedColor: String? = ""
    /**
     * Boarding and drop-off ids sent to CoachActivity outside the BpDp fare mode; a service with
     * no first id keeps the value from an earlier tap, and both start empty.
     */
    private var boardingAt = ""
    private var dropOff = ""
    /**
     * Does nothing without a stored AppColorCodes. Each changeColorCode call takes a colour, the
     * target view, a mode number and a second colour; the filter button and the three arrow icons
     * are tinted directly, and Color.parseColor accepts only forms such as #RRGGBB or #AARRGGBB,
     * throwing IllegalArgumentException for other text.
     */
    fun setColorTheme() {
        val appColorResponse: AppColorCodes? = ModelPreferencesManager.getAppColorResponse()
        if(appColorResponse!=null) {
            selectedColorBg = appColorResponse.iconsAndButtonsColor
            selectedColor = appColorResponse.textTitleColor
            changeColorCode(
                appColorResponse!!.navBgColor,
                findViewById(R.id.toolbar),
                3,
                appColorResponse!!.textTitleColor
            )
            changeColorCode(
                appColorResponse!!.iconsAndButtonsColor,
                findViewById(R.id.layout_sort_filter),
                4,appColorResponse!!.textTitleColor
            )
            changeColorCode(
                appColorResponse!!.textFieldPlaceholderColor,
                findViewById(R.id.tv_back),
                0,appColorResponse!!.textFieldPlaceholderColor
            )
            changeColorCode(
                appColorResponse!!.textTitleColor,
                findViewById(R.id.tvSortFilter),
                0,appColorResponse!!.textTitleColor
            )
            changeColorCode(
                appColorResponse!!.textFieldPlaceholderColor,
                findViewById(R.id.tvDate),
                0,appColorResponse!!.textFieldPlaceholderColor
            )
            changeColorCode(
                appColorResponse!!.viewBgColor,
                findViewById(R.id.main_layout),
                4,appColorResponse!!.textFieldPlaceholderColor
            )
            findViewById<FloatingActionButton>(R.id.filterFab).backgroundTintList =  ColorStateList.valueOf(Color.parseColor(appColorResponse!!.iconsAndButtonsColor));
            val color = Color.parseColor(appColorResponse.textFieldPlaceholderColor)
            findViewById<ImageView>(R.id.searchtoolbar_image_back).setColorFilter(color, PorterDuff.Mode.SRC_IN)
            findViewById<ImageView>(R.id.imgNextDate).setColorFilter(color, PorterDuff.Mode.SRC_IN)
            findViewById<ImageView>(R.id.imgPreDate).setColorFilter(color, PorterDuff.Mode.SRC_IN)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_available_routes)
        // Must follow setContentView, since setColorTheme and init look up views of this layout.
        setColorTheme()
        // init must run before the arrow checks below, because it is where journeyDate gets its
        // value.
        init()
        setPreNextDateVisibility()
        // Hides the previous-day arrow when isPreviousDate reports true for the journey date; the
        // !! requires journeyDate to be non-null.
        if (journeyDate?.let { isPreviousDate(it) }!!) {
            imgPreDate.gone()
        } else {
            imgPreDate.visible()
        }
        // Logs a "tripSearch" event whose label tells the return-leg search apart from the
        // outbound one.
        if (isRound) {
            updateFirebase("tripSearch", "roundTripSearch", this)
        } else {
            updateFirebase("tripSearch", "homeTripSearch", this)
        }
    }

    /*
      * initialize the variables
      * */
    private fun init() {
        val intent = intent
        // Each extra is read only when present, so missing ones keep the field defaults.
        if (intent.hasExtra(getString(R.string.SCREEN_IS_ROUND))) {
            isRound = intent.getBooleanExtra(getString(R.string.SCREEN_IS_ROUND), false)
        }
        if (intent.hasExtra(getString(R.string.SOURCE))) {
            source = intent.getStringExtra(getString(R.string.SOURCE)).toString()
        }
        if (intent.hasExtra(getString(R.string.DESTINATION))) {
            destination = intent.getStringExtra(getString(R.string.DESTINATION)).toString()
        }
        if (intent.hasExtra(getString(R.string.SOURCE_ID))) {
            sourceId = intent.getStringExtra(getString(R.string.SOURCE_ID)).toString()
        }
        if (intent.hasExtra(getString(R.string.DESTINATION_ID))) {
            destinationId = intent.getStringExtra(getString(R.string.DESTINATION_ID)).toString()
        }
        if (intent.hasExtra(getString(R.string.JOURNEY_DATE))) {
            journeyDate = intent.getStringExtra(getString(R.string.JOURNEY_DATE))
        }
        Log.d(TAG, "journeyDate==> $journeyDate")

        // Runs after the extras, so any route or date stored in preferences overrides what the
        // intent carried.
        getPrefData()
        tv_back.text = ("$source-$destination")
        // In BpDp fare mode the title uses the text after the last comma of each name, unless its
        // id begins with "-1:" or the name has no comma. Example: source "Stop A,Town B" with id
        // "7" and destination "Town C" give "Town B-Town C".
        if (AppData.isAllowBpDpFare) {
            var boardingText = "";
            boardingText = if (!sourceId.startsWith("-1:") && source.contains(",")) {
                val list = source.split(",")
                "$boardingText${list[list.size - 1]}"
            } else {
                "$boardingText$source"
            }
            if (!destinationId.startsWith("-1:") && destination.contains(",")) {
                val list = destination.split(",")
                boardingText = "$boardingText-${list[list.size - 1]}"
            } else {
                boardingText = "$boardingText-$destination"
            }
            tv_back.text = boardingText
        }
        // Requires journeyDate non-null; an empty date leaves the label unchanged.
        if (journeyDate!!.length > 0) {
            tvDate.text = getDateMD(journeyDate!!)
        }
        // Rebuilt from scratch on each init, so repeated calls never duplicate entries.
        busList.clear()
        val seater = BusType()
        // On the abc_subdomain the body labels come from string resources instead of "Seater" and
        // "Sleeper"; getSelectedFilter and the filter code use the same resources.
        if (AppData.subDomainName == getString(R.string.abc_subdomain))
            seater.busType = getString(R.string.shuttle)
        else
            seater.busType = "Seater"
        seater.icon = R.drawable.ic_seater
         busList.add( seater)
        val sleeper = BusType()
        if (AppData.subDomainName ==  getString(R.string.abc_subdomain))
            sleeper.busType = getString(R.string.sprinter)
        else
            sleeper.busType = "Sleeper"
        sleeper.icon = R.drawable.ic_sleeper_seat
        busList.add(sleeper)

        val ac = BusType()
        ac.busType = "AC"
        ac.icon = R.drawable.ic_ac
        busList.add(ac)

        val nonAc = BusType()
        nonAc.busType = "Non-AC"
        nonAc.icon = R.drawable.ic_no_ac
        busList.add(nonAc)

        clickListener()
        // The tab strip appears only for round trips with a stored return date.
        if (AppData.isRoundTrip == true && returnDate.length > 0) {
            layout_journey_type.visible()
            if (isRound) {
                // Loads the swapped route and the return-leg date; the title is set afresh here,
                // so the BpDp shortening above is not applied to it.
                valueInterchange()
                tv_back.text = "$source-$destination"
                if (journeyDate!!.length > 0) {
                    tvDate.text = getDateMD(journeyDate!!)
                }
                // Marks Return as active and Depart as inactive; both tabs are then disabled, so
                // their click handlers do not run.
                img_tick.visible()
                btn_return.setBackgroundResource(R.drawable.tab_button_selected_)
                btn_return.setTextColor(resources.getColor(R.color.colorRed))
                btn_depart.setBackgroundResource(R.drawable.tab_button_unselected_)
                txt_depart.setTextColor(resources.getColor(R.color.colorDimShadow6))
                btn_return.setEnabled(false)
                btn_depart.setEnabled(false)
            } else {
                // Reloads the outbound route and dates from preferences, then shows the Return tab
                // as unselected and disables both tabs.
                getPrefData()
                img_tick.gone()
                btn_return.setBackgroundResource(R.drawable.tab_button_unselected_)
                btn_return.setTextColor(resources.getColor(R.color.colorDimShadow6))
                btn_return.setEnabled(false)
                btn_depart.setEnabled(false)
            }
        } else {
            layout_journey_type.gone()
        }

        // Without a connection only a toast appears and the list stays as it is.
        if (isNetworkAvailable()) {
            availableRoutesApi()
        } else {
            noNetworkToast()
        }
    }

    /**
     * Return leg: source and destination are swapped from the stored outbound values. The date is
     * the return date, unless "pref journey date changed" (written by the date arrows) is later.
     */
    private fun valueInterchange() {
        // The stored outbound source becomes this leg's destination and the outbound destination
        // its source, each only when stored.
        if ((ModelPreferencesManager.getString("pref source") != null)) {
            destination = ModelPreferencesManager.getString("pref source")!!
        }
        if ((ModelPreferencesManager.getString("pref source id") != null)) {
            destinationId = ModelPreferencesManager.getString("pref source id")!!
        }
        if ((ModelPreferencesManager.getString("pref dest") != null)) {
            source = ModelPreferencesManager.getString("pref dest")!!
        }
        if ((ModelPreferencesManager.getString("pref dest id") != null)) {
            sourceId = ModelPreferencesManager.getString("pref dest id")!!
        }
        // A date stepped with the arrows replaces the journey date before it is compared with the
        // return date below.
        if ((ModelPreferencesManager.getString("pref journey date changed") != null)) {
            journeyDate = ModelPreferencesManager.getString("pref journey date changed")!!

        }
        // Both dates must be in yyyy-MM-dd format. If the journey date is after the return date,
        // it is moved on one step by getNextDate; otherwise, or with no journey date, the return
        // date is used.
        if ((ModelPreferencesManager.getString("pref return date") != null)) {
            val returnJourneyDate = ModelPreferencesManager.getString("pref return date")!!
            Log.d(TAG, "journeyDate===> $journeyDate returnJourneyDate $returnJourneyDate")
            // parse throws ParseException for text not in this pattern; nothing here catches it,
            // so it reaches init.
            val dateFormat = SimpleDateFormat("yyyy-MM-dd")

            if (journeyDate != null && journeyDate!!.length > 0) {
                val firstDate: Date = dateFormat.parse(journeyDate)
                val secondDate: Date = dateFormat.parse(returnJourneyDate)

                // Equal dates are not "after", so a journey on the return day yields the return
                // date.
                journeyDate = if (firstDate.after(secondDate)) journeyDate?.let { getNextDate(it) } else returnJourneyDate
            }else{
                journeyDate = returnJourneyDate
            }
        }
    }

    /**
     * Every value is overwritten only when its preference exists, so missing keys keep what init
     * already set.
     */
    private fun getPrefData() {
        // Without a login token authToken stays empty, which makes availableRoutesApi use the call
        // without a token.
        if (ModelPreferencesManager.getLoginResponse() != null) {
            val loginResponse = ModelPreferencesManager.getLoginResponse()
            if (loginResponse?.body?.customer?.authenticationToken != null)
                authToken = loginResponse?.body?.customer?.authenticationToken!!
        }
        if ((ModelPreferencesManager.getString("pref source") != null)) {
            source = ModelPreferencesManager.getString("pref source")!!
        }
        if ((ModelPreferencesManager.getString("pref source id") != null)) {
            sourceId = ModelPreferencesManager.getString("pref source id")!!

        }
        if ((ModelPreferencesManager.getString("pref dest") != null)) {
            destination = ModelPreferencesManager.getString("pref dest")!!
        }
        if ((ModelPreferencesManager.getString("pref dest id") != null)) {
            destinationId = ModelPreferencesManager.getString("pref dest id")!!
        }
        // Reads the outbound date; "pref journey date changed", written by the arrows, is read
        // only in valueInterchange.
        if ((ModelPreferencesManager.getString("pref journey date") != null)) {
            journeyDate = ModelPreferencesManager.getString("pref journey date")!!
        }
        if ((ModelPreferencesManager.getString("pref return date") != null)) {
            returnDate = ModelPreferencesManager.getString("pref return date")!!
        }
        Log.d(
            TAG,
            "destination=> pref  $destination " + "destinationId $destinationId " + "sourceId $sourceId"
        )

    }

    /**
     * This activity handles every event; the touch listeners on the four radio buttons let a
     * checked button be unchecked (see onTouch).
     */
    private fun clickListener() {
        btn_back.setOnClickListener(this)
        imgPreDate.setOnClickListener(this)
        imgNextDate.setOnClickListener(this)
        layout_sort_filter.setOnClickListener(this)
        btn_depart.setOnClickListener(this)
        btn_return.setOnClickListener(this)
        tvDate.setOnClickListener(this)
        // Both groups share one handler, which rebuilds the filter from the state of both groups.
        rg1.setOnCheckedChangeListener(this)
        rg2.setOnCheckedChangeListener(this)
        layout_sleeper.setOnTouchListener(this)
        layout_seater.setOnTouchListener(this)
        layout_ac.setOnTouchListener(this)
        layout_non_ac.setOnTouchListener(this)
        filterFab.setOnClickListener(this)
    }

    /**
     * Picks the endpoint by whether a login token exists; both build the call from sourceId,
     * destinationId and journeyDate, record its request text in availableRoutesUrl and hand it to
     * ApiRepo.callRetrofit with this activity as listener, so the reply arrives in success, error
     * or failure while progress_bar is passed along. journeyDate and APIClient.client must both be
     * non-null.
     */
    private fun availableRoutesApi() {
        val apiService = APIClient.client!!.create(ApiInterface::class.java)
        if (authToken.isEmpty()) {
            val call = apiService.availableRoutes(sourceId, destinationId, journeyDate!!)
            availableRoutesUrl = call.request().toString()
            Log.d(TAG, "availableRoutesCall: availableRoutesUrl $availableRoutesUrl")
            Log.d(TAG, "availableRoutesCall: sourceId $sourceId")
            Log.d(TAG, "availableRoutesCall: destinationId $destinationId")
            Log.d(TAG, "availableRoutesCall: journeyDate $journeyDate")
            ApiRepo.callRetrofit(
                call,
                this,
                availableRoutesUrl,
                this,
                progress_bar,
                this
            )
        } else {
            val call = apiService.availableRoutesWithToken(sourceId, destinationId, journeyDate!!, authToken)
            availableRoutesUrl = call.request().toString()
            Log.d(TAG, "availableRoutesCall: availableRoutesUrl $availableRoutesUrl")
            Log.d(TAG, "availableRoutesCall: sourceId $sourceId")
            Log.d(TAG, "availableRoutesCall: destinationId $destinationId")
            Log.d(TAG, "availableRoutesCall: journeyDate $journeyDate")
            ApiRepo.callRetrofit(
                call,
                this,
                availableRoutesUrl,
                this,
                progress_bar,
                this
            )
        }
    }

    /**
     * Set before every request; reading it before the first availableRoutesApi call throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var availableRoutesUrl: String

    /**
     * Builds a fresh layout manager and adapter over availableRoutesList each time, discarding the
     * previous adapter, so callers that need a filtered view must call filterList afterwards.
     */
    private fun setSearchListAdapter() {
        // Falls back to #3e4095 when no theme is stored, textTitleColor is null, or textTitleColor
        // is not exactly seven characters (the #RRGGBB form); in that last case the button colour
        // falls back as well. Example: "#AA112233" has nine characters, so both fall back.
        var titleColor: String? = "#3e4095"
        // This local hides the selectedColor field; only the local is passed to the adapter and
        // the field is left unchanged.
        var selectedColor: String? = "#3e4095"

        val appColorResponse = ModelPreferencesManager.getAppColorResponse()

        if(appColorResponse!=null && appColorResponse.textTitleColor!=null){
            titleColor = appColorResponse.textTitleColor!!
            selectedColor=  appColorResponse.iconsAndButtonsColor.toString()
            if(titleColor.length  == 7){
                selectedColor=  appColorResponse.iconsAndButtonsColor.toString()
            }else{
                titleColor = "#3e4095"
                selectedColor =  "#3e4095"
            }
        }else{
            titleColor = "#3e4095"
            selectedColor = "#3e4095"
        }

        layoutManagerBooking = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rvSearchList.layoutManager = layoutManagerBooking
        searchListAdapter = AvailableRoutesAdapter(this, this,availableRoutesList,selectedColor)
        rvSearchList.adapter = searchListAdapter
    }


    /**
     * Handles a tap on a result row. A service flagged isAllowMultiStationBlockedService only
     * shows a toast with its allowed time. Otherwise the chosen service is written to preferences
     * and shared state and CoachActivity opens with its details; any exception inside the try is
     * logged and the screen stays put.
     */
    override fun onClick(view: View, position: Int) {
        // position indexes the rows shown: the filter result when there is one.
        val availableRoutesList = if (filteredList.isNotEmpty()) filteredList else availableRoutesList
        // The position must lie within the list chosen above, or indexing throws here, before the
        // try block.
        if (availableRoutesList[position].isAllowMultiStationBlockedService != null && availableRoutesList[position].isAllowMultiStationBlockedService== true) {
            Toast.makeText(this,getString(R.string.bookingAvailableLabel) + " " +availableRoutesList[position].multiStationAllowedTime + " " +getString(R.string.for_this_route),Toast.LENGTH_SHORT).show()
        } else {
            try {
                Log.d(TAG, "originId====> ${availableRoutesList!![position].originId}" + " destinationId ${
                    availableRoutesList!![position].destinationId} reservationId ${availableRoutesList!![position].reservationId} " +
                            "filteredList ${filteredList!!.size}")
                // The return leg saves its schedule and reservation under the return keys, so the
                // outbound choice stored earlier is kept.
                if (AppData.isRoundTrip == true && returnDate.length > 0) {
                    if (isRound) {
                        setScheduleReturn(availableRoutesList!![position])
                       ModelPreferencesManager.putString("pref reservation id return", (availableRoutesList!![position].reservationId).toString())
                    } else {
                        setSchedule(availableRoutesList!![position])
                        ModelPreferencesManager.putString("pref reservation id", (availableRoutesList!![position].reservationId).toString())
                   }
                } else {
                    setSchedule(availableRoutesList!![position])
                    ModelPreferencesManager.putString("pref reservation id", (availableRoutesList!![position].reservationId).toString())
                }

                // A missing amenities list is passed on as an empty list rather than null.
                if (availableRoutesList!![position].busAmenities!=null) {
                    val result: List<BusAmenity> = availableRoutesList!![position].busAmenities as List<BusAmenity>
                    setBusAmenities(result as MutableList<BusAmenity>)
                } else {
                    val result: MutableList<BusAmenity> = ArrayList()
                    setBusAmenities(result)
                }
                ModelPreferencesManager.putString("pref tax status", availableRoutesList[position].taxStatus)
                // A null isBima counts as false.
                AppData.isBimaEnabled = availableRoutesList[position].isBima != null && availableRoutesList[position].isBima!!
                // These overwrite the screen's route ids with the service's own; later searches
                // from this screen, such as a date change, send these ids.
                if (availableRoutesList!![position].originId != null){
                    sourceId = (availableRoutesList!![position].originId).toString()
                }
                if (availableRoutesList!![position].destinationId != null){
                    destinationId = (availableRoutesList!![position].destinationId).toString()
                }
                updateFirebase("serviceselection", "serviceSelection", this)
                try {
                    // A date that getNextDateDMMM cannot handle is only logged, leaving
                    // AppData.nextDate as it was; a null journeyDate stores the text "null".
                    val nextdate = journeyDate?.let { getNextDateDMMM(it) }
                    AppData.nextDate = ("$nextdate")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                ModelPreferencesManager.putString("pref bus name",availableRoutesList!![position].number)
                ModelPreferencesManager.putString("pref bus type",availableRoutesList!![position].busType)

                val intent = Intent(this, CoachActivity::class.java)
                intent.putExtra(getString(R.string.SCREEN_IS_ROUND), isRound)
                intent.putExtra(getString(R.string.JOURNEY_DATE), journeyDate)
                intent.putExtra(getString(R.string.BUS_TYPE), availableRoutesList!![position].busType)
                intent.putExtra(getString(R.string.DESCRIPTION), availableRoutesList!![position].description)
                intent.putExtra(getString(R.string.IS_SHOW_DESCRIPTION), availableRoutesList!![position].is_show_description)
                intent.putExtra(getString(R.string.BUS_NAME), availableRoutesList!![position].number)
                intent.putExtra(getString(R.string.DEPARTURE_TIME), availableRoutesList!![position].depTime)
                intent.putExtra(getString(R.string.RESERVATION_ID), (availableRoutesList!![position].reservationId).toString())
                intent.putExtra(getString(R.string.SOURCE), source)
                intent.putExtra(getString(R.string.DESTINATION), destination)
                intent.putExtra(getString(R.string.SOURCE_ID), sourceId)
                intent.putExtra(getString(R.string.DESTINATION_ID), destinationId)
                // In BpDp fare mode the first boarding point whose name equals the text before the
                // first comma of source is stored and sent; with no match no boarding extra is
                // added. Example: source "Stop A,Town B" matches a point named "Stop A", giving
                // the extra "Stop A,<origin> - <time>".
                if (AppData.isAllowBpDpFare == true) {
                    if (availableRoutesList!![position].boardingPointDetails != null && availableRoutesList!![position].boardingPointDetails!!.size > 0) {
                        for (boarding in availableRoutesList!![position].boardingPointDetails!!) {
                            if (source.split(",").get(0) == boarding.name.toString()) {
                                ModelPreferencesManager.putString("pref boarding", (boarding.name).toString())
                                ModelPreferencesManager.putString("pref boarding id", (boarding.id).toString())
                                intent.putExtra(getString(R.string.BOARDING_DETAILS), boarding.name + "," + availableRoutesList!![position].origin + " - "+boarding.time)
                                break

                            }

                        }
                    }

                    // Drop-off points are matched the same way against the part of destination
                    // before its first comma.
                    if (availableRoutesList!![position].dropOffDetails != null && availableRoutesList!![position].dropOffDetails!!.size > 0) {
                        for (dropping in availableRoutesList!![position].dropOffDetails!!) {
                            if (destination.split(",").get(0) == dropping.name.toString()) {
                                ModelPreferencesManager.putString("pref dropping id", (dropping.id).toString())
                                ModelPreferencesManager.putString("pref dropping", (dropping.name).toString())
                                intent.putExtra(getString(R.string.DROPPING_DETAILS), dropping.name + "," +availableRoutesList!![position].destination + " - " + dropping.time)
                                break
                            }
                        }
                    }

            }else{
                // Outside BpDp mode the first boarding and drop-off ids are sent, each replacing
                // the stored value only when present.
                if(availableRoutesList!![position].boardingPointDetails?.firstOrNull()?.id != null){
                    boardingAt = availableRoutesList!![position].boardingPointDetails?.firstOrNull()?.id.toString()
                }
                if(availableRoutesList!![position].dropOffDetails?.firstOrNull()?.id != null){
                    dropOff = availableRoutesList!![position].dropOffDetails?.firstOrNull()?.id.toString()
                }
                intent.putExtra(getString(R.string.BOARDING_AT), boardingAt)
                intent.putExtra(getString(R.string.DROP_OFF), dropOff)
            }
                startActivity(intent)
            }catch (e: Exception){
                Log.d(TAG, "exceptionMsg ${e.message}")
            }
        }
    }

    /**
     * Handles the toolbar, the date arrows, both filter openers, the trip tabs and the date label.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> {
                onBackPressed()
            }
            R.id.imgPreDate -> {
                // Moves the date back one step and stores it under "pref journey date changed",
                // the key valueInterchange reads for the return leg.
                journeyDate = journeyDate?.let { getPreviousDate(it) }
                ModelPreferencesManager.putString("pref journey date changed",journeyDate)
                setPreNextDateVisibility()
                tvDate.text = journeyDate?.let { getDateMD(it) }
                // Clearing the radio groups is reported to onCheckedChanged, so the radio filter
                // is rebuilt before the new list arrives.
                bottomLayoutVisibility()
                // Bus types are unmarked so the next filter screen opens with none selected.
                for ( key in busList) {
                    key.isSelected = false
                }

                if (isNetworkAvailable()) {
                    availableRoutesApi()
                } else {
                    noNetworkToast()
                }
            }
            R.id.imgNextDate -> {
                // Same steps as the previous-day arrow, one step forward.
                journeyDate = journeyDate?.let { getNextDate(it) }
                ModelPreferencesManager.putString("pref journey date changed",journeyDate)
                setPreNextDateVisibility()
                tvDate.text = journeyDate?.let { getDateMD(it) }
                bottomLayoutVisibility()
                for ( key in busList) {
                    key.isSelected = false
                }

                if (isNetworkAvailable()) {
                    availableRoutesApi()
                } else {
                    noNetworkToast()
                }
            }
            R.id.layout_sort_filter -> {
                // Syncs the busList flags with the radio labels so FilterActivity shows the same
                // bus types. Example: selectedBusType ["Sleeper","AC"] marks Sleeper and AC and
                // unmarks Seater and Non-AC.
                if (selectedBusType.isEmpty())
                {
                    for ( key in busList) {
                        key.isSelected = false
                    }
                }else {
                    for ( key in busList) {
                        key.isSelected = false
                    }
                    for (i in busList.indices) {
                        for (j in selectedBusType.indices) {
                            if (busList[i].busType == selectedBusType[j])
                                busList[i].isSelected = true
                        }
                    }
                }
                // Assigning intent here sets the activity's own intent, not a local; the result
                // returns to onActivityResult under request code 1008, where the SCREEN_TAG extra
                // picks the handling.
                intent = Intent(this, FilterActivity::class.java)
                intent.putExtra(getString(R.string.BOARDING_DESTINATION),tv_back.text.toString())
                intent.putExtra(getString(R.string.SORT_TYPE), sortType)
                intent.putExtra(getString(R.string.BUS_TYPE_SINGLE), busTypeSingle)
                intent.putExtra(getString(R.string.DEPARTURE_LIST), departureList as Serializable)
                intent.putExtra(getString(R.string.ARRIVAL_LIST), arrivalList as Serializable)
                intent.putExtra(getString(R.string.BUS_TYPE_LIST), busList as Serializable)
                startActivityForResult(intent, 1008)
            }
            // Same as the sort/filter bar: marks busList from the radio labels and opens
            // FilterActivity.
            R.id.filterFab -> {
                if (selectedBusType.isEmpty())
                {
                    for ( key in busList) {
                        key.isSelected = false
                    }
                }else {
                    for ( key in busList) {
                        key.isSelected = false
                    }
                    for (i in busList.indices) {
                        for (j in selectedBusType.indices) {
                            if (busList[i].busType == selectedBusType[j])
                                busList[i].isSelected = true
                        }
                    }
                }
                intent = Intent(this, FilterActivity::class.java)
                intent.putExtra(getString(R.string.BOARDING_DESTINATION),tv_back.text.toString())
                intent.putExtra(getString(R.string.SORT_TYPE), sortType)
                intent.putExtra(getString(R.string.BUS_TYPE_SINGLE), busTypeSingle)
                intent.putExtra(getString(R.string.DEPARTURE_LIST), departureList as Serializable)
                intent.putExtra(getString(R.string.ARRIVAL_LIST), arrivalList as Serializable)
                intent.putExtra(getString(R.string.BUS_TYPE_LIST), busList as Serializable)
                startActivityForResult(intent, 1008)
            }
            // Colours the Depart tab with the stored theme colours, greys Return and shows the
            // departure area.
            R.id.btn_depart -> {

                val view: LinearLayout = findViewById(R.id.btn_depart)
                changeColorCode(selectedColor, view, 1, selectedColorBg)

                txt_depart.setTextColor(resources.getColor(R.color.colorWhite))
                btn_return.setBackgroundResource(R.drawable.tab_button_unselected_)
                btn_return.setTextColor(resources.getColor(R.color.colorDimShadow6))
                layout_depart.visible()
            }
            // Colours the Return tab, greys Depart and hides the departure area.
            R.id.btn_return -> {
                val view: Button = findViewById(R.id.btn_return)
                changeColorCode(selectedColor, view, 1, selectedColorBg)

                btn_return.setTextColor(resources.getColor(R.color.colorWhite))
                btn_depart.setBackgroundResource(R.drawable.tab_button_unselected_)
                txt_depart.setTextColor(resources.getColor(R.color.colorDimShadow6))
                layout_depart.gone()
            }
            // The chosen date comes back to onActivityResult, recognised by the
            // CalendarActivity.TAG screen tag.
            R.id.tvDate -> {
                val intent = Intent(this, CalendarActivity::class.java)
                startActivityForResult(intent, 1012)
            }
        }
    }

    /**
     * Unchecks both groups; each clear is also reported to onCheckedChanged.
     */
    private fun bottomLayoutVisibility() {
        rg1.clearCheck()
        rg2.clearCheck()
    }

    /**
     * Filters rows by the labels from getSelectedFilter: index 0 is the body label when that group
     * is checked, and the last one the AC label when that group is checked. Two labels filter
     * updatedList, none restores getAvailableRoutes(), and one filters listForFilter; afterwards
     * the adapter is rebuilt and given the result.
     */
    private  fun setFilterSelection(selectedFilters: ArrayList<String>) {
        // Remembered so the next FilterActivity launch can mark the same bus types.
        selectedBusType = selectedFilters
        filteredList = ArrayList()
        // Two labels keep a row when one comma-separated busType tag matches the body label and
        // another equals the AC label. Body matching ignores case: an exact tag, a tag containing
        // the label (except Sleeper against a "Semi" tag), or any "Semi" tag for Seater. Example:
        // "Sleeper, AC" with ["Sleeper","AC"] is kept; "Semi Sleeper, AC" is not; "Sleeper,
        // Non-AC" is not, since the AC label needs an exact tag.
        if (selectedFilters.isNotEmpty() && selectedFilters.size > 1) {
            val listResult = ArrayList<String>()
            Log.d(TAG, "selectedFilters0===> ${selectedFilters[0]} selectedFilters1===> ${selectedFilters[1]}")
            for (i in updatedList.indices) {
                val busTypeTags = updatedList[i].busType?.split(",")
                var isFirstFilterAvailable = false
                var isSecondFilterAvailable = false
                if (busTypeTags != null) {
                    for (result in busTypeTags) {
                        if(result.trim().equals(selectedFilters[0],true)){
                            isFirstFilterAvailable = true
                        }else if(result.trim().contains(selectedFilters[0],true)){
                            // a "Semi" sleeper does not count as a sleeper
                            isFirstFilterAvailable = !(selectedFilters[0] == "Sleeper" &&  result.trim().contains("Semi",true))
                        }else if(result.trim().contains("Semi",true) && selectedFilters[0] == "Seater"){
                            isFirstFilterAvailable = true
                        }else if(result.trim().equals(selectedFilters[1],true)) {
                            isSecondFilterAvailable = true
                        }
                    }
                }
                Log.d(TAG, "isFirstFilterAvailable $isFirstFilterAvailable isSecondFilterAvailable $isSecondFilterAvailable")

                if (isFirstFilterAvailable && isSecondFilterAvailable) {
                    if (!filteredList.contains(updatedList[i])) {
                        filteredList.add(updatedList[i])
                    }
                }
            }

        } else if (selectedFilters.isEmpty()) {
            // No label restores the list returned by getAvailableRoutes().
            filteredList = getAvailableRoutes()
        }else{
            // Until an Apply result has set individualList or listForFilter, the single-label base
            // is the full list.
            if (individualList== null && listForFilter.isEmpty()) {
                listForFilter = availableRoutesList
            }
            for (filter in listForFilter.indices) {
                // busTypeString ends up as the last tag containing the label, ignoring case, or
                // empty.
                val busTypeTags = listForFilter[filter].busType?.split(",")
                var busTypeString = ""
                if (busTypeTags != null) {
                    for (result in busTypeTags) {
                        if(result.trim().contains(selectedFilters[0],true)){
                            busTypeString = result.trim()
                        }
                    }
                }
                for (index in busList.indices) {
                    // For a sleeper-type label a row is kept when that tag has no "Semi" and
                    // contains any busList label; for a seater-type label, when it contains any
                    // busList label or the whole busType contains "Semi" (case-sensitive). AC and
                    // Non-AC need a tag equal to the label. Example: "Sleeper, Non-AC" is kept for
                    // ["Non-AC"] but not for ["AC"].
                    if(selectedFilters[0] ==  "Sleeper" || selectedFilters[0] ==  getString(R.string.sprinter)){
                        if(!busTypeString.contains("Semi",true) && busTypeString.contains(busList[index].busType!!)) {
                            if (!filteredList.contains(listForFilter[filter])) {
                            filteredList.add(listForFilter[filter])
                             }
                        }
                   }else if(selectedFilters[0]==  "Seater" || selectedFilters[0]== getString(R.string.shuttle)){
                        if(busTypeString.contains(busList[index].busType!!) || listForFilter[filter].busType?.contains("Semi")!!) {
                            if (!filteredList.contains(listForFilter[filter])) {
                            filteredList.add(listForFilter[filter])
                             }
                        }
                    }else{
                        var exactBusType = ""
                        if (busTypeTags != null) {
                            for (result in busTypeTags) {
                                if(result.trim().equals(selectedFilters[0],true)){
                                    exactBusType = result.trim()
                                }
                            }
                        }
                        if(busList[index].busType.equals(exactBusType,true)) {
                            if (!filteredList.contains(listForFilter[filter])) {
                            filteredList.add(listForFilter[filter])
                                 }
                        }
                    }
                }
            }
        }
        // The adapter is rebuilt over the full list and then handed the filtered rows.
        setSearchListAdapter()
        if(filteredList.isNotEmpty()){
            updatedList = filteredList
        }
        layoutVisibility(filteredList)
        searchListAdapter!!.filterList(filteredList!!)
        // The base for the next two-label filter is the full list unless time ranges are active,
        // in which case it is this result.
        updatedList =  if(departureTime.isEmpty() && arrivalTime.isEmpty()){
            availableRoutesList
        }else{
            filteredList
        }
    }

    private fun setFilterSingleSelection(busTypeSingle: String) {
        this.busTypeSingle = busTypeSingle
        filteredList = ArrayList()
        for (i in availableRoutesList.indices) {
            val busType = availableRoutesList[i].busType
            if (busType!!.contains(busTypeSingle)) {
                if (!filteredList.contains(availableRoutesList[i])) {
                    filteredList.add(availableRoutesList[i])
                }
            }
        }
        layoutVisibility(filteredList)
        searchListAdapter?.filterList(filteredList)
    }

    /**
     * Hides the previous-day arrow when isPreviousDate holds and the next-day arrow when
     * isNextDate holds for journeyDate, which must be non-null.
     */
    private fun setPreNextDateVisibility() {
        if (journeyDate?.let { isPreviousDate(it) }!!) {
            imgPreDate.gone()
        } else {
            imgPreDate.visible()
        }
        if (isNextDate(journeyDate!!)) {
            imgNextDate.gone()
        } else {
            imgNextDate.visible()
        }
        Log.d(TAG, "journeyDate => $journeyDate" +" getTodayDate() => "+getTodayDate())
    }

    /**
     * Reply handler for the routes request. Code 200 shows the results area; any other code shows
     * the no-service area and leaves the list untouched. A null result leaves the list and adapter
     * as they were.
     */
    override fun success(url: String, response: Any) {
        // The cast throws ClassCastException if ApiRepo delivers another type.
        val availableRoutesModel: AvailableRoutesModel = response as AvailableRoutesModel
        if (availableRoutesModel.code == 200) {
            layout_available_route.visible()
            layout_no_service_bottom.gone()
            if (availableRoutesModel.result != null) {
                 val result: MutableList<Result> = availableRoutesModel.result!!
                // clear() empties the old list object before the field is repointed, so
                // listForFilter or updatedList still referring to that object see it empty.
                availableRoutesList.clear()
                availableRoutesList = result
                // setAvailableRoutes receives the new list; the Apply and reset paths read the
                // routes back through getAvailableRoutes().
                setAvailableRoutes(availableRoutesList)
            }
            if (availableRoutesModel.result != null) {
                layoutVisibility(availableRoutesList)
                // A new adapter over the fresh list replaces the old one, dropping any filtered
                // view on screen.
                setSearchListAdapter()
            }
        } else {
            layout_available_route.gone()
            layout_no_service_bottom.visible()
        }
    }

    /**
     * An empty list hides the rows and shows layout_no_service; tvNoService stays hidden either
     * way, though its text is set.
     */
    private fun layoutVisibility(searchList: List<Result>) {
        if (searchList.isNotEmpty()) {
            rvSearchList.visible()
            tvNoService.gone()
            layout_no_service.gone()
        } else {
            layout_no_service.visible()
            rvSearchList.gone()
            tvNoService.gone()
            tvNoService.text = getString(R.string.NO_SERVICE_AVAILABLE)
        }
    }

    /**
     * Both error and failure only log and toast the message; the list already on screen stays.
     */
    override fun error(error: String) {
        Log.d(TAG, "error $error")
        toast(error)
    }

    override fun failure(message: String, url: String) {
        Log.d(TAG, "message $message")
        toast(message)
    }

    /**
     * Handles results only when resultCode is RESULT_OK and a SCREEN_TAG extra exists; the radio
     * groups are cleared first. The tag picks the path: "Apply" (any case) applies sort, time and
     * bus-type choices in that order, CalendarActivity.TAG sets a new date and reloads, and any
     * other tag resets the filters.
     */
    @SuppressLint("SetTextI18n")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            bottomLayoutVisibility()
            if (data?.getStringExtra(getString(R.string.SCREEN_TAG)) != null) {
            if (data.getStringExtra(getString(R.string.SCREEN_TAG))!!.equals("Apply", ignoreCase = true)) {
                // Each Apply starts from an empty result and uses the current full list as the
                // base of the time filters.
                filteredList = ArrayList()
                listForFilter = availableRoutesList
            // Every one of these extras must be present, because the !! and the casts throw
            // otherwise.
            sortType = data.getStringExtra(getString(R.string.SORT_BY))!!
            busTypeSingle = data.getStringExtra(getString(R.string.BUS_TYPE_SINGLE))!!
            departureTime = data.getSerializableExtra(getString(R.string.DEPARTURE_TIME)) as ArrayList<FilterBy>
            departureList = data.getSerializableExtra(getString(R.string.DEPARTURE_LIST)) as ArrayList<FilterBy>
            arrivalTime = data.getSerializableExtra(getString(R.string.ARRIVAL_TIME)) as ArrayList<FilterBy>
            arrivalList = data.getSerializableExtra(getString(R.string.ARRIVAL_LIST)) as ArrayList<FilterBy>
            // Bus types FilterActivity marked; an empty list skips the bus-type step.
            val busType: ArrayList<BusType> = data.getSerializableExtra(getString(R.string.BUS_TYPE)) as ArrayList<BusType>
            busList.clear()
            // The returned list replaces busList, keeping its selection flags for the next launch.
            busList = data.getSerializableExtra(getString(R.string.BUS_TYPE_LIST)) as ArrayList<BusType>
            Log.d(TAG, "sortType===> $sortType busType==> ${busType.size} arrivalTime===> ${arrivalTime.size} departureTime===> ${departureTime.size}")
                if (sortType.length > 0) {
                    Log.d(TAG, "getAvailableRoutes ${getAvailableRoutes().size}")
                    // Sorting works on the list from getAvailableRoutes(), which becomes
                    // availableRoutesList and is sorted in place.
                    availableRoutesList =getAvailableRoutes()
                    // Orders by fare as a number. Example: "450" comes before "1200.50", which
                    // plain text order would reverse.
                    if (sortType== "Cheapest first") {
                        availableRoutesList = sort(availableRoutesList)
                        layoutVisibility(availableRoutesList)
                        searchListAdapter?.filterList(availableRoutesList)
                    } else if (sortType == "Early departure") {
                        // With AM/PM times the primary key is the 24-hour time. The later thenBy
                        // keys only separate entries whose key is identical. Every depTime must be
                        // non-null here.
                        if (availableRoutesList.any { it.depTime!!.contains("AM",true) || it.depTime!!.contains("PM",true) }) {
                            availableRoutesList.sortWith(compareBy<Result> { amPmToTwentyFour(it.depTime!!) }
                                    .thenBy {
                                        if (!it.depTime!!.contains("AM",true)) !it.depTime!!.contains("PM",true)
                                        else !it.depTime!!.contains("AM",true)
                                    }
                                    .thenBy(String.CASE_INSENSITIVE_ORDER) { it.depTime!! }
                                    .thenBy {
                                        if (!it.depTime!!.contains("AM",true)) !it.depTime!!.contains("PM",true)
                                        else !it.depTime!!.contains("PM",true)
                                    })

                        }
                        else {
                            // Without AM/PM markers the depTime strings are compared as text,
                            // which follows clock order only for zero-padded times such as "09:15"
                            // before "18:40".
                            availableRoutesList.sortWith(compareBy<Result> { it.depTime }
                                        .thenBy(String.CASE_INSENSITIVE_ORDER) { it.depTime!! }
                                        .thenBy { it.depTime}
                                        .thenBy {
                                            if (!it.depTime!!.contains("AM")) !it.depTime!!.contains("PM")
                                            else !it.depTime!!.contains("PM")
                                        })
                                      }
                        // set the sorted results in your list
                        layoutVisibility(availableRoutesList)
                        searchListAdapter?.filterList(availableRoutesList)

                    } else {
                        if (availableRoutesList.any { it.depTime!!.contains("AM",true) || it.depTime!!.contains("PM",true) }) {
                            // Any sort type other than the two named ones orders by the 24-hour
                            // depTime descending when AM/PM markers are present.
                            availableRoutesList.sortWith(compareByDescending<Result> { amPmToTwentyFour(it.depTime!!) }
                                    .thenBy { it.depTime }
                                    .thenBy(String.CASE_INSENSITIVE_ORDER) { it.depTime!! }
                                    .thenBy {
                                        if (!it.depTime!!.contains("AM",true)) !it.depTime!!.contains( "PM",true)
                                        else !it.depTime!!.contains("AM",true)
                                    })
                        }
                        else {

                            // Same text comparison, latest first.
                            availableRoutesList.sortWith(compareByDescending<Result> { it.depTime }
                                    .thenBy(String.CASE_INSENSITIVE_ORDER) { it.depTime!! }
                                    .thenBy { it.depTime }
                                    .thenBy {
                                        if (!it.depTime!!.contains("AM")) !it.depTime!!.contains("PM")
                                        else !it.depTime!!.contains("AM")
                                    })
                        }

                        // set the sorted results in your list
                        layoutVisibility(availableRoutesList)
                        searchListAdapter?.filterList(availableRoutesList)

                    }
                }

            // Keeps rows from listForFilter whose departure falls in any selected range, from its
            // start inclusive to its end exclusive; AM/PM times go through amPmToTwentyFour before
            // parsing as HH:mm. Example: with "06:00 - 12:00", a 06:00 departure is kept and a
            // 12:00 one is not.
            if(!departureTime.isEmpty()){
               try{
                for (filter in listForFilter!!.indices) {
                    val depTime = listForFilter!![filter].depTime
                    for(times in departureTime.indices){
                        if(departureTime[times].time!=null){
                        val selectedTime = departureTime[times].time
                        // Each range must hold a "-" with a time on both sides; without it list[1]
                        // throws.
                        val list = selectedTime!!.split("-")
                        val startTime = list[0].trim()
                        val endTime = list[1].trim()
                        val sdf = SimpleDateFormat("HH:mm")
                        val busStartTime = when {
                            depTime!!.contains("AM",true) -> {
                                sdf.parse(amPmToTwentyFour(depTime))

                            }
                            depTime.contains("PM",true) -> {
                                sdf.parse(amPmToTwentyFour(depTime))
                            }
                            else -> {
                                sdf.parse(depTime)

                            }
                        }

                        val selectedStartTime = sdf.parse(startTime)
                        val selectedEndTime = sdf.parse(endTime)
                        if (((busStartTime.after(selectedStartTime)) || (busStartTime == selectedStartTime)) && busStartTime.before(
                                selectedEndTime
                            )
                        ) {
                                if (!filteredList.contains(listForFilter!![filter])) {
                                    filteredList.add(listForFilter!![filter])
                                }
                        }

                    }
                    }

                }
            }catch (ex:Exception){
                // One try covers the whole loop, so the first failure stops filtering and only the
                // rows matched so far are shown.
                Log.d(TAG, "exceptionMsg ${ex.message}")
            }
                layoutVisibility(filteredList)
                searchListAdapter?.filterList(filteredList)
           }
            // Arrival ranges filter the departure result when departure ranges were used,
            // otherwise the full list, with the same inclusive-start, exclusive-end rule applied
            // to arrTime.
            if(!arrivalTime.isEmpty()){
                listForFilter = if(!departureTime.isEmpty()){
                    filteredList!!
                }else{
                    availableRoutesList!!
                }
                // Emptied only after the base is taken, since the base may be this very list.
                filteredList = ArrayList()
                try {
                for (filter in listForFilter!!.indices) {
                    val arrTime = listForFilter!![filter].arrTime
                    for(times in arrivalTime.indices){
                        if(arrivalTime[times].time!=null){
                        val selectedTime = arrivalTime[times].time
                        val list = selectedTime!!.split("-")
                        val startTime = list[0].trim()
                        val endTime = list[1].trim()
                        val sdf = SimpleDateFormat("HH:mm")
                        val busStartTime = when {
                            arrTime!!.contains("AM",true) -> {
                                sdf.parse(amPmToTwentyFour(arrTime))
                            }
                            arrTime.contains("PM",true) -> {
                                sdf.parse(amPmToTwentyFour(arrTime))
                            }
                            else -> {
                                sdf.parse(arrTime)

                            }
                        }
                        val selectedStartTime = sdf.parse(startTime)
                        val selectedEndTime = sdf.parse(endTime)
                        if (((busStartTime.after(selectedStartTime)) || (busStartTime == selectedStartTime)) && busStartTime.before(selectedEndTime)) {
                                if (!filteredList.contains(listForFilter!![filter])) {
                                    filteredList.add(listForFilter!![filter])
                                }


                        }

                        }
                    }

                }
                }catch (ex:Exception){
                    Log.d(TAG, "exceptionMsg ${ex.message}")
                }
                layoutVisibility(filteredList)
                searchListAdapter?.filterList(filteredList)
                }
                // The bus-type step narrows the time-filter result, or the full list when no times
                // are set.
                if(!busType.isEmpty()){
                    listForFilter = if(departureTime.isEmpty() && arrivalTime.isEmpty()){
                        availableRoutesList!!
                    }else{
                        filteredList!!
                    }
                        val busTypeList = ArrayList<BusType>()
                        // Setting individualList stops setFilterSelection from resetting
                        // listForFilter to the full list.
                        individualList = listForFilter!!
                        Log.d(TAG, "listForFilter ${listForFilter!!.size}")
                        // Checking a radio button is reported to onCheckedChanged, so the
                        // filtering itself happens in setFilterSelection. One type checks its
                        // matching button; with more, only the first two are examined.
                        if(busType.size == 1){
                          for (index in busType.indices) {
                            when {
                                busType[index].busType== "Sleeper"-> {
                                    layout_sleeper.isChecked = true
                                }
                                busType[index].busType==getString(R.string.sprinter) -> {
                                    layout_sleeper.isChecked = true
                                }
                                busType[index].busType=="Seater"-> {
                                    layout_seater.isChecked = true
                                }
                                busType[index].busType==getString(R.string.shuttle) -> {
                                    layout_seater.isChecked = true
                                }
                                busType[index].busType=="AC" -> {
                                    layout_ac.isChecked = true

                                }
                                busType[index].busType=="Non-AC" -> {
                                    layout_non_ac.isChecked = true
                                }
                              }

                          }
                        }else{
                            val busType1 = busType[0].busType
                            val busType2 = busType[1].busType
                            // Sleeper and seater share one group, as do AC and Non-AC, so when
                            // both of a pair are named the later check wins.
                            if(getString(R.string.sprinter).equals(busType1,true) || getString(R.string.sprinter).equals(busType2,true) || "Sleeper".equals(busType1,true)|| "Sleeper".equals(busType2,true)) {
                                layout_sleeper.isChecked = true
                            }
                            if(getString(R.string.shuttle).equals(busType1,true)|| getString(R.string.shuttle).equals(busType2,true)|| "Seater".equals(busType1,true) || "Seater".equals(busType2,true)) {
                                layout_seater.isChecked = true
                            }
                            if("AC".equals(busType1,true) || "AC".equals(busType2,true)){
                                layout_ac.isChecked = true
                            }
                            if("Non-AC".equals(busType1,true) || "Non-AC".equals(busType2,true)){
                                layout_non_ac.isChecked = true
                            }
                        }
                    }
                // With nothing chosen, Apply shows the list from getAvailableRoutes() unfiltered.
                if (sortType.length == 0 && busType.size == 0 && arrivalTime.isEmpty() && departureTime.isEmpty()) {
                    availableRoutesList = getAvailableRoutes()
                    layoutVisibility(availableRoutesList)
                    searchListAdapter?.filterList(availableRoutesList)
                }


            }
        else if(data.getStringExtra(getString(R.string.SCREEN_TAG))== CalendarActivity.TAG) {
            // The calendar date is converted with getDateYMD; only the previous-day arrow is
            // updated here, and the list is reloaded for the new date.
            journeyDate = data.getStringExtra(getString(R.string.CALENDER_DATE)).toString()
            journeyDate = getDateYMD(journeyDate!!)
            if (isPreviousDate(journeyDate!!)) {
                imgPreDate.gone()
            } else {
                imgPreDate.visible()
            }
            tvDate.text = getDateMD(journeyDate!!)

            for ( key in busList) {
                key.isSelected = false
            }

            if (isNetworkAvailable()) {
                availableRoutesApi()
            } else {
                noNetworkToast()
            }

        } else {
                // Reset path: the sort, the single type and the time lists are cleared and bus types deselected before
                // showing the unfiltered routes.
                sortType = ""
                busTypeSingle = ""
                departureList.clear()
                arrivalList.clear()
                for ( key in busList) {
                    key.isSelected = false
                }
                availableRoutesList = getAvailableRoutes()
                layoutVisibility(availableRoutesList)
                searchListAdapter?.filterList(availableRoutesList)
            }
            }
        }
    }

    /**
     * Sorts the given list in place by fareString read as a Double and returns the same object; a
     * fare whose text is not a number, including a null fare turned into "null", throws
     * NumberFormatException.
     */
    private fun sort(availableRoutes: MutableList<Result>): MutableList<Result> {
        availableRoutes.sortWith(Comparator { result1, result2 -> result1.fareString.toString().toDouble() .compareTo(result2.fareString.toString().toDouble())
        })
        return availableRoutes
    }

    /**
     * Fires for either group, including clears; the filter is rebuilt from both groups rather than
     * from checkedId.
     */
    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
       setFilterSelection(getSelectedFilter(checkedId))
    }

    /**
     * Lets a checked radio button be unchecked by tapping it: the touch clears its group and is
     * consumed, so the button is not checked again. Touches on an unchecked button return false
     * and go on normally; v must be a RadioButton.
     */
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        if ((v as RadioButton).isChecked) {
            when (v.id) {
                R.id.layout_ac, R.id.layout_non_ac -> {

                    rg2.clearCheck()
                    return true
                }
                R.id.layout_sleeper, R.id.layout_seater -> {

                    rg1.clearCheck()
                    return true
                }
            }
        }
        return false
    }

    /**
     * Returns up to two labels, the body label first, then the AC label. Example: Sleeper and AC
     * checked on the default subdomain give ["Sleeper","AC"]; only Non-AC checked gives
     * ["Non-AC"].
     */
    private fun getSelectedFilter(checkedId: Int): ArrayList<String> {
        val bodyFilter = ArrayList<String>()
        // -1 means no button in the group is checked.
        if (rg1.checkedRadioButtonId != -1) {

            if (AppData.subDomainName == getString(R.string.abc_subdomain)) {
                if (findViewById<RadioButton>(R.id.layout_sleeper).isChecked) {
                    bodyFilter.add(getString(R.string.sprinter))
                } else {
                    bodyFilter.add(getString(R.string.shuttle))
                }
            } else {
                if (findViewById<RadioButton>(R.id.layout_sleeper).isChecked) {
                    bodyFilter.add("Sleeper")
                } else {
                    bodyFilter.add("Seater")
                }
            }
        }
        if (rg2.checkedRadioButtonId != -1) {
            if (findViewById<RadioButton>(R.id.layout_ac).isChecked) {
                bodyFilter.add("AC")
            } else {
                bodyFilter.add("Non-AC")
            }
        }
        return bodyFilter
    }


}
