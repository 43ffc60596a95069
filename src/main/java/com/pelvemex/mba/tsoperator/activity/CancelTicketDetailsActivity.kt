/*
 * Shows a booked ticket passed in as JSON, lets the user tick passengers to cancel and choose a
 * refund mode, then runs a two-step cancellation against the server. Setup builds two lists from
 * TicketDetailsModel: fixed label/value rows for the ticket and the passengers not yet cancelled.
 * The cancel button gathers the ticked seats into selectedSeatNumber and asks for the charges
 * through cancelTicketApi; success() shows those charges in a dialog, whose okClick runs
 * confirmCancelTicketApi, and that reply opens RefundStatusDetailActivity. Both requests go
 * through ApiRepo with this activity as listener, and success() routes each reply by comparing its
 * url with the request strings saved in cancelChargesUrl and cancelTicketUrl, so each string must
 * be saved before its call is made.
 */
package com.pelvemex.mba.tsoperator.activity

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
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.adapter.PassengerDataAdapter
import com.pelvemex.mba.tsoperator.adapter.TicketDetailAdapter
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.AlertDialogListener
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.booking.TicketData
import com.pelvemex.mba.tsoperator.pojo.cancellation_policies.CancelDataPojo
import com.pelvemex.mba.tsoperator.pojo.ticket_details.PassengerDetail
import com.pelvemex.mba.tsoperator.pojo.ticket_details.TicketDetailsModel
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.common.getServerDateFormat
import com.pelvemex.mba.tsoperator.util.common.inputFormatToEDMY
import com.pelvemex.mba.tsoperator.util.common.updateFirebase
import com.pelvemex.mba.tsoperator.util.dialog.DialogUtils
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.pelvemex.mba.tsoperator.util.extentions.visible
import com.google.gson.Gson
import java.text.SimpleDateFormat
import retrofit2.Call

