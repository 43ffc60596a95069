/*
 * Shows a filter screen for bus search results and hands the user's choices back to the activity
 * that launched it. init reads an earlier sort type, a bus-type string and the departure, arrival
 * and bus-type lists from the launching intent, then builds one RecyclerView per list and wires
 * the four bus-type toggles. Selection state lives on the FilterBy and BusType objects themselves
 * through isSelected, so taps change those objects and Apply only collects the ones marked. Apply
 * returns both the selected subsets and the full lists, and the full lists go under the same
 * extras that init reads to restore a selection. Clear resets every list and toggle in place
 * without closing the screen.
 */
package com.pelvemex.mba.tsoperator.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelvemex.mba.canarapintotravel.R
import com.pelvemex.mba.tsoperator.adapter.BusTypeAdapter
import com.pelvemex.mba.tsoperator.adapter.FilterByAdapter
import com.pelvemex.mba.tsoperator.adapter.FilterByDepartureAdapter
import com.pelvemex.mba.tsoperator.adapter.SortByAdapter
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.bus_type.BusType
import com.pelvemex.mba.tsoperator.pojo.filter_by.FilterBy
import com.pelvemex.mba.tsoperator.pojo.sort_by.SortBy
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.visible
import kotlinx.android.synthetic.main.activity_filter.*

import java.io.Serializable

/**
 * Serves as both the item-click listener for the adapters, through onClick(view, position), and
 * the view click listener for buttons and toggle layouts, through onClick(View?); the two
 * overloads are told apart only by their parameters.
 */
class FilterActivity : AppCompatActivity(), OnItemClickListener, View.OnClickListener {
    private val TAG = this::class.java.simpleName

    /**
     * Assigned by the set*Adapter methods during init; the Clear branch calls notifyDataSetChanged
     * on two of them, so it depends on init having run first.
     */
    private lateinit var sortByAdapter: SortByAdapter
    /**
     * One field reused by every set*Adapter call; each call makes a new LinearLayoutManager, so
     * each RecyclerView keeps its own instance.
     */
    private lateinit var layoutManager: RecyclerView.LayoutManager
    private lateinit var filterByDepartureAdapter: FilterByDepartureAdapter
    private lateinit var filterByAdapter: FilterByAdapter
    private lateinit var busTypeAdapter: BusTypeAdapter
    /**
     * Rebuilt from scratch by setSortAdapter with three fixed options; the position from a sort
     * item click indexes into this list.
     */
    private val sortList: MutableList<SortBy> = mutableListOf()
    /**
     * Lists bound to the adapters; each starts with built-in defaults but is replaced by the
     * matching incoming list when that list is non-empty.
     */
    private var departureList: ArrayList<FilterBy> = ArrayList()
    private var arrivalList: ArrayList<FilterBy> = ArrayList()
    private var busTypeList: ArrayList<BusType> = ArrayList()

    /**
     * Filled only in the Apply branch from entries whose isSelected is true.
     */
    private val selectedDepartureList: ArrayList<FilterBy> = ArrayList()
    private val selectedArrivalList: ArrayList<FilterBy> = ArrayList()
    private val selectedBusTypeList: ArrayList<BusType> = ArrayList()
    /**
     * Title of the chosen sort option, matched against sortList titles by string equality.
     */
    private var sortType = ""
    /**
     * Index passed to SortByAdapter as its initial row; stays -1 when no title matched.
     */
    private var selectedPosition: Int = -1
    /**
     * Read from the intent and sent back unchanged on Apply.
     */
    private var busTypeSingle: String = ""
    private var selectedPositionBusType: Int = -1

    /**
     * Lists received from the launching intent; they stay empty when the extra is absent, and then
     * the defaults are used.
     */
    private var deptList: ArrayList<FilterBy> = ArrayList()
    private var arrList: ArrayList<FilterBy> = ArrayList()
    private var busList: ArrayList<BusType> = ArrayList()

