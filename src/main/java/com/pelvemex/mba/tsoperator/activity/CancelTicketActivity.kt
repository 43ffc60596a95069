/*
 * Lets the user look up a booked ticket by PNR, email and journey date, and opens a cancellation
 * details screen when the returned ticket matches what was entered. A tap on the main button
 * validates the three fields and checks the network. ticketDetailsApi then rewrites the date into
 * the stored server format and hands the call to ApiRepo, with this activity as the listener whose
 * success, error and failure methods handle the outcome. The journey date field is filled from
 * CalendarActivity through onActivityResult. success brings the server's travel date and the shown
 * date into one format, compares them along with the email, and passes the ticket as JSON to
 * CancelTicketDetailsActivity.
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
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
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
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_modify_ticket_common.*
import java.text.SimpleDateFormat
import java.util.Date
import retrofit2.Call

class CancelTicketActivity : AppCompatActivity(), View.OnClickListener, ApiListener {

    private val TAG = "CancelTicketActivity"

    /**
     * These three hold the values read from the form on each tap; ticketDetailsApi later replaces
     * journeyDate with its server-format version.
     */
    private var journeyDate = ""
    private var pnr = ""
    private var email = ""
    /**
     * Set from the built request just before the call and passed to ApiRepo as the url for this
     * call.
     */
    private lateinit var ticketDetailUrl: String

    /**
     * Colors are applied only when a stored color response exists, otherwise the views keep their
     * layout colors; Color.parseColor throws if the stored placeholder color string cannot be
     * parsed.
     */
    fun setColorTheme() {
        ModelPreferencesManager.getAppColorResponse()?.apply {
            changeColorCode(
                iconsAndButtonsColor,
                btnModifyTicketCommon,
                11,
                textTitleColor
            )
            changeColorCode(
                navBgColor,
                toolbar,
                3,
                textTitleColor
            )

            changeColorCode(
                textFieldPlaceholderColor,
                tv_back,
                0,
                textFieldPlaceholderColor
            )
            val color = Color.parseColor(textFieldPlaceholderColor)
            toolbar_image_back.setColorFilter(color, PorterDuff.Mode.SRC_IN)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The synthetic view references used by init and setColorTheme resolve against this
        // layout, so it must be set first.
        setContentView(R.layout.activity_modify_ticket_common)

        init()
        setColorTheme()

    }

    private fun init() {
        tv_back.text = getString(R.string.cancelTicket)
        btnModifyTicketCommon.text = getString(R.string.cancelTicket)

        clickListener()
    }

    private fun setTodayDate() {
        tvJourneyDate.text = getTodayDate()
    }

    private fun clickListener() {
        btn_back.setOnClickListener(this)
        btnModifyTicketCommon.setOnClickListener(this)
        tvJourneyDate.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {

            com.pelvemex.mba.canarapintotravel.R.id.btn_back -> {
                onBackPressed()
            }

            com.pelvemex.mba.canarapintotravel.R.id.btnModifyTicketCommon -> {
                journeyDate = tvJourneyDate.text.toString()
                pnr = etPnrNumber.text.toString()
                email = etEmail.text.toString()

//                Doing click event firebase
                updateFirebase("cancelticket", "cancelTicket", this)

                // Checks run in a fixed order and only the first failure is shown; for example, an
                // empty PNR with a malformed email shows only the PNR message.
                if (pnr.isEmpty()) {
                    toast(this, "Please enter PNR Number")
                } else if (email.isEmpty()) {
                    toast(this, "Please enter email address")
                } else if (journeyDate.isEmpty()) {
                    toast(this, "Please enter journey date")
                } else if (!isEmailValid(email)) {
                    toast(this, "Please enter valid email address")
                } else {
                    if (isNetworkAvailable(this))
                        ticketDetailsApi()
                    else
                        noNetworkToast(this)
                }
            }

            com.pelvemex.mba.canarapintotravel.R.id.tvJourneyDate -> {
                val intent = Intent(this, CalendarActivity::class.java)
                intent.putExtra(getString(R.string.MODIFY_TICKETS), getString(R.string.MODIFY_TICKETS))
                // The result comes back in onActivityResult, which checks the result code and the
                // screen tag but not this request code.
                startActivityForResult(intent, 1005)
            }

        }
    }

    private fun ticketDetailsApi() {
        try {
            val dateFormat = ModelPreferencesManager.getServerDateFormat()
            Log.d(TAG, "dateFormat=> $dateFormat journeyDate $journeyDate")
            // The target pattern comes from preferences, while the parse pattern is chosen from
            // the entered text by getServerDateFormat, so dates typed in different patterns can
            // reach the server in one format.
            val simpleDateFormatCurrent = SimpleDateFormat(dateFormat)
            val simpleDateFormat = SimpleDateFormat(getServerDateFormat(journeyDate))
            val date: Date = simpleDateFormat.parse(journeyDate)
            val currentDate: String = simpleDateFormatCurrent.format(date)
            // The reformatted value replaces the field, and this is the date sent in the request.
            journeyDate = currentDate
            val apiInterface: ApiInterface = APIClient.getClient()!!.create(ApiInterface::class.java)
            val ticketDetailsCall: Call<TicketDetailsModel> = apiInterface.ticketDetails(pnr, email, journeyDate)
            // Both branches only log; the request itself always uses the full pnr.
            if (pnr.contains("_")) {
                val cancelPnr = pnr.substringAfter("_")
                Log.d(TAG, "ticketCall: ticketDetailUrl " + cancelPnr)
            } else {
                Log.d(TAG, "ticketCall: ticketDetailUrl " + pnr)
            }

            // The request's string form serves as the url label handed to ApiRepo and back to the
            // callbacks.
            ticketDetailUrl = ticketDetailsCall.request().toString()
            Log.d(TAG, "ticketCall: ticketDetailUrl $ticketDetailUrl")
            ApiRepo.callRetrofit(ticketDetailsCall,this,ticketDetailUrl,this,progress_bar,this)


        }catch (exceptionMsg: Exception)
        {
            // Any failure here, such as a date the chosen pattern cannot parse, is only logged: no
            // toast is shown and no request is sent, because parsing happens before the call is
            // built.
            Log.d(TAG, "exceptionMsg ${exceptionMsg.message }")
        }

    }

    override fun success(url: String, response: Any) {

         // The cast throws ClassCastException if ApiRepo delivers any other type.
         val ticketDetailsModel = response as TicketDetailsModel
        // A null or empty ticket number counts as no ticket found and falls through to the server
        // message branch.
        if (!ticketDetailsModel.ticketNumber.isNullOrEmpty()) {

            Log.d( TAG, "ticketNumber " + ticketDetailsModel.ticketNumber)
            // These locals shadow the journeyDate field and keep the empty string if their parsing
            // fails.
            var journeyDate = ""
            var selectedJourneyDate = ""
            try {
                val dateFormat = ModelPreferencesManager.getServerDateFormat()
                val simpleDateFormatCurrent = SimpleDateFormat(dateFormat)
                // A null travelDate throws here and is caught by the outer catch, which leaves
                // both dates empty; a failure only in the inner block leaves just
                // selectedJourneyDate empty.
                val simpleDateFormat = SimpleDateFormat(getServerDateFormat(ticketDetailsModel.travelDate!!))
                val date: Date = simpleDateFormat.parse(ticketDetailsModel.travelDate)
                journeyDate = simpleDateFormatCurrent.format(date)
                try {
                    val simpleDateFormatCurrent = SimpleDateFormat(dateFormat)
                    val simpleDateFormat = SimpleDateFormat(getServerDateFormat(tvJourneyDate.text.toString()))
                    val date: Date = simpleDateFormat.parse(tvJourneyDate.text.toString())
                    selectedJourneyDate = simpleDateFormatCurrent.format(date)
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }

            // This requires a non-null passenger list with at least one entry and a non-null
            // email. Only the first passenger's email is compared, ignoring case and surrounding
            // spaces.
            if (journeyDate == selectedJourneyDate && ticketDetailsModel.passengerDetails!![0].email!!.trim().equals(etEmail.text.toString().trim(), true)) {

                // The status is compared ignoring case, so "CANCELLED" and "cancelled" both stop
                // the flow with the already-cancelled message.
                if (ticketDetailsModel.ticketStatus.equals("Cancelled", ignoreCase = true))
                    toast(this, getString(R.string.alreadyCancelled))
                else {

                    val gson = Gson()
                    val intent = Intent(this, CancelTicketDetailsActivity::class.java)
                    // The whole model travels as a Gson JSON string under the "DATA" extra.
                    val data = gson.toJson(ticketDetailsModel)
                    intent.putExtra("DATA", data)
                    startActivity(intent)

                }

            }else {
                toast(this, "Check the date and Email ")
            }



        } else {
            // The server's message is shown when present; otherwise the failure is only logged.
            if(ticketDetailsModel.message != null){
                toast(this, ticketDetailsModel.message!!)
            }else {
                Log.d(TAG, "Response error 03")
            }
        }


    }

    /**
     * Both error and failure just show the text they receive.
     */
    override fun error(error: String) {
        toast(this, error)
    }

    override fun failure(message: String, url: String) {
        toast(this, message)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Results other than RESULT_OK, such as the user backing out of the calendar, leave the
        // date field unchanged.
        if (resultCode == Activity.RESULT_OK) {
            val tag = data?.getStringExtra(getString(R.string.SCREEN_TAG))

            // Only a result tagged by CalendarActivity updates the date field.
            if (tag != null && CalendarActivity.TAG == tag) {
                val date = data?.getStringExtra(getString(R.string.CALENDER_DATE)).toString()
                tvJourneyDate.text = date
            }
        }
    }

    /**
     * Builds a dialog that cannot be dismissed by back or an outside tap; its OK button closes it
     * and finishes this activity.
     */
    private fun cancelDialog() {
        val mBuilder = AlertDialog.Builder(this)
        val builder = mBuilder.create()
        val inflater = layoutInflater
        val view = inflater.inflate(R.layout.dialog_feedback, null)

        builder.setCancelable(false)

        view.findViewById<TextView>(R.id.tvContent).text = getString(R.string.VIEW_TICKET_CONTENT)
        view.findViewById<Button>(R.id.btn_okay).setOnClickListener {
            builder.cancel()
            finish()
        }
        builder.setView(view)
        builder.show()

    }

}
