/*
 * Shows the seat map of one bus service, lets the user pick seats, optionally narrow them by fare,
 * and moves on to boarding/dropping or traveller entry. On every resume that is not a return from
 * BoardingDroppingActivity, the selection is cleared and one of three service-details requests
 * runs; ApiRepo reports back through success, error or failure. success stores the response,
 * builds legends, stage lists and fare filters, then renders. serviceDetailsResponse sorts seats
 * into decks and calls coachlistMakeNew, which builds tagged seat cells. A seat tap runs onClick,
 * seatSelection, seatNumberAddRemove and updateSelectedSeatsFooter, all sharing
 * selectedSeatDetails, seatInfoL/seatInfoU and the fare-filter fields.
 */
package com.pelvemex.mba.tsoperator.activity

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.adapter.BusPagerAdapter
import com.pelvemex.mba.tsoperator.adapter.ColorLegendsAdapter
import com.pelvemex.mba.tsoperator.adapter.FilterPriceAdapter
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.fragments.ActionBottomDialogFragment
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.booking.SeatStatusData
import com.pelvemex.mba.tsoperator.pojo.color_legends.ColorLegends
import com.pelvemex.mba.tsoperator.pojo.filter_price.FilterPriceModel
import com.pelvemex.mba.tsoperator.pojo.service_details.DriverPosition
import com.pelvemex.mba.tsoperator.pojo.service_details.SeatDetail
import com.pelvemex.mba.tsoperator.pojo.service_details.ServiceDetails
import com.pelvemex.mba.tsoperator.pojo.service_details.StageDetail
import com.pelvemex.mba.tsoperator.pojo.stage.Stage
import com.pelvemex.mba.tsoperator.pojo.tabs.Tabs
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.common.firebaseLogEvent
import com.pelvemex.mba.tsoperator.util.common.getDateDMMM
import com.pelvemex.mba.tsoperator.util.common.getDateDMYY
import com.pelvemex.mba.tsoperator.util.common.getSelectedSeats
import com.pelvemex.mba.tsoperator.util.common.setBoarding
import com.pelvemex.mba.tsoperator.util.common.setBoardingPoint
import com.pelvemex.mba.tsoperator.util.common.setBoardingPointReturn
import com.pelvemex.mba.tsoperator.util.common.setCancellationPolicies
import com.pelvemex.mba.tsoperator.util.common.setDropping
import com.pelvemex.mba.tsoperator.util.common.setDroppingPoint
import com.pelvemex.mba.tsoperator.util.common.setDroppingPointReturn
import com.pelvemex.mba.tsoperator.util.common.setIsGSTApplicable
import com.pelvemex.mba.tsoperator.util.common.setPaymentPageBannerURL
import com.pelvemex.mba.tsoperator.util.common.setSelectedSeats
import com.pelvemex.mba.tsoperator.util.common.setSelectedSeatsReturn
import com.pelvemex.mba.tsoperator.util.common.setStageDetails
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.pelvemex.mba.tsoperator.util.extentions.visible
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.tabs.TabLayout
import kotlinx.android.synthetic.main.dialog_legend_colors.*
import kotlinx.android.synthetic.main.layout_coach_details.*

import java.util.Locale

import retrofit2.Call

/**
 * One activity acts as the click listener for header buttons, deck tabs and every seat cell, as
 * the ApiListener for the service-details request, and as the OnItemClickListener handed to
 * FilterPriceAdapter.
 */
