/*
 * Shows one booked ticket. It reads the booking context from the launching intent and stored
 * preferences, fetches ticket details and feedback queries from the server, and fills the screen
 * from the replies. Every network reply comes back to success, which tells ticket, feedback and
 * tax-invoice replies apart by the request string saved when each call was built. A one-way ticket
 * is drawn by updateUi. A round trip is drawn by updateUiOnwards and then updateUiReturn, and the
 * second call overwrites shared fields such as the destination coordinates and the passenger
 * contact. The update and cancel buttons set a pair of flags and fetch the ticket again, and the
 * next ticket reply reads those flags to open the matching screen.
 */
package com.pelvemex.mba.tsoperator.activity

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.KeyEvent
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.adapter.PassengersBookingAdapter
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.fragments.CancelledFragment
import com.pelvemex.mba.tsoperator.fragments.PreviousFragment
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.angular_meta.AppColorCodes
import com.pelvemex.mba.tsoperator.pojo.booking.Transaction
import com.pelvemex.mba.tsoperator.pojo.tax_invoice.TaxInvoiceResponse
import com.pelvemex.mba.tsoperator.pojo.ticket_details.Onward
import com.pelvemex.mba.tsoperator.pojo.ticket_details.PassengerDetail
import com.pelvemex.mba.tsoperator.pojo.ticket_details.Return
import com.pelvemex.mba.tsoperator.pojo.ticket_details.TicketDetailsModel
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.common.getDateYMD
import com.pelvemex.mba.tsoperator.util.common.getServerDateFormat
import com.pelvemex.mba.tsoperator.util.common.inputFormatToEDMMMY
import com.pelvemex.mba.tsoperator.util.common.inputFormatToEDMY
import com.pelvemex.mba.tsoperator.util.common.updateFirebase
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.invisible
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.pelvemex.mba.tsoperator.util.extentions.visible
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.gson.Gson
import com.google.gson.JsonArray
import java.text.SimpleDateFormat
import kotlinx.android.synthetic.main.activity_booking_details.*
import kotlinx.android.synthetic.main.dialog_track_bus.view.*
import retrofit2.Call

/**
 * Acts as the click listener for every view wired in clickListener and as the ApiListener for its
 * own requests. All button routing therefore lives in onClick(View?) and all server replies in
 * success.
 */