class CancelTicketDetailsActivity : AppCompatActivity(), View.OnClickListener, ApiListener,
    OnItemClickListener, AlertDialogListener {

    private lateinit var ticketDetailAdapter: TicketDetailAdapter
    private lateinit var passengersBookingAdapter: PassengerDataAdapter
    private val TAG = CancelTicketDetailsActivity::class.java.simpleName
    private lateinit var layoutManager: RecyclerView.LayoutManager
    /**
     * Parsed from the "DATA" intent extra in init; every list, request and dialog in this screen
     * reads from it, and confirmCancelTicketApi rewrites its travelDate.
     */
    private lateinit var ticketDetailsModel: TicketDetailsModel
    /**
     * Assigned only in cancelDialog, so cancelClick relies on the charges dialog having been
     * created first.
     */
    private lateinit var dialog: AlertDialog
    private lateinit var radioCoupon: RadioButton
    private lateinit var radioCredit: RadioButton
    private lateinit var radioWallet: RadioButton
    /**
     * Refund mode code: 0 means nothing chosen yet, 1 coupon, 2 cash credit, 3 wallet; the code is
     * sent to the server as its string form.
     */
    private var selectedRadioButton = 0
    private var cancelFare = 0
    /**
     * Set on each cancel tap: true when at least one listed passenger was left unticked, which
     * sends the confirm request to the partial endpoints.
     */
    private var partialCancellation: Boolean = false
    /**
     * Only the wallet cancellation endpoints receive this token.
     */
    private var authToken = ""
    /**
     * Request text of the confirm call, used by success() to recognise that reply.
     */
    private var cancelTicketUrl = ""
    private lateinit var passengerList: List<PassengerDetail>
    /**
     * Request text of the charges call, used by success() to recognise that reply.
     */
    private var cancelChargesUrl = ""
    /**
     * Ticked seats, each prefixed with a comma, e.g. ",3,4"; callers strip the first character
     * before sending.
     */
    private var selectedSeatNumber: String = ""

    //===================================== Override Methods ===========================================//
    override fun onCreate(savedInstanceState: Bundle?) {
        // The layout must be inflated before init and setColorTheme look up views by id.
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_cancel_ticket)
        init()
        setColorTheme()
        //getting user token
        if (null != ModelPreferencesManager.getLoginResponse()) {
            // The token is only read here once and is used later by the wallet cancellation
            // requests.
            authToken = ModelPreferencesManager.getLoginResponse()?.body?.customer?.authenticationToken.toString()
        }
    }

    //getting theme color and setting layout attributes
    fun setColorTheme() {
        // When no colour response has been saved, the let block is skipped and the layout keeps
        // its own colours.
        val colorResponse = ModelPreferencesManager.getAppColorResponse()

        colorResponse?.let {

            //onward heading color
            var colorPrimary = it.iconsAndButtonsColor
            var view = findViewById<TextView>(R.id.text_onward_ticket_details)
            changeColorCode(colorPrimary, view, 0, it.iconsAndButtonsColor)

            //toolbar color
            val mActionBarToolbar = findViewById<Toolbar>(R.id.toolbar)
            changeColorCode(colorResponse.navBgColor, mActionBarToolbar, 3, colorResponse.textTitleColor)


            //cancel button color
            colorPrimary = it.iconsAndButtonsColor
            var buttonView = findViewById<Button>(R.id.button_cancel)
            changeColorCode(colorPrimary, buttonView, 1, colorResponse.textTitleColor)

            //passenger heading color
            colorPrimary = it.iconsAndButtonsColor
            view = findViewById<TextView>(R.id.text_passengers)
            changeColorCode(colorPrimary, view, 0, it.iconsAndButtonsColor)

            //back text color
            var colorSecondary = it.textFieldPlaceholderColor
            var tvback = findViewById<TextView>(R.id.tv_back)
            changeColorCode(colorSecondary, tvback, 0, it.textFieldPlaceholderColor)
            // Color.parseColor throws IllegalArgumentException if the stored placeholder colour is
            // not a parsable colour string.
            val color = Color.parseColor(it.textFieldPlaceholderColor)
            val backarrow = findViewById<ImageView>(R.id.toolbar_image_back)
            // SRC_IN paints the arrow in the given colour while keeping the image's own shape.
            backarrow.setColorFilter(color, PorterDuff.Mode.SRC_IN)
        }
    }

    //initialise classes and call methods
    private fun init() {
        findViewById<TextView>(R.id.tv_back).text = getString(R.string.ticketDetailsTitle)
        radioCoupon = findViewById(R.id.radio_coupon)
        radioCredit = findViewById(R.id.radio_credit)
        radioWallet = findViewById(R.id.radio_wallet_refund)
        // ticketDetailsModel must be parsed here before the two list builders below, since both
        // read it.
        val ticketJson = intent.getStringExtra("DATA")
        ticketDetailsModel = Gson().fromJson(ticketJson, TicketDetailsModel::class.java)
        ticketDataSetAdapter()
        setPassengerDataList()
        clickListener()
        // Cash credit is offered only when isCouponUsed is exactly false (null hides it), the
        // booking is not a wallet booking, and the app allows cash credit.
        if (ticketDetailsModel.isCouponUsed == false && ticketDetailsModel.walletBooking != true) {
            if (AppData.allowCashCredit) {
                visible(findViewById(R.id.layout_cash_credit))
            }
        }
        // A null walletBooking counts as not a wallet booking here.
        if (ticketDetailsModel.walletBooking != true) {
            if (AppData.couponAllowed) {
                visible(findViewById(R.id.layout_coupon))
            }
        }

        // Wallet bookings hide the other modes and preselect wallet (code 3), so the user can
        // cancel without tapping a refund option.
        if (ticketDetailsModel.walletBooking == true) {
            gone(findViewById(R.id.layout_cash_credit))
            gone(findViewById(R.id.layout_coupon))
            visible(findViewById(R.id.layout_wallet))
            findViewById<RadioButton>(R.id.radio_wallet_refund).isChecked = true
            selectedRadioButton = 3
        }
    }

    /**
     * Passengers still shown for cancellation; onClick(view, position) indexes it with adapter
     * positions, so it must hold exactly what the adapter was given.
     */
    var list = ArrayList<PassengerDetail>()

    //passenger details set in list
    private fun setPassengerDataList() {
        if (ticketDetailsModel.passengerDetails != null) {
            passengerList = ticketDetailsModel.passengerDetails!!
            layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
            findViewById<RecyclerView>(R.id.passengerlist).layoutManager = layoutManager

            for (passengers in passengerList)
                // Exact, case-sensitive match on "Cancelled"; passengers with any other status,
                // including null, are listed.
                if (!(passengers.ticketStatus.equals("Cancelled"))) {
                    list.add(passengers)
                }
            passengersBookingAdapter =
                PassengerDataAdapter(
                    this,
                    this,
                    list
                )
            findViewById<RecyclerView>(R.id.passengerlist).adapter = passengersBookingAdapter
        }
    }

    //ticket details set in list
    private fun ticketDataSetAdapter() {

        // This local list shadows the passenger list field and holds only the ticket rows.
        val list = ArrayList<TicketData>()

        if (ticketDetailsModel.walletBooking == true)
            visible(findViewById(R.id.layout_wallet))

        // Each row is added with its label even when the value is null, so the table always has
        // the same eleven rows in the same order.
        val ticketNumber = TicketData()
        if (ticketDetailsModel.ticketNumber != null) {
            ticketNumber.name = "Ticket Number"
            ticketNumber.value = ticketDetailsModel.ticketNumber

        } else {
            ticketNumber.name = "Ticket Number"

        }
        list.add(ticketNumber)

        val journeyDate = TicketData()
        if (ticketDetailsModel.travelDate != null) {
            journeyDate.name = "Date of Journey"
            // The date is converted from whatever format getServerDateFormat detects in it into
            // the display format.
            journeyDate.value = inputFormatToEDMY(ticketDetailsModel.travelDate!!, getServerDateFormat(ticketDetailsModel.travelDate!!))
        } else {
            journeyDate.name = "Date of Journey"
        }
        list.add(journeyDate)

        val serviceNumber = TicketData()
        if (ticketDetailsModel.serviceNumber != null) {
            serviceNumber.name = "Service Number"
            serviceNumber.value = ticketDetailsModel.serviceNumber

        } else {
            serviceNumber.name = "Service Number"

        }
        list.add(serviceNumber)

        val busType = TicketData()
        if (ticketDetailsModel.busType != null) {
            busType.name = "Bus Type"
            busType.value = ticketDetailsModel.busType
        } else {
            busType.name = "Bus Type"
        }
        list.add(busType)
        val origin = TicketData()
        if (ticketDetailsModel.origin != null) {
            origin.name = "From"
            origin.value = ticketDetailsModel.origin
        } else {
            origin.name = "From"
        }
        list.add(origin)
        val destination = TicketData()
        if (ticketDetailsModel.destination != null) {
            destination.name = "To"
            destination.value = ticketDetailsModel.destination
        } else {
            destination.name = "To"
        }
        list.add(destination)
        val pickupPoint = TicketData()
        // The pickup row reads boardingDetails with a non-null assertion, unlike the safe call
        // used for the departure row below.
        if (ticketDetailsModel.boardingDetails!!.address != null) {
            pickupPoint.name = "Pickup Point"
            pickupPoint.value = ticketDetailsModel.boardingDetails!!.address
        } else {
            pickupPoint.name = "Pickup Point"
        }
        list.add(pickupPoint)
        val departOn = TicketData()
        if (ticketDetailsModel.boardingDetails?.depTime != null) {
            if (ticketDetailsModel.travelDate != null) {
                departOn.name = "Depart On"
                // Joins the travel date and the boarding departure time with two spaces; both must
                // be present or the value stays empty.
                departOn.value = inputFormatToEDMY(ticketDetailsModel.travelDate!!, getServerDateFormat(ticketDetailsModel.travelDate!!)) + "  " +
                        ticketDetailsModel.boardingDetails?.depTime
            } else {
                departOn.name = "Depart On"
            }
        } else {
            departOn.name = "Depart On"
        }
        list.add(departOn)
        val seatNumber = TicketData()
        if (ticketDetailsModel.noOfSeats != null) {
            seatNumber.name = "Number of Seats"
            seatNumber.value = ticketDetailsModel.noOfSeats.toString()
        } else {
            seatNumber.name = "Number of Seats"
        }
        list.add(seatNumber)
        val arrivalOn = TicketData()
        if (ticketDetailsModel.arrTime != null) {
            if (ticketDetailsModel.arrDate != null) {
                arrivalOn.name = "Arrival On"
                // Arrival uses its own arrDate, not the travel date, and needs both date and time.
                arrivalOn.value = inputFormatToEDMY(ticketDetailsModel.arrDate!!, getServerDateFormat(ticketDetailsModel.arrDate!!)) + "  " +
                        ticketDetailsModel.arrTime
            } else {
                arrivalOn.name = "Arrival On"
            }
        } else {
            arrivalOn.name = "Arrival On"
        }
        list.add(arrivalOn)
        val fare = TicketData()
        if (ticketDetailsModel.totalFare != null) {
            fare.name = "Total fare"
            // The currency code is prefixed with a space, e.g. a fare of 500 shows as the currency
            // code followed by " 500".
            fare.value = AppData.currencyType + " " + ticketDetailsModel.totalFare
        } else {
            fare.name = "Total fare"
        }
        list.add(fare)
        layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.ticket_detail_list).layoutManager = layoutManager
        ticketDetailAdapter =
            TicketDetailAdapter(
                this,
                list
            )
        findViewById<RecyclerView>(R.id.ticket_detail_list).adapter = ticketDetailAdapter
    }

    //click listener attached with UI ID
    private fun clickListener() {
        // Every listener here is this activity, and onClick below tells the views apart by id.
        findViewById<LinearLayout>(R.id.btn_back).setOnClickListener(this)
        findViewById<Button>(R.id.button_cancel).setOnClickListener(this)
        findViewById<RadioButton>(R.id.radio_credit).setOnClickListener(this)
        findViewById<RadioButton>(R.id.radio_coupon).setOnClickListener(this)
        findViewById<RadioButton>(R.id.radio_wallet_refund).setOnClickListener(this)
    }

    //button click listner to handle all cancellation details
    override fun onClick(p0: View?) {
        when (p0?.id) {
            R.id.btn_back -> {
                onBackPressed()
            }
            R.id.button_cancel -> {
                var seatNumber: String
                if (list == null) return
                // Both values are reset on each tap so repeated taps do not stack seats from
                // earlier attempts.
                selectedSeatNumber = ""
                partialCancellation = false
                for (passengerDetails: PassengerDetail in list) {
                    if (passengerDetails.isCancelled) {
                        // Example: seats 3 and 4 ticked and seat 5 not gives selectedSeatNumber
                        // ",3,4" and partialCancellation true.
                        seatNumber = ",${passengerDetails.seatNumber}"
                        selectedSeatNumber += seatNumber
                    } else {
                        partialCancellation = true
                    }
                }

                // A request needs at least one ticked seat and a chosen refund mode.
                if (selectedSeatNumber.isNotEmpty() && selectedRadioButton > 0) {
                    if (isNetworkAvailable(this)) {

                        // Drops the leading comma, so ",3,4" is sent as "3,4".
                        val seatNumber = selectedSeatNumber.substring(1, selectedSeatNumber.length)
                        cancelTicketApi(seatNumber)
                    } else
                        noNetworkToast(this)

                } else {
                    // When no mode is chosen that message is shown first, even if no seat is
                    // ticked either.
                    if (selectedRadioButton == 0) {
                        toast(
                            this,
                            "Please select mode of refund"
                        )
                    } else {
                        toast(
                            this,
                            "Please select Seat to cancel"
                        )
                    }
                }
            }
            // Each radio tap checks one option and clears the other two, so only one mode is on,
            // then records that mode's code.
            R.id.radio_credit -> {
                findViewById<RadioButton>(R.id.radio_credit).isChecked = true
                findViewById<RadioButton>(R.id.radio_coupon).isChecked = false
                findViewById<RadioButton>(R.id.radio_wallet_refund).isChecked = false
                selectedRadioButton = 2
            }
            R.id.radio_coupon -> {
                findViewById<RadioButton>(R.id.radio_credit).isChecked = false
                findViewById<RadioButton>(R.id.radio_coupon).isChecked = true
                findViewById<RadioButton>(R.id.radio_wallet_refund).isChecked = false
                selectedRadioButton = 1
            }
            R.id.radio_wallet_refund -> {
                findViewById<RadioButton>(R.id.radio_credit).isChecked = false
                findViewById<RadioButton>(R.id.radio_coupon).isChecked = false
                findViewById<RadioButton>(R.id.radio_wallet_refund).isChecked = true
                selectedRadioButton = 3
            }
        }
    }

    //api call for calculate ticket refund amount and cancellation percentage
    private fun cancelTicketApi(selectedSeat: String) {
        val apiInterface: ApiInterface = APIClient.getClient()!!.create(ApiInterface::class.java)
        //get cancellation amount and percentage
        val ticketCall = apiInterface.getCancellationChargesDetails(ticketDetailsModel.ticketNumber!!, selectedSeat)
        // The request text is stored before the call so success() can match the reply to this
        // request.
        cancelChargesUrl = ticketCall.request().toString()
        Log.d(
            TAG, "ticketCall: ticketDetailUrl "
                    + cancelChargesUrl
        )
        ApiRepo.callRetrofit(ticketCall, this, cancelChargesUrl, this, findViewById<ProgressBar>(R.id.progress_bar), this)
    }

    //api call to cancel given ticket number
    private fun confirmCancelTicketApi() {
        // Rewrites travelDate from the format detected in it into the server's saved date format
        // before it is sent; this changes the model itself.
        val simpleDateFormat = SimpleDateFormat(ModelPreferencesManager.getServerDateFormat())
        val simpleDateFormat1 = SimpleDateFormat(getServerDateFormat(ticketDetailsModel.travelDate!!))
        ticketDetailsModel.travelDate = simpleDateFormat.format(simpleDateFormat1.parse(ticketDetailsModel.travelDate))
        val apiInterface: ApiInterface = APIClient.getClient()!!.create(ApiInterface::class.java)
        //cancel ticket
        val ticketCall: Call<CancelDataPojo>
        // Four endpoints: partial or full cancellation, each with a wallet variant that also takes
        // the auth token.
        if (partialCancellation) {
            if (selectedRadioButton == 3) {
                // The first passenger's email identifies the booking; only partial requests send
                // the seat list, again without its leading comma.
                ticketCall = apiInterface.cancelTicketPartiallyWallet(
                    ticketDetailsModel.ticketNumber!!, ticketDetailsModel.passengerDetails!![0].email!!, ticketDetailsModel.travelDate!!
                    , selectedRadioButton.toString(),authToken, selectedSeatNumber.substring(1)
                )
            } else {
                ticketCall = apiInterface.cancelTicketPartially(
                    ticketDetailsModel.ticketNumber!!, ticketDetailsModel.passengerDetails!![0].email!!, ticketDetailsModel.travelDate!!
                    , selectedRadioButton.toString(), selectedSeatNumber.substring(1)
                )
            }
        } else {
            // A full cancellation sends no seat list, since every remaining seat is being
            // cancelled.
            if (selectedRadioButton == 3) {
                ticketCall = apiInterface.confirmCancellationTicketForWallet(
                    ticketDetailsModel.ticketNumber!!, ticketDetailsModel.passengerDetails!![0].email!!, ticketDetailsModel.travelDate!!
                    , selectedRadioButton.toString(), authToken
                )
            } else {
                ticketCall = apiInterface.confirmCancellationTicket(
                    ticketDetailsModel.ticketNumber!!, ticketDetailsModel.passengerDetails!![0].email!!, ticketDetailsModel.travelDate!!
                    , selectedRadioButton.toString()
                )
            }
        }
        // Stored before the call so success() sends this reply to the confirm branch.
        cancelTicketUrl = ticketCall.request().toString()
        Log.d(
            TAG, "ticketCall: ticketDetailUrl "
                    + cancelTicketUrl
        )
        ApiRepo.callRetrofit(ticketCall, this, cancelTicketUrl, this, findViewById<ProgressBar>(R.id.progress_bar), this)
    }

    //api response of ticket details model
    override fun success(url: String, response: Any) {

        // The charges reply counts as good when either message or success contains "success" in
        // any letter case; only then is the confirm dialog shown.
        if (cancelChargesUrl != null && url == cancelChargesUrl) {
            val cancelData = (response as CancelDataPojo)

            if (cancelData.message != null && cancelData.message!!.toLowerCase().contains("success")
                ||
                cancelData.success != null && (cancelData.success!!.toLowerCase().contains("success"))
            )
                cancelDialog(cancelData)
            else {
                if (cancelData.message != null)
                    toast(this, cancelData.message!!)
                else
                    Log.d(TAG, "Failure 03")
                // Any other charges reply records a failure event after showing its message, if
                // there is one.
                updateFirebase("cancelticket", "cancelTicketFailure", this)
            }
        } else {
            if (cancelTicketUrl != null && url == cancelTicketUrl) {
                val cancelData = (response as CancelDataPojo)
                // A missing code is treated the same as "200", i.e. as a completed cancellation.
                if (cancelData.code == null || cancelData.code == "200") {
                    startActivity(
                        Intent(
                            this,
                            RefundStatusDetailActivity::class.java
                        ).putExtra("TICKETNUMBER", ticketDetailsModel.ticketNumber)
                            .putExtra("SEATNUMBER", cancelData.seatNumber)
                            .putExtra("REFUNDAMOUNT", cancelData.refundAmount)
                            .putExtra("CANCELLATIONCHARGE", cancelData.cancelCharges)
                            .putExtra(
                                "REFUNDSTATUS",
                                if (selectedRadioButton == 1)
                                    " A coupon code has been sent to your E-mail Id. Please make use of this code next time while making payment."
                                else
                                    "Your refund request of ${AppData.currencyType} ${cancelData.refundAmount}" +
                                            "(Total fare of the ticket - cancellation charges) has been processed and will reflect in your (bank account/wallet) soon."
                            )

                    )
                    updateFirebase("cancelticket", "cancelTicketSuccess", this@CancelTicketDetailsActivity)
                    // Finishing removes this screen, so going back from the status screen does not
                    // return to the cancelled ticket.
                    finish()
                } else if (cancelData.code != null) {
                    if (cancelData.message != null) {
                        updateFirebase("cancelticket", "cancelTicketFailure", this)
                        toast(this, cancelData.message!!)
                    }
                }
            }
        }
    }

    //api response error
    override fun error(error: String) {
        // Error and failure both show the text to the user and record the same cancellation
        // failure event.
        toast(this, error)
        Log.d(TAG, "error " + error)
        updateFirebase("cancelticket", "cancelTicketFailure", this)
    }

    //api response failure
    override fun failure(message: String, url: String) {
        toast(this, message)
        Log.d(TAG, "message " + message)
        updateFirebase("cancelticket", "cancelTicketFailure", this)
    }

    //show cancel dialog
    private fun cancelDialog(ticket: CancelDataPojo) {
        // Reads the charges from body with non-null assertions and passes this activity as the
        // listener, so its okClick and cancelClick handle the dialog's buttons.
        dialog = DialogUtils.alertFunction(
            this,
            "Cancellation Charges", ("Cancel Percent: ${(ticket.body!!.cancelPercent)}%"
                    + "\nCancel Fare: ${AppData.currencyType} ${ticket.body!!.cancelledFare}"
                    + "\nRefund Amount : ${AppData.currencyType} ${ticket.body!!.refundAmount}"), "CANCEL TICKET", "CLOSE", this
        )
    }

    /**
     * Tapping a passenger row flips its ticked state in the shared list, then the whole list is
     * redrawn so the row shows the new state.
     */
    override fun onClick(view: View, position: Int) {
        list[position].isCancelled = !list[position].isCancelled
        //A notification indicates that the data has been changed and that the view should be re-rendered.
        passengersBookingAdapter.notifyDataSetChanged()
    }

    override fun okClick() {
        // Network is checked again because time may pass between the charges dialog and
        // confirmation.
        if (isNetworkAvailable(this)) {
            //confirm cancel ticket api call
            confirmCancelTicketApi()
        } else
            noNetworkToast(this)
    }

    override fun cancelClick() {
        //dismiss the dialog if it is showing
        if (dialog.isShowing) {
            // Closes only the charges dialog; no request is sent and the ticked seats stay as they
            // were.
            dialog.cancel()
        }
    }
}
