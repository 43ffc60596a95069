/*
 * Lets the user switch a booked ticket, identified by the "PNR" intent extra, to either a
 * pre/postpone ticket or an open ticket, then sends that choice to the server and shows the
 * result. Two radio buttons drive the screen: each click swaps the terms text and the action
 * button label, and the checked radio decides which type string update_prepostType sends. The
 * request string kept in ticketDetailUrl lets success match the response to this call, after which
 * the selection layout is hidden and a list of ticket figures is shown. Both successful and failed
 * outcomes are also reported through updateFirebase.
 */
package com.pelvemex.mba.tsoperator.activity

import android.app.AlertDialog
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.adapter.TicketDetailAdapter
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.pojo.booking.TicketData
import com.pelvemex.mba.tsoperator.pojo.ticket_details.TicketDetailsModel
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.common.updateFirebase
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.pelvemex.mba.tsoperator.util.extentions.visible

import kotlinx.android.synthetic.main.layout_prepostpone.*

import retrofit2.Call

class PrePostponeTicketDetail : AppCompatActivity(), View.OnClickListener, ApiListener {

    /**
     * Created fresh by ticketDataSetAdapter on each successful response; being lateinit, it cannot
     * be read before then.
     */
    private lateinit var ticketDetailAdapter: TicketDetailAdapter
    private lateinit var layoutManager: RecyclerView.LayoutManager
    private val TAG = PrePostponeTicketDetail::class.java.simpleName
    private var pnr = ""

    /**
     * Set from the built request each time update_prepostType runs, and compared in success to
     * decide whether a response belongs to this call, so it must be assigned before the callback
     * arrives.
     */
    private lateinit var ticketDetailUrl: String
    /**
     * Assigned only inside update_prepostType, according to whichever radio is checked.
     */
    lateinit var ticketCall: Call<TicketDetailsModel>
    