class CoachActivity : AppCompatActivity(), View.OnClickListener,
    ApiListener, OnItemClickListener {

    private val TAG = CoachActivity::class.java.simpleName
    /**
     * Overwritten by coachlistMakeNew with LOWER_STATUS_AVAILABLE or UPPER_STATUS_AVAILABLE before
     * a deck is built. Available seats are tagged with it, so a later tap knows which deck list to
     * index.
     */
    var STATUS_AVAILABLE = 0
    private var isRound: Boolean = false
    var buttonTextColor: Int = 0
    private var gotoBPDP = false
    private var resId = ""
    private var deviceId = ""
    private var authToken = ""
    private var journeyDate: String? = null
    private var sourceId = ""
    private var destinationId = ""
    private var source = ""
    private var destination = ""
    private var busType = ""
    private var busName = ""
    private var departureTime = ""
    /**
     * Sent unchanged as the round-trip argument of all three service-details requests; no code in
     * this class assigns it.
     */
    private var isRoundTrip = "false"
    private lateinit var layoutManager: RecyclerView.LayoutManager
    private lateinit var layoutManagerGrid: GridLayoutManager
    private var colorLegendsAdapter: ColorLegendsAdapter? = null
    private var filterPriceAdapter: FilterPriceAdapter? = null
    private var selectedFilterPrice = ""
    private var colorLegendsList: MutableList<ColorLegends> = arrayListOf()
    private var selectedTabColor = ""
    /**
     * Becomes true as soon as serviceDetailsResponse meets an upper-deck seat; nothing here sets
     * it back to false.
     */
    private var upperAvalibility: Boolean? = false
    /**
     * Seat status codes stored in each cell's SeatStatusData tag and matched in onClick: 1
     * available on the lower deck, 3 available on the upper deck, 2 booked, 4 blocked for social
     * distancing.
     */
    var LOWER_STATUS_AVAILABLE = 1
    var UPPER_STATUS_AVAILABLE = 3
    var STATUS_BOOKED = 2
    var STATUS_SOCIAL_DISTANCING = 4
    /**
     * Copied from AppData in init. When true, both decks and steering markers stay visible
     * together, and choosing a tab does not hide the other deck.
     */
    private var isSingleView = false
    /**
     * Points at seatInfoL or seatInfoU, depending on the status of the tapped cell. Each of those
     * lists holds one deck's non-gangway seats in view-id order, so the cell with id n maps to
     * index n - 1.
     */
    var seatInfoDetails: ArrayList<SeatDetail> = arrayListOf()
    var seatInfoL: ArrayList<SeatDetail> = arrayListOf()
    var seatInfoU: ArrayList<SeatDetail> = arrayListOf()
    var selectedIds = ""
    /**
     * Current selection in tap order, toggled by seat number in seatNumberAddRemove so a number
     * appears at most once. It is re-highlighted whenever the grids are rebuilt and emptied on a
     * normal resume.
     */
    var selectedSeatDetails: ArrayList<SeatDetail> = arrayListOf()
    var selectedSeatNumbers: ArrayList<String> = arrayListOf()
    var selectedSeatColor = ""
    private var returnDate = ""
    private var isGstApplicable = false
    private var taxStatus = ""
    private var boardingAt = ""
    private var dropOff = ""
    private var lowerAvailableSeat = 0
    private var upperAvailableSeat = 0
    private var is_hide_driver_seat = false
    private var journeyDuration: String? = null
    private var is_show_description = false
    private var description = ""
    private var isSocialDistancingGuaranteed = false
    private var isGSTAvailale: Boolean = false
    /**
     * Sum of the selected seats' fares from updateSelectedSeatsFooter; written to preferences when
     * btnSeats is pressed.
     */
    var totalFare = 0.0
    /**
     * Index in filterPriceList of the highlighted fare chip; 0 is the "ALL" entry that success
     * always puts first.
     */
    var seletedFareTab = 0
    var filterPriceList: MutableList<FilterPriceModel> = ArrayList()
    /**
     * Last successful response, kept so fare-filter changes and deselections can re-render the
     * grids without a new request.
     */
    var serviceDetails: ServiceDetails = ServiceDetails()
    /**
     * Grows by three entries each time showBottomDialog runs; shared with BusPagerAdapter and with
     * the ActionBottomDialogFragment opened from the bottom bar.
     */
    private var tabsList: MutableList<Tabs> = ArrayList()
    /**
     * Once true, success skips showBottomDialog. It is set after the first build, when onResume
     * clears a selection, and when a boarding or dropping picker is opened.
     */
    private var reset: Boolean = false
    /**
     * Assigned from the request just before each ApiRepo.callRetrofit, which receives it as the
     * URL argument.
     */
    private lateinit var serviceDetailsUrl: String
    private var boardingPt = ""
    private var droppingPt = ""

    /**
     * Starts with white button text, then, if a stored app colour response exists, restyles the
     * fare total, done button, lower tab, header, header texts and back arrow from its colours.
     * Color.parseColor throws on a malformed string. The catch then logs it, so styling applied
     * before the bad value stays and buttonTextColor keeps its default.
     */
    fun setColorTheme() {
        buttonTextColor = resources.getColor(R.color.colorWhite)
        try {
            val appColorResponse = ModelPreferencesManager.getAppColorResponse()
            if (appColorResponse != null) {
                // Kept so serviceDetailsResponse and the tab clicks can restyle whichever deck tab
                // becomes active with the same colour.
                selectedTabColor = appColorResponse.iconsAndButtonsColor
                lowertab.setBackgroundResource(0)

                changeColorCode(
                    appColorResponse.iconsAndButtonsColor, tvTotalFare, 0,
                    appColorResponse.textTitleColor
                )
                changeColorCode(
                    appColorResponse.iconsAndButtonsColor, btnDone, 4,
                    appColorResponse.textTitleColor
                )
                changeColorCode(
                    appColorResponse.iconsAndButtonsColor, lowertab, 1,
                    appColorResponse.textTitleColor
                )
                changeColorCode(appColorResponse.navBgColor, card_view_header, 6, appColorResponse.textTitleColor)
                changeColorCode(appColorResponse.textFieldPlaceholderColor, tvSourceDest, 0, appColorResponse.textFieldPlaceholderColor)
                changeColorCode(appColorResponse.textFieldPlaceholderColor, tvBusType, 0, appColorResponse.textFieldPlaceholderColor)
                changeColorCode(appColorResponse.textFieldPlaceholderColor, tvDateTime, 0, appColorResponse.textFieldPlaceholderColor)
                img_back.setColorFilter(
                    Color.parseColor(appColorResponse.textFieldPlaceholderColor), PorterDuff.Mode.SRC_IN)
                // Later applied as the text colour of the active deck tab.
                buttonTextColor = Color.parseColor(appColorResponse.textTitleColor)
            }
        } catch (exc: Exception) {
            Log.d(TAG, "exceptionMsg ${exc.message}")
        }
    }

    /**
     * init must run after setContentView because it reads intent extras into views of this layout.
     * Theme colours are applied last so they override the colours init leaves.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_coach_details)
        init()
        resetBottomMargin(false, mainParentLayout)
        setColorTheme()
    }

    /**
     * The service details are fetched here rather than in onCreate, so they load on first start
     * and again after every return. The one exception is the resume right after
     * navigateBoardingDroppingActivity set gotoBPDP; it only clears the flag, keeping the current
     * selection and layout.
     */
    override fun onResume() {
        super.onResume()
        if (gotoBPDP) {
            gotoBPDP = false
        } else {
            try {
                // Clearing the selection also resets the footer, shows the info sheet and hides
                // the continue button. This matches what updateSelectedSeatsFooter does when the
                // selection becomes empty.
                if (selectedSeatDetails.size > 0) {
                    selectedSeatDetails.clear()
                    tvSelectedSeats.text = getString(R.string.noSeatSelected)
                    tvTotalFare.text = AppData.currencyType + "  0"
                    visible(bottom_sheet)
                    resetBottomMargin(false, mainParentLayout)
                    gone(btnSeats)
                    reset = true
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Endpoint priority: boarding/dropping-priced details when AppData.isAllowBpDpFare is
            // set, otherwise the Bima variant when AppData.isBimaEnabled is set, otherwise the
            // plain request. Without network only a toast is shown and the previous layout stays.
            if (AppData.isAllowBpDpFare) {
                if (isNetworkAvailable(this)) {
                    bpdpServiceDetailsApi()
                } else {
                    noNetworkToast(this@CoachActivity)
                }
            } else {
                if (AppData.isBimaEnabled) {
                    if (isNetworkAvailable(
                            this@CoachActivity
                        )
                    ) {
                        bimaServiceDetailsApi()
                    } else
                        noNetworkToast(this@CoachActivity)
                } else {
                    if (isNetworkAvailable(this@CoachActivity)) {
                        serviceDetailsApi()
                    } else
                        noNetworkToast(this@CoachActivity)
                }
            }
            Log.d("val", 0.toString())
        }
    }


    /**
     * Adds three tabs (boarding and dropping, amenities, policies) to tabsList, binds them to the
     * pager inside bottom_sheet, and configures the sheet's drag behaviour. Because tabsList is
     * only ever appended to, success calls this at most once per reset cycle.
     */
    private fun showBottomDialog() {
        var tabs = Tabs()
        tabs.title = getString(R.string.boardingAndDropping)
        tabs.icon = R.drawable.ic_source
        tabsList.add(tabs)

        tabs = Tabs()
        tabs.title = getString(R.string.busAmenities)
        tabs.icon = R.drawable.ic_amenities
        tabsList.add(tabs)

        tabs = Tabs()
        tabs.title = getString(R.string.busPolicies)
        tabs.icon = R.drawable.ic_policies
        tabsList.add(tabs)

        val adapter = BusPagerAdapter(this@CoachActivity, tabsList, supportFragmentManager)
        bottom_sheet.findViewById<ViewPager>(R.id.viewpager_bus).adapter = adapter
        bottom_sheet.findViewById<TabLayout>(R.id.tabs_bus)
            .setupWithViewPager(bottom_sheet.findViewById<ViewPager>(R.id.viewpager_bus))
        // tabCount - 1 is the inclusive upper bound, so three tabs give positions 0..2.
        val tabCount = bottom_sheet.findViewById<TabLayout>(R.id.tabs_bus).tabCount - 1
        for (tabPosition in 0..tabCount) {
            val tab = bottom_sheet.findViewById<TabLayout>(R.id.tabs_bus).getTabAt(tabPosition)
            // setupWithViewPager creates one tab per page, so every position in the loop is
            // expected to return a tab for the !! to hold. Each tab then gets the adapter's custom
            // view.
            tab!!.customView = null
            tab.customView = adapter.getTabView(tabPosition)
        }

        val behavior = BottomSheetBehavior.from<View>(bottom_sheet)
        // isFitToContents = false allows a half-expanded state; with a ratio of 0.5 that state
        // covers half of the parent's height.
        behavior.isFitToContents = false
        behavior.halfExpandedRatio = 0.5f

        bottom_sheet.findViewById<ImageView>(R.id.close_slider).setOnClickListener {
            behavior.state = BottomSheetBehavior.STATE_COLLAPSED
        }

        bottom_sheet.findViewById<TabLayout>(R.id.tabs_bus).addOnTabSelectedListener(TabSelectedListener(behavior))

        bottom_sheet.findViewById<ViewPager>(R.id.viewpager_bus).addOnPageChangeListener(PageChangeListener(behavior))

        behavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
            }

            // The info message and close icon appear only in the fully expanded state and
            // disappear only when collapsed. Half-expanded and dragging states leave them as they
            // were.
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {
                    BottomSheetBehavior.STATE_EXPANDED -> {
                        bottom_sheet.findViewById<TextView>(R.id.info_message).visibility = View.VISIBLE
                        bottom_sheet.findViewById<ImageView>(R.id.close_slider).visibility = View.VISIBLE
                    }
                    BottomSheetBehavior.STATE_COLLAPSED -> {
                        bottom_sheet.findViewById<TextView>(R.id.info_message).visibility = View.GONE
                        bottom_sheet.findViewById<ImageView>(R.id.close_slider).visibility = View.GONE

                    }
                }
            }
        })
    }

    /**
     * Logs the screen event, reads the journey context from intent extras and sets up the header.
     * In boarding/dropping fare mode it also wires the point pickers. Each string extra is read
     * only when present, so a missing one keeps its empty default.
     */
    private fun init() {
        firebaseLogEvent(
            this@CoachActivity,
            "coach_layout",
            "coach_layout",
            "coach layout page"
        )
        // Read once per activity instance; later AppData changes do not reach this screen until it
        // is recreated.
        isSingleView = AppData.showCoachLayoutInSingleView
        val intent = intent
        if (intent.hasExtra(getString(R.string.SCREEN_IS_ROUND))) {
            isRound = intent.getBooleanExtra(getString(R.string.SCREEN_IS_ROUND), false)
        }

        if (intent.hasExtra(getString(R.string.SOURCE)))
            source = intent.getStringExtra(getString(R.string.SOURCE)).toString()

        if (intent.hasExtra(getString(R.string.DESTINATION)))
            destination = intent.getStringExtra(getString(R.string.DESTINATION)).toString()

        if (intent.hasExtra(getString(R.string.SOURCE_ID)))
            sourceId = intent.getStringExtra(getString(R.string.SOURCE_ID)).toString()

        if (intent.hasExtra(getString(R.string.DESTINATION_ID)))
            destinationId = intent.getStringExtra(getString(R.string.DESTINATION_ID)).toString()

        if (intent.hasExtra(getString(R.string.JOURNEY_DATE)))
            journeyDate = intent.getStringExtra(getString(R.string.JOURNEY_DATE))

        if (intent.hasExtra(getString(R.string.BUS_TYPE)))
            busType = intent.getStringExtra(getString(R.string.BUS_TYPE)).toString()

        if (intent.hasExtra(getString(R.string.BUS_NAME)))
            busName = intent.getStringExtra(getString(R.string.BUS_NAME)).toString()

        if (intent.hasExtra(getString(R.string.DEPARTURE_TIME))) {
            departureTime = intent.getStringExtra(getString(R.string.DEPARTURE_TIME)).toString()
        }

        if (intent.hasExtra(getString(R.string.RESERVATION_ID)))
            resId = intent.getStringExtra(getString(R.string.RESERVATION_ID)).toString()

        if (intent.hasExtra(getString(R.string.BOARDING_AT)))
            boardingAt = intent.getStringExtra(getString(R.string.BOARDING_AT)).toString()

        if (intent.hasExtra(getString(R.string.DROP_OFF)))
            dropOff = intent.getStringExtra(getString(R.string.DROP_OFF)).toString()

        if (intent.hasExtra(getString(R.string.DESCRIPTION)))
            description = intent.getStringExtra(getString(R.string.DESCRIPTION)).toString()

        if (intent.hasExtra(getString(R.string.IS_SHOW_DESCRIPTION)))
            is_show_description =
                intent.getBooleanExtra(getString(R.string.IS_SHOW_DESCRIPTION), false)

        // In boarding/dropping fare mode the pickers are started for a result, with request code
        // 1001 for the source and 1002 for the destination. onActivityResult ignores the code and
        // relies on the returned type extra instead.
        if (AppData.isAllowBpDpFare) {
            visible(BPDPlayout)

            if (intent.hasExtra(getString(R.string.BOARDING_DETAILS))) {
                tv_source.text = intent.getStringExtra(getString(R.string.BOARDING_DETAILS))
            }
            if (intent.hasExtra(getString(R.string.DROPPING_DETAILS))) {
                tv_destination.text = intent.getStringExtra(getString(R.string.DROPPING_DETAILS))
            }

            destination_layout.setOnClickListener {
                val intent = Intent(this, BoardingDroppingPointActivity::class.java)
                intent.putExtra(getString(R.string.CITY_SELECTION_TYPE), getString(R.string.DESTINATION_SELECTION))
                startActivityForResult(intent, 1002)
                // Marking reset before leaving keeps the refetch that onResume runs on return from
                // adding another set of bottom-sheet tabs.
                reset = true
            }

            source_layout.setOnClickListener {
                val intent = Intent(this, BoardingDroppingPointActivity::class.java)
                intent.putExtra(getString(R.string.CITY_SELECTION_TYPE), getString(R.string.SOURCE_SELECTION))
                startActivityForResult(intent, 1001)
                reset = true
            }
        } else
            gone(BPDPlayout)

        // The description shows only when the flag extra is true and the text is not blank after
        // trimming; otherwise it is hidden.
        if (is_show_description) {
            if (description.trim().isNotEmpty()) {
                tv_descriptioninner.visibility = View.VISIBLE
                tv_descriptioninner.text = description
            } else
                tv_descriptioninner.visibility = View.GONE
        } else
            tv_descriptioninner.visibility = View.GONE

        gone(tvSourceDest)

        tvBusType.text = busType
        // The DMYY text is written first as a fallback. If getDateDMMM throws, that text stays and
        // the exception is only printed.
        tvDateTime.text = "${journeyDate?.let { getDateDMYY(it) }} - $departureTime"
        try {
            tvDateTime.text =
                "${journeyDate?.let { getDateDMMM(it) }} - $departureTime"
        } catch (e: Exception) {
            e.printStackTrace()
        }
        visible(img_info)
        // Runs after the header is filled; it may also fill tvTaxStatus.
        getPrefData()
        clickListener()
        // The continue button stays hidden until onClick handles a tap on an available seat.
        gone(btnSeats)
    }

    /**
     * Loads values that later requests and flows depend on. The auth token comes from the stored
     * login response, and the return date and tax status come from string preferences. A missing
     * value keeps the field's empty default.
     */
    private fun getPrefData() {
        if (ModelPreferencesManager.getLoginResponse() != null) {
            val loginObj = ModelPreferencesManager.getLoginResponse()
            if (loginObj?.body?.customer?.authenticationToken != null)
                authToken = loginObj?.body?.customer?.authenticationToken!!
        }
        // A non-empty returnDate is what seatNumberAddRemove, onClick and
        // navigateBoardingDroppingActivity treat as a round trip in progress.
        if (ModelPreferencesManager.getString("pref return date") != null) {
            returnDate =
                ModelPreferencesManager.getString("pref return date")!!
        }
        if (ModelPreferencesManager.getString("pref tax status") != null) {
            taxStatus =
                ModelPreferencesManager.getString("pref tax status")!!

            tvTaxStatus.text = taxStatus
        }

    }

    /**
     * All these views route to onClick(View?), which dispatches on view id. Seat cells get the
     * same listener in coachlistMakeNew and reach its else branch.
     */
    private fun clickListener() {
        img_back.setOnClickListener(this)
        img_info.setOnClickListener(this)
        btnSeats.setOnClickListener(this)
        bottombar.setOnClickListener(this)
        lowertab.setOnClickListener(this)
        uppertab.setOnClickListener(this)
    }

    /**
     * Builds the plain service-details call and hands it to ApiRepo with this activity as listener
     * and progress_bar as the loading indicator. The parsed ServiceDetails arrives in success;
     * problems arrive in error or failure.
     */
    private fun serviceDetailsApi() {
        val apiService = APIClient.getClient()!!.create(ApiInterface::class.java)
        val call: Call<ServiceDetails> = apiService.serviceDetails(
            resId, sourceId, destinationId, isRoundTrip, deviceId, authToken
        )
        serviceDetailsUrl = call.request().toString()
        ApiRepo.callRetrofit(
            call, this@CoachActivity, serviceDetailsUrl,
            this@CoachActivity, progress_bar, this
        )
    }

    /**
     * Same request as serviceDetailsApi plus boarding and dropping ids. It needs the "pref
     * boarding id" and "pref dropping id" preferences to be stored, because both are read with !!.
     * They replace any ids taken from the intent or from onActivityResult.
     */
    private fun bpdpServiceDetailsApi() {

        if(AppData.isAllowBpDpFare){
            boardingAt = ModelPreferencesManager.getString("pref boarding id")!!
            dropOff = ModelPreferencesManager.getString("pref dropping id")!!
        }

        val apiService = APIClient.getClient()!!.create(ApiInterface::class.java)
        val call: Call<ServiceDetails> = apiService.serviceDetailsBPDP(
            resId, sourceId, destinationId,
            isRoundTrip, deviceId, authToken,
            boardingAt, dropOff
        )
        serviceDetailsUrl = call.request().toString()

        Log.d(TAG, "serviceDetailsCall: serviceDetailsUrl $serviceDetailsUrl")
        ApiRepo.callRetrofit(
            call, this@CoachActivity, serviceDetailsUrl,
            this@CoachActivity, progress_bar, this
        )
    }

    /**
     * Bima variant of the request with the same six arguments as serviceDetailsApi; its result
     * goes through the same success callback.
     */
    private fun bimaServiceDetailsApi() {
        val apiService = APIClient.getClient()!!.create(ApiInterface::class.java)
        val call: Call<ServiceDetails> = apiService.serviceDetailsBima(
            resId, sourceId, destinationId, isRoundTrip, deviceId, authToken
        )
        serviceDetailsUrl = call.request().toString()

        Log.d(TAG, "serviceDetailsCall: serviceDetailsUrl $serviceDetailsUrl")
        ApiRepo.callRetrofit(
            call, this@CoachActivity, serviceDetailsUrl,
            this@CoachActivity, progress_bar, this
        )
    }

    /**
     * A null or empty message counts as success; any other message is only toasted, leaving the
     * previous layout. On success the response is rendered unfiltered, popup details and stages
     * are stored, legends and fare filters are rebuilt, and the bottom sheet is built once.
     */
    override fun success(url: String, response: Any) {
        response as ServiceDetails
        if (response.message.isNullOrEmpty()) {
            setPaymentPageBannerURL(response.paymentPageBanner ?: "")
            // Both counters are zeroed because serviceDetailsResponse only increments them.
            // Without this, each refetch would add to the previous totals.
            upperAvailableSeat = 0
            lowerAvailableSeat = 0
            isSocialDistancingGuaranteed = response.isSocialDistancingGuaranteed

            // Must be stored before rendering, because setFilterViews and the filter clicks
            // re-render from this field rather than from the response argument.
            serviceDetails = response
            serviceDetailsResponse(response, 0)
            journeyDuration = response.duration

            // Return-leg screens (AppData.isRoundTrip with isRound) keep their popup under
            // "isRoundTripPopupDetails" and onward screens under "popupDetails". The old entry is
            // removed before the new one is put. A popup without an id, or no popup, simply
            // removes it.
            if (AppData.isRoundTrip && isRound) {
                if (response.popupDetails != null) {
                    if (response.popupDetails?.id != null) {
                        ModelPreferencesManager.removeString("isRoundTripPopupDetails")
                        ModelPreferencesManager.put(
                            response.popupDetails,
                            "isRoundTripPopupDetails"
                        )

                    } else
                        ModelPreferencesManager.removeString("isRoundTripPopupDetails")
                } else
                    ModelPreferencesManager.removeString("isRoundTripPopupDetails")
            } else {
                if (response.popupDetails != null) {
                    if (response.popupDetails?.id != null) {
                        ModelPreferencesManager.removeString("popupDetails")
                        ModelPreferencesManager.put(
                            response.popupDetails,
                            "popupDetails"
                        )
                    } else
                        ModelPreferencesManager.removeString("popupDetails")
                } else
                    ModelPreferencesManager.removeString("popupDetails")
            }

            if (response.stageDetails != null)
                setStageDetails(response.stageDetails!!)

            if (response.isGstApplicable != null) {
                val isGSTApplicable = response.isGstApplicable!!
                setIsGSTApplicable((isGSTApplicable))
            }

            //set color codes
            var colorLegends = ColorLegends()
            // The six fixed legend entries are rebuilt on every success, and the list is replaced
            // rather than appended, so repeated loads do not duplicate them. A seventh,
            // social-distancing entry is added only when the service guarantees it.
            colorLegends.key = getString(R.string.available)
            colorLegends.value = resources.getString(R.color.colorAvailable)
            var colorLegends1 = ColorLegends()
            colorLegends1.key = getString(R.string.selected)
            colorLegends1.value = resources.getString(R.color.colorSelected)
            var colorLegends2 = ColorLegends()
            colorLegends2.key = getString(R.string.reserved)
            colorLegends2.value = resources.getString(R.color.colorReserved)
            var colorLegends3 = ColorLegends()
            colorLegends3.key = getString(R.string.reservedL)
            colorLegends3.value = resources.getString(R.color.colorReservedLadies)
            var colorLegends4 = ColorLegends()
            colorLegends4.key = getString(R.string.availableG)
            colorLegends4.value = resources.getString(R.color.colorAvailableGents)
            var colorLegends5 = ColorLegends()
            colorLegends5.key = getString(R.string.availableL)
            colorLegends5.value = resources.getString(R.color.colorAvailableLadies)

            colorLegendsList = arrayListOf()
            colorLegendsList.add(colorLegends)
            colorLegendsList.add(colorLegends1)
            colorLegendsList.add(colorLegends2)
            colorLegendsList.add(colorLegends3)
            colorLegendsList.add(colorLegends4)
            colorLegendsList.add(colorLegends5)
            if (response.isSocialDistancingGuaranteed) {
                colorLegends = ColorLegends()
                colorLegends.key = resources.getString(R.string.socialDistancingTitle)
                colorLegends.value = resources.getString(R.color.colorSocialDistancing)
                colorLegendsList.add(colorLegends)
            }


            if (response.cancellationPolicies != null) {
                setCancellationPolicies(response.cancellationPolicies!!)
            }
            //set boarding dropping
            if (response.stageDetails != null) {
                // Stage type 0 goes to the boarding list and type 1 to the dropping list; stages
                // of any other type are left out of both.
                val boardingList = ArrayList<StageDetail>()
                val droppingList = ArrayList<StageDetail>()

                for (i in 0..(response.stageDetails!!.size - 1)) {
                    if (response.stageDetails!![i].type == 0) {
                        boardingList.add(response.stageDetails!![i])
                    } else if (response.stageDetails!![i].type == 1) {
                        droppingList.add(response.stageDetails!![i])
                    }
                }
                setBoarding(boardingList)
                setDropping(droppingList)
            }

            // one filter entry for "ALL" plus one per distinct comma-separated cost
            if (response.cost != null) {
                // For cost "500,650,500," the split gives [500, 650, 500, ""], distinct gives
                // [500, 650, ""], and the chips become ALL, 500, 650. The empty token is skipped.
                val array = response.cost!!.split(",").toTypedArray()
                filterPriceList = ArrayList()
                val distinctArray = array.distinct()
                var filterModel = FilterPriceModel()
                filterModel.price = "ALL"
                filterPriceList.add(filterModel)
                for (i in distinctArray) {
                    filterModel = FilterPriceModel()
                    if(i!=""){
                        filterModel.price = i
                        filterPriceList.add(filterModel)
                    }
                }
                // setFilterAdapter ends in setFilterViews(0), which renders the grids a second
                // time. When cost is null, only the first, unfiltered render from this method
                // stands.
                setFilterAdapter()
            }

            // showBottomDialog appends three tabs to tabsList on every run. It is therefore
            // skipped once reset has been set by an earlier build, a resume or a point selection.
            if (!reset) {
                showBottomDialog()
                reset = true
            }
        } else
            toast(this@CoachActivity, response.message!!)
    }

    /**
     * Only a toast is shown; seats, filters and the selection stay as they were.
     */
    override fun error(error: String) {
        toast(this@CoachActivity, error)
    }

    override fun failure(message: String, url: String) {
        toast(this@CoachActivity, message)
    }

    /**
     * Collects the base_fare and base_fare_filter of seat i that are present, each turned into a
     * Double through toString. This lets a filter price be compared numerically: for base_fare 500
     * and filter "500.00", both become 500.0 and contains matches.
     */
    private fun fetchBaseFare(response: ServiceDetails?, i: Int): ArrayList<Double> {
        val baseFareList = ArrayList<Double>()
        if (response?.coachDetails?.seatDetails?.get(i)?.base_fare != null) {
            baseFareList.add(response?.coachDetails?.seatDetails?.get(i)?.base_fare.toString().toDouble())
        }
        if (response?.coachDetails?.seatDetails?.get(i)?.base_fare_filter != null) {
            baseFareList.add(response?.coachDetails?.seatDetails?.get(i)?.base_fare_filter.toString().toDouble())
        }
        return baseFareList
    }

    /**
     * When origin is present, tags each seat with berth, deck and gangway flags and counts
     * available seats per deck. A fare filter at position > 0 limits the count to seats whose base
     * fares include selectedFilterPrice. It then rebuilds both deck grids and sets the tabs.
     * Outside that branch it still needs a non-null response with isServiceTaxApplicable set.
     */
    private fun serviceDetailsResponse(response: ServiceDetails?, selectedPosition: Int) {
        if (response != null) {
            if (response.origin != null) {
                val noOfCols: Int = response.coachDetails!!.noOfCols!! + 3
                // coachlistMakeNew sets the grid's rowCount to this value + 1. So 10 coach rows
                // give 15 grid rows, enough for row 0 (the driver row) plus rowId + 1 offsets and
                // two-row berths.
                val gridRowCount: Int = response.coachDetails!!.noOfRows!! + 4
                val lastSeatIndex: Int = response.coachDetails!!.seatDetails!!.size - 1
                val upperSeats = ArrayList<SeatDetail>()
                val lowerSeats = ArrayList<SeatDetail>()
                val driverPosition: String? = response.coachDetails?.driverPosition
                // A missing driver position becomes the text "null". It contains no "left", so
                // coachlistMakeNew then places the driver on the right.
                val driverPositionText = driverPosition.toString()
                //driver name -> DR_IMG
                var isDriverExist = false
                var isUpperExist = false
                // Largest colId seen across all seats; each deck grid gets maxSeatCol + 2 columns.
                var maxSeatCol = 0

                var upperSingleSeatTemp = 1
                var lowerSingleSeatTemp = 1
                var lowerSingle = 0
                var upperSingle = 0
                for (i in 0..lastSeatIndex) {
                    val seatinfo: SeatDetail? = response.coachDetails!!.seatDetails!!.get(i)
                    val seatAvailable = seatinfo!!.available
                    val seatType = seatinfo.type
                    val seatrowId = seatinfo.rowId

                    val seatcolId = seatinfo.colId
                    val seatnumber = seatinfo.number
                    // Each seat must have a colId and a number here, since both are dereferenced
                    // with !!.
                    if (maxSeatCol < seatcolId!!) {
                        maxSeatCol = seatcolId
                    }

                    // A seat entry whose number holds "DR_IMG" already draws the driver.
                    // isDriverExist then stops coachlistMakeNew from adding its own driver icon.
                    if (seatnumber!!.contains("DR_IMG")) {
                        isDriverExist = true
                    }

                    // Berths are found by case-insensitive substrings of the seat type; they span
                    // two grid rows and are marked as not being seats.
                    val isBerthType =
                        seatType?.toLowerCase()?.contains("berth") == true
                                || seatType?.toLowerCase()?.contains("ub") == true
                                || seatType?.toLowerCase()?.contains("lb") == true
                                || seatType?.toLowerCase()?.contains("window single lower") == true

                    if (isBerthType) {
                        seatinfo.isBerth = true
                        seatinfo.rowSpan = 2
                        seatinfo.isSeat = false
                    } else {
                        seatinfo.isBerth = false
                        seatinfo.rowSpan = 1
                    }
                    seatinfo.reservable = seatAvailable
                    seatinfo.isUpper = false
                    // A seat counts as upper if its type contains "upper", or equals "ub" or "sub"
                    // ignoring case, or if floorType contains "2". For example, type "sleeper"
                    // with floorType "2" goes to the upper deck.
                    var isUpperType =
                        seatType?.toLowerCase()?.contains("upper") == true
                    if (!isUpperType) {
                        if (seatType?.toLowerCase() == "ub"
                            || seatType?.toLowerCase() == "sub"
                            || (seatinfo.floorType != null && seatinfo.floorType!!.isNotBlank() && seatinfo.floorType!!.contains(
                                "2"
                            ))
                        ) {
                            isUpperType = true
                        }
                    }

                    if (isUpperType) {
                        seatinfo.isUpper = true
                        upperAvalibility = seatinfo.isUpper
                        isUpperExist = true
                    }

                    if (isUpperType == true)
                        seatinfo.isLower = false
                    else
                        seatinfo.isLower = true

                    // Cells already flagged, or whose type contains Gang, .GY, Break or Un
                    // Reservable Seat in any case, become gangway cells. Afterwards isGangway is
                    // always a non-null Boolean, which coachlistMakeNew depends on.
                    seatinfo.isGangway = seatinfo.isGangway == true
                            || seatType?.contains("Gang", true) == true
                            || seatType?.contains(".GY", true) == true
                            || seatType?.contains("Break", true) == true
                            || seatType?.contains("Un Reservable Seat", true) == true

                    seatinfo.isBreak = seatType.equals("Break", true)


                    // Fetched for every seat, but only read when a fare filter other than position
                    // 0 is active.
                    val fareList = fetchBaseFare(response, i)

                    // Gangway cells pass both this check and the upper-deck check, so they are
                    // added to both deck lists and drawn on both grids.
                    if (seatinfo.isLower == true || seatinfo.isGangway == true) {
                        if (seatAvailable == true) {
                            // With filter "650" active, an available seat whose only base fare is
                            // 500.0 is not counted. selectedFilterPrice must parse as a number
                            // whenever selectedPosition > 0.
                            if (selectedPosition > 0) {
                                if (fareList.contains((selectedFilterPrice).toDouble()))
                                    lowerAvailableSeat = lowerAvailableSeat + 1
                            } else {
                                lowerAvailableSeat = lowerAvailableSeat + 1
                            }
                        }
                        if (lowerSingle == 0) {
                            lowerSingleSeatTemp = seatrowId!!
                        }
                        lowerSeats.add(seatinfo)
                        if (seatrowId == null || lowerSingleSeatTemp != seatrowId) {
                            lowerSingleSeatTemp = seatrowId!!
                            lowerSingle++
                        }
                    }
                    if (seatinfo.isUpper == true || seatinfo.isGangway == true) {
                        if (seatAvailable == true) {
                            if (selectedPosition > 0) {
                                if (fareList.contains((selectedFilterPrice).toDouble()))
                                    upperAvailableSeat += 1
                            } else {
                                upperAvailableSeat += 1
                            }
                        }
                        if (upperSingle == 0) {
                            upperSingleSeatTemp = seatrowId!!
                        }
                        upperSeats.add(seatinfo)

                        if (seatrowId == null || upperSingleSeatTemp != seatrowId) {
                            upperSingleSeatTemp = seatrowId!!
                            upperSingle++
                        }
                    }

                }
                // The lower grid is always rebuilt, even if every seat went to the upper deck. In
                // that case it gets only gangway cells and possibly the driver icon.
                coachlistMakeNew(
                    findViewById<ConstraintLayout>(R.id.seatlayout)
                        .findViewById(R.id.layoutSeatlower),
                    lowerSeats,
                    true,
                    (maxSeatCol + 2),
                    gridRowCount,
                    response,
                    driverPositionText,
                    isDriverExist
                )
                // The upper grid and deck tabs appear only when some seat was classed as upper; in
                // single view the tabs stay hidden since both decks show at once.
                if (isUpperExist) {
                    coachlistMakeNew(
                        findViewById<ConstraintLayout>(R.id.seatlayout)
                            .findViewById(R.id.layoutSeatUpper),
                        upperSeats,
                        false,
                        (maxSeatCol + 2),
                        gridRowCount,
                        response,
                        driverPositionText,
                        isDriverExist
                    )
                    if (!isSingleView) {
                        loweruppertab.visibility = View.VISIBLE
                    }
                    gone(tvFilterTitle)
                } else {
                    loweruppertab.visibility = View.GONE
                    gone(tvFilterTitle)
                }

                // These labels replace the ones coachlistMakeNew wrote, for example "LOWER (12)"
                // and "UPPER (0)".
                lowertab.text = "LOWER (" + lowerAvailableSeat + ")"
                uppertab.text = "UPPER (" + upperAvailableSeat + ")"
                // A deck is auto-selected only when it alone has available seats: its tab is
                // coloured and the other dimmed. When both or neither deck has availability, the
                // tabs keep their current look and visibility.
                if (lowerAvailableSeat > 0 && upperAvailableSeat == 0) {
                    lowertab.setBackgroundResource(0)
                    changeColorCode(
                        selectedTabColor, lowertab, 1,
                        selectedTabColor
                    )

                    lowertab.setTextColor(buttonTextColor)
                    uppertab.setBackgroundColor(resources.getColor(R.color.colorDimShadow5))
                    uppertab.backgroundTintList = ColorStateList.valueOf(resources.getColor(R.color.colorDimShadow5))
                    uppertab.setTextColor(resources.getColor(R.color.colorDimShadow6))
                    if (!isSingleView) {
                        findViewById<ConstraintLayout>(R.id.seatlayout)
                            .findViewById<RelativeLayout>(R.id.layoutSeatUpper).visibility =
                            View.GONE
                    }
                    findViewById<ConstraintLayout>(R.id.seatlayout)
                        .findViewById<RelativeLayout>(R.id.layoutSeatlower).visibility =
                        View.VISIBLE

                } else if (lowerAvailableSeat == 0 && upperAvailableSeat > 0) {
                    uppertab.setBackgroundResource(0)
                    changeColorCode(
                        selectedTabColor, uppertab, 1,
                        selectedTabColor
                    )

                    uppertab.setTextColor(buttonTextColor)
                    lowertab.setBackgroundColor(resources.getColor(R.color.colorDimShadow5))
                    lowertab.backgroundTintList = ColorStateList.valueOf(resources.getColor(R.color.colorDimShadow5))
                    lowertab.setTextColor(resources.getColor(R.color.colorDimShadow6))
                    findViewById<ConstraintLayout>(R.id.seatlayout)
                        .findViewById<RelativeLayout>(R.id.layoutSeatUpper).visibility =
                        View.VISIBLE
                    if (!isSingleView) {
                        findViewById<ConstraintLayout>(R.id.seatlayout)
                            .findViewById<RelativeLayout>(R.id.layoutSeatlower).visibility =
                            View.GONE
                    }

                }
            }
        }
        selectedSeatColor = resources.getString(R.color.colorSelected)
        isGstApplicable = response?.isServiceTaxApplicable!!
        ModelPreferencesManager.putBoolean("pref gst applicable", isGstApplicable)
    }

    /**
     * Clears the layout and builds a new GridLayout of TextView cells for one deck. Each
     * non-gangway seat gets id 1, 2, 3… and is stored at index id - 1 of the list later published
     * as seatInfoL or seatInfoU. Each seat carries a SeatStatusData tag with its status and fare
     * text. Gangway and amenity cells get neither id nor tag, so onClick ignores taps on them.
     */
    fun coachlistMakeNew(
        layout: ViewGroup,
        listArray: ArrayList<SeatDetail>,
        isLower: Boolean,
        noOfCol: Int,
        noOfRow: Int,
        fullServiceResponse: ServiceDetails,
        driverPos: String,
        isDriverExistSeat: Boolean = true
    ) {
        layout.removeAllViews()
        layout.removeAllViewsInLayout()
        val currentseatListarray = ArrayList<SeatDetail>()
        val UI = GridLayout(applicationContext)
        UI.alignmentMode = GridLayout.ALIGN_BOUNDS
        UI.columnCount = noOfCol
        // One extra row on top of noOfRow, because every seat is placed at its rowId + 1 and row 0
        // is kept for the driver icon.
        UI.rowCount = noOfRow + 1
        // Every available seat built below takes this deck-specific status, which later decides
        // whether a tap indexes seatInfoL or seatInfoU.
        if (isLower) {
            STATUS_AVAILABLE = LOWER_STATUS_AVAILABLE
        } else {
            STATUS_AVAILABLE = UPPER_STATUS_AVAILABLE
        }

        var driver_position = DriverPosition()
        val driverSide = driverPos.toLowerCase(Locale.getDefault())
        // With the driver on the left, the icon takes the colId of the deck's first seat, which
        // needs a non-empty list. Otherwise it goes to column noOfCol - 2, equal to maxSeatCol:
        // with max column 4 the grid has 6 columns and the icon sits in column 4.
        if (driverSide.contains("left")) {
            driver_position.col = listArray[0].colId
        } else {
            driver_position.col = noOfCol - 2
        }

        // A separate driver icon is drawn only when no seat entry already shows one, the driver
        // seat is not hidden, and the view is not single. It sits at index 0 in grid row 0.
        if (!isDriverExistSeat && !is_hide_driver_seat && !isSingleView) {
            val imgView = TextView(this@CoachActivity)
            imgView.setBackgroundResource(R.drawable.ic_driver)
            UI.addView(imgView, 0)
            val param = GridLayout.LayoutParams()
            param.setGravity(Gravity.CENTER)
            param.width =
                resources.getDimension(R.dimen.grid_layout_dimens).toInt()
            param.height =
                resources.getDimension(R.dimen.grid_layout_dimens).toInt()
            param.columnSpec = GridLayout.spec(driver_position.col ?: -1)
            param.rowSpec = GridLayout.spec(0)
            imgView.layoutParams = param
        }

        // counts only non-gangway seats; used as view id and index into the seat list
        var seatCount = 0
        for (i in 0..(listArray.size - 1)) {
            val isAvailable = listArray[i].available
            val isLadiesSeat = listArray[i].isLadiesSeat
            val isGentsSeat = listArray[i].isGentsSeat
            val number = listArray[i].number
            val spaceSeat = listArray[i].isGangway
            val isHorizontal = listArray[i].isHorizontal ?: false
            val isBerth = listArray[i].isBerth
            val isSocialDistancing = listArray[i].isSocialDistancing
            val fare = listArray[i].fare
            // A missing row or column becomes -1, so a seat without rowId lands in grid row 0
            // after the + 1 offset.
            val seat_row = listArray[i].rowId ?: -1
            val seat_col = listArray[i].colId ?: -1

            val imgView = TextView(this@CoachActivity)
            imgView.setPadding(10, 10, 10, 10)
            imgView.gravity = Gravity.CENTER
            imgView.textSize = 10f
            if (spaceSeat == false) {
                imgView.text = ""
                seatCount++
                imgView.id = seatCount
                // seatCount rises by one for each seat, so this appends: the third real seat gets
                // id 3 and index 2.
                currentseatListarray.add(seatCount - 1, listArray[i])
                // Available seats first get a plain drawable matching their shape, then a category
                // overrides it. A social-distancing seat (only when the service guarantees
                // distancing) is coloured, marked "X" and tagged 4 so it cannot be picked; ladies
                // and gents seats get their own drawables. All other available seats are tagged
                // with this deck's available status.
                if (isAvailable == true) {
                    imgView.setTextColor(Color.BLACK)
                    //set horizontal image
                    if (isHorizontal) {
                        imgView.setBackgroundResource(R.drawable.b_available_horizontal)
                    } else if (isBerth == true) {
                        imgView.setBackgroundResource(R.drawable.b_available)
                    } else {
                        imgView.setBackgroundResource(R.drawable.s_available)
                    }
                    if (isSocialDistancingGuaranteed && isSocialDistancing!!) {
                        imgView.setBackgroundColor(resources.getColor(R.color.colorSocialDistancing))
                        imgView.text = "X"

                        val sdb = SeatStatusData()
                        sdb.status = STATUS_SOCIAL_DISTANCING
                        sdb.value = fare.toString()
                        imgView.tag = sdb
                    } else if (isLadiesSeat == true) {
                        if (isHorizontal) {
                            imgView.setBackgroundResource(R.drawable.b_ladies_available_horizontal)
                        } else if (isBerth!!) {
                            imgView.setBackgroundResource(R.drawable.b_ladies_available)
                        } else {
                            imgView.setBackgroundResource(R.drawable.s_ladies_available)
                        }
                        val statusAvailable = SeatStatusData()
                        statusAvailable.status = STATUS_AVAILABLE
                        statusAvailable.value = fare.toString()
                        imgView.tag = statusAvailable
                    } else if (isGentsSeat != null && isGentsSeat == true) {
                        if (isHorizontal) {
                            imgView.setBackgroundResource(R.drawable.b_gents_available_horizontal)
                        } else if (isBerth!!) {
                            imgView.setBackgroundResource(R.drawable.b_gents_available)
                        } else {
                            imgView.setBackgroundResource(R.drawable.s_gents_available)
                        }
                        val statusAvailable = SeatStatusData()
                        statusAvailable.status = STATUS_AVAILABLE
                        statusAvailable.value = fare.toString()
                        imgView.tag = statusAvailable
                    } else {
                        if (isHorizontal) {
                            imgView.setBackgroundResource(R.drawable.b_available_horizontal)
                        } else if (isBerth == true) {
                            imgView.setBackgroundResource(R.drawable.b_available)
                        } else {
                            imgView.setBackgroundResource(R.drawable.s_available)
                        }
                        val statusAvailable = SeatStatusData()
                        statusAvailable.status = STATUS_AVAILABLE
                        statusAvailable.value = fare.toString()
                        imgView.tag = statusAvailable
                    }

                    // Only a concrete price dims non-matching seats; an empty filter or "ALL"
                    // leaves every available seat at full strength.
                    if (selectedFilterPrice.length > 0 && selectedFilterPrice != "ALL") {
                        seatFilterColor(
                            imgView, i, selectedFilterPrice, isHorizontal,
                            isBerth, fullServiceResponse, number, isLadiesSeat, isGentsSeat
                        )
                    }
                    // Rebuilding a grid would otherwise lose the selection highlight. Every seat
                    // whose number is already selected is painted selected again, so selections
                    // survive filter changes and re-renders.
                    try {
                        if (selectedSeatDetails.size > 0 && number != null) {
                            for (i in 0..(selectedSeatDetails.size - 1)) {
                                if (selectedSeatDetails[i].number == number) {
                                    if (isHorizontal) {
                                        imgView.setBackgroundResource(R.drawable.b_selected_horizontal)
                                    } else {
                                        if (isBerth!!) {
                                            imgView.setBackgroundResource(R.drawable.b_selected)
                                        } else {
                                            imgView.setBackgroundResource(R.drawable.s_selected)
                                        }

                                    }
                                    break
                                }
                            }
                        }
                    } catch (exc: Exception) {
                        exc.message
                    }
                } else {
                    // Unavailable seats still carry a tag, so a tap can explain itself:
                    // social-distancing seats keep status 4, and every other seat gets
                    // STATUS_BOOKED. Ladies seats get their reserved-ladies drawable.
                    try {
                        if (isHorizontal)
                            imgView.setBackgroundResource(R.drawable.ic_horizontal)
                        else {
                            if (isBerth!!) {
                                imgView.setBackgroundResource(R.drawable.b_available)
                            } else {
                                imgView.setBackgroundResource(R.drawable.s_available)
                            }
                        }

                        if (isSocialDistancingGuaranteed && isSocialDistancing!!) {
                            imgView.setTextColor(Color.BLACK)
                            imgView.setBackgroundColor(resources.getColor(R.color.colorSocialDistancing))
                            imgView.text = "X"

                            val statusBooked = SeatStatusData()
                            statusBooked.status = STATUS_SOCIAL_DISTANCING
                            statusBooked.value = fare.toString()
                            imgView.tag = statusBooked
                        } else if (isLadiesSeat == true) {
                            imgView.setTextColor(Color.BLACK)
                            imgView.setBackgroundColor(resources.getColor(R.color.colorReservedLadies))
                            if (isHorizontal) {
                                imgView.setBackgroundResource(R.drawable.b_ladies_reserved_horizontal)
                            } else {
                                if (isBerth!!) {
                                    imgView.setBackgroundResource(R.drawable.b_ladies_reserved)
                                } else {
                                    imgView.setBackgroundResource(R.drawable.s_ladies_reserved)
                                }
                            }

                            val statusBooked = SeatStatusData()
                            statusBooked.status = STATUS_BOOKED
                            statusBooked.value = fare.toString()
                            imgView.tag = statusBooked
                        } else {
                            imgView.setTextColor(Color.BLACK)
                            if (isHorizontal) {
                                imgView.setBackgroundResource(R.drawable.b_reserved_horizontal)
                            } else {
                                if (isBerth!!) {
                                    imgView.setBackgroundResource(R.drawable.b_reserved)
                                } else {
                                    imgView.setBackgroundResource(R.drawable.s_reserved)
                                }
                            }

                            val statusBooked = SeatStatusData()
                            statusBooked.status = STATUS_BOOKED
                            statusBooked.value = fare.toString()
                            imgView.tag = statusBooked
                        }
                    } catch (exc: Exception) {
                        exc.message
                    }

                }
            } else {
                // Gangway cells show an icon chosen by a marker inside their number (driver,
                // television, restaurant, wash room, smoking area, stair); any other gangway cell
                // stays blank. The number must be present here.
                imgView.setTextColor(Color.WHITE)
                if (number!!.contains("DR_IMG")) {
                    imgView.setBackgroundResource(R.drawable.ic_driver)
                } else if (number.contains("TV_IMG")) {
                    imgView.setBackgroundResource(R.drawable.television)
                } else if (number.contains("PA_IMG")) {
                    imgView.setBackgroundResource(R.drawable.restaurant)
                } else if (number.contains("WR_IMG")) {
                    imgView.setBackgroundResource(R.drawable.wash_room)
                } else if (number.contains("SM_IMG")) {
                    imgView.setBackgroundResource(R.drawable.smoking_area)
                } else if (number.contains("ST_IMG")) {
                    imgView.setBackgroundResource(R.drawable.stair)
                }

            }
            UI.addView(imgView)
            val param = GridLayout.LayoutParams()
            // Berths are taller than seats. A horizontal seat overrides both width and height, and
            // gangway cells use their own width.
            if (isBerth == true) {
                param.height = resources.getDimension(R.dimen.is_birth_true_height).toInt()
            } else {
                param.height = resources.getDimension(R.dimen.is_birth_false_height).toInt()
            }

            if (isHorizontal) {
                param.width = resources.getDimension(R.dimen.is_horizontal_width).toInt()
                param.height = resources.getDimension(R.dimen.is_horizontal_height).toInt()
            } else if (spaceSeat != false) {
                param.width = resources.getDimension(R.dimen.gangway_true_width).toInt()
            } else {
                param.width = resources.getDimension(R.dimen.gangway_false_width).toInt()
            }

            param.rightMargin = 5
            param.topMargin = 5
            param.leftMargin = 5
            param.bottomMargin = 5
            param.setGravity(Gravity.CENTER)

            // A horizontal seat spans two columns starting at its colId.
            if (isHorizontal) {
                param.columnSpec = GridLayout.spec(seat_col, 2)
            } else {
                param.columnSpec = GridLayout.spec(seat_col)
            }

            // Rows are shifted by one for the driver row. A vertical berth at rowId 3 covers grid
            // rows 4 and 5, while a horizontal berth takes only row 4.
            if (isBerth == true) {
                if (isHorizontal) {
                    val seatRow = seat_row + 1
                    param.rowSpec = GridLayout.spec(seatRow)
                } else {
                    param.rowSpec = GridLayout.spec(seat_row + 1, 2)
                }
            } else {
                param.rowSpec = GridLayout.spec(seat_row + 1)
            }

            imgView.layoutParams = param
            imgView.setOnClickListener(this)
        }
        // Publishing the list is what makes later taps on this deck resolvable.
        // serviceDetailsResponse rewrites both tab labels once its grid calls return.
        if (isLower) {
            seatInfoL = currentseatListarray
            if (lowertab.isSelected) {
                lowertab.text = getString(R.string.lower).toUpperCase() + " (" + lowerAvailableSeat + ")"
            } else {
                lowertab.text = getString(R.string.lower).toUpperCase()
            }

        } else {
            seatInfoU = currentseatListarray
        }
        // The deck container gets the grid and its border, and the whole seat area is made
        // visible.
        layout.addView(UI)
        layout.setBackgroundResource(R.drawable.available_border)
        visible(findViewById<ConstraintLayout>(R.id.seatlayout))
        // Single view shows both decks and both steering markers at once. Otherwise the upper deck
        // stays hidden while the lower deck is shown, until its tab is chosen.
        if (isSingleView) {
            findViewById<RelativeLayout>(R.id.layoutSeatUpper).visibility = View.VISIBLE
            steeringUpperLayout.visibility = View.VISIBLE
            steeringLowerLayout.visibility = View.VISIBLE
        } else {
            // Outside single view, the upper deck is hidden whenever the lower deck is showing. So
            // after a rebuild the lower deck wins unless serviceDetailsResponse switches to the
            // upper one.
            if (findViewById<RelativeLayout>(R.id.layoutSeatlower).visibility == View.VISIBLE)
                findViewById<RelativeLayout>(R.id.layoutSeatUpper).visibility = View.GONE
            steeringLowerLayout.visibility = View.GONE
            steeringUpperLayout.visibility = View.GONE
        }
    }

    /**
     * Splits totalSeat on commas and reports whether any piece equals selectedSeat exactly. For
     * "A1,A2,A10", "A1" gives true but "A" gives false.
     */
    fun isSeatNumberExists(totalSeat: String, selectedSeat: String): Boolean {
        val NumberArray = totalSeat.split(",").toTypedArray()
        var seatAvalaible = false
        for (number in NumberArray) {
            if (number == selectedSeat) {
                seatAvalaible = true
                break
            }
        }
        Log.d(TAG, "seats count => " + NumberArray.size)
        Log.d(TAG, "seats found => $seatAvalaible")
        return seatAvalaible
    }

    /**
     * Returns totalSeat with every piece equal to selectedSeat removed, joined again with commas.
     * For example, "A1,A2,A1" minus "A1" gives "A2".
     */
    fun SeatNumbersReturn(totalSeat: String, selectedSeat: String): String {
        Log.d(TAG, "seats totalSeat => $totalSeat")
        val NumberArray = totalSeat.split(",").toTypedArray()
        val newSeatList: ArrayList<String> = ArrayList()
        for (number in NumberArray) {
            if (number != selectedSeat) {
                newSeatList.add(number)
            }
        }
        return newSeatList.joinToString(",")
    }

    /**
     * Toggles one seat by number. An unselected seat is added and painted selected, unless the
     * return-leg limit is reached, and the fare chip moves to the seat's price. A selected seat is
     * removed, repainted as available, and the current filter is re-rendered. The footer is
     * refreshed in every case.
     */
    fun seatNumberAddRemove(currentseat: SeatDetail, view: View, price: String) {
        Log.d(TAG, "selectedSeatDetails==> ${selectedSeatDetails.size}")
        if (selectedSeatDetails.size > 0) {
            var seatExist = -1
            for (i in 0..(selectedSeatDetails.size - 1)) {
                if (currentseat.number == selectedSeatDetails[i].number)
                    seatExist = i
            }
            // Only a seat not yet selected is subject to the return-leg limit.
            if (seatExist == -1) {
                var seatMoreThanSelected = false
                // On a return leg the seat count may not exceed the onward selection from
                // getSelectedSeats. With 2 onward seats and 2 already picked here, a third is
                // refused with a toast. If getSelectedSeats throws, the exception is printed and
                // no limit applies.
                try {
                    val selectedSeatsReturn = getSelectedSeats()
                    if(AppData.isRoundTrip){
                        if (returnDate.isNotEmpty() && isRound) {
                            if (selectedSeatDetails.size == selectedSeatsReturn.size) {
                                seatMoreThanSelected = true
                            }
                        }
                    }
                } catch (exc: Exception) {
                    exc.printStackTrace()
                }


                if (seatMoreThanSelected) {
                    toast(
                        this@CoachActivity,
                        getString(R.string.returnJourneySeatCountMoreNote)
                    )
                } else {
                    selectedSeatDetails.add(currentseat)

                    if (currentseat.isBerth!!) {
                        view.setBackgroundResource(R.drawable.b_selected)
                    } else {
                        view.setBackgroundResource(R.drawable.s_selected)
                    }

                    // The first concrete chip whose price equals the seat's fare numerically
                    // ("650" and "650.0" both match) becomes active. If it is not already active,
                    // setFilterViews re-renders the grids, which re-highlights every selected
                    // seat.
                    if (filterPriceList.size > 0) {
                        for (i in 0..(filterPriceList.size - 1)) {
                            if (filterPriceList[i].price != "" && filterPriceList[i].price != "ALL") {
                                if (filterPriceList[i].price!!.toDouble() == price.toDouble()) {
                                    if (seletedFareTab != i) {
                                        setFilterViews(i)
                                    }
                                    break
                                }
                            }
                        }
                    }
                }
            } else {
                selectedSeatDetails.removeAt(seatExist)
                if (currentseat.isHorizontal != null && currentseat.isHorizontal!!)
                    view.setBackgroundResource(R.drawable.ic_horizontal)
                else {
                    if (currentseat.isBerth != null && currentseat.isBerth!!) {
                        view.setBackgroundResource(R.drawable.b_available)
                    } else
                        view.setBackgroundResource(R.drawable.s_available)
                }

                // The colour filter is cleared before the ladies or gents drawable, when it
                // applies, replaces the generic available one.
                view.background.setColorFilter(null)
                if (currentseat.isLadiesSeat != null && currentseat.isLadiesSeat!!) {
                    view.setBackgroundResource(R.drawable.b_ladies_available)
                } else if (currentseat.isGentsSeat != null && currentseat.isGentsSeat!!) {
                    view.setBackgroundResource(R.drawable.b_gents_available)
                }

                // Re-rendering with the current chip recounts the available seats and redraws
                // every cell from the remaining selection.
                setFilterViews(seletedFareTab)
            }
        }
        else {
            // For the first seat no return-leg count check is made; the seat is added directly.
            selectedSeatDetails.add(currentseat)
            if (currentseat.isBerth!!) {
                view.setBackgroundResource(R.drawable.b_selected)
            } else {
                view.setBackgroundResource(R.drawable.s_selected)
            }

            if (filterPriceList.size > 0) {
                for (i in 0..(filterPriceList.size - 1)) {
                    if (filterPriceList[i].price != "" && filterPriceList[i].price != "ALL") {
                        if (filterPriceList[i].price!!.toDouble() == price.toDouble()) {
                            if (seletedFareTab != i) {
                                setFilterViews(i)
                            }
                            break
                        }
                    }
                }
            }
        }
        updateSelectedSeatsFooter()
    }

    /**
     * Joins the selected numbers with commas and sums their fares; each fare must parse as a
     * number. Seats A1 at 500 and A2 at 650.5 show "Seats: A1,A2" and a total of 1150.50. The
     * comma list is also saved for later screens. An empty selection resets the footer, shows the
     * info sheet and hides the continue button.
     */
    fun updateSelectedSeatsFooter() {
        if (selectedSeatDetails.size > 0) {
            var selectedNo = ""
            var fare: Double = 0.0
            for (i in 0..(selectedSeatDetails.size - 1)) {
                val seatNUmber = selectedSeatDetails[i].number
                val seatFare = selectedSeatDetails[i].fare.toString()
                Log.d(TAG, "Selected Seat $seatNUmber")
                if (i == 0) {
                    selectedNo = "$seatNUmber"
                } else {
                    selectedNo = "$selectedNo,$seatNUmber"
                }
                fare = fare + seatFare.toDouble()
            }

            totalFare = fare
            tvSelectedSeats.text = "Seats: $selectedNo"
            tvTotalFare.text = AppData.currencyType + "  " + String.format("%.2f", fare)
            ModelPreferencesManager.putString(
                "pref seats with comma",
                selectedNo
            )
        } else {
            tvSelectedSeats.text = getString(R.string.noSeatSelected)
            tvTotalFare.text = AppData.currencyType + " 0"
            visible(bottom_sheet)
            resetBottomMargin(false, mainParentLayout)
            gone(btnSeats)
        }
    }

    /**
     * The tag's status picks the deck list, and the view id minus one indexes it, relying on the
     * numbering coachlistMakeNew assigned. The tag's fare text becomes the price. Any exception,
     * such as an index out of range, is only logged.
     */
    fun seatSelection(context: Context, v: View) {
        try {

            val sourceSeatInfo: SeatDetail
            val seatStatus = (v.tag as SeatStatusData).status

            if (seatStatus == LOWER_STATUS_AVAILABLE) {
                seatInfoDetails = seatInfoL
            } else if (seatStatus == UPPER_STATUS_AVAILABLE) {
                seatInfoDetails = seatInfoU
            }
            sourceSeatInfo = seatInfoDetails[v.id - 1]
            val price = (v.tag as SeatStatusData).value!!
            seatNumberAddRemove(sourceSeatInfo, v, price)
        } catch (e: Exception) {
            val errorMessage = e.message!!
            Log.d("line661", errorMessage)
        }

    }

    /**
     * Finds this cell's seat in the full response by non-empty, non-gangway number and compares
     * its base fares with the filter price. A matching seat is drawn normally. A non-matching seat
     * gets the same drawable but 20% opacity, and stays enabled. Ladies and gents drawables then
     * override the shape drawable in both cases.
     */
    private fun seatFilterColor(
        v: TextView, viewId: Int, selected_price: String?, isHorizontal: Boolean?,
        isBerth: Boolean?, fullServiceResponse: ServiceDetails, seatNumber: String?,
        is_ladies_seat: Boolean?, is_gents_seat: Boolean?
    ) {
        if (v.tag == LOWER_STATUS_AVAILABLE) {
            seatInfoDetails = seatInfoL
        } else if (v.tag == UPPER_STATUS_AVAILABLE) {
            seatInfoDetails = seatInfoU
        }
        val lastSeatIndex: Int =
            fullServiceResponse.coachDetails!!.seatDetails!!.size - 1
        val seatInfos: List<SeatDetail?>? = fullServiceResponse.coachDetails!!.seatDetails
        for (i in 0..lastSeatIndex) {
            Log.d(
                TAG, "seatNumber1 $seatNumber seatNumber2 " +
                        seatInfos!!.get(i)!!.number
            )
            if (seatNumber == seatInfos.get(i)!!.number && seatInfos.get(i)!!.number!!.isNotEmpty() &&
                !seatInfos.get(i)!!.isGangway!!
            ) {
                val fareList = fetchBaseFare(fullServiceResponse, i)
                // Callers reach here only with a concrete price, never "ALL", so the price text
                // must parse as a number.
                if (fareList.contains(selected_price!!.toDouble())) {
                    if (isHorizontal == true) {
                        v.setBackgroundResource(R.drawable.ic_horizontal_seat)
                    } else {
                        if (isBerth!!) {
                            v.setBackgroundResource(R.drawable.b_available)
                        } else {
                            v.setBackgroundResource(R.drawable.s_available)
                        }

                    }
                    v.setEnabled(true)
                } else {
                    if (isHorizontal == true)
                        v.setBackgroundResource(R.drawable.ic_horizontal_seat)
                    else {
                        if (isBerth!!)
                            v.setBackgroundResource(R.drawable.b_available)
                        else
                            v.setBackgroundResource(R.drawable.s_available)
                    }
                    v.setEnabled(true)
                    v.setAlpha(0.2f)
                }
                if (is_ladies_seat == true) {
                    if (isHorizontal == true) {
                        v.setBackgroundResource(R.drawable.b_ladies_available_horizontal)
                    } else if (isBerth!!) {
                        v.setBackgroundResource(R.drawable.b_ladies_available)
                    } else {
                        v.setBackgroundResource(R.drawable.s_ladies_available)
                    }
                } else if (is_gents_seat == true) {
                    if (isHorizontal == true) {
                        v.setBackgroundResource(R.drawable.b_gents_available_horizontal)
                    } else if (isBerth!!) {
                        v.setBackgroundResource(R.drawable.b_gents_available)
                    } else {
                        v.setBackgroundResource(R.drawable.s_gents_available)
                    }

                }
                Log.d(
                    TAG,
                    "isViewEnabled====> " + v.isEnabled.toString() + " ---- " + fullServiceResponse.coachDetails!!.seatDetails!!
                        .any { it.fare == selected_price }.toString() + " isLowerOrUpper " + v.tag
                )
            }
        }

    }

    /**
     * Dispatches clicks by view id: back, legend dialog, the bottom details dialog, continue, and
     * the two deck tabs. Any other view is treated as a seat cell and handled through its
     * SeatStatusData tag.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.img_back -> onBackPressed()
            R.id.img_info -> legendColorsDialog()
            R.id.bottombar -> ActionBottomDialogFragment(tabsList).show(
                supportFragmentManager,
                "ActionBottomDialog"
            )
            R.id.btnSeats -> {
                // More seats than the operator allows on one ticket (AppData.maxSeats) are refused.
                if(selectedSeatDetails.size > AppData.maxSeats) {
                   toast(this@CoachActivity, getString(R.string.selectSeatRestrictionMsg))

                }
                else {
                    // On the return leg of a round trip, the return total and seats are stored
                    // first. Booking continues only when the count equals the onward selection: 3
                    // onward seats against 2 here gives the "less" toast. In every other case the
                    // onward total and seats are stored before moving on.
                    if(AppData.isRoundTrip){
                        if (returnDate.isNotEmpty()) {
                            if (isRound) {
                                ModelPreferencesManager.putString(
                                    "pref total fare return",
                                    totalFare.toString()
                                )
                                setSelectedSeatsReturn(selectedSeatDetails)

                                val selectedSeatsReturn = getSelectedSeats()
                                if (selectedSeatDetails.size > selectedSeatsReturn.size) {
                                    toast(
                                        this@CoachActivity,
                                        getString(R.string.returnJourneySeatCountMoreNote)
                                    )
                                } else if (selectedSeatDetails.size < selectedSeatsReturn.size) {
                                    toast(
                                        this@CoachActivity,
                                        getString(R.string.returnJourneySeatCountLessNote)
                                    )
                                } else {
                                    navigateBoardingDroppingActivity()
                                }
                            } else {
                                ModelPreferencesManager.putString(
                                    "pref total fare",
                                    totalFare.toString()
                                )
                                setSelectedSeats(selectedSeatDetails)
                                navigateBoardingDroppingActivity()
                            }

                        } else {
                            ModelPreferencesManager.putString(
                                "pref total fare",
                                totalFare.toString()
                            )
                            setSelectedSeats(selectedSeatDetails)
                            navigateBoardingDroppingActivity()
                        }
                    }
                    else {
                        ModelPreferencesManager.putString(
                            "pref total fare",
                            totalFare.toString()
                        )
                        setSelectedSeats(selectedSeatDetails)
                        navigateBoardingDroppingActivity()
                    }
                }
            }
            // The lower deck is shown with its count on the tab. Outside single view the upper
            // deck is hidden, and the upper tab is dimmed in both cases.
            R.id.lowertab -> {
                Log.d(TAG, "selectedTabColor lower $selectedTabColor")
                lowertab.setBackgroundResource(0)
                changeColorCode(
                    selectedTabColor, lowertab, 1,
                    selectedTabColor
                )
                lowertab.setTextColor(buttonTextColor)
                lowertab.text =
                    getString(R.string.lower) + " (" + lowerAvailableSeat + ")"
                uppertab.text = getString(R.string.upper)
                uppertab.setBackgroundColor(resources.getColor(R.color.colorDimShadow5))
                uppertab.backgroundTintList =
                    ColorStateList.valueOf(resources.getColor(R.color.colorDimShadow5))
                uppertab.setTextColor(resources.getColor(R.color.colorDimShadow6))
                findViewById<RelativeLayout>(R.id.layoutSeatlower).visibility = View.VISIBLE
                if (!isSingleView) {
                    findViewById<RelativeLayout>(R.id.layoutSeatUpper).visibility = View.GONE
                }
            }
            // Mirror of the lower-tab case for the upper deck, with the count shown on the upper
            // tab.
            R.id.uppertab -> {
                Log.d(TAG, "selectedTabColor upper $selectedTabColor")
                uppertab.setBackgroundResource(0)
                changeColorCode(
                    selectedTabColor, uppertab, 1,
                    selectedTabColor
                )
                uppertab.setTextColor(buttonTextColor)
                lowertab.text = getString(R.string.lower).toUpperCase()
                uppertab.text = getString(R.string.upper).toUpperCase() + " (" + upperAvailableSeat + ")"
                lowertab.setBackgroundColor(resources.getColor(R.color.colorDimShadow5))
                lowertab.backgroundTintList =
                    ColorStateList.valueOf(resources.getColor(R.color.colorDimShadow5))
                lowertab.setTextColor(resources.getColor(R.color.colorDimShadow6))
                findViewById<RelativeLayout>(R.id.layoutSeatUpper).visibility = View.VISIBLE
                if (!isSingleView) {
                    findViewById<RelativeLayout>(R.id.layoutSeatlower).visibility = View.GONE
                }
            }
            else -> {
                // Cells without a tag (gangway cells and the extra driver icon) do nothing. Booked
                // and social-distancing seats only explain themselves with a toast.
                if (v?.tag != null) {
                    val availability = (v.tag as SeatStatusData).status
                    when (availability) {
                        UPPER_STATUS_AVAILABLE, LOWER_STATUS_AVAILABLE -> {
                            // The sheet is hidden and the continue button shown before
                            // seatSelection runs. If the tap empties the selection,
                            // updateSelectedSeatsFooter reverses this at the end.
                            gone(bottom_sheet)
                            resetBottomMargin(true, mainParentLayout)
                            visible(btnSeats)
                            seatSelection(
                                this, v
                            )
                        }
                        STATUS_BOOKED -> {
                            toast(this@CoachActivity, getString(R.string.seatIsBooked))
                        }
                        STATUS_SOCIAL_DISTANCING -> {
                            toast(this@CoachActivity, getString(R.string.socialDistanceBlockMsg))
                        }
                    }
                }
            }
        }
    }

    /**
     * Needs at least one selected seat. In boarding/dropping fare mode, both points must be
     * chosen, and the stored point preferences are read with !!. The next screen is
     * TravellersActivity, or AvailableRoutesActivity on the onward leg of a round trip to pick the
     * return bus. Otherwise the flow moves to BoardingDroppingActivity.
     */
    private fun navigateBoardingDroppingActivity() {
        if (selectedSeatDetails.isNotEmpty()) {
            if(AppData.isAllowBpDpFare) {
                if (tv_source.text.isEmpty()) {
                    toast(this@CoachActivity, getString(R.string.pleaseSelectBP))
                } else if (tv_destination.text.isEmpty()) {
                    toast(this@CoachActivity, getString(R.string.pleaseSelectDP))
                } else {
                    // The onward leg marks the trip as a return type and opens the route list with
                    // SCREEN_IS_ROUND true. The return leg stores its points and date under the
                    // return keys and goes straight to traveller entry.
                    if (AppData.isRoundTrip && returnDate.isNotEmpty()) {
                        val sourcePoint = Stage()
                        val bPid = ModelPreferencesManager.getString("pref boarding id")!!
                        sourcePoint.id = bPid
                        val bP = ModelPreferencesManager.getString("pref boarding")!!
                        sourcePoint.name = bP

                        val destinationPoint = Stage()
                        val dPid = ModelPreferencesManager.getString("pref dropping id")!!
                        destinationPoint.id = dPid
                        val dP = ModelPreferencesManager.getString("pref dropping")!!
                        destinationPoint.name = dP

                        if (isRound) {
                            setBoardingPointReturn(sourcePoint)
                            setDroppingPointReturn(destinationPoint)
                            ModelPreferencesManager.putString("pref journey date day return", journeyDate)
                            val intent =
                                Intent(this@CoachActivity, TravellersActivity::class.java)
                            intent.putExtra(getString(R.string.SOURCE), boardingPt)
                            intent.putExtra(getString(R.string.DESTINATION), droppingPt)
                            startActivity(intent)
                        } else {
                            setBoardingPoint(sourcePoint)
                            setDroppingPoint(destinationPoint)
                            ModelPreferencesManager.putString(
                                "pref journey date day",
                                journeyDate
                            )
                            ModelPreferencesManager.putString(
                                "pref is return type",
                                getString(R.string.TRUE)
                            )
                            val intent =
                                Intent(this@CoachActivity, AvailableRoutesActivity::class.java)
                            intent.putExtra(getString(R.string.SCREEN_IS_ROUND), true)
                            startActivity(intent)
                        }
                    } else {

                        val sourcePoint = Stage()
                        val id = ModelPreferencesManager.getString("pref boarding id")!!
                        sourcePoint.id = id
                        val name = ModelPreferencesManager.getString("pref boarding")!!
                        sourcePoint.name = name
                        setBoardingPoint(sourcePoint)

                        //dropping point
                        val destinationPoint = Stage()
                        val dId = ModelPreferencesManager.getString("pref dropping id")!!
                        destinationPoint.id = dId
                        val dName = ModelPreferencesManager.getString("pref dropping")!!
                        destinationPoint.name = dName
                        setDroppingPoint(destinationPoint)

                        ModelPreferencesManager.putString(
                            "pref source id",
                            sourceId
                        )
                        ModelPreferencesManager.putString(
                            "pref dest id",
                            destinationId
                        )
                        // sourcePoint and destinationPoint were filled from these two keys before
                        // they are replaced here with boardingAt and dropOff.
                        ModelPreferencesManager.putString(
                            "pref boarding",
                            boardingAt
                        )
                        ModelPreferencesManager.putString(
                            "pref dropping",
                            dropOff
                        )

                        ModelPreferencesManager.putString(
                            "pref journey date day",
                            journeyDate
                        )
                        ModelPreferencesManager.putString(
                            "pref is return type",
                            getString(R.string.FALSE)
                        )

                        val intent = Intent(this@CoachActivity, TravellersActivity::class.java)
                        intent.putExtra(getString(R.string.SOURCE), boardingPt)
                        intent.putExtra(getString(R.string.DESTINATION), droppingPt)
                        startActivity(intent)
                    }
                }
            }
        else{
                // Setting gotoBPDP makes the next onResume keep the current selection instead of
                // clearing it and refetching.
                gotoBPDP = true
                val intent = Intent(this@CoachActivity, BoardingDroppingActivity::class.java)
                intent.putExtra(getString(R.string.SCREEN_IS_ROUND), isRound)
                intent.putExtra(getString(R.string.SOURCE), source)
                intent.putExtra(getString(R.string.DESTINATION), destination)
                intent.putExtra(getString(R.string.SOURCE_ID), sourceId)
                intent.putExtra(getString(R.string.DESTINATION_ID), destinationId)
                intent.putExtra(getString(R.string.DURATION), journeyDuration)
                intent.putExtra(getString(R.string.JOURNEY_DATE), journeyDate)
                intent.putExtra(getString(R.string.BUS_TYPE), busType)
                intent.putExtra(getString(R.string.BUS_NAME), busName)
                intent.putExtra(getString(R.string.DEPARTURE_TIME), departureTime)
                intent.putExtra(getString(R.string.RESERVATION_ID), resId)
                startActivity(intent)
            }
        } else {
            toast(this@CoachActivity, getString(R.string.pleaseSelectSeat))
        }
    }


    /**
     * Only RESULT_OK results are used, and the request code is not checked: the returned type
     * extra decides which point is set. Null data yields the text "null" for all three extras,
     * which matches neither type, so nothing changes.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(resultCode==RESULT_OK){
            val cityType= data?.getStringExtra(getString(R.string.SELECTED_CITY_TYPE)).toString()
            val cityName= data?.getStringExtra(getString(R.string.SELECTED_CITY_DETAILS)).toString()
            val cityId= data?.getStringExtra(getString(R.string.SELECTED_CITY_ID)).toString()

            if (cityType == getString(R.string.selectBoarding)) {
                tv_source.text = cityName
                boardingAt = cityId
            } else if (cityType == getString(R.string.selectDropping)) {
                tv_destination.text = cityName
                dropOff = cityId
            }
        }

    }

    /**
     * Shows the colour legend in a borderless dialog that ignores Back but closes on an outside
     * touch. Its close button is hidden, and a Handler dismisses it after 5000 ms. The legend grid
     * is filled only when a successful response has built colorLegendsList.
     */
    private fun legendColorsDialog() {
        val dialog = Dialog(this@CoachActivity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_legend_colors)
        val window = dialog.window
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(true)

        Log.d(TAG, "colorLegendsList ${colorLegendsList.size}")
        if (colorLegendsList.isNotEmpty()) setColorLegendAdapter(dialog)

        gone(dialog.button_close)
        dialog.button_close.setOnClickListener {
            dialog.cancel()
        }

        //close dialog after5 sec
        dialog.show()
        Handler().postDelayed({
            dialog.dismiss()
        }, 5000)


    }

    /**
     * Lays the legend entries out three per row.
     */
    private fun setColorLegendAdapter(dialog: Dialog) {
        layoutManagerGrid = GridLayoutManager(this@CoachActivity, 3)
        dialog.rvLegendColors.setLayoutManager(layoutManagerGrid)
        colorLegendsAdapter = ColorLegendsAdapter(this@CoachActivity, colorLegendsList)
        dialog.rvLegendColors.setAdapter(colorLegendsAdapter)
    }

    class TabSelectedListener(private val behavior: BottomSheetBehavior<View>) : TabLayout.OnTabSelectedListener {
        override fun onTabSelected(tab: TabLayout.Tab?) {
        }

        override fun onTabReselected(tab: TabLayout.Tab?) {
        }

        override fun onTabUnselected(tab: TabLayout.Tab?) {
        }
    }

    class PageChangeListener(private val behavior: BottomSheetBehavior<View>): ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        }

        override fun onPageSelected(position: Int) {
        }
    }

    /**
     * The horizontal RecyclerView sends item clicks to onClick(view, position). setFilterViews(0)
     * then builds the separate row of chips and renders with the "ALL" entry.
     */
    private fun setFilterAdapter() {
        layoutManager = LinearLayoutManager(
            this@CoachActivity,
            LinearLayoutManager.HORIZONTAL,
            false
        )
        rvFilter.layoutManager = layoutManager
        filterPriceAdapter = FilterPriceAdapter(this@CoachActivity, this, filterPriceList)
        rvFilter.adapter = filterPriceAdapter
        setFilterViews(0)

    }

    /**
     * Rebuilds the chip row in layout_filter_price and highlights the chip at selectedPosition.
     * When the loop reaches that chip, it zeroes the counters, stores its price and re-renders the
     * grids, so each call renders once.
     */
    private fun setFilterViews(selectedPosition: Int) {
        if (filterPriceList.size > 0) {
            seletedFareTab = selectedPosition
            findViewById<LinearLayout>(R.id.layout_filter_price).removeAllViews()

            for (i in 0..(filterPriceList.size - 1)) {
                val view: View = layoutInflater.inflate(R.layout.item_fare_list, null)
                val tvFilterPrice = view.findViewById<TextView>(R.id.tvFilterPrice)
                val layoutFilter = view.findViewById<LinearLayout>(R.id.layoutFilter)
                // "ALL" is shown as is; every other chip shows AppData.currencyType, a space and
                // the price.
                if (filterPriceList.get(i).price == "ALL") {
                    tvFilterPrice.setText(filterPriceList.get(i).price.toString())
                }else
                    tvFilterPrice.setText(AppData.currencyType + " " + filterPriceList.get(i).price)

                if (selectedPosition == i) {
                    layoutFilter.setBackgroundColor(Color.parseColor("#4a4a4a"))
                    tvFilterPrice.setTextColor(resources.getColor(R.color.colorWhite))
                    lowerAvailableSeat = 0
                    upperAvailableSeat = 0
                    selectedFilterPrice = filterPriceList.get(selectedPosition).price.toString()
                    serviceDetailsResponse(serviceDetails, selectedPosition)
                } else {
                    layoutFilter.background = resources.getDrawable(R.drawable.layout_rounded_shape_without_corner)
                    tvFilterPrice.setTextColor(resources.getColor(R.color.colorBlackShadow))
                }
                layoutFilter.setTag(i)
                layoutFilter.setOnClickListener(View.OnClickListener {
                    // A tap on the chip that is already active is ignored. Otherwise
                    // setFilterViews renders for the new chip, and the following lines render the
                    // same position once more.
                    if (seletedFareTab!=layoutFilter.getTag() as Int) {
                        setFilterViews(layoutFilter.getTag() as Int)
                        lowerAvailableSeat = 0
                        upperAvailableSeat = 0
                        selectedFilterPrice = filterPriceList.get((layoutFilter.getTag() as Int)).price.toString()
                        serviceDetailsResponse(serviceDetails, layoutFilter.getTag() as Int)

                    }
                })
                findViewById<LinearLayout>(R.id.layout_filter_price).addView(view)
            }
        }else
            findViewById<LinearLayout>(R.id.layout_filter_price).visibility

    }

    /**
     * Applies the adapter's filter pick by resetting the counts and re-rendering with that price.
     * Unlike setFilterViews, it leaves seletedFareTab and the chip highlight unchanged.
     */
    override fun onClick(view: View, position: Int) {
        lowerAvailableSeat = 0
        upperAvailableSeat = 0
        selectedFilterPrice = filterPriceList.get(position).price.toString()
        serviceDetailsResponse(serviceDetails, position)
    }

}