class BookingDetailsActivity : AppCompatActivity(), OnItemClickListener, View.OnClickListener,
    ApiListener {
    // Private variable
    private var pnrNumber = ""
    /**
     * Origin map data is taken only from the Transaction extra in init. latitude and longitude
     * start at "0.0", and the origin locate click treats that value as having no coordinates.
     */
    private var landmark = ""
    private var boardingPoint = ""
    /**
     * Non-empty when the launching intent carries NAVIGATE_TYPE. It swaps the back arrow for the
     * home icon, allows the round-trip layout and, for a logged-in user, keeps the
     * view-my-bookings button.
     */
    private var navigateType = ""
    /**
     * Read from preferences in getPrefData. Together with AppData.isRoundTrip and navigateType, a
     * non-empty value selects round-trip rendering.
     */
    private var returnDate = ""
    private var latitude = "0.0"
    private var longitude = "0.0"
    /**
     * Request string of the most recent tax invoice call. success picks the tax invoice branch
     * only when its url equals this value exactly.
     */
    private var taxInvoiceUrl = ""

    /**
     * Set by the update and cancel buttons just before the ticket is fetched again. The
     * single-journey branch of success reads them to choose between the update screen and the
     * cancel screen. Each click leaves at most one of them true.
     */
    private var navigateToUpdateBooking: Boolean = false
    private var navigateToCancelBooking: Boolean = false
    /**
     * Keeps showDialog to one dialog per activity instance.
     */
    private var updateDialogShown: Boolean = false

    private var journeyDate = ""
    /**
     * Onward and return dates and ticket numbers are the inputs of the two tax invoice buttons.
     * The onward pair is first filled from the top-level reply and then replaced by
     * updateUiOnwards on a round trip.
     */
    private var journeyDateOnward = ""
    private var journeyDateReturn = ""
    private var ticketNumberReturn = ""
    private var ticketNumberOnward = ""

    private var sourceDest = ""
    private var bookingType = ""

    /**
     * Destination map data is filled only from dropOffDetails when both coordinates are non-empty.
     * Until then these fields stay empty and the destination locate click shows a toast.
     */
    private var latitudeDest = ""
    private var longitudeDest = ""
    private var landmarkDest = ""
    private var droppingPoint = ""

    // RecyclerView
    private lateinit var passengersBookingAdapter: PassengersBookingAdapter
    private lateinit var layoutManager: RecyclerView.LayoutManager

    /**
     * Booking row passed in by the caller. It prefills the screen in init and is forwarded as JSON
     * by btnGoBack2.
     */
    private var transaction = Transaction()
    /**
     * Taken from the TICKET_DETAILS extra. In success a local value with the same name shadows it,
     * so this field is not updated by server replies.
     */
    private var ticketDetailsModel = TicketDetailsModel()

    /**
     * PDF links for the onward and return tickets. Empty means the download buttons show an
     * invalid-link toast.
     */
    private var ticketPdfUrl: String = ""
    private var ticketReturnPdfUrl: String = ""

    //api request url
    private lateinit var ticketDetailUrl: String
    /**
     * Request string of the feedback queries call, matched by equality in success.
     */
    private var rateUrl = ""
    private val TAG = BookingDetailsActivity::class.java.simpleName

    /**
     * The last single-journey ticket reply that had a ticket number. It stays empty until then, so
     * callTicketDetailsApi does nothing before the first reply, and btnGoBack2 forwards whatever
     * is stored.
     */
    private var ticketObj = TicketDetailsModel()
    /**
     * Null when no login response or customer token is stored. The tax invoice call sends it as an
     * empty string in that case.
     */
    private var authToken: String? = null

    /**
     * Contact details used by callTaxInvoiceApi. Each later render step overwrites them, so on a
     * round trip the return journey's first passenger is used for both invoice buttons.
     */
    private var passengerEmail: String = ""
    private var passengerMobile: String = ""

    private var colorCodes: AppColorCodes = AppColorCodes()

    /**
     * init runs before setColorTheme, so view visibility is decided and the network calls are
     * started before the colours are applied.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_booking_details)
        init()
        setColorTheme()
    }

    /**
     * Loads the stored colour codes and applies them to every themed view through changeColorCode.
     * The third argument varies by view and is passed through as written.
     */
    fun setColorTheme() {
        colorCodes = ModelPreferencesManager.getAppColorResponse()!!
        colorCodes?.let { colorCodes ->
            changeColorCode(
                colorCodes.textFieldPlaceholderColor,
                tvTrackBus,
                0,
                colorCodes.textFieldPlaceholderColor
            )
            changeColorCode(
                colorCodes.iconsAndButtonsColor,
                tvLocateOrigin,
                0,
                colorCodes.textTitleColor
            )
            changeColorCode(
                colorCodes.iconsAndButtonsColor,
                tvLocateDesination,
                0,
                colorCodes.textTitleColor
            )
            changeColorCode(
                colorCodes.iconsAndButtonsColor,
                tvShareDetails,
                10,
                colorCodes.textTitleColor
            )
            changeColorCode(
                colorCodes.iconsAndButtonsColor,
                text_round_trip_details,
                0,
                colorCodes.textTitleColor
            )
            changeColorCode(
                colorCodes.iconsAndButtonsColor,
                tvLocateOriginReturn,
                0,
                colorCodes.textTitleColor
            )
            changeColorCode(
                colorCodes.iconsAndButtonsColor,
                tvLocateDesinationReturn,
                0,
                colorCodes.textTitleColor
            )
            changeColorCode(
                colorCodes.iconsAndButtonsColor,
                tvOnwardJourneyTitle,
                0,
                colorCodes.textTitleColor
            )
            changeColorCode(
                colorCodes.iconsAndButtonsColor,
                tvRateService,
                0,
                colorCodes.textTitleColor
            )
            changeColorCode(
                colorCodes.iconsAndButtonsColor,
                btnGoBack,
                1,
                colorCodes.textTitleColor
            )
            changeColorCode(
                colorCodes.iconsAndButtonsColor,
                btnGoBack2,
                11,
                colorCodes.textTitleColor
            )
            changeColorCode(
                colorCodes.iconsAndButtonsColor,
                btnCancelBooking,
                11,
                colorCodes.textTitleColor
            )
            changeColorCode(
                colorCodes.iconsAndButtonsColor,
                btnUpdateBooking,
                11,
                colorCodes.textTitleColor
            )
            // The header card takes the navigation background colour rather than the button
            // colour.
            changeColorCode(colorCodes.navBgColor, card_view_header, 6, colorCodes.textTitleColor)
            // for heading text color
            val headingTextColor: Int = Color.parseColor(colorCodes.textFieldPlaceholderColor)
            changeColorCode(
                colorCodes.textFieldPlaceholderColor,
                tv_roundtrip_tckdt,
                0,
                colorCodes.textFieldPlaceholderColor
            )
            // SRC_IN replaces the icon's colour with the tint while keeping the icon's own alpha
            // shape.
            img_home_toolbar.setColorFilter(headingTextColor, PorterDuff.Mode.SRC_IN)
            img_back.setColorFilter(headingTextColor, PorterDuff.Mode.SRC_IN)
            img_home.setColorFilter(headingTextColor, PorterDuff.Mode.SRC_IN)

            changeColorCode(colorCodes.textFieldPlaceholderColor, tvOriginDest, 0, colorCodes.textFieldPlaceholderColor)
            changeColorCode(colorCodes.textFieldPlaceholderColor, tvDate, 0, colorCodes.textFieldPlaceholderColor)

            changeColorCode(colorCodes.iconsAndButtonsColor, btnBookAnotherTicket, 11, colorCodes.textTitleColor)
            changeColorCode(colorCodes.iconsAndButtonsColor, btnViewMyBookings, 11, colorCodes.textTitleColor)
            changeColorCode(colorCodes.iconsAndButtonsColor, tvTaxInvoice, 0, colorCodes.textTitleColor)
            changeColorCode(colorCodes.iconsAndButtonsColor, tvTaxInvoiceReturn, 0, colorCodes.textTitleColor)
            changeColorCode(colorCodes.sectionHeaderTextColor, ticketTV, 0, colorCodes.textTitleColor)
            changeColorCode(colorCodes.sectionHeaderTextColor, ticketReturnTV, 0, colorCodes.textTitleColor)

        }
    }

    /**
     * Sets the screen up in order: it starts the feedback request, loads preferences, reads the
     * intent extras, fixes the initial visibility, starts the ticket request, prefills from the
     * Transaction and finally wires the clicks.
     */
    private fun init() {
        // The reply to this request can later hide or show tvRateService, overriding the
        // visibility set further down.
        if (isNetworkAvailable(this)) {
            feedbackQueriesApi()
        } else {
            noNetworkToast(this)
        }
        // Must run before the navigateType checks below, because they read authToken and
        // returnDate.
        getPrefData()

        // An exception in any read ends this block early. Fields read before it keep their values,
        // later ones keep their defaults, and the visibility rules inside the block are skipped.
        try {
            val intent = intent
            if (intent.hasExtra(getString(R.string.BOARDING_DESTINATION))) {
                sourceDest =
                    intent.getStringExtra(getString(R.string.BOARDING_DESTINATION)).toString()
            }
            if (intent.hasExtra(getString(R.string.JOURNEY_DATE))) {
                journeyDate = intent.getStringExtra(getString(R.string.JOURNEY_DATE)).toString()
            }
            if (intent.hasExtra(getString(R.string.PNR_NUMBER))) {
                pnrNumber = intent.getStringExtra(getString(R.string.PNR_NUMBER)).toString()
            }
            if (intent.hasExtra(getString(R.string.TRANSACTION))) {
                transaction =
                    intent.getSerializableExtra(getString(R.string.TRANSACTION)) as Transaction
            }
            if (intent.hasExtra(getString(R.string.NAVIGATE_TYPE))) {
                navigateType =
                    intent.getStringExtra(getString(R.string.NAVIGATE_TYPE)).toString()
            }
            if (intent.hasExtra(getString(R.string.TICKET_DETAILS))) {
                ticketDetailsModel =
                    intent.getSerializableExtra(getString(R.string.TICKET_DETAILS)) as TicketDetailsModel
            }
            if (intent.hasExtra(getString(R.string.BOOKING_TYPE))) {
                bookingType =
                    intent.getStringExtra(getString(R.string.BOOKING_TYPE)).toString()
            }
            // The review sheet opens only when the extra is true and
            // AppData.enableInAppStoreRating is exactly true; a null flag counts as false.
            if (intent.hasExtra(getString(R.string.showGooglePlayInAppReview)) && intent.getBooleanExtra(
                    getString(R.string.showGooglePlayInAppReview),
                    false
                )
                && AppData.enableInAppStoreRating == true) {
                showGooglePlayInAppReviewSheet()
            }
            // Visibility by booking source: previous bookings hide tracking and show rating,
            // cancelled bookings also hide the tax invoice, and every other or missing source
            // shows tracking only.
            if (bookingType.isNotEmpty()) {
                if (bookingType == PreviousFragment.TAG) {
                    gone(tvTrackBus)
                    visible(tvRateService)
                } else if (bookingType == CancelledFragment.TAG) {
                    gone(tvTrackBus)
                    gone(tvRateService)
                    gone(tvTaxInvoice)
                } else {
                    visible(tvTrackBus)
                    gone(tvRateService)
                }
            } else {
                visible(tvTrackBus)
                gone(tvRateService)
            }

        } catch (e: Exception) {
            Log.d(TAG, "exceptionMsg ${e.message}")
        }

        Log.d(TAG, "journeyDate===> $journeyDate")

        // View-my-bookings stays visible only when navigateType is non-empty and an auth token
        // exists.
        if (navigateType.isNotEmpty()) {
            if (authToken.isNullOrEmpty()) {
                gone(btnViewMyBookings)
            }
        } else {
            gone(btnViewMyBookings)
        }

        // With no navigate type the screen acts as a detail page with a back arrow. Otherwise it
        // acts as a finishing page with a home icon.
        if (navigateType.isEmpty()) {
            visible(img_back)
            gone(img_home)
            gone(btnBookAnotherTicket)

        } else {
            gone(img_back)
            visible(img_home)

            // The round-trip layout needs both the AppData flag and a stored return date;
            // otherwise the single header card is shown.
            if (AppData.isRoundTrip && returnDate.isNotEmpty()) {
                visible(layout_round_trip)
                visible(layoutOnwardJourneyTitle)
                visible(toolbar_round)
                gone(card_view_header)
            } else {
                gone(layout_round_trip)
                gone(layoutOnwardJourneyTitle)
                gone(toolbar_round)
                visible(card_view_header)
            }
        }

        // Clears the flags so the first ticket reply only renders the screen and does not
        // navigate.
        navigateToUpdateBooking = false
        navigateToCancelBooking = false

        // Both branches send only the PNR, with an empty email and date, when the screen opens.
        if (navigateType.isEmpty()) {
            if (isNetworkAvailable(this)) {
                ticketDetailsApi(pnrNumber, "", "")
            } else {
                noNetworkToast(this)
            }
        } else {
            if (isNetworkAvailable(this)) {
                ticketDetailsApi(pnrNumber, "", "")
            } else {
                noNetworkToast( this)
            }

        }

        // Prefills the screen from the intent before the reply arrives. The updateUi methods
        // overwrite these views once the server answers.
        tvOriginDest.text = sourceDest
        tvDate.text = journeyDate
        transaction.time?.let { tvTimeBoarding.text = it }
        transaction.originName?.let { tvOrigin.text = it }
        transaction.landmark?.let { landmark = it }

        transaction.destinationName?.let { tvDestination.text = it }
        transaction.boardingPoint?.let { boardingPoint = it }
        transaction.latitude?.let { latitude = it }
        transaction.longitude?.let { longitude = it }

        clickListener()
    }

    /**
     * The return date is copied only when the preference exists. The auth token goes through a
     * safe-call chain, so any missing level gives null.
     */
    private fun getPrefData() {

        if (ModelPreferencesManager.getString("pref return date") != null)
            returnDate = ModelPreferencesManager.getString("pref return date")!!

        authToken =
            ModelPreferencesManager.getLoginResponse()?.body?.customer?.authenticationToken


    }


    /**
     * Every view is handled by onClick(View?) and told apart by its id.
     */
    private fun clickListener() {
        tvShareDetails.setOnClickListener(this)
        ticketTV.setOnClickListener(this)
        tvShareDetailsReturn.setOnClickListener(this)
        tvLocateOrigin.setOnClickListener(this)
        img_back.setOnClickListener(this)
        tvTrackBus.setOnClickListener(this)
        tvRateService.setOnClickListener(this)
        tvLocateDesination.setOnClickListener(this)
        img_home.setOnClickListener(this)
        img_home_toolbar.setOnClickListener(this)
        btnGoBack2.setOnClickListener(this)
        btnCancelBooking.setOnClickListener(this)
        btnUpdateBooking.setOnClickListener(this)
        btnBookAnotherTicket.setOnClickListener(this)
        btnViewMyBookings.setOnClickListener(this)
        tvTaxInvoice.setOnClickListener(this)
        tvTaxInvoiceReturn.setOnClickListener(this)
        ticketReturnTV.setOnClickListener(this)
    }

    /**
     * Creates a new vertical manager and adapter each time. The fields keep only the latest
     * instances, while each RecyclerView holds its own.
     */
    private fun setPassengersAdapter(
        passengersNameList: List<PassengerDetail?>,
        ticketNumber: String
    ) {
        layoutManager =
            LinearLayoutManager(this@BookingDetailsActivity, LinearLayoutManager.VERTICAL, false)
        rvPassengers.layoutManager = layoutManager

        passengersBookingAdapter =
            PassengersBookingAdapter(this@BookingDetailsActivity, this, passengersNameList, ticketNumber)
        rvPassengers.adapter = passengersBookingAdapter
    }

    /**
     * Same as setPassengersAdapter but fills rvPassengersReturn. Because the fields are shared,
     * after a round trip they point at the return list's objects.
     */
    private fun setPassengersAdapterReturn(
        passengersNameList: List<PassengerDetail?>,
        ticketNumber: String
    ) {
        layoutManager =
            LinearLayoutManager(this@BookingDetailsActivity, LinearLayoutManager.VERTICAL, false)
        rvPassengersReturn.layoutManager = layoutManager

        passengersBookingAdapter =
            PassengersBookingAdapter(this@BookingDetailsActivity, this, passengersNameList, ticketNumber)
        rvPassengersReturn.adapter = passengersBookingAdapter
    }

    /**
     * On the back key with an "UPDATE" extra, only the value "update" leads to onBackPressed.
     * Without the extra, only an empty navigateType does.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                if (intent.hasExtra("UPDATE")) {
                    if (intent.getStringExtra("UPDATE").equals("update")) {
                        onBackPressed()
                    }
                } else {
                    if (navigateType.isNotEmpty()) {
                    } else {
                        onBackPressed()
                    }
                }
            }
        }
        // Returns false for every key, including the back key after onBackPressed has run.
        return false
    }

    /**
     * Row clicks from PassengersBookingAdapter are received here and ignored.
     */
    override fun onClick(view: View, position: Int) {
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.tvShareDetails, R.id.tvShareDetailsReturn -> {
                shareVehicleDetails()
            }
            // Uses the onward ticket number and date, which come from the top-level reply on a
            // one-way ticket and from onwardJourney on a round trip.
            R.id.tvTaxInvoice -> {
                callTaxInvoiceApi(ticketNumberOnward, journeyDateOnward)
            }
            R.id.tvTaxInvoiceReturn -> {
                callTaxInvoiceApi(ticketNumberReturn, journeyDateReturn)
            }
            // The button only starts a download; visibility based on ticket status is decided in
            // success and updateUiOnwards.
            R.id.ticketTV -> {
                if (ticketPdfUrl.isNotEmpty()) {
                    beginDownload(ticketPdfUrl)
                } else {
                    toast(this, getString(R.string.invalid_pdf_link))
                }
            }
            R.id.ticketReturnTV -> {
                if (ticketReturnPdfUrl.isNotEmpty()) {
                    beginDownload(ticketReturnPdfUrl)
                } else {
                    toast(this, getString(R.string.invalid_pdf_link))
                }
            }
            // Fetches the ticket again with the stored passenger email and reformatted date. The
            // reply then opens UpdateTicketDataActivity through the flag checked in success.
            R.id.btnUpdateBooking -> {
                navigateToUpdateBooking = true
                navigateToCancelBooking = false
                callTicketDetailsApi()
            }
            R.id.btnCancelBooking -> {
                navigateToUpdateBooking = false
                navigateToCancelBooking = true
                callTicketDetailsApi()
            }
            // Sends both the Transaction and the last reply as JSON strings under fixed keys, then
            // closes this screen.
            R.id.btnGoBack2 -> {
                Log.d(TAG, "ticketDetailsModel ${ticketObj.seatNumbers}")
                Log.d(TAG, "ticketDetails ${Gson().toJson(ticketObj)}")
                // Assigns the activity's own intent property before starting the new screen.
                // Nothing reads it afterwards because finish follows.
                intent = Intent(
                    this@BookingDetailsActivity,
                    PhoneBookingActivity::class.java
                )
                    .putExtra(getString(R.string.TRANSACTION), Gson().toJson(transaction))
                    .putExtra("DATA", Gson().toJson(ticketObj))
                startActivity(intent)
                finish()
            }
            // Coordinates count as missing when empty or still at the "0.0" default, as happens
            // when the Transaction had none.
            R.id.tvLocateOrigin -> {
                if (latitude.isNotEmpty() && longitude.isNotEmpty() && latitude != "0.0" && longitude != "0.0") {
                    val intent = Intent(
                        this@BookingDetailsActivity,
                        LocateMapActivity::class.java
                    )
                        .putExtra(
                            getString(R.string.BOARDING_OR_DROPPING),
                            getString(R.string.BoardingPoint)
                        )
                        .putExtra(getString(R.string.LANDMARK), landmark)
                        .putExtra(getString(R.string.BoardingPoint), boardingPoint)
                        .putExtra(getString(R.string.LATITUDE), latitude)
                        .putExtra(getString(R.string.LONGITUDE), longitude)
                    startActivity(intent)
                } else {
                    toast(this, "No latitude longitude found")
                }
            }
            // Only checks for non-empty values; the fields are filled together in the updateUi
            // methods, so both are set or both are empty.
            R.id.tvLocateDesination -> {
                if (latitudeDest.isNotEmpty() && longitudeDest.isNotEmpty()) {
                    val intent = Intent(
                        this@BookingDetailsActivity,
                        LocateMapActivity::class.java
                    )
                        .putExtra(
                            getString(R.string.BOARDING_OR_DROPPING),
                            getString(R.string.DroppingPoint)
                        )
                        .putExtra(getString(R.string.LANDMARK), landmarkDest)
                        .putExtra(getString(R.string.BoardingPoint), droppingPoint)
                        .putExtra(getString(R.string.LATITUDE), latitudeDest)
                        .putExtra(getString(R.string.LONGITUDE), longitudeDest)
                    startActivity(intent)
                } else {
                    toast(this, "No latitude longitude found")
                }
            }
            // With an "UPDATE" extra of any value other than "update" the arrow does nothing.
            // Every other case goes back, whether navigateType is empty or not.
            R.id.img_back -> {
                if (intent.hasExtra("UPDATE")) {
                    if (intent.getStringExtra("UPDATE").equals("update")) {
                        onBackPressed()
                    }
                } else {
                    if (navigateType.isNotEmpty()) {
                        onBackPressed()
                    } else {
                        onBackPressed()
                    }
                }
            }
            R.id.tvTrackBus -> {
                trackBusDialog()
            }
            // Passes the raw PNR, including any prefix before an underscore, which
            // ticketDetailsApi would strip.
            R.id.tvRateService -> {
                val intent = Intent(this@BookingDetailsActivity, RateServiceActivity::class.java)
                intent.putExtra(getString(R.string.PNR_NUMBER), pnrNumber)
                startActivity(intent)
            }
            // Clears the task so HomeActivity becomes the only screen, and marks it to open on the
            // bookings view.
            R.id.btnViewMyBookings -> {
                intent = Intent(this, HomeActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                intent.putExtra("isViewMyBookings", true)
                startActivity(intent)
                finish()
            }
            R.id.btnBookAnotherTicket -> {
                intent = Intent(this, HomeActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
                finish()
            }
            // Unlike the two buttons above, no task flags are set, so screens below this one stay
            // on the back stack.
            R.id.img_home, R.id.img_home_toolbar -> {
                intent = Intent(this, HomeActivity::class.java)
                startActivity(intent)
                finish()
            }

        }
    }

    /**
     * Rebuilds the details request from ticketObj. It needs a non-empty travel date and at least
     * one passenger; otherwise nothing happens and the update or cancel click has no visible
     * effect.
     */
    private fun callTicketDetailsApi() {
        if (ticketObj.travelDate != null && ticketObj.travelDate?.isNotEmpty()!!) {
            val serverDateFormat = ModelPreferencesManager.getServerDateFormat()
            val simpleDateFormat = SimpleDateFormat(serverDateFormat)
            val simpleDateFormatNew =
                SimpleDateFormat(getServerDateFormat(ticketObj.travelDate!!))
            // The travel date is parsed with the pattern getServerDateFormat picks for that string
            // and printed again with the stored server pattern, so the request carries the date in
            // the server's own format.
            val updatedDate = simpleDateFormat.format(simpleDateFormatNew.parse(ticketObj.travelDate!!))
            if (ticketObj.passengerDetails?.isNotEmpty() == true) {
                val passengerList = ticketObj.passengerDetails!!
                // Only the first passenger's email is sent, together with the PNR, to identify the
                // booking.
                val email = passengerList[0].email
                // If network available hit api
                if (isNetworkAvailable(this)) {
                    ticketDetailsApi(pnrNumber, email!!, updatedDate)
                } else {
                    noNetworkToast(this)
                }
            }
        }
    }

    /**
     * Shares plain text made only of the ticket number label and the PNR, through the system
     * chooser.
     */
    private fun shareVehicleDetails() {
        val sendIntent: Intent = Intent().apply {
            action = Intent.ACTION_SEND
            putExtra(Intent.EXTRA_TEXT, "Ticket Number : $pnrNumber")
            type = "text/plain"
        }
        val shareIntent = Intent.createChooser(sendIntent, resources.getString(R.string.empty))
        startActivity(shareIntent)
    }

    /**
     * Keeps only the text after the first underscore of the PNR, so "AB_123" becomes "123" and
     * "A_B_C" becomes "B_C". A PNR without an underscore is sent unchanged.
     */
    private fun ticketDetailsApi(pnr: String, email: String, journeyDate: String) {
        val apiInterface: ApiInterface = APIClient.getClient()!!.create(ApiInterface::class.java)
        var ticketNumber = ""
        if (pnr.contains("_")) {
            ticketNumber = pnr.substringAfter("_")
            Log.d(TAG, "ticketCall: ticketDetailUrl $ticketNumber")
        } else {
            ticketNumber = pnr
            Log.d(TAG, "ticketCall: ticketDetailUrl $ticketNumber")
        }
        val call: Call<TicketDetailsModel> = apiInterface.ticketDetails(ticketNumber, email, journeyDate)

        // The request's string form is stored so success can recognise the reply, although the
        // ticket branch there matches by substring rather than by equality.
        ticketDetailUrl = "${call.request()}"
        Log.d(TAG, "ticketCall: ticketDetailUrl $ticketDetailUrl")
        ApiRepo.callRetrofit(
            call,
            this,
            ticketDetailUrl,
            this,
            progress_bar,
            this
        )
    }

    /**
     * Handles every reply of this screen. The three checks are independent ifs, so a url that
     * matched more than one branch would run each matching branch.
     */
    override fun success(url: String, response: Any) {
        // Ticket replies are found by a path substring, while the rate and tax invoice replies are
        // compared with their stored request strings.
        if (url.contains("ticket_details")) {
            val ticketDetailsModel = response as TicketDetailsModel
            journeyDate = ticketDetailsModel.travelDate.toString()
            // The ticket PDF button is shown only for a status equal to the booked string,
            // compared ignoring case.
            if (ticketDetailsModel.ticketStatus.equals(getString(R.string.booked), true)) {
                visible(ticketTV)
            } else {
                gone(ticketTV)
            }
            journeyDateOnward = ticketDetailsModel.travelDate.toString()
            ticketPdfUrl = ticketDetailsModel.sharingPdfLink
            ticketNumberOnward = ticketDetailsModel.ticketNumber ?: ""

            // Collapses a doubled host label in the link into a single one before it is used for
            // download.
            if (ticketPdfUrl.contains("jpsb-qa1.jpsb-qa1")) {
                ticketPdfUrl = ticketPdfUrl.replace("jpsb-qa1.jpsb-qa1", "jpsb-qa1")
            }

            /*Taking passenger mobile number to pass in taxInvoiceApi*/
            if (!ticketDetailsModel.passengerDetails.isNullOrEmpty()) {
                passengerEmail = ticketDetailsModel.passengerDetails!![0].email
                passengerMobile = ticketDetailsModel.passengerDetails!![0].mobile
            }

            /*Change the heading of fare when service tax applies*/

            try {
                // A missing amount leaves the heading as it is. A value that cannot be parsed is
                // logged and also leaves the heading unchanged.
                val serviceTaxAmount = ticketDetailsModel.serviceTaxAmount?.trim()?.toString()?.toDouble()

                if (serviceTaxAmount != null) {
                    if (serviceTaxAmount > 0) {
                        tvFareHeading.setText(getString(R.string.fareInclOfTaxes))
                    }
                }

            } catch (e: Exception) {
                Log.d(TAG, "Error in ServiceTaxAmount : ${e.message}")
            }


            /* if round trip show return journey data also */
            if (AppData.isRoundTrip && returnDate.isNotEmpty() && navigateType.isNotEmpty()) {
                // A journey whose code is null is treated as having no error and is rendered. A
                // missing journey or one with a code only shows its message, if any.
                if (ticketDetailsModel.onwardJourney != null && ticketDetailsModel.onwardJourney?.code == null) { // to check if errors is null..
                    updateUiOnwards(ticketDetailsModel.onwardJourney!!)
                } else {
                    ticketDetailsModel.onwardJourney?.message?.let { toast(this, it) }
                }

                if (ticketDetailsModel.returnJourney != null && ticketDetailsModel.returnJourney?.code == null) { // to check if error log in return journey
                    updateUiReturn(ticketDetailsModel.returnJourney!!)
                } else {
                    ticketDetailsModel.returnJourney?.message?.let { toast(this, it) }
                }
                // Contact details are hidden on a round trip, since no single journey's passenger
                // fills them here.
                layout_contactDetails.visibility = View.GONE
            } else if (!ticketDetailsModel.ticketNumber.isNullOrEmpty()) {
                // Drawn only when the reply has a ticket number; otherwise the error branch below
                // replaces the booking layout with the server message.
                updateUi(ticketDetailsModel)
                // Stored for later re-fetches and for btnGoBack2. Round-trip replies never reach
                // this line, so on a round trip ticketObj stays empty.
                ticketObj = ticketDetailsModel
                if (ticketDetailsModel.passengerDetails != null) {
                    if (ticketObj.passengerDetails?.isNotEmpty()!!) {
                        tvMobile.text = ticketObj.passengerDetails?.get(0)?.mobile
                        tvEmail.text = ticketObj.passengerDetails?.get(0)?.email
                        tvName.text = ticketObj.passengerDetails?.get(0)?.name
                    }
                }
                // Shows the single fare with the currency prefix and hides both round-trip fare
                // layouts.
                if (ticketObj.totalFare != null && ticketObj.totalFare.toString().isNotEmpty()) {
                    layout_fare.visibility = View.VISIBLE
                    layout_fare_rv.visibility = View.GONE
                    layout_fare_onward.visibility = View.GONE
                    tvFare.text = AppData.currencyType + " " + ticketObj.totalFare.toString()
                }
                // After a re-fetch started by the update or cancel button, the flags stay set. Any
                // later single-journey reply on this screen would open the same screen again.
                if (navigateToUpdateBooking) {
                    val mobile = ticketDetailsModel.passengerDetails?.firstOrNull()?.mobile ?: resources.getString(R.string.empty)
                    val intent = Intent(this, UpdateTicketDataActivity::class.java)
                    intent.putExtra("DATA", Gson().toJson(ticketDetailsModel))
                    intent.putExtra("PHNUMBER", mobile)
                    intent.putExtra("CITYID", ticketDetailsModel.originId.toString())
                    intent.putExtra("RESID", ticketDetailsModel.reservationId.toString())
                    startActivity(intent)

                } else if (navigateToCancelBooking) {
                    // An already cancelled ticket, compared ignoring case, only gets a toast
                    // instead of opening the cancel screen.
                    if (ticketDetailsModel.ticketStatus.equals("Cancelled", true)) {
                        toast( this, getString(R.string.alreadyCancelled))
                    } else {
                        val intent = Intent(this, CancelTicketDetailsActivity::class.java)
                        intent.putExtra("DATA", Gson().toJson(ticketDetailsModel))
                        startActivity(intent)
                    }
                }
            } else {
                // Reached for a reply with no ticket number on the one-way path. The tracking and
                // rating entries are hidden so no action refers to a missing ticket.
                layout_bookingDetails.visibility = View.GONE
                layout_bookingDetailsError.visibility = View.VISIBLE
                layout_bookingDetailsError.text = ticketDetailsModel.message!!
                tvRateService.visibility = View.GONE
                tvTrackBus.visibility = View.GONE
                toast(this,  ticketDetailsModel.message!!)
            }
        }
        // Rating stays visible only for previous bookings with at least one feedback query. An
        // empty array or any other booking source hides it.
        if (rateUrl == url) {
            try {
                val jsonArray = response as JsonArray

                Log.d(TAG, "jsonArray ${jsonArray.size()}")
                if (jsonArray.size() > 0) {
                    if (bookingType.isNotEmpty()) {
                        if (bookingType == PreviousFragment.TAG) {
                            visible(tvRateService)
                        } else {
                            gone(tvRateService)
                        }
                    } else {
                        gone(tvRateService)
                    }
                } else {
                    gone(tvRateService)
                }

            } catch (e: Exception) {
                Log.d(TAG, "exceptionMsg ${e.message}")
            }

        }
        // A status of 200 downloads the returned PDF. Otherwise a code of 500 shows the server's
        // message and any other code shows the generic server error.
        if (taxInvoiceUrl == url) {
            try {
                val taxInvoiceResponse = response as TaxInvoiceResponse
                if (taxInvoiceResponse.status != 200) {
                    if (taxInvoiceResponse.code != 500) {
                        toast(this,  getString(R.string.server_error))
                    } else {
                        toast(this,  taxInvoiceResponse.message.toString())
                    }
                } else {
                    beginDownload(taxInvoiceResponse.pdfUrl.toString())
                }
            } catch (e: Exception) {
                Log.d(TAG, "Error occurred in taxInvoiceApi :${e.message}")
            }
        }
    }

    /**
     * Fills the return section and the shared header from the return journey. It runs after
     * updateUiOnwards, so the header and date end up showing the return trip.
     */
    private fun updateUiReturn(returnJourney: Return) {
        tvOriginDest.text = returnJourney.origin.plus(" - ")
            .plus(returnJourney.destination)
        tvOriginReturn.text = returnJourney.origin
        tvDestinationReturn.text = returnJourney.destination
        tvTimeBoardingReturn.text = returnJourney.boardingDetails?.depTime ?: "-"
        val arrTime = returnJourney.dropOffDetails?.arrTime
        // Uses the drop-off arrival time when present; an empty one falls back to the journey's
        // own arrival time.
        if (arrTime.isNullOrEmpty()) {
            tvTimeDroppingReturn.text = returnJourney.arrTime
        } else {
            tvTimeDroppingReturn.text = returnJourney.dropOffDetails?.arrTime
        }
        tvOriginLandmarkReturn.text = returnJourney.boardingDetails?.address
        tvDestLandmarkReturn.text = returnJourney.dropOffDetails?.address
        tvBusTypeReturn.text = returnJourney.busType
        // Invisible rather than gone, so the invoice link keeps its space in the layout.
        if (returnJourney.isEPhoneBooking!!) {
            invisible(tvTaxInvoiceReturn)
        }
        ticketNumberReturn = returnJourney.ticketNumber ?: ""
        journeyDateReturn = returnJourney.travelDate ?: ""
        if (!returnJourney.passengerDetails.isNullOrEmpty()) {
            passengerEmail = returnJourney.passengerDetails!![0].email
            passengerMobile = returnJourney.passengerDetails!![0].mobile
        }

        // Both values stay null when the travel date is missing, and the label then shows the
        // empty string resource after "Date: ".
        val dateFormat =
            returnJourney.travelDate?.let { getServerDateFormat(it) }
        val busDate = dateFormat?.let {
            inputFormatToEDMY(returnJourney.travelDate!!, it)
        }
        tvReturnDate.text = "Date: ".plus(busDate ?: getString(R.string.empty))
        tvBusNoReturn.text = returnJourney.serviceNumber
        ticketReturnPdfUrl = returnJourney.sharingPdfLink

        if (ticketReturnPdfUrl.contains("jpsb-qa1.jpsb-qa1")) {
            ticketReturnPdfUrl = ticketReturnPdfUrl.replace("jpsb-qa1.jpsb-qa1", "jpsb-qa1")
        }
        // For any status other than booked, the return PDF button becomes invisible, whereas the
        // onward button is set to gone.
        if (returnJourney.ticketStatus.equals(getString(R.string.booked), true)) {
            visible(ticketReturnTV)
        } else {
            invisible(ticketReturnTV)
        }

        // Both branches format the return journey's own date, so tvDate shows the return date
        // either way.
        if (navigateType.isEmpty()) {
            val dateFormatKotlin =
                returnJourney.travelDate?.let { getServerDateFormat(it) }
            val kBusDate = dateFormatKotlin?.let {
                inputFormatToEDMMMY(returnJourney.travelDate!!, it)
            }
            tvDate.text = kBusDate ?: getString(R.string.empty)
        } else {
            val dateFormatKotlin =
                returnJourney.travelDate?.let { getServerDateFormat(it) }
            val kBusDate = dateFormatKotlin?.let {
                inputFormatToEDMMMY(returnJourney.travelDate!!, it)
            }
            tvDate.text = kBusDate ?: getString(R.string.empty)
        }

        if (returnJourney.passengerDetails != null) {
            if (returnJourney.passengerDetails!!.isNotEmpty()) {
                // The return ticket number must be present whenever passengers exist, since it is
                // passed with a non-null assertion.
                setPassengersAdapterReturn(returnJourney.passengerDetails!!, returnJourney.ticketNumber!!)
            }
        }

        // Overwrites any destination set by updateUiOnwards, so the destination locate click opens
        // the return drop-off point.
        if (returnJourney.dropOffDetails != null) {
            if (!returnJourney.dropOffDetails!!.latitude.isNullOrEmpty() && !returnJourney.dropOffDetails!!.longitude.isNullOrEmpty()) {
                latitudeDest = returnJourney.dropOffDetails!!.latitude!!
                longitudeDest = returnJourney.dropOffDetails!!.longitude!!
                landmarkDest = returnJourney.dropOffDetails!!.landmark!!
                droppingPoint = returnJourney.dropOffDetails!!.address!!
            }
        }

        if (intent.hasExtra("UPDATE")) {
            if (intent.getStringExtra("UPDATE").equals("update")) {
                showDialog()
            }
        }

        // Shows the return fare without a currency prefix and hides the single-fare layout.
        layout_fare_rv.visibility = View.VISIBLE
        layout_fare.visibility = View.GONE
        tvFare_rv.text = returnJourney.totalFare.toString()
    }

    /**
     * Fills the onward section of a round trip, and also sets the ticket number, date, PDF link
     * and contact fields that the onward buttons use.
     */
    private fun updateUiOnwards(onwardJourney: Onward) {
        tvOriginDest.text = onwardJourney.origin.plus(" - ")
            .plus(onwardJourney.destination)
        tvOrigin.text = onwardJourney.origin ?: getString(R.string.empty)
        tvDestination.text = onwardJourney.destination ?: getString(R.string.empty)
        // A missing boarding block shows "-" for the departure time.
        tvTimeBoarding.text = onwardJourney.boardingDetails?.depTime ?: "-"
        val arrTime = onwardJourney.dropOffDetails?.arrTime
        if (arrTime.isNullOrEmpty()) {
            tvTimeDropping.text = onwardJourney.arrTime
        } else {
            tvTimeDropping.text = onwardJourney.dropOffDetails?.arrTime
        }
        ticketNumberOnward = onwardJourney.ticketNumber ?: ""
        journeyDateOnward = onwardJourney.travelDate ?: ""
        tvOriginLandmark.text = onwardJourney.boardingDetails?.address ?:getString(R.string.empty)
        tvDestLandmark.text = onwardJourney.dropOffDetails?.address ?: getString(R.string.empty)
        tvBusType.text = onwardJourney.busType ?: getString(R.string.empty)
        if (!onwardJourney.passengerDetails.isNullOrEmpty()) {
            passengerEmail = onwardJourney.passengerDetails!![0].email
            passengerMobile = onwardJourney.passengerDetails!![0].mobile
        }

        val dateFormat =
            onwardJourney.travelDate?.let { getServerDateFormat(it) }

        val busDate = dateFormat?.let {
            inputFormatToEDMY(onwardJourney.travelDate!!, it)
        }

        // The onward date uses the short E-D-M-Y style here, while tvDate below uses the style
        // with the month name.
        tvOnwardsDate.text = "Date: ".plus(busDate ?: getString(R.string.empty))
        tvBusNo.text = onwardJourney.serviceNumber
        ticketPdfUrl = onwardJourney.sharingPdfLink
        if (ticketPdfUrl.contains("jpsb-qa1.jpsb-qa1")) {
            ticketPdfUrl = ticketPdfUrl.replace("jpsb-qa1.jpsb-qa1", "jpsb-qa1")
        }
        if (onwardJourney.isEPhoneBooking!!) {
            invisible(tvTaxInvoice)
        }
        if (onwardJourney.ticketStatus.equals(getString(R.string.booked), true)) {
            visible(ticketTV)
        } else {
            gone(ticketTV)
        }
        // With no navigate type the date comes from the intent's TicketDetailsModel rather than
        // from the onward journey.
        if (navigateType.isEmpty()) {
            val dateFormatKotlin =
                ticketDetailsModel.travelDate?.let { getServerDateFormat(it) }
            val kBusDate = dateFormatKotlin?.let {
                inputFormatToEDMMMY(ticketDetailsModel.travelDate!!, it)
            }
            tvDate.text = kBusDate ?: getString(R.string.empty)
        } else {
            val dateFormatKotlin =
                onwardJourney.travelDate?.let { getServerDateFormat(it) }
            val kBusDate = dateFormatKotlin?.let {
                inputFormatToEDMMMY(onwardJourney.travelDate!!, it)
            }
            tvDate.text = kBusDate ?: getString(R.string.empty)
        }

        if (onwardJourney.passengerDetails != null) {
            if (onwardJourney.passengerDetails!!.isNotEmpty()) {
                // The onward ticket number is asserted non-null whenever passengers exist.
                setPassengersAdapter(onwardJourney.passengerDetails!!, onwardJourney.ticketNumber!!)
            }
        }

        if (onwardJourney.dropOffDetails != null) {
            if (!onwardJourney.dropOffDetails!!.latitude.isNullOrEmpty() && !onwardJourney.dropOffDetails!!.longitude.isNullOrEmpty()) {
                latitudeDest = onwardJourney.dropOffDetails!!.latitude!!
                longitudeDest = onwardJourney.dropOffDetails!!.longitude!!
                landmarkDest = onwardJourney.dropOffDetails!!.landmark!!
                droppingPoint = onwardJourney.dropOffDetails!!.address!!
            }
        }

        if (intent.hasExtra("UPDATE")) {
            if (intent.getStringExtra("UPDATE").equals("update")) {
                showDialog()
            }
        }

        // Shows the onward fare section and hides the single-fare layout; the return method then
        // shows its own fare section too.
        layout_fare_onward.visibility = View.VISIBLE
        layout_fare.visibility = View.GONE
        tvFare_onward.text = onwardJourney.totalFare.toString()
    }

    /**
     * Renders a one-way ticket from the top-level reply fields. The same fallbacks for times and
     * dates apply as in the journey methods.
     */
    private fun updateUi(ticketDetailsModel: TicketDetailsModel) {
        tvOriginDest.text = ticketDetailsModel.origin.plus(" - ")
            .plus(ticketDetailsModel.destination)
        tvOrigin.text = ticketDetailsModel.origin
        tvDestination.text = ticketDetailsModel.destination
        tvTimeBoarding.text = ticketDetailsModel.boardingDetails?.depTime ?: "-"
        val arrTime = ticketDetailsModel.dropOffDetails?.arrTime
        if (arrTime.isNullOrEmpty()) {
            tvTimeDropping.text = ticketDetailsModel.arrTime
        } else {
            tvTimeDropping.text = ticketDetailsModel.dropOffDetails?.arrTime
        }
        tvOriginLandmark.text = ticketDetailsModel.boardingDetails?.address
        tvDestLandmark.text = ticketDetailsModel.dropOffDetails?.address
        tvBusType.text = ticketDetailsModel.busType
        tvBusNo.text = ticketDetailsModel.serviceNumber

        val dateFormat =
            ticketDetailsModel.travelDate?.let { getServerDateFormat(it) }

        val busDate = dateFormat?.let {
            // A missing travel date leaves busDate null, and tvDate then shows the empty string
            // resource.
            inputFormatToEDMMMY(ticketDetailsModel.travelDate!!, it)
        }

        tvDate.text = busDate ?: getString(R.string.empty)

        if (ticketDetailsModel.passengerDetails != null) {
            if (ticketDetailsModel.passengerDetails!!.isNotEmpty()) {
                // The adapter receives the ticket number, which must be present whenever
                // passengers exist.
                setPassengersAdapter(ticketDetailsModel.passengerDetails!!, ticketDetailsModel.ticketNumber!!)
            }
        }

        if (ticketDetailsModel.dropOffDetails != null) {
            // The destination coordinates are copied only when both are non-empty, and the
            // landmark and address are then asserted non-null.
            if (!ticketDetailsModel.dropOffDetails!!.latitude.isNullOrEmpty() && !ticketDetailsModel.dropOffDetails!!.longitude.isNullOrEmpty()) {
                latitudeDest = ticketDetailsModel.dropOffDetails!!.latitude!!
                longitudeDest = ticketDetailsModel.dropOffDetails!!.longitude!!
                landmarkDest = ticketDetailsModel.dropOffDetails!!.landmark!!
                droppingPoint = ticketDetailsModel.dropOffDetails!!.address!!
            }
        }

        // The success dialog appears once, after the first render, when the screen was opened
        // with "UPDATE" = "update". In the round-trip path, both journey methods run this check.
        if (intent.hasExtra("UPDATE")) {
            if (intent.getStringExtra("UPDATE").equals("update")) {
                showDialog()
            }
        }

        // A booking with isEPhoneBooking true that is not cancelled shows the phone-booking button
        // and block and hides the tax invoice. A null flag counts as false.
        if (ticketDetailsModel.isEPhoneBooking != null && ticketDetailsModel.isEPhoneBooking!! && !ticketDetailsModel.ticketStatus.equals("Cancelled", true)) {
            visible(btnGoBack2)
            gone(tvTaxInvoice)
            visible(layout_booking)
        } else {
            gone(btnGoBack2)
            gone(layout_booking)
        }
    }

    private fun showDialog() {
        // The guard stays set for the life of the activity, so later re-fetches that render again
        // show no second dialog.
        if (updateDialogShown) return
        updateDialogShown = true
        val builder = AlertDialog.Builder(this)
        builder.setTitle("SUCCESS")
        builder.setTitle("SUCCESS")
        builder.setMessage("Updated successfully")
        builder.setCancelable(true)
        // The button has an empty handler; the dialog simply closes on OK.
        builder.setPositiveButton(
            "OK"
        ) { dialog, whichButton ->
        }
        builder.show()
    }

    /**
     * Errors and failures are only logged; the screen keeps whatever it showed before the call.
     */
    override fun error(error: String) {
        Log.d(TAG, "error $error")
    }

    override fun failure(message: String, url: String) {
        Log.d(TAG, "message $message")
    }

    /**
     * Shows a dialog for tracking the bus in trackingo app
     */
    private fun trackBusDialog() {
        // Calls updateFirebase with the event names first, then builds the dialog from a layout
        // inflated without a parent.
        updateFirebase("trackbusbutton", "trackBusButton", this)
        val builder = AlertDialog.Builder(this).create()
        val view: View = layoutInflater.inflate(R.layout.dialog_track_bus, null)
        builder.setCancelable(true)
        // Colours the download button with the title and button colours swapped compared with the
        // screen buttons.
        changeColorCode(colorCodes.textTitleColor, view.btn_download, 11, colorCodes.iconsAndButtonsColor)
        view.btn_open_browser.setOnClickListener {
            builder.cancel()
            // Every occurrence of "api/" in the base url is replaced, so a base ending in "/api/"
            // opens the path ending in "/tracking/".
            openUrl(APIClient.BASE_URL.replace("api/", "tracking/"))
        }

        // Both buttons cancel the dialog before opening their link, so returning from the browser
        // or store shows this screen without the dialog.
        view.btn_download.setOnClickListener {
            builder.cancel()
            openUrl("https://play.google.com/store/apps/details?id=com.pelvemex.customertrackingo&hl=en")
        }

        builder.setView(view)
        builder.show()
    }

    /**
     * Hands the url to any app that handles ACTION_VIEW for it.
     */
    private fun openUrl(url: String) {
        val i = Intent(Intent.ACTION_VIEW)
        i.data = Uri.parse(url)
        startActivity(i)
    }

    /**
     * Opens home instead of going back on the idn-stg sub domain
     */
    override fun onBackPressed() {
        if (AppData.subDomainName == "idn-stg") {
            Log.d(TAG, "onBackPressed: is called")
            val intent = Intent(this, HomeActivity::class.java)
            startActivity(intent)
            finish()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Requests the feedback query list. success reads it as a JsonArray whose size controls
     * whether the rate-service entry stays visible.
     */
    private fun feedbackQueriesApi() {
        val apiInterface: ApiInterface = APIClient.getClient()!!.create(ApiInterface::class.java)
        val call: Call<JsonArray> = apiInterface.feedbackQueries()

        rateUrl = "${call.request()}"
        Log.d(TAG, "feedbackQueriesCall: rateUrl $rateUrl")
        ApiRepo.callRetrofit(
            call,
            this,
            rateUrl,
            this,
            progress_bar,
            this
        )
    }

    /**
     * Requests a tax invoice for one ticket, using the stored passenger contact.
     */
    private fun callTaxInvoiceApi(pnr: String, journeyDate: String) {
        val apiInterface: ApiInterface = APIClient.getClient()!!.create(ApiInterface::class.java)
        // When mobile is empty the email is sent in its place, and when both are empty the request
        // is not made.
        var mobile = passengerMobile
        val email = passengerEmail

        // If mobile is empty take email as mode of communication
        if (mobile.isEmpty()) {
            if (email.isEmpty()) {
                toast(this, "Mobile Number or Email Not Found")
                return
            } else {
                mobile = email
            }
        }
        Log.d(TAG, "Journey Date DD/MM/YYYY $journeyDate ")
        // Slashes in the date become dashes before getDateYMD converts it for the request.
        val date = getDateYMD(journeyDate.replace("/", "-"))
        Log.d(TAG, "Journey Date YYYY-MM-DD  $date ")

        val call: Call<TaxInvoiceResponse> =
            apiInterface.taxInvoiceApi(authToken.orEmpty(), pnr, date, mobile)

        taxInvoiceUrl = "${call.request()}"
        Log.d(TAG, "taxInvoiceCall: taxInvoiceURL $taxInvoiceUrl")
        ApiRepo.callRetrofit(call, this, taxInvoiceUrl, this, progress_bar, this)
    }

    /**
     * Downloads the file into the public Downloads folder through the system DownloadManager once
     * storage permission is available. The notification stays visible after the download
     * completes.
     */
    private fun beginDownload(url: String) {
        if (checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, this)) {
            /*File name taken from the last path segment, first letter capitalised*/
            var fileName =
                url.substring(url.lastIndexOf('/') + 1)

            // Only the first character is upper-cased, so a last segment "ticket.pdf" is saved as
            // "Ticket.pdf".
            fileName = fileName.substring(0, 1).toUpperCase() + fileName.substring(1)

            val request: DownloadManager.Request = DownloadManager.Request(Uri.parse(url))
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setTitle(fileName) /*Title For notification*/
                .setDescription("Downloading") /*Description For notification*/
                .setDestinationInExternalPublicDir(
                    Environment.DIRECTORY_DOWNLOADS,
                    fileName
                ) /*storage directory path*/
                .setAllowedOverMetered(true)
                .setAllowedOverRoaming(true)

            val downloadManager =
                getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            downloadManager.enqueue(request) /*enqueue puts the download request in the queue.*/
        } else {
            // This only asks for the permission, with request code 1007. Nothing here
            // resumes the download once it is granted, so the user taps again.
            requestPermission(
                1007,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                this
            )
        }
    }

    /*Check if particular access permission is given*/
    fun checkPermission(permission: String, activity: Activity): Boolean {
        // Any result other than PERMISSION_DENIED counts as granted. The platform returns only
        // granted or denied here.
        return ContextCompat.checkSelfPermission(
            activity,
            permission
        ) != PackageManager.PERMISSION_DENIED
    }

    /*Request particular permission if not given*/
    fun requestPermission(
        requestCode: Int,
        permission: String, context: Activity
    ) {
        /*Fire off an async request to actually get the permission. This will show the standard permission request dialog.*/
        ActivityCompat.requestPermissions(
            context,
            arrayOf(permission),
            requestCode
        )
    }

    /**
     * Asks Play for a review token and launches the in-app review flow only if that request
     * succeeds. Both completion and failure of the launched flow are ignored, so the screen
     * carries on either way.
     */
    private fun showGooglePlayInAppReviewSheet() {
        // Creates instance of the manager.
        val manager = ReviewManagerFactory.create(this)
        // Requests a ReviewInfo object
        val request = manager.requestReviewFlow()
        request.addOnCompleteListener { request ->
            if (request.isSuccessful) {
                // We got the ReviewInfo object
                val reviewInfo = request.result
                val flow = manager.launchReviewFlow(this, reviewInfo)

                flow.addOnCompleteListener { _ ->
                }

                flow.addOnFailureListener {
                }
            }
        }
    }
}
