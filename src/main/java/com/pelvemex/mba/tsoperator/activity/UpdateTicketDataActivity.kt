package com.pelvemex.mba.tsoperator.activity

import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.pojo.boarding.BoardingStageDetail
import com.pelvemex.mba.tsoperator.pojo.ticket_details.TicketDetailsModel
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.common.getCountryCodes
import com.pelvemex.mba.tsoperator.util.common.updateFirebase
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.Gson

import kotlinx.android.synthetic.main.layout_update_ticket_detail.*

class UpdateTicketDataActivity : AppCompatActivity(), View.OnClickListener, ApiListener {
    private val TAG = "CancelTicketActivity"
    private lateinit var ticketDetails: TicketDetailsModel
    private lateinit var ticketDetailUrl: String
    private lateinit var boardingPointData: BoardingStageDetail
    var currentBoardingPoint = ""
    private var cityCode = 0

    /*
    This function applies the color codes saved in the preferences to the button, the toolbar and the back views.
     */
    fun setColorTheme() {
        val colorResponse = ModelPreferencesManager.getAppColorResponse()
        colorResponse?.apply {
            // Button Color
            changeColorCode(
                iconsAndButtonsColor,
                btnModifyTicketCommon,
                11,
                textTitleColor
            )
            // Tool Bar
            changeColorCode(
                navBgColor,
                findViewById<Toolbar>(R.id.toolbar),
                3,
                textTitleColor
            )
            changeColorCode(
                textFieldPlaceholderColor,
                tv_back,
                0,
                textFieldPlaceholderColor
            )
            // Color.parseColor throws IllegalArgumentException if the stored placeholder colour is
            // not a valid colour string.
            val placeHolderColor = Color.parseColor(textFieldPlaceholderColor)
            // Back Image
            toolbar_image_back.setColorFilter(placeHolderColor, PorterDuff.Mode.SRC_IN)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_update_ticket_detail)
        init()
        // The theme is applied after init(), once setContentView has created the views it
        // recolours.
        setColorTheme()
    }

    /*************************************************************************************
    This function sets up the views, reads the ticket data from the intent and loads the boarding points
     ****************************************************************************/
    private fun init() {
        tv_back.text = "Update Ticket"
        val newList = ArrayList<String>()
        val country = getCountryCodes()
        newList.addAll(country)
        val countryCodeAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, newList)
        countryCodeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner.adapter = countryCodeAdapter

        // If the DATA extra is missing, ticketDetails stays uninitialised and the first read below
        // throws.
        if (intent.getStringExtra("DATA") != null) {
            val ticketDetailData =
                intent.getStringExtra("DATA")
            ticketDetails = Gson().fromJson(
                ticketDetailData,
                TicketDetailsModel::class.java
            )
        }
        etphNumber.setText(intent.getStringExtra("PHNUMBER"))
        clickListener()


        // This stage address is kept so that the matching row can be preselected once the stages
        // load.
        ticketDetails.boardingDetails?.let {
            if (it.address != null) {
                currentBoardingPoint = it.address.toString()
            }
        }

        // The RESID and CITYID extras are required, since the !! operator throws when either is
        // absent.
        boardingPointApi(
            intent.getStringExtra("RESID")!!, intent.getStringExtra("CITYID")!!
        )