    /**
     * Applies the stored color set to the toolbar, the apply button, the main layout and the back
     * label through changeColorCode; when nothing is stored, the views keep their layout colors.
     */
    fun setColorTheme() {
        val appColorResponse = ModelPreferencesManager.getAppColorResponse()
        if (appColorResponse != null) {
            changeColorCode(
                appColorResponse.navBgColor,
                findViewById<Toolbar>(R.id.toolbar),
                3,
                appColorResponse.textTitleColor
            )
            changeColorCode(
                appColorResponse.iconsAndButtonsColor,
                findViewById<Button>(R.id.btnApply),
                1,
                appColorResponse.textTitleColor
            )
            changeColorCode(
                appColorResponse.viewBgColor,
                findViewById<LinearLayout>(R.id.main_layout),
                4,
                appColorResponse.textFieldPlaceholderColor
            )
            changeColorCode(
                appColorResponse.textFieldPlaceholderColor,
                findViewById<TextView>(R.id.tv_back),
                0,
                appColorResponse.textFieldPlaceholderColor
            )

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before the other steps because each of them looks up views in this layout.
        setContentView(R.layout.activity_filter)
        init()
        setColorTheme()
        abcTravelsBusType()
    }

    /**
     * Labels and tints the sleeper, seater, AC and non-AC toggles. Each option has a selected
     * layout and an unselected layout that show the same label and icon. Selected ones are drawn
     * in colorWhite and unselected ones in colorBlackShadow, so visibility alone marks the state.
     * For the subdomain held in R.string.abc_subdomain, sleeper and seater are shown as sprinter
     * and shuttle.
     */
    private fun abcTravelsBusType() {
        if (AppData.subDomainName == getString(R.string.abc_subdomain)) {
            tvSleeperUnselected.text = getString(R.string.sprinter)
            tvSleeperSelected.text = getString(R.string.sprinter)
            tvSeaterUnselected.text = getString(R.string.shuttle)
            tvSeaterSelected.text = getString(R.string.shuttle)
            imgSleeperUnselected.setImageDrawable(resources.getDrawable(R.drawable.ic_sprinter))
            imgSleeperSelected.setImageDrawable(resources.getDrawable(R.drawable.ic_sprinter))
            imgSeaterUnselected.setImageDrawable(resources.getDrawable(R.drawable.ic_shuttle))
            imgSeaterSelected.setImageDrawable(resources.getDrawable(R.drawable.ic_shuttle))
        } else {
            tvSleeperUnselected.text = getString(R.string.sleeper)
            tvSleeperSelected.text = getString(R.string.sleeper)
            tvSeaterUnselected.text = getString(R.string.seater)
            tvSeaterSelected.text = getString(R.string.seater)
            imgSleeperUnselected.setImageDrawable(resources.getDrawable(R.drawable.ic_sleeper_seat))
            imgSleeperSelected.setImageDrawable(resources.getDrawable(R.drawable.ic_sleeper_seat))
            imgSeaterUnselected.setImageDrawable(resources.getDrawable(R.drawable.ic_seater))
            imgSeaterSelected.setImageDrawable(resources.getDrawable(R.drawable.ic_seater))
        }
        imgSleeperSelected.setColorFilter(
            ContextCompat.getColor(
                this,
                R.color.colorWhite
            )
        )
        imgSeaterSelected.setColorFilter(
            ContextCompat.getColor(
                this,
                R.color.colorWhite
            )
        )
        imgAcSelected.setColorFilter(
            ContextCompat.getColor(
                this,
                R.color.colorWhite
            )
        )
        imgNonAcSelected.setColorFilter(
            ContextCompat.getColor(
                this,
                R.color.colorWhite
            )
        )

        imgSleeperUnselected.setColorFilter(
            ContextCompat.getColor(
                this,
                R.color.colorBlackShadow
            )
        )
        imgSeaterUnselected.setColorFilter(
            ContextCompat.getColor(
                this,
                R.color.colorBlackShadow
            )
        )
        imgAcUnSelected.setColorFilter(
            ContextCompat.getColor(
                this,
                R.color.colorBlackShadow
            )
        )
        imgNonAcUnselected.setColorFilter(
            ContextCompat.getColor(
                this,
                R.color.colorBlackShadow
            )
        )
        tvSleeperUnselected.setTextColor(resources.getColor(R.color.colorBlackShadow))
        tvSeaterUnselected.setTextColor(resources.getColor(R.color.colorBlackShadow))
        tvAcUnSelected.setTextColor(resources.getColor(R.color.colorBlackShadow))
        tvNonAcUnselected.setTextColor(resources.getColor(R.color.colorBlackShadow))

        tvSleeperSelected.setTextColor(resources.getColor(R.color.colorWhite))
        tvSeaterSelected.setTextColor(resources.getColor(R.color.colorWhite))
        tvAcSelected.setTextColor(resources.getColor(R.color.colorWhite))
        tvNonAcSelected.setTextColor(resources.getColor(R.color.colorWhite))
    }

    private fun init() {
        // The boarding and destination text becomes the back button label.
        if (intent.hasExtra(getString(R.string.BOARDING_DESTINATION))) {
            tv_back.text = intent.getStringExtra(getString(R.string.BOARDING_DESTINATION))
        }
        if (intent.hasExtra(getString(R.string.SORT_TYPE))) {
            // getStringExtra returns null when the extra is not a String, so the !! requires the
            // extra to be a String whenever it is present.
            sortType = intent.getStringExtra(getString(R.string.SORT_TYPE))!!
        }
        if (intent.hasExtra(getString(R.string.BUS_TYPE_SINGLE))) {
            busTypeSingle = intent.getStringExtra(getString(R.string.BUS_TYPE_SINGLE))!!
        }

        if (intent.hasExtra(getString(R.string.DEPARTURE_LIST))) {
            // Unchecked cast: the extra must be an ArrayList of FilterBy, which is how Apply
            // writes it back.
            deptList =
                intent.getSerializableExtra(getString(R.string.DEPARTURE_LIST)) as ArrayList<FilterBy>
        }
        if (intent.hasExtra(getString(R.string.ARRIVAL_LIST))) {
            arrList =
                intent.getSerializableExtra(getString(R.string.ARRIVAL_LIST)) as ArrayList<FilterBy>
        }
        if (intent.hasExtra(getString(R.string.BUS_TYPE_LIST))) {
            busList =
                intent.getSerializableExtra(getString(R.string.BUS_TYPE_LIST)) as ArrayList<BusType>
        }
        // Runs before setBusAdapter, so the renamed labels are the ones its toggle checks and
        // setFilterSelection compare. For example, an entry equal to getString(R.string.sleeper)
        // becomes getString(R.string.sprinter) for that subdomain.
        for (bus in busList) {
            Log.d(TAG,"selectedBusList ${bus.busType} ${bus.isSelected}")
            // This subdomain labels sleeper and seater buses as sprinter and shuttle
            if (AppData.subDomainName == getString(R.string.abc_subdomain)) {
                if (bus.busType == getString(R.string.sleeper)) {
                    bus.busType = getString(R.string.sprinter)
                }
                if (bus.busType == getString(R.string.seater)) {
                    bus.busType = getString(R.string.shuttle)
                }
            }

        }
        // Ordered so the fields read from the intent are set before any adapter is built from
        // them.
        selectedLayoutBackgroundColor()
        clickListener()
        setSortAdapter()
        setDepartureAdapter()
        setArrivalAdapter()
        setBusAdapter()
    }

    /**
     * Colors the four selected-state layouts with iconsAndButtonsColor; when no color set is
     * stored, this does nothing.
     */
    private fun selectedLayoutBackgroundColor() {
        val appColorResponse = ModelPreferencesManager.getAppColorResponse()
        if (appColorResponse != null) {
            changeColorCode(
                appColorResponse.iconsAndButtonsColor,
                findViewById<LinearLayout>(R.id.layout_sleeper_selected),
                4,
                appColorResponse.textTitleColor
            )
            changeColorCode(
                appColorResponse.iconsAndButtonsColor,
                findViewById<LinearLayout>(R.id.layout_seater_selected),
                4,
                appColorResponse.textTitleColor
            )
            changeColorCode(
                appColorResponse.iconsAndButtonsColor,
                findViewById<LinearLayout>(R.id.layout_ac_selected),
                4, appColorResponse.textTitleColor
            )
            changeColorCode(
                appColorResponse.iconsAndButtonsColor,
                findViewById<LinearLayout>(R.id.layout_single_selected),
                4, appColorResponse.textTitleColor
            )
        }
    }

    /**
     * Both buttons and all eight toggle layouts are routed to onClick(View?) below.
     */
    private fun clickListener() {
        btn_back.setOnClickListener(this)

        btnClear.setOnClickListener(this)
        btnApply.setOnClickListener(this)
        layout_sleeper_selected.setOnClickListener(this)
        layout_sleeper_unselected.setOnClickListener(this)
        layout_seater_selected.setOnClickListener(this)
        layout_seater_unselected.setOnClickListener(this)
        layout_ac_selected.setOnClickListener(this)
        layout_ac_unselected.setOnClickListener(this)
        layout_single_selected.setOnClickListener(this)
        layout_single_unselected.setOnClickListener(this)
    }

    /**
     * Rebuilds three unchecked options and looks for the one whose title equals sortType. For
     * example, if sortType equals the lateDeparture string, the loop ends with selectedPosition =
     * 2. If nothing matches, selectedPosition keeps its previous value, which is why Clear sets it
     * to -1 before calling this.
     */
    private fun setSortAdapter() {
        sortList.clear()
        val cheapestFirst = SortBy()
        cheapestFirst.sortByTitle = getString(R.string.cheapestFirst)
        cheapestFirst.isChecked = false
        sortList.add(cheapestFirst)
        val earlyDeparture = SortBy()
        earlyDeparture.sortByTitle = getString(R.string.earlyDeparture)
        earlyDeparture.isChecked = false
        sortList.add(earlyDeparture)
        val lateDeparture = SortBy()
        lateDeparture.sortByTitle = getString(R.string.lateDeparture)
        lateDeparture.isChecked = false
        sortList.add(lateDeparture)

        // There is no break, so a later equal title would overwrite an earlier match.
        for (i in 0..(sortList.size - 1)) {
            if (sortList.get(i).sortByTitle.equals(sortType)) {
                selectedPosition = i
            }
        }

        layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rvSortOptions.layoutManager = layoutManager
        sortByAdapter = SortByAdapter(this, this, sortList, selectedPosition)
        rvSortOptions.adapter = sortByAdapter
    }

    /**
     * Appends four fixed six-hour slots with their icons. When the intent carried a departure
     * list, the field is pointed at that list instead, and its entries and their isSelected flags
     * are what the adapter shows and what Apply reads.
     */
    private fun setDepartureAdapter() {
        val earlyMorning = FilterBy()
        earlyMorning.time = "00:00 - 06:00"
        earlyMorning.icon = R.drawable.ic_early_morning
        departureList.add(earlyMorning)
        val morning = FilterBy()
        morning.time = "06:00 - 12:00"
        morning.icon = R.drawable.ic_morning
        departureList.add(morning)
        val noon = FilterBy()
        noon.time = "12:00 - 18:00"
        noon.icon = R.drawable.ic_noon
        departureList.add(noon)
        val evening = FilterBy()
        evening.time = "18:00 - 24:00"
        evening.icon = R.drawable.ic_evening
        departureList.add(evening)
        if (deptList.isNotEmpty()) {
            // This is the same list object as deptList, not a copy; the four defaults built above
            // are dropped.
            departureList = deptList
        }

        // Departure slots scroll horizontally.
        layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rvDeparture.layoutManager = layoutManager
        filterByDepartureAdapter = FilterByDepartureAdapter(
            this,
            this,
            getString(R.string.DEPARTURE),
            departureList
        )
        rvDeparture.adapter = filterByDepartureAdapter
    }

    /**
     * Same as setDepartureAdapter, but for arrival slots: it uses arrList and FilterByAdapter and
     * passes the ARRIVAL string.
     */
    private fun setArrivalAdapter() {

        val earlyMorning = FilterBy()
        earlyMorning.time = "00:00 - 06:00"
        earlyMorning.icon = R.drawable.ic_early_morning
        arrivalList.add(earlyMorning)
        val morning = FilterBy()
        morning.time = "06:00 - 12:00"
        morning.icon = R.drawable.ic_morning
        arrivalList.add(morning)
        val noon = FilterBy()
        noon.time = "12:00 - 18:00"
        noon.icon = R.drawable.ic_noon
        arrivalList.add(noon)
        val evening = FilterBy()
        evening.time = "18:00 - 24:00"
        evening.icon = R.drawable.ic_evening
        arrivalList.add(evening)
        if (arrList.isNotEmpty()) {
            arrivalList = arrList
        }
        layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rvArrival.layoutManager = layoutManager
        filterByAdapter =
            FilterByAdapter(this, this, getString(R.string.ARRIVAL), arrivalList)
        rvArrival.adapter = filterByAdapter
    }

    /**
     * Builds four default bus types. For the abc subdomain, seater and sleeper are named with the
     * shuttle and sprinter strings; otherwise they use the literals "Seater" and "Sleeper". These
     * names are the keys setFilterSelection matches on, so the toggle handlers must pass the same
     * strings.
     */
    private fun setBusAdapter() {
        val seatBus = BusType()
        if (AppData.subDomainName == getString(R.string.abc_subdomain)) {
            seatBus.busType = getString(R.string.shuttle)
        } else {
            seatBus.busType = "Seater"
        }
        seatBus.icon = R.drawable.ic_seater
        busTypeList.add(seatBus)

        val sleeperBus = BusType()
        if (AppData.subDomainName == getString(R.string.abc_subdomain)) {
            sleeperBus.busType = getString(R.string.sprinter)
        } else {
            sleeperBus.busType = "Sleeper"
        }
        sleeperBus.icon = R.drawable.ic_sleeper_seat
        busTypeList.add(sleeperBus)

        val acBus = BusType()
        acBus.busType = "AC"
        acBus.icon = R.drawable.ic_ac
        busTypeList.add(acBus)

        val nonAcBus = BusType()
        nonAcBus.busType = "Non-AC"
        nonAcBus.icon = R.drawable.ic_no_ac
        busTypeList.add(nonAcBus)

        // A non-empty incoming list replaces the defaults, and each selected entry switches its
        // toggle to the selected layout. For example, an entry "AC" with isSelected true hides
        // layout_ac_unselected and shows layout_ac_selected.
        if (busList.isNotEmpty()) {
            busTypeList = busList

            for (bus in busTypeList) {
                // Requires isSelected to be non-null on every incoming entry.
                if (bus.isSelected!!) {
                    if (bus.busType == "Sleeper" || bus.busType ==getString(R.string.sprinter) ) {
                        layout_sleeper_unselected.gone()
                        layout_sleeper_selected.visible()
                    }
                    if (bus.busType == "Seater" || bus.busType ==getString(R.string.shuttle) ) {
                        layout_seater_unselected.gone()
                        layout_seater_selected.visible()
                    }

                    if (bus.busType == "AC") {
                        layout_ac_unselected.gone()
                        layout_ac_selected.visible()
                    }
                    // The layout_single pair is the toggle for "Non-AC".
                    if (bus.busType == "Non-AC") {
                        layout_single_unselected.gone()
                        layout_single_selected.visible()
                    }

                }

            }
        }

    }

    /**
     * Handles the buttons and the toggle layouts; each toggle tap swaps the visible layout and
     * updates the matching BusType flags.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnApply -> {
                // The selected lists are empty on entry, and finish follows, so this branch fills
                // them only once.
                for (departure in departureList) {
                    if (departure.isSelected!!)
                        selectedDepartureList.add(departure)
                }
                for (arrival in arrivalList) {
                    if (arrival.isSelected!!)
                        selectedArrivalList.add(arrival)
                }
                for (bus in busTypeList) {
                    if (bus.isSelected!!)
                        selectedBusTypeList.add(bus)
                }
                // Sends back the selected subsets and the full lists. The full lists use the
                // DEPARTURE_LIST, ARRIVAL_LIST and BUS_TYPE_LIST keys that init reads, so passing
                // them back restores this screen's selections.
                val intent = Intent()
                intent.putExtra(getString(R.string.SCREEN_TAG), getString(R.string.apply))
                intent.putExtra(getString(R.string.SORT_BY), sortType)
                intent.putExtra(getString(R.string.BUS_TYPE_SINGLE), busTypeSingle)
                intent.putExtra(
                    getString(R.string.DEPARTURE_TIME),
                    selectedDepartureList as Serializable
                )
                intent.putExtra(getString(R.string.DEPARTURE_LIST), departureList as Serializable)
                intent.putExtra(
                    getString(R.string.ARRIVAL_TIME),
                    selectedArrivalList as Serializable
                )
                intent.putExtra(getString(R.string.ARRIVAL_LIST), arrivalList as Serializable)
                intent.putExtra(getString(R.string.BUS_TYPE), selectedBusTypeList as Serializable)
                intent.putExtra(getString(R.string.BUS_TYPE_LIST), busTypeList as Serializable)
                setResult(Activity.RESULT_OK, intent)
                // The result must be set before finish for the caller to receive it.
                finish()
            }

            R.id.btn_back -> {
                // No result is set on this path, so the caller gets the Activity default of
                // RESULT_CANCELED.
                onBackPressed()
            }
            R.id.btnClear -> {
                sortType = ""
                // Reset before setSortAdapter, because that method keeps the old position when no
                // title matches.
                selectedPosition = -1
                setSortAdapter()
                // Flags are cleared on the same objects the adapters hold, so notifyDataSetChanged
                // is enough to redraw them.
                for (depart in departureList) {
                    depart.isSelected = false
                }
                filterByDepartureAdapter.notifyDataSetChanged()
                for (arrive in arrivalList) {
                    arrive.isSelected = false
                }
                filterByAdapter.notifyDataSetChanged()
                // Bus types are shown by the toggle layouts rather than an adapter, so they are
                // reset through visibility below.
                for (bus in busTypeList) {
                    bus.isSelected = false
                }
                layout_sleeper_unselected.visible()
                layout_seater_unselected.visible()
                layout_ac_unselected.visible()
                layout_single_unselected.visible()

                layout_sleeper_selected.gone()
                layout_seater_selected.gone()
                layout_ac_selected.gone()
                layout_single_selected.gone()
            }
            // Tapping a selected sleeper toggle deselects it and clears its flag.
            R.id.layout_sleeper_selected -> {
                layout_sleeper_selected.gone()
                layout_sleeper_unselected.visible()
                Log.d(TAG, "onClick: Sleeper Is selected")
                if (AppData.subDomainName == getString(R.string.abc_subdomain)) {
                    setFilterSelection(getString(R.string.sprinter), false)
                } else {
                    setFilterSelection("Sleeper",false)
                }
            }
            // Sleeper and seater exclude each other. Selecting sleeper shows the seater toggle as
            // unselected and clears its flag before setting sleeper's flag.
            R.id.layout_sleeper_unselected -> {
                layout_sleeper_selected.visible()
                layout_sleeper_unselected.gone()
                layout_seater_selected.gone()
                layout_seater_unselected.visible()
                if (AppData.subDomainName == getString(R.string.abc_subdomain)) {
                    setFilterSelection(getString(R.string.shuttle),false)
                    setFilterSelection(getString(R.string.sprinter), true)
                } else {
                    setFilterSelection("Seater",false)
                    setFilterSelection("Sleeper", true)
                }
            }
            // Tapping a selected seater toggle deselects it and clears its flag.
            R.id.layout_seater_selected -> {
                layout_seater_selected.gone()
                layout_seater_unselected.visible()
                if (AppData.subDomainName == getString(R.string.abc_subdomain)) {
                    setFilterSelection(getString(R.string.shuttle),false)
                } else {
                    setFilterSelection("Seater",false)
                }
            }
            // The mirror of the sleeper case: sleeper is cleared first, then seater is set.
            R.id.layout_seater_unselected -> {
                layout_seater_selected.visible()
                layout_seater_unselected.gone()
                layout_sleeper_selected.gone()
                layout_sleeper_unselected.visible()
                if (AppData.subDomainName == getString(R.string.abc_subdomain)) {
                    setFilterSelection(getString(R.string.sprinter), false)
                    setFilterSelection(getString(R.string.shuttle), true)
                } else {
                    setFilterSelection("Sleeper", false)
                    setFilterSelection("Seater", true)
                }
            }
            // Tapping a selected AC toggle deselects it.
            R.id.layout_ac_selected -> {
                layout_ac_selected.gone()
                layout_ac_unselected.visible()
                setFilterSelection("AC",false)
            }
            // AC and Non-AC exclude each other in the same way sleeper and seater do.
            R.id.layout_ac_unselected -> {
                layout_ac_selected.visible()
                layout_ac_unselected.gone()
                layout_single_selected.gone()
                layout_single_unselected.visible()
                setFilterSelection("Non-AC", false)
                setFilterSelection("AC",true)
            }

            // Tapping a selected Non-AC toggle deselects it.
            R.id.layout_single_selected -> {
                layout_single_selected.gone()
                layout_single_unselected.visible()
                setFilterSelection("Non-AC",false)
            }
            // Selecting Non-AC clears AC's flag and shows its unselected layout.
            R.id.layout_single_unselected -> {
                layout_single_selected.visible()
                layout_single_unselected.gone()
                layout_ac_selected.gone()
                layout_ac_unselected.visible()
                setFilterSelection("AC",false)
                setFilterSelection("Non-AC",true)

            }
        }
    }

    /**
     * Sets isSelected on every busTypeList entry whose busType exactly equals bus. When no entry
     * matches, for example because the subdomain renaming left a different label, the list is left
     * unchanged.
     */
    private fun setFilterSelection(bus:String,selected:Boolean)
    {
        for (type in busTypeList) {
            if (type.busType == bus) {
                type.isSelected = selected
            }
        }
    }

    /**
     * Item clicks from the adapters, told apart by the view's tag. A sort click only stores the
     * title, so selectedPosition is not changed here. A bus-type click is only logged. Departure
     * and arrival clicks have no branch here; Apply reads their isSelected flags directly.
     */
    override fun onClick(view: View, position: Int) {
        when (view.tag) {
            getString(R.string.SORT_BY) -> {
                // position must fall within sortList, which holds three entries, so valid values
                // are 0 to 2.
                sortType = sortList.get(position).sortByTitle!!
            }

            getString(R.string.BUS_TYPE) -> {
                val busTag = busTypeList.get(position).busType!!
                Log.d(TAG, "busTag $busTag")
            }

        }
    }

}
