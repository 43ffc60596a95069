/*
 * Collects a PNR, email and journey date, checks them, then fetches the ticket's details from the
 * server and opens UpdateTicketDataActivity with them. A click on the update button copies the
 * inputs into fields that ticketDetailsApi reads, so they must be set before that call runs. The
 * request goes through ApiRepo with this activity as listener, and success, error and failure
 * handle the outcome. The journey date is filled from CalendarActivity's result rather than typed.
 */
package com.pelvemex.mba.tsoperator.activity

import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ProgressBar

import androidx.appcompat.app.AppCompatActivity

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.pojo.angular_meta.AppColorCodes
import com.pelvemex.mba.tsoperator.pojo.ticket_details.TicketDetailsModel
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.common.getTodayDate
import com.pelvemex.mba.tsoperator.util.common.isEmailValid
import com.pelvemex.mba.tsoperator.util.common.updateFirebase
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.google.gson.Gson

import kotlinx.android.synthetic.main.activity_modify_ticket_common.*

class UpdateTicketActivity : AppCompatActivity(), View.OnClickListener, ApiListener {

    // Used only as the log tag.
    private val TAG: String = UpdateTicketActivity::class.java.simpleName
    // These three hold the form values read at the last button click, not live input.
    private var journeyDate: String = ""
    private var pnr: String = ""
    private var email: String = ""
    // Set only in ticketDetailsApi, so reading it before the first request throws
    // UninitializedPropertyAccessException.
    private lateinit var ticketDetailUrl: String

    // With no stored colour response nothing is tinted; Color.parseColor throws
    // IllegalArgumentException on an unparsable colour string.
    fun setColorTheme() {
        val appColorResponse: AppColorCodes? = ModelPreferencesManager.getAppColorResponse()
        appColorResponse?.let { appColor ->
            changeColorCode(
                appColor.iconsAndButtonsColor,
                btnModifyTicketCommon,
                11,
                appColor.textTitleColor
            )
            changeColorCode(
                appColor.navBgColor,
                toolbar,
                3,
                appColor.textTitleColor
            )
            changeColorCode(
                appColor.textFieldPlaceholderColor,
                tv_back,
                0,
                appColor.textFieldPlaceholderColor
            )

            // SRC_IN keeps the icon's shape but replaces its pixels with the placeholder colour.
            toolbar_image_back.setColorFilter(
                Color.parseColor(appColor.textFieldPlaceholderColor),
                PorterDuff.Mode.SRC_IN
            )

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come first: the synthetic view properties used by init and setColorTheme need the
        // inflated layout.
        setContentView(R.layout.activity_modify_ticket_common)
        init()
        setColorTheme()

    }

    private fun init() {
        // Title and button use the same label string.
        tv_back.text = getString(R.string.updateTicket)
        btnModifyTicketCommon.text = getString(R.string.updateTicket)
        clickListener()
    }

    private fun setTodayDate() {
        tvJourneyDate.text = getTodayDate()
    }

    // All three views share this activity as handler; onClick tells them apart by view id.
    private fun clickListener() {
        btn_back.setOnClickListener(this)
        btnModifyTicketCommon.setOnClickListener(this)
        tvJourneyDate.setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            com.pelvemex.mba.canarapintotravel.R.id.btn_back -> {
                onBackPressed()
            }
            com.pelvemex.mba.canarapintotravel.R.id.btnModifyTicketCommon -> {
                // Checks run in order PNR, email presence, email format, date, and only the first
                // failure is shown; a blank PNR with a bad email shows just the PNR message.
                // isNullOrEmpty treats a string of spaces as filled.
                journeyDate = tvJourneyDate.text.toString()
                pnr = etPnrNumber.text.toString()
                email = etEmail.text.toString()
                if (pnr.isNullOrEmpty()) {
                    toast(this, "Please enter PNR Number")
                } else if (email.isNullOrEmpty()) {
                    toast(this, "Please enter email address")
                } else if (!isEmailValid(email)) {
                    toast(this, "Please enter valid email address")
                } else if (journeyDate.isNullOrEmpty()) {
                    toast(this, "Please enter journey date")
                } else {
                    // The event is logged before the network check, so it is sent even when
                    // offline.
                    updateFirebase(
                        "updateticket",
                        "updateTicket",
                        this
                    )
                    if (isNetworkAvailable(this)) {
                        ticketDetailsApi()
                    } else noNetworkToast(
                        this
                    )
                }
            }
            com.pelvemex.mba.canarapintotravel.R.id.tvJourneyDate -> {
                // The result arrives in onActivityResult, which does not check the request code.
                var intent = Intent(this, CalendarActivity::class.java)
                intent.putExtra(getString(R.string.MODIFY_TICKETS),getString(R.string.MODIFY_TICKETS))
                startActivityForResult(intent, 1006)
            }
        }
    }