        spinner_boarding_point.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>,
                view: View,
                position: Int,
                id: Long
            ) {
                // The spinner lists the stages re-sorted by time, so the row is found by the
                // selected text. The prompt matches no row and gives "Stage_id", which leaves
                // cityCode unchanged.
                val item = boardingPointData.boardingListData.firstOrNull { "${it[0]}   ${it[2]}" == parent.getItemAtPosition(position) }?.get(1) ?: "Stage_id"
                if (item != "Stage_id") {
                    // Gson reads untyped JSON numbers as Double, so a stage id of 42 arrives as
                    // 42.0 and becomes 42.
                    cityCode = (item as Double).toInt()
                }

            }

            override fun onNothingSelected(parent: AdapterView<*>) {}
        }
    }

    private fun clickListener() {
        toolbar_image_back.setOnClickListener(this)
        btnModifyTicketCommon.setOnClickListener(this)
    }

    /**
     * This function will trigger on click of particular component
     * @param v : Used for  define view
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.toolbar_image_back -> {
                // Back always opens HomeActivity and finishes this screen, rather than returning
                // to the previous one.
                startActivity(Intent(this@UpdateTicketDataActivity, HomeActivity::class.java))
                finish()
            }
            R.id.btnModifyTicketCommon -> {
                // A stage must be picked, a phone number entered and a stage id above 0 set.
                // cityCode starts at 0, so nothing is sent until onItemSelected has stored a real
                // row.
                if (spinner_boarding_point.selectedItem.toString() != "Select Boarding Stage" && etphNumber.text.toString().length > 0 && cityCode > 0) {
                    // The parameter order is (countryCode, ticketno, phoneno, stageID). It differs
                    // from the order passed to updateTicketDetails inside.
                    updateTicketData(
                        spinner.selectedItem.toString(),
                        ticketDetails.ticketNumber!!,
                        etphNumber.text.toString(),
                        cityCode.toString()
                    )
                } else {
                    toast(this, "Check the Data")
                }
            }
        }
    }

    /**
     * This function will trigger on the API call initiation
     * @param resID : Used as the request parameter to the API
     * @param cityID : Used as the request parameter to the API
     */
    private fun boardingPointApi(resID: String, cityID: String) {
        val client = APIClient.getClient()!!
        val apiInterface = client.create(ApiInterface::class.java)
        val ticketCall = apiInterface.getBoardingPoints(resID, cityID)
        // Stored before the call is started so that success() can tell the boarding-stage response
        // from the update response.
        ticketDetailUrl = ticketCall.request().toString()
        Log.d(TAG, "ticketCall: ticketDetailUrl $ticketDetailUrl")
        ApiRepo.callRetrofit(
            ticketCall, this, ticketDetailUrl, this@UpdateTicketDataActivity,
            progress_bar, this
        )
    }

    /**
     * This function is used to trigger update ticket API
     * @param ticketno : Used as the request parameter to the API
     * @param phoneno : Used as the request parameter to the API
     * @param stageID : Used as the request parameter to the API
     * @param countryCode : Used as the request parameter to the API
     */
    private fun updateTicketData(countryCode: String,ticketno : String,phoneno: String,stageID: String) {
        val client = APIClient.getClient()!!
        val apiInterface = client.create(ApiInterface::class.java)
        val ticketCall = apiInterface.updateTicketDetails(ticketno,phoneno,stageID,countryCode)
        ticketDetailUrl = ticketCall.request().toString()
        Log.d(TAG, "ticketCall: ticketDetailUrl $ticketDetailUrl")
        ApiRepo.callRetrofit(
            ticketCall, this, ticketDetailUrl, this@UpdateTicketDataActivity,
            progress_bar, this
        )
    }

    /**
     * This function is used to handle the success response of API
     * @param url : Used as the url of the API call
     * @param response : Used as the response object from the API
     */
    override fun success(url: String, response: Any) {
        // Both API calls go through this one callback, so the response type is chosen from
        // ticketDetailUrl, the URL of the most recently started request, rather than from the url
        // argument.
        if (ticketDetailUrl.contains("get_boarding_stages.json")) {
            boardingPointData = response as BoardingStageDetail
            val boardingPoints = ArrayList<String>()
            // For Sorting the Boarding points with timings
            if (boardingPointData.boardingListData.size > 1) {

                val boardingPointsAM = ArrayList<String>()
                val boardingPointsPM = ArrayList<String>()

                // Starts at 1 to skip the header row. Column 2 holds the timing text, split on
                // whether it contains "AM".
                for (i in 1 until boardingPointData.boardingListData.size) {
                    if (boardingPointData.boardingListData[i][2].toString().contains("AM")) {
                        boardingPointsAM.add(boardingPointData.boardingListData[i][2].toString())
                    } else {
                        boardingPointsPM.add(boardingPointData.boardingListData[i][2].toString())
                    }
                }
                // For sorting timings
                val finalList = ArrayList<String>()
                // toSortedSet drops duplicate timings and sorts them as strings with a 12 hour
                // read as 00, for example "12:30 AM" before "07:45 AM" before "10:15 AM". All AM
                // timings come before all PM timings.
                finalList.addAll(boardingPointsAM.toSortedSet(compareBy<String> { if (it.startsWith("12")) "00" + it.substring(2) else it }))
                finalList.addAll(boardingPointsPM.toSortedSet(compareBy<String> { if (it.startsWith("12")) "00" + it.substring(2) else it }))

                for (i in 0 until finalList.lastIndex + 1) {
                    for (element in boardingPointData.boardingListData) {
                        // Every row whose timing equals this entry is added, so stages that share
                        // a timing all appear next to each other.
                        if (finalList[i] == element[2]) {
                            boardingPoints.add(
                                (element[0] as String) + "   " + (element[2] as String)
                            )
                        }
                    }
                }
            }
            // The prompt always sits at index 0, including when no stages come back. onClick
            // compares the selection against this exact text.
            boardingPoints.add(0, "Select Boarding Stage")
            val boardingPointAdapter = ArrayAdapter(
                this, R.layout.spinner_layout, boardingPoints
            )
            spinner_boarding_point.adapter = boardingPointAdapter
            // Any exception while preselecting is only printed, so the list stays shown with the
            // prompt selected.
            try {
                if (currentBoardingPoint.isNotEmpty()) {
                    if (boardingPointData.boardingListData != null) {
                        if (boardingPointData.boardingListData.size > 1) {
                            // Here i is the row number in boardingListData; the spinner holds
                            // the stages re-sorted, so the row's text gives its position there.
                            for (i in 1 until boardingPointData.boardingListData.size) {
                                if (boardingPointData.boardingListData[i] != null) {
                                    if (boardingPointData.boardingListData[i][0] != null) {
                                        if (boardingPointData.boardingListData[i][0].toString() == currentBoardingPoint) {
                                            spinner_boarding_point.setSelection(boardingPoints.indexOf("${boardingPointData.boardingListData[i][0]}   ${boardingPointData.boardingListData[i][2]}"))
                                            break
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            // The update response is parsed into the same model, and only its message is checked.
            boardingPointData = response as BoardingStageDetail
            // Success depends on this exact message text. Any other reply is logged to Firebase as
            // a failure, and the screen stays open.
            if(boardingPointData.message.equals("Updated Successfully") == true){
                updateFirebase("updateticket", "updateTicketSuccess", this)
                Log.d(TAG, boardingPointData.message!!)
                intent = Intent(this@UpdateTicketDataActivity, BookingDetailsActivity::class.java)
                intent.putExtra(getString(R.string.PNR_NUMBER), ticketDetails.ticketNumber)
                intent.putExtra("UPDATE","update")
                startActivity(intent)
                finish()
            } else {
                updateFirebase("updateticket", "updateTicketFailure", this)
            }
        }
    }

    /**
     * This function is used to handle the error response of API
     * @param error : Used as the error message to the particular API call
     */
    override fun error(error: String) {
        // The " 00" suffix marks the error path, and " 01" marks the failure path.
        toast(this@UpdateTicketDataActivity, error + " 00")
        updateFirebase("updateticket", "updateTicketFailure", this)
    }

    /**
     * This function is used to handle the failure response of API
     * @param message : Used as the failure message of the API call
     * @param url : Used as the url of the API call
     */
    override fun failure(message: String, url: String) {
        toast(this@UpdateTicketDataActivity, message + " 01")
        updateFirebase("updateticket", "updateTicketFailure", this)
    }
}
