/*
 * Lets a user look up a booked ticket by PNR, e-mail and journey date, and opens its booking
 * details when the server's record matches what was typed. onCreate inflates the layout, sets the
 * labels and click handlers, then tints views from the saved color response. A tap on the main
 * button checks the three inputs, logs an analytics event and sends the ticket details request
 * through ApiRepo with this activity as the ApiListener, so the reply arrives in success, error or
 * failure. The date field is filled from CalendarActivity through onActivityResult.
 */
package com.pelvemex.mba.tsoperator.activity

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.pojo.ticket_details.TicketDetailsModel
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.common.getServerDateFormat
import com.pelvemex.mba.tsoperator.util.common.getTodayDate
import com.pelvemex.mba.tsoperator.util.common.isEmailValid
import com.pelvemex.mba.tsoperator.util.common.updateFirebase
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.google.android.material.textfield.TextInputEditText
import retrofit2.Call
import java.text.SimpleDateFormat

class ViewTicketActivity : AppCompatActivity(), View.OnClickListener,
    ApiListener {

    private val TAG = javaClass.simpleName
    /**
     * String form of the built request, handed to ApiRepo as the url and also logged.
     */
    private var ticketDetailUrl: String? = null
    /**
     * journeyDate, pnr and email are copied from the form on each button tap; ticketDetailsApi
     * reads these copies, so it only sees values from the latest tap.
     */
    private var journeyDate = ""
    private var pnr = ""
    private var email = ""


    /**
     * When getAppColorResponse returns null, nothing is tinted and the layout's own colors stay.
     */
    fun setColorTheme(){
        ModelPreferencesManager.getAppColorResponse()?.apply {
            var color_code = this.iconsAndButtonsColor
            changeColorCode(color_code,  findViewById<Button>(R.id.btnModifyTicketCommon),11,this.textTitleColor)
            var drawer_curve_color_code = this.navBgColor
            changeColorCode(drawer_curve_color_code,  findViewById<Toolbar>(R.id.toolbar),3,this.textTitleColor)
            changeColorCode(this.textFieldPlaceholderColor,  findViewById<TextView>(R.id.tv_back),0,this.textFieldPlaceholderColor)
            // Color.parseColor throws IllegalArgumentException on a string it cannot parse, so the
            // placeholder color must be a valid color string such as "#RRGGBB".
            findViewById<ImageView>(R.id.toolbar_image_back).setColorFilter(Color.parseColor(this.textFieldPlaceholderColor), PorterDuff.Mode.SRC_IN)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_modify_ticket_common)
        // init and setColorTheme must follow setContentView, because findViewById needs the
        // inflated layout.
        init()
        setColorTheme()
    }

    private fun init() {
        // The layout's default labels on both the header and the button are replaced with the
        // view-ticket text.
        findViewById<TextView>(R.id.tv_back).text = getString(R.string.viewTicket)
        findViewById<Button>(R.id.btnModifyTicketCommon).text = getString(R.string.viewTicket)

        clickListener()
    }

    private fun setTodayDate() {
        findViewById<TextView>(R.id.tvJourneyDate).text = getTodayDate()
    }

    private fun clickListener() {
        findViewById<LinearLayout>(R.id.btn_back).setOnClickListener(this)
        findViewById<Button>(R.id.btnModifyTicketCommon).setOnClickListener(this)
        findViewById<TextView>(R.id.tvJourneyDate).setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            com.pelvemex.mba.canarapintotravel.R.id.btn_back -> onBackPressed()
            com.pelvemex.mba.canarapintotravel.R.id.btnModifyTicketCommon -> {
                journeyDate = findViewById<TextView>(R.id.tvJourneyDate).text.toString()
                pnr = findViewById<TextInputEditText>(R.id.etPnrNumber).text.toString()
                email = findViewById<TextInputEditText>(R.id.etEmail).text.toString()

                // Checks run in this order and stop at the first failure, so only one toast shows:
                // empty PNR, empty e-mail, invalid e-mail, then empty date.
                if (pnr.isEmpty()) {
                    toast(getString(R.string.enterPNR))
                } else if (email.isEmpty()) {
                    toast(getString(R.string.enterEmail))
                } else if (!isEmailValid(email)) {
                    toast(getString(R.string.enterValidEmail))
                } else if (journeyDate.isEmpty()) {
                    toast(getString(R.string.enterJourneyDate))
                } else {
                    // The event is logged before the network check, so attempts made while offline
                    // are counted too.
                    updateFirebase("viewticket", "viewTicket", this)
                    if (isNetworkAvailable()) {
                        ticketDetailsApi()
                    } else {
                        noNetworkToast()
                    }
                }
            }
            com.pelvemex.mba.canarapintotravel.R.id.tvJourneyDate -> {

                // The extra uses the same string as key and value; the reply is matched in
                // onActivityResult by its SCREEN_TAG extra, not by the 1004 request code.
                startActivityForResult(
                    Intent(
                        this,
                        CalendarActivity::class.java
                    ).putExtra(getString(R.string.viewTicket), getString(R.string.viewTicket)),
                    1004
                )

            }
        }
    }

    private fun ticketDetailsApi() {
        // The !! throws if getClient returns null.
        val apiService = APIClient.getClient()!!.create(ApiInterface::class.java)
        val call: Call<TicketDetailsModel>
        Log.d(TAG, "ticketCall: ticketDetailUrl $pnr")
        // Only the part after the first "_" of the entered PNR is sent
        if (pnr.contains("_")) {
            // For example, "AB_1234_X" is sent as "1234_X".
            val pnrNumber = pnr.substringAfter("_")
            Log.d(TAG, "ticketCall: ticketDetailUrl $pnrNumber")
            call = apiService.ticketDetails(pnrNumber, email, journeyDate)
        } else {
            Log.d(TAG, "ticketCall: ticketDetailUrl $pnr")
            call = apiService.ticketDetails(pnr, email, journeyDate)
        }
        ticketDetailUrl = call.request().toString()
        Log.d(TAG, "ticketCall: ticketDetailUrl $ticketDetailUrl")
        // ApiRepo receives the progress bar and this activity as listener; its result comes back
        // in success, error or failure.
        ApiRepo.callRetrofit(call, this, ticketDetailUrl!!, this, findViewById<ProgressBar>(R.id.progress_bar), this)
    }


    /**
     * Handles the ticket details response: opens the booking details when the
     * travel date and e-mail match, otherwise shows why it failed
     * */
    override fun success(url: String, response: Any) {
        // The cast throws ClassCastException if ApiRepo delivers any other type.
        val ticketDetailsModel = response as TicketDetailsModel
        // A non-empty ticket number marks a found ticket; otherwise the server message, if any, is
        // shown.
        if (!(ticketDetailsModel.ticketNumber.isNullOrEmpty())) {
            Log.d(TAG, "ticketNumber ${ticketDetailsModel.ticketNumber}")
            // Each date is parsed with a pattern that getServerDateFormat derives from that date
            // string, then both are formatted with the stored server pattern, so they compare as
            // strings in one format. parse throws ParseException when a string does not fit its
            // pattern.
            val format = SimpleDateFormat(ModelPreferencesManager.getServerDateFormat())
            val dateInputArrivalFormat =
                SimpleDateFormat(getServerDateFormat(ticketDetailsModel.travelDate!!))
            val ticketTravelDate = dateInputArrivalFormat.parse(ticketDetailsModel.travelDate!!)

            val sdf1 = SimpleDateFormat(ModelPreferencesManager.getServerDateFormat())
            val dateInputArrivalFormat1 = SimpleDateFormat(getServerDateFormat(findViewById<TextView>(R.id.tvJourneyDate).text.toString()))
            val enteredJourneyDate = dateInputArrivalFormat1.parse(findViewById<TextView>(R.id.tvJourneyDate).text.toString())


            // Only the first passenger's e-mail is checked, ignoring case and surrounding spaces.
            if (format.format(ticketTravelDate) == sdf1.format(enteredJourneyDate) &&
                ticketDetailsModel.passengerDetails!![0].email!!.trim().equals(findViewById<TextInputEditText>(R.id.etEmail).text.toString().trim(), true)
            ) {
                // The status check ignores case; a cancelled ticket only gets a toast and is not
                // opened.
                if (ticketDetailsModel.ticketStatus.equals("Cancelled", true)) {
                    toast(getString(R.string.alreadyCancelled))
                    updateFirebase("viewticket", "viewTicketFailure", this)
                } else {
                    updateFirebase("viewticket", "viewTicketSuccess", this)
                    // This assigns the activity's own intent property, so getIntent returns this
                    // new Intent afterwards.
                    intent = Intent(this, BookingDetailsActivity::class.java)
                    // The PNR goes on exactly as typed, including any part before "_" that was not
                    // sent to the server.
                    intent.putExtra(
                        getString(R.string.PNR_NUMBER),
                        findViewById<TextInputEditText>(R.id.etPnrNumber).text.toString()
                    )
                    startActivity(intent)
                }

            } else if (format.format(ticketTravelDate) != sdf1.format(enteredJourneyDate)) {

                showDialog("Failed", "Please check the date")

            } else if (ticketDetailsModel.passengerDetails!![0].email!! != findViewById<TextInputEditText>(R.id.etEmail).text.toString()) {
                showDialog(
                    "Failed",
                    "Please check the email Id "
                )
            }


        } else {
            updateFirebase("viewticket", "viewTicketFailure", this)
            // Without a server message, the failure is only logged and the user sees nothing.
            if (ticketDetailsModel.message != null) {
                toast(ticketDetailsModel.message!!)
            } else {
                Log.d(TAG, "Response error 03")
            }
        }
    }


    /**
     * error and failure both show the given text and log the same failure event.
     */
    override fun error(error: String) {
        toast(error)
        updateFirebase("viewticket", "viewTicketFailure", this)
    }

    override fun failure(message: String, url: String) {
        toast(message)
        updateFirebase("viewticket", "viewTicketFailure", this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK replies whose SCREEN_TAG equals CalendarActivity.TAG change the date; a
        // missing date extra becomes the text "null" through toString on a null String?.
        if (resultCode == Activity.RESULT_OK) {
            when {
                (CalendarActivity.TAG == data?.getStringExtra(getString(R.string.SCREEN_TAG))) -> {
                    val selectedDate = data?.getStringExtra(getString(R.string.CALENDER_DATE)).toString()
                    findViewById<TextView>(R.id.tvJourneyDate).text = selectedDate
                }
            }
        }
    }

    /**
     * The OK handler is empty, so tapping OK only dismisses the dialog; being cancelable, it also
     * closes on back or an outside tap.
     */
    private fun showDialog(title: String, message: String) {

        val builder = AlertDialog.Builder(this)
        builder.setTitle(title)
        builder.setMessage(message)
        builder.setCancelable(true)
        builder.setPositiveButton(getString(R.string.ok)) { dialogInterface, which ->
        }
        builder.show()
    }


}