    private fun ticketDetailsApi() {
        // Throws NullPointerException if getClient returns null.
        val apiService = APIClient.getClient()!!.create(ApiInterface::class.java)
        // A PNR may carry a prefix separated by '_'
        if (pnr.contains("_")) {
            val strippedPnr = pnr.substringAfter("_")
            Log.d(TAG, "ticketCall: ticketDetailUrl $strippedPnr")
        } else {
            Log.d(TAG, "ticketCall: ticketDetailUrl $pnr")
        }
        // pnr is sent as typed, prefix included.
        val call =
            apiService.ticketDetails(
                pnr,
                email,
                journeyDate
            )
        // The request's text form serves as the url key handed to ApiRepo.
        ticketDetailUrl = call.request().toString()
        Log.d(TAG, "ticketCall: ticketDetailUrl $ticketDetailUrl")

        val progressBar: ProgressBar = findViewById(R.id.progress_bar)

        ApiRepo.callRetrofit(call, this, ticketDetailUrl, this, progressBar,this)

    }

    override fun success(url: String, response: Any) {
        // The cast throws ClassCastException if the response is another type.
        val ticketDetailsModel = response as TicketDetailsModel
        // A non-empty ticket number wins over any message; a message is shown only without a
        // ticket number, otherwise the case is only logged.
        when {
            !ticketDetailsModel.ticketNumber.isNullOrEmpty() -> {
                Log.d(TAG, "ticketNumber " + ticketDetailsModel?.ticketNumber)

                // ignoreCase makes "CANCELLED" match too; a null status does not match, so that
                // ticket proceeds.
                if (ticketDetailsModel?.ticketStatus.equals("Cancelled",true))
                {
                    toast(this, getString(R.string.alreadyCancelled))
                }
                else
                {
                    val list = ticketDetailsModel?.passengerDetails
                    var phoneNumber = ""

                    // Phone comes from the first passenger: no passengers leaves it empty, and a
                    // null mobile falls back to the empty string resource.
                    if (list?.isNotEmpty() == true) {
                        phoneNumber = ticketDetailsModel.passengerDetails?.get(0)?.mobile
                            ?: getString(R.string.empty)
                    }

                    val intent = Intent(this, UpdateTicketDataActivity::class.java)
                    // The whole model travels as JSON; a null originId or reservationId is sent as
                    // the text "null".
                    intent.putExtra("DATA", Gson().toJson(ticketDetailsModel))
                    intent.putExtra("PHNUMBER", phoneNumber)
                    intent.putExtra("CITYID", ticketDetailsModel.originId.toString())
                    intent.putExtra("RESID", ticketDetailsModel.reservationId.toString())
                    startActivity(intent)
                }
            }
            ticketDetailsModel.message != null -> {
                toast(this, ticketDetailsModel.message!!)
            }
            else -> {
                Log.d(TAG, "Response error 03")
            }
        }
    }

    // Error and failure texts are shown to the user unchanged.
    override fun error(error: String) {
        toast(this,error)
    }

    override fun failure(message: String, url: String) {
        toast(this,message)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled calendar leaves the current date untouched.
        if (resultCode == RESULT_OK) {
            // Only a result tagged as coming from CalendarActivity updates the date; a missing
            // date extra would display "null".
            if (data?.getStringExtra(getString(R.string.SCREEN_TAG)) != null) {
                if (CalendarActivity.TAG == data?.getStringExtra(getString(R.string.SCREEN_TAG))!!) {
                    val date =
                        data?.getStringExtra(getString(R.string.CALENDER_DATE))
                    tvJourneyDate.text = date.toString()
                }
            }
        }
    }
}