    /**
     * Reads the stored app colour response and applies it to the action button, toolbar, title
     * text and back icon; it does nothing when no colours are stored. Color.parseColor throws on a
     * string it cannot parse.
     */
    fun setColorTheme() {
        ModelPreferencesManager.getAppColorResponse()?.let { it ->
            val selectedButtonBg = it.iconsAndButtonsColor

            changeColorCode(selectedButtonBg, btnModifyTicketCommon, 11, it.textTitleColor)

            val toolbar: Toolbar = findViewById(R.id.toolbar)
            changeColorCode(it.navBgColor, toolbar, 3, it.textTitleColor)

            changeColorCode(it.textFieldPlaceholderColor, tv_back, 0, it.textFieldPlaceholderColor)
            val backColor =
                Color.parseColor(it.textFieldPlaceholderColor)
            toolbar_image_back.setColorFilter(backColor, PorterDuff.Mode.SRC_IN)

        }
    }




    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // init and setColorTheme both touch views from this layout, so the content view must be
        // set first.
        setContentView(R.layout.layout_prepostpone)
        init()
        setColorTheme()
    }

    private fun init() {
        tv_back.text = getString(R.string.preponePostpone)
        btnModifyTicketCommon.text = "Pre/Postpone ticket"
        clickListener()

        // The launching intent must supply this extra; the !! makes a missing value throw here.
        pnr = intent.getStringExtra("PNR")!!

        // Pre/postpone is the default choice, so its terms text is loaded to match; if no terms
        // string is stored, the text is set to null.
        radio_prepostpone.isChecked = true
        text_ticket_info.text = ModelPreferencesManager.getString("pref pre_post_tnc")?.let {
            HtmlCompat.fromHtml(
                it,
                HtmlCompat.FROM_HTML_MODE_LEGACY
            )
        }

    }
    private fun clickListener() {
        toolbar_image_back.setOnClickListener(this)
        btnModifyTicketCommon.setOnClickListener(this)
        radio_prepostpone.setOnClickListener(this)
        radio_openticket.setOnClickListener(this)
    }

    /**
     * The two radios are managed by hand: each click checks one and unchecks the other, so they
     * act as one exclusive choice and the terms text and button label follow the checked one.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.toolbar_image_back -> onBackPressed()
            R.id.radio_prepostpone -> {
                text_ticket_info.text = ModelPreferencesManager.getString("pref pre_post_tnc")?.let {
                    HtmlCompat.fromHtml(
                        it,
                        HtmlCompat.FROM_HTML_MODE_LEGACY
                    )
                }
                btnModifyTicketCommon.text = "Pre/Postpone ticket"
                radio_prepostpone.isChecked = true
                radio_openticket.isChecked = false

            }
            R.id.radio_openticket -> {
                text_ticket_info.text = ModelPreferencesManager.getString("pref open_tic_tnc")?.let {
                    HtmlCompat.fromHtml(
                        it,
                        HtmlCompat.FROM_HTML_MODE_LEGACY
                    )
                }

                btnModifyTicketCommon.text = "Open ticket"
                radio_prepostpone.isChecked = false
                radio_openticket.isChecked = true
            }

            R.id.btnModifyTicketCommon -> {
                // init checks the pre/postpone radio and the handlers above keep one radio
                // checked, so this branch is normally taken; the toast covers a state with neither
                // checked.
                if (radio_openticket.isChecked || radio_prepostpone.isChecked) {
                if (isNetworkAvailable(this@PrePostponeTicketDetail))
                    update_prepostType()
                else
                    this.noNetworkToast()
                }else {
                    toast("Select Type")
            }
            }
        }
    }

    /**
     * Builds the Retrofit service, picks the type string from the checked radio, and records the
     * request's string form as the key for success. It then hands the call to
     * ApiRepo.callRetrofit, which is given progress_bar and reports back through this activity's
     * ApiListener methods.
     */
    private fun update_prepostType() {

        val retrofit = APIClient.getClient()
        val service = retrofit!!.create(ApiInterface::class.java)
        when {
            radio_prepostpone.isChecked -> ticketCall = service.updatePrePostType(pnr, "pre_post", "")
            radio_openticket.isChecked -> ticketCall = service.updatePrePostType(pnr, "open_ticket", "")
        }

        ticketDetailUrl = "${ticketCall.request()}"
        Log.d(TAG, "ticketCall: ticketDetailUrl $ticketDetailUrl")
        ApiRepo.callRetrofit(ticketCall, this, ticketDetailUrl, this, progress_bar, this)

    }

    /**
     * Only a response whose url equals ticketDetailUrl is handled; any other url is ignored. A
     * non-null pnrNumber counts as a successful change. Otherwise the server message, or a fixed
     * fallback text, is shown in a dialog.
     */
    override fun success(url: String, response: Any) {
        when (url) {
            ticketDetailUrl -> {
                val ticketDetailsModel = response as TicketDetailsModel

                if (ticketDetailsModel.pnrNumber != null) {
                    layout_ticket_type_selection.gone()
                    layout_refund_detail.visible()
                    ticketDataSetAdapter(ticketDetailsModel)
                    updateFirebase("prepostponeticket","prepostponeticketsuccess",this)
                } else {
                    updateFirebase("prepostponeticket","prepostPoneTicketFailure",this)
                    Log.d(TAG, "openETicket " + ticketDetailsModel.message)
                    if (ticketDetailsModel.message != null)
                        showDialog("Failed", ticketDetailsModel.message!!)
                    else
                        showDialog("Failed", "Server Response null")
                }
            }

        }
    }

    /**
     * Flattens the response into five name/value rows in a fixed order: ticket number, seat
     * numbers, total fare, refund amount and cancellation charges. A row whose field is null keeps
     * its name but leaves its value unset. Money rows are prefixed with AppData.currencyType and a
     * space, so a netAmount of 450 with currency "INR" shows "INR 450". With a null model the list
     * is empty and the adapter is still attached.
     */
    private fun ticketDataSetAdapter(ticketDetailsModel: TicketDetailsModel?) {
        val ticketDataList: MutableList<TicketData> = ArrayList()

        if (ticketDetailsModel != null) {
            val ticketData = TicketData()
            if (ticketDetailsModel.pnrNumber != null) {
                ticketData.name = "Ticket Number"
                ticketData.value = ticketDetailsModel.pnrNumber.toString()
            } else {
                ticketData.name = "Ticket Number"
            }
            ticketDataList.add(ticketData)

            val ticketData1 = TicketData()
            if (ticketDetailsModel.seatNumber != null) {
                ticketData1.name = "Seat Numbers"
                ticketData1.value = ticketDetailsModel.seatNumber.toString()
            } else {
                ticketData1.name = "Seat Numbers"
            }
            ticketDataList.add(ticketData1)

            val ticketData2 = TicketData()
            if (ticketDetailsModel.netAmount != null) {
                ticketData2.name = "Total fare"
                ticketData2.value =
                    AppData.currencyType + " " + ticketDetailsModel.netAmount
            } else {
                ticketData2.name = "Total fare"
            }
            ticketDataList.add(ticketData2)

            val ticketData3 = TicketData()
            if (ticketDetailsModel.refundAmount != null) {
                ticketData3.name = "Refund Amount"
                ticketData3.value =
                    AppData.currencyType + " " +
                            ticketDetailsModel.refundAmount
            } else
                ticketData3.name = "Refund Amount"

            ticketDataList.add(ticketData3)

            val ticketData4 = TicketData()
            if (ticketDetailsModel.cancelledFare != null) {
                ticketData4.name = "Cancellation Charges"
                ticketData4.value =
                    AppData.currencyType + " " +
                            ticketDetailsModel.cancelledFare
            } else
                ticketData4.name = "Cancellation Charges"

            ticketDataList.add(ticketData4)


        }

        // A new layout manager and adapter are installed on every call, replacing whatever was
        // shown before.
        layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        ticket_detail_list.layoutManager = layoutManager
        ticketDetailAdapter = TicketDetailAdapter(this, ticketDataList)
        ticket_detail_list.adapter = ticketDetailAdapter

    }

    /**
     * error and failure both show the text as a toast with a fixed suffix, log it and record a
     * failure event; neither one changes the visible layouts.
     */
    override fun error(error: String) {
        toast("$error 00")
        Log.d(TAG, "error $error")
        updateFirebase("prepostponeticket","prepostPoneTicketFailure",this)
    }

    override fun failure(message: String, url: String) {
        toast("$message 01")
        Log.d(TAG, "message $message")
        updateFirebase("prepostponeticket","prepostPoneTicketFailure",this)
    }

    /**
     * A plain dismissible dialog; the OK button does nothing beyond closing it.
     */
    private fun showDialog(title:String,message:String) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(title)
        builder.setMessage(message)
        builder.setCancelable(true)
        builder.setPositiveButton("OK") { dialog, which ->
        }

        builder.show()

    }

}
