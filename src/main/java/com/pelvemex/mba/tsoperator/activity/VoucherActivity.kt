/*
 * Shows the payment voucher for a bus booking that is waiting on a virtual-account payment, and
 * watches the booking until it is confirmed. The launching intent supplies a URL whose query
 * carries the PNR, amount, voucher id and bank code, plus a VoucherActivityPojo with trip details
 * and a passenger list. onCreate binds views, copies this data into them, builds the two
 * bank-instruction tab sets from bankCode, starts a 40-minute countdown and starts a Handler loop
 * that polls the ticket-status API every 15 seconds. The "complete payment" button fires the same
 * API call with showDialog set, and success() handles the replies from both paths. When the server
 * reports doPrintTickets true, success() stops the poll and the timer and offers a jump to
 * BookingDetailsActivity.
 */
package com.pelvemex.mba.tsoperator.activity

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.adapter.PassengerDetailsAdapterVoucherActivity
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.AlertDialogListener
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.pojo.VoucherActivityPojo
import com.pelvemex.mba.tsoperator.pojo.seats.Seats
import com.pelvemex.mba.tsoperator.pojo.ticket_details.TicketDetailsVirtualPayModel
import com.pelvemex.mba.tsoperator.util.common.LocaleManager
import com.pelvemex.mba.tsoperator.util.common.setSelectedLanguage1
import com.pelvemex.mba.tsoperator.util.dialog.DialogUtils
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.visible
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.tabs.TabLayout

import java.util.concurrent.TimeUnit

/**
 * Acts as its own click handler for the voucher views and as the AlertDialogListener for the exit
 * dialog. It is also the ApiListener that ApiRepo.callRetrofit reports ticket-status results to,
 * so one instance drives the whole screen.
 */
class VoucherActivity : AppCompatActivity(), View.OnClickListener, AlertDialogListener, ApiListener {
    private val TAG = "VoucherActivity"
    /**
     * pnrNumber, amount, voucherId and bankCode are filled only by getIntentData from the URL
     * query. They keep their empty defaults when no non-empty URL extra is present.
     */
    private var pnrNumber: String = ""
    private var amount: String = ""
    private var voucherId: String = ""
    /**
     * bankCode is compared by exact, case-sensitive equality in both tab builders and their
     * listeners, so any unmatched value falls through to the generic texts.
     */
    private var bankCode: String = ""
    private lateinit var orderId: TextView
    private lateinit var tvCompletePayment: TextView
    private lateinit var tvSourceDestinationDate: TextView
    private lateinit var tvDetails: TextView
    private lateinit var tvBusName: TextView
    private lateinit var tvDepartureTime: TextView
    private lateinit var tvArrivalTime: TextView
    private lateinit var copy1: TextView
    private lateinit var copy2: TextView
    private lateinit var tvBusType: TextView
    private lateinit var tvBankName: TextView
    private lateinit var ivBankLogo: ImageView
    private lateinit var tvPhoneNumber: TextView
    private lateinit var tvVirtualAccountPaymentCode: TextView
    private lateinit var tvAmount: TextView
    private lateinit var passengerDetailsLayout: LinearLayout
    private lateinit var payViaMandiriBankLayout: RelativeLayout
    private lateinit var payViaOtherBankLayout: RelativeLayout
    private lateinit var payViaMandiriBankInstructionsLayout: LinearLayout
    private lateinit var payViaOtherBankInstructionsLayout: LinearLayout
    private lateinit var tvPayViaMandiriBankHeading: TextView
    private lateinit var tvPayViaMandiriBank: TextView
    private lateinit var tvPayViaOtherBank: TextView
    private lateinit var completePaymentTimer: TextView
    private lateinit var tabLayoutMandiriBank: TabLayout
    private lateinit var viewPagerMandiriBank: ViewPager
    private lateinit var tabLayoutOtherBank: TabLayout
    private lateinit var viewPagerOtherBank: ViewPager
    private lateinit var ivDownArrow1: ImageView
    private lateinit var ivDownArrow2: ImageView
    private lateinit var rvPassengerDetails: RecyclerView
    private lateinit var bookingStatusProgressBarLayout: LinearLayout
    /**
     * Holds the exit confirmation dialog from onBackPressed. okClick and cancelClick act only
     * while this dialog is showing, so stray callbacks after dismissal do nothing.
     */
    private var dialog: AlertDialog? = null
    //check condition for show dialog
    private var showDialog: Boolean = false
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity, the
     * main thread, so every poll runs on the UI thread.
     */
    private val mHandler: Handler = Handler()
    /**
     * Kept as a field so the timeout dialog can remove this exact runnable from mHandler before
     * leaving the screen.
     */
    var runnableThread: Runnable? = null
    private var countDownTimer: CountDownTimer? = null
    /**
     * Payment window in milliseconds: 2,400,000 / 60,000 = 40 minutes, which the countdown renders
     * as 00:40:00 at the start.
     */
    private var timer = 2400000L
    private lateinit var layoutManager: RecyclerView.LayoutManager
    /**
     * Becomes true once the server says tickets can be printed. The poll runnable checks it before
     * each run, so setting it ends the loop even if a run is already queued.
     */
    private var doPrintTickets: Boolean = false
    /**
     * Captures the activity at construction so code inside anonymous objects such as the
     * CountDownTimer can reach it, because there `this` refers to the object itself.
     */
    private var context: Context = this
    private var change: Boolean = true


    /**
     * The call order matters. Views must be bound before getIntentData writes into them, and
     * getIntentData must run before setDataToTextViews and both tab builders, because those read
     * pnrNumber, amount, voucherId and bankCode.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_voucher)
        supportActionBar?.title = getString(R.string.voucher)
        Log.d(TAG, "onCreate: ${AppData.subDomainName}")
        initViews()
        setOnClickListener()
        getIntentData()
        setDataToTextViews()
        startCountDownTimer()
        displayOtherBankPaymentTabLayout()
        displayMandiriBankPaymentTabLayout()
        setPassengerDetailsAdapter()
        // Starts polling immediately. The first status request goes out right after the screen is
        // built rather than 15 seconds later.
        callTicketDetailsAPIBackground()


        LocaleManager.setNewLocale(this.context, "in")
        setSelectedLanguage1("in")


    }

    private fun initViews() {
        orderId = findViewById(R.id.tvOrderId)
        tvDetails = findViewById(R.id.tvDetails)
        tvBusName = findViewById(R.id.tvBusName)
        tvDepartureTime = findViewById(R.id.tvDepartureTime)
        tvArrivalTime = findViewById(R.id.tvArrivalTime)
        copy1 = findViewById(R.id.tvCopy1)
        copy2 = findViewById(R.id.tvCopy2)
        tvBankName = findViewById(R.id.tvBankName)
        ivBankLogo = findViewById(R.id.ivBankLogo)
        tvBusType = findViewById(R.id.tvBusType)
        tvPhoneNumber = findViewById(R.id.tvTelephoneNumber)
        tvVirtualAccountPaymentCode = findViewById(R.id.tvVirtualAccountPaymentCode)
        tvAmount = findViewById(R.id.tvAmount)
        passengerDetailsLayout = findViewById(R.id.passenger_details_layout)
        payViaMandiriBankLayout = findViewById(R.id.payViaMandiriBankLayout)
        payViaOtherBankLayout = findViewById(R.id.payViaOtherBankLayout)
        payViaMandiriBankInstructionsLayout = findViewById(R.id.payViaMandiriBankInstructionsLayout)
        payViaOtherBankInstructionsLayout = findViewById(R.id.payViaOtherBankInstructionsLayout)
        tvPayViaMandiriBankHeading = findViewById(R.id.tvPayViaMandiriBankHeading)
        tvPayViaMandiriBank = findViewById(R.id.payViaMandiriBankTextView)
        tvPayViaOtherBank = findViewById(R.id.payViaOtherBankTextView)
        completePaymentTimer = findViewById(R.id.completePaymentTimer)
        tabLayoutMandiriBank = findViewById(R.id.tabLayoutMandiriBank)
        viewPagerMandiriBank = findViewById(R.id.viewPagerMandiriBank)
        tabLayoutOtherBank = findViewById(R.id.tabLayoutOtherBank)
        viewPagerOtherBank = findViewById(R.id.viewPagerOtherBank)
        ivDownArrow1 = findViewById(R.id.ivDownArrow1)
        ivDownArrow2 = findViewById(R.id.ivDownArrow2)
        tvCompletePayment = findViewById(R.id.tvCompletePayment)
        tvSourceDestinationDate = findViewById(R.id.tvSourceDestinationDate)
        rvPassengerDetails = findViewById(R.id.rvPassengerDetails)
        bookingStatusProgressBarLayout =
            findViewById(R.id.booking_status_progress_bar_layout)
    }

    private fun setOnClickListener() {
        tvDetails.setOnClickListener(this)
        copy1.setOnClickListener(this)
        copy2.setOnClickListener(this)
        payViaMandiriBankLayout.setOnClickListener(this)
        payViaOtherBankLayout.setOnClickListener(this)
        tvCompletePayment.setOnClickListener(this)
    }

    /**
     * Each section toggle reads the current visibility of its target layout and flips it. It also
     * swaps the label or arrow icon to match, so the label always names the next action.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.tvDetails -> {
                if (passengerDetailsLayout.visibility == View.VISIBLE) {
                    passengerDetailsLayout.gone()
                    tvDetails.text = getString(R.string.details)
                } else {
                    passengerDetailsLayout.visible()
                    tvDetails.text = getString(R.string.hide)
                }
            }

            // The arrow icon points up while the instructions are expanded and down while they are
            // collapsed.
            R.id.payViaMandiriBankLayout -> {
                if (payViaMandiriBankInstructionsLayout.visibility == View.VISIBLE) {
                    payViaMandiriBankInstructionsLayout.gone()
                    ivDownArrow1.setImageResource(R.drawable.baseline_keyboard_arrow_down_24)
                } else {
                    payViaMandiriBankInstructionsLayout.visible()
                    ivDownArrow1.setImageResource(R.drawable.baseline_keyboard_arrow_up_24)
                }
            }

            R.id.payViaOtherBankLayout -> {
                if (payViaOtherBankInstructionsLayout.visibility == View.VISIBLE) {
                    payViaOtherBankInstructionsLayout.gone()
                    ivDownArrow2.setImageResource(R.drawable.baseline_keyboard_arrow_down_24)
                } else {
                    payViaOtherBankInstructionsLayout.visible()
                    ivDownArrow2.setImageResource(R.drawable.baseline_keyboard_arrow_up_24)
                }
            }

            // The two copy buttons copy whatever the code and amount views currently display. For
            // the amount this includes the currency prefix added in setDataToTextViews.
            R.id.tvCopy1 -> {
                copyTextViewToClipBoard(tvVirtualAccountPaymentCode)
            }

            R.id.tvCopy2 -> {
                copyTextViewToClipBoard(tvAmount)
            }

            // Sets showDialog before calling so that a reply of doPrintTickets false shows the
            // "not confirmed" dialog. The progress overlay shown here is hidden again only by
            // success(), when it handles the reply.
            R.id.tvCompletePayment -> {
                showDialog = true
                bookingStatusProgressBarLayout.visible()
                callTicketDetailsApi()

            }
        }
    }

    /**
     * The toolbar up arrow goes through onBackPressed, so it also raises the exit confirmation
     * instead of closing directly.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Adds three tabs in a fixed order: ATM, internet banking, mobile banking. The listener's
     * positions 0, 1 and 2 rely on that order. The text set on the first line is always
     * overwritten by the bankCode branch below, which fills in the ATM text because tab 0 is shown
     * first.
     */
    private fun displayOtherBankPaymentTabLayout() {
        tvPayViaOtherBank.text = getString(R.string.atmbankingDetails)
        tabLayoutOtherBank.addTab(tabLayoutOtherBank.newTab().setText(getString(R.string.atmBanking)))
        tabLayoutOtherBank.addTab(tabLayoutOtherBank.newTab().setText(getString(R.string.internetBanking)))
        tabLayoutOtherBank.addTab(tabLayoutOtherBank.newTab().setText(getString(R.string.mobileBanking)))

        // There are three outcomes here. "BNI" and "BRI" get transfer-from-another-bank texts for
        // that bank, and every other code, including an empty one, gets the generic ATM details.
        if (bankCode == "BNI") {
            tvPayViaOtherBank.text = getString(R.string.paymentThroughtOtherBankToBNIATMTransfer)
        } else if (bankCode == "BRI") {
            tvPayViaOtherBank.text = getString(R.string.paymentThroughtOtherBankToBRIATMTransfer)
        } else {
            tvPayViaOtherBank.text = getString(R.string.atmbankingDetails)
        }

        tabLayoutOtherBank.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Moves the ViewPager to the chosen tab so the pager and tab strip stay in step.
                // The text below is then picked from the tab position and bankCode together.
                viewPagerOtherBank.currentItem = tab.position
                when (tab.position) {
                    0 -> {
                        if (bankCode == "BNI") {
                            tvPayViaOtherBank.text = getString(R.string.paymentThroughtOtherBankToBNIATMTransfer)
                        } else if (bankCode == "BRI") {
                            tvPayViaOtherBank.text = getString(R.string.paymentThroughtOtherBankToBRIATMTransfer)
                        } else {
                            tvPayViaOtherBank.text = getString(R.string.atmbankingDetails)
                        }
                    }

                    1 -> {
                        if (bankCode == "BNI") {
                            tvPayViaOtherBank.text = getString(R.string.paymentThroughtOtherBankToBNIInternetBanking)
                        } else if (bankCode == "BRI") {
                            tvPayViaOtherBank.text = getString(R.string.paymentThroughtOtherBankToBRIInternetBanking)
                        } else {
                            tvPayViaOtherBank.text = getString(R.string.internetbankingDetails)
                        }
                    }

                    2 -> {
                        if (bankCode == "BNI") {
                            tvPayViaOtherBank.text = getString(R.string.paymentThroughtOtherBankToBNIMobileBanking)
                        } else if (bankCode == "BRI") {
                            tvPayViaOtherBank.text = getString(R.string.paymentThroughtOtherBankToBRIMobileBanking)
                        } else {
                            tvPayViaOtherBank.text = getString(R.string.mobilebankingDetails)
                        }
                    }
                }
            }

            // Unselect and reselect need no work, because each selection fully rewrites the
            // instruction text.
            override fun onTabUnselected(tab: TabLayout.Tab) {}

            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
    }

    /**
     * Builds the tab set for the direct-bank section the same way as the other-bank section, with
     * four branches instead of three: "BNI", "BRI", "BCA" and the default. The heading is chosen
     * here once from bankCode. Tab changes later rewrite only the instruction text, never the
     * heading.
     */
    public fun displayMandiriBankPaymentTabLayout() {
        tvPayViaMandiriBank.text = getString(R.string.atmbankingDetails)
        tabLayoutMandiriBank.addTab(tabLayoutMandiriBank.newTab().setText(getString(R.string.atmBanking)))
        tabLayoutMandiriBank.addTab(tabLayoutMandiriBank.newTab().setText(getString(R.string.internetBanking)))
        tabLayoutMandiriBank.addTab(tabLayoutMandiriBank.newTab().setText(getString(R.string.mobileBanking)))

        // The heading and the first-tab text are set together per bank code. For example, bankCode
        // "BCA" gives the BCA ATM text with the BCA heading, and an unknown code gives the default
        // texts for both.
        if (bankCode == "BNI") {
            tvPayViaMandiriBank.text = getString(R.string.BNIATMBankingDetails)
            tvPayViaMandiriBankHeading.text = getString(R.string.payViaBNIBankHeading)
        } else if (bankCode == "BRI") {
            tvPayViaMandiriBank.text = getString(R.string.BRIATMBankingDetails)
            tvPayViaMandiriBankHeading.text = getString(R.string.payViaBRIBankHeading)
        } else if (bankCode == "BCA") {
            tvPayViaMandiriBank.text = getString(R.string.BCAATMBankingDetails)
            tvPayViaMandiriBankHeading.text = getString(R.string.payViaBCAHeading)
        } else {
            tvPayViaMandiriBank.text = getString(R.string.mandiriATMBankingDetails)
            tvPayViaMandiriBankHeading.text = getString(R.string.payViaMandiriBankHeading)
        }

        tabLayoutMandiriBank.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Same pattern as the other-bank listener: sync the pager first, then choose the
                // text from the tab position and bankCode. For example, position 2 with "BRI"
                // shows BRIMobileBanking.
                viewPagerMandiriBank.currentItem = tab.position
                when (tab.position) {
                    0 -> {
                        if (bankCode == "BNI") {
                            tvPayViaMandiriBank.text = getString(R.string.BNIATMBankingDetails)
                        } else if (bankCode == "BRI") {
                            tvPayViaMandiriBank.text = getString(R.string.BRIATMBankingDetails)
                        } else if (bankCode == "BCA") {
                            tvPayViaMandiriBank.text = getString(R.string.BCAATMBankingDetails)
                        } else {
                            tvPayViaMandiriBank.text = getString(R.string.mandiriATMBankingDetails)
                        }
                    }

                    1 -> {
                        if (bankCode == "BNI") {
                            tvPayViaMandiriBank.text = getString(R.string.BNIInternetBanking)
                        } else if (bankCode == "BRI") {
                            tvPayViaMandiriBank.text = getString(R.string.BRIInternetBanking)
                        } else if (bankCode == "BCA") {
                            tvPayViaMandiriBank.text = getString(R.string.BCAInternetBankingDetails)
                        } else {
                            tvPayViaMandiriBank.text = getString(R.string.mandiriInternetBanking)
                        }
                    }

                    2 -> {
                        if (bankCode == "BNI") {
                            tvPayViaMandiriBank.text = getString(R.string.BNIMobileBanking)
                        } else if (bankCode == "BRI") {
                            tvPayViaMandiriBank.text = getString(R.string.BRIMobileBanking)
                        } else if (bankCode == "BCA") {
                            tvPayViaMandiriBank.text = getString(R.string.BCAMobileBankingDetails)
                        } else {
                            tvPayViaMandiriBank.text = getString(R.string.mandiriMobileBanking)
                        }
                    }
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}

            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
    }

    /**
     * Ticks once per second for the 40-minute window. The timer's callbacks keep running until
     * onDestroy or a confirmed booking cancels it.
     */
    private fun startCountDownTimer() {
        countDownTimer = object : CountDownTimer(timer, 1000) {
            @SuppressLint("StringFormatInvalid")
            override fun onTick(millisUntilFinished: Long) {
                // Formats the remaining time as hh:mm:ss. For example, 2,399,000 ms gives toHours
                // 0, toMinutes 39 % 60 = 39 and toSeconds 2399 % 60 = 59, so the text is
                // "00:39:59".
                completePaymentTimer.text = getString(
                    R.string.completePaymentTimer, String.format(
                        "%02d:%02d:%02d",
                        TimeUnit.MILLISECONDS.toHours(millisUntilFinished) % 60,
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % 60,
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % 60
                    )
                )
            }

            // When the window runs out, shows a non-cancelable failure dialog built from
            // dialog_feedback. The only way out is its button.
            override fun onFinish() {

                val dialog: AlertDialog = AlertDialog.Builder(context).create()
                val dialogView: View =
                    LayoutInflater.from(context).inflate(R.layout.dialog_feedback, null)

                dialogView.findViewById<ImageView>(R.id.img_icon)
                    .setImageResource(R.drawable.ic_cross)
                dialogView.findViewById<TextView>(R.id.tvContent).text =
                    resources.getText(R.string.bookingFailed)
                dialogView.findViewById<Button>(R.id.btn_okay).text =
                    resources.getText(R.string.okay)
                dialog.setCancelable(false)
                dialogView.findViewById<Button>(R.id.btn_okay).setOnClickListener {
                    // The button closes the dialog and stops polling. It then opens HomeActivity
                    // with NEW_TASK and CLEAR_TASK, so the back stack, this screen included, is
                    // replaced by a fresh home task.
                    dialog.cancel()
                    // stop the ticket status polling before leaving
                    runnableThread?.let { mHandler.removeCallbacks(it) }
                    val homeIntent = Intent(context, HomeActivity::class.java)
                    homeIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    startActivity(homeIntent)
                    finish()
                }

                dialog.setView(dialogView)
                dialog.show()
            }
        }.start()
    }

    /**
     * Puts the view's current text on the system clipboard as plain text under the label "text".
     * It then confirms with a short toast.
     */
    private fun copyTextViewToClipBoard(view: TextView) {
        val viewText = view.text
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("text", viewText)
        clipboard.setPrimaryClip(clip)
        val toast = Toast.makeText(this, getString(R.string.copiedToClipBoard), Toast.LENGTH_SHORT)
        toast.show()
    }

    /**
     * Builds a cancelable bottom sheet from voucher_activity_bottom_modal_sheet with no listeners
     * attached. Tapping outside or pressing back dismisses it.
     */
    private fun showBottomModalSheet() {
        val dialog = BottomSheetDialog(this)
        val view = layoutInflater.inflate(R.layout.voucher_activity_bottom_modal_sheet, null)
        dialog.setCancelable(true)
        dialog.setContentView(view)
        dialog.show()
    }

    /**
     * Whenever extras exist, this expects the "URL", "VoucherActivityPojo" and "PassengerList"
     * extras to be present with those types. The non-null casts throw if one is missing or has
     * another type.
     */
    @SuppressLint("SetTextI18n")
    private fun getIntentData() {
        val intent = intent
        val bundle = intent.extras
        if (bundle != null) {
            val url = bundle.get("URL") as String
            // The query is parsed only for a non-empty URL. An empty URL leaves the four payment
            // fields at their empty defaults, but the trip details below are still filled.
            if (url.isNotEmpty()) {
                val uri = Uri.parse(url)
                pnrNumber = uri.getQueryParameter("pnr_number").toString()
                amount = uri.getQueryParameter("amount").toString()
                voucherId = uri.getQueryParameter("voucherId").toString()
                bankCode = uri.getQueryParameter("BankCode").toString()
            }
            val intentData = bundle.get("VoucherActivityPojo") as VoucherActivityPojo

            // Fills the route and date line from the pojo's origin, destination and dayOfJourney,
            // in the argument order the sourceDestinationDate format expects.
            tvSourceDestinationDate.text = getString(
                R.string.sourceDestinationDate,
                intentData.origin,
                intentData.destination,
                intentData.dayOfJourney
            )
            tvDepartureTime.text = intentData.departureTime
            tvArrivalTime.text = intentData.arrivalTime
            tvBusType.text = intentData.busType
            tvPhoneNumber.text = getString(R.string.telephone, intentData.phoneNumber)
            Log.d("TAG", "getIntentData: ${intentData.destination}")
            // Glide loads the bank logo from imgURL into ivBankLogo and shows the launcher icon if
            // loading fails.
            Glide.with(this)
                .load(intentData.imgURL)
                .error(R.mipmap.ic_launcher)
                .into(ivBankLogo)


            // Here the passenger list is only logged. The adapter that shows it is built in
            // setPassengerDetailsAdapter, which reads the extra again.
            val list = bundle.get("PassengerList") as ArrayList<Seats>
            if (list.size > 0) {
                for (data in list) {
                    Log.d("TAG", "getIntentData: ${data.name}")
                }
            }
        }
    }

    /**
     * Relies on getIntentData having run first. Otherwise the order id, code, amount and bank name
     * show the empty defaults.
     */
    private fun setDataToTextViews() {
        orderId.text = getString(R.string.orderID, pnrNumber)
        tvVirtualAccountPaymentCode.text = voucherId
        // The amount is shown as the currency type, a space, then the raw query value. For
        // example, currencyType "X" and amount "150000" give "X 150000". The fare view below uses
        // the same text.
        tvAmount.text = "${AppData.currencyType} $amount"
        tvBankName.text = bankCode
        val tvFare = findViewById<TextView>(R.id.tvFare)
        tvFare.text = "${AppData.currencyType} $amount"

    }

    /**
     * Unlike getIntentData, this checks the extra null-safely, so a missing passenger list leaves
     * the RecyclerView without a layout manager or adapter instead of throwing.
     */
    private fun setPassengerDetailsAdapter() {
        val intent = intent
        val bundle = intent.extras
        if (bundle?.get("PassengerList") != null) {
            val list = bundle.get("PassengerList") as ArrayList<Seats>
            if (list.size > 0) {
                for (data in list) {
                    Log.d("TAG", "getIntentData: ${data.name}")
                }
            }
            // use a linear layout manager
            layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
            rvPassengerDetails.layoutManager = layoutManager
            // specify an viewAdapter
            val passengerDetailsAdapterVoucherActivity = PassengerDetailsAdapterVoucherActivity(this, list)
            rvPassengerDetails.adapter = passengerDetailsAdapterVoucherActivity
        }
    }


    /**
     * Back never leaves directly, because super is not called. It only opens the yes/no exit
     * dialog, whose answers arrive in okClick and cancelClick.
     */
    override fun onBackPressed() {
        dialog = DialogUtils.alertFunction(
            this,
            resources.getString(R.string.exit),
            resources.getString(R.string.wantToExit),
            resources.getString(R.string.yes),
            resources.getString(R.string.no),
            this
        )
    }

    /**
     * On "yes", closes the dialog, opens HomeActivity, then finishes this activity and the rest of
     * its affinity stack.
     */
    override fun okClick() {
        if (dialog != null && dialog!!.isShowing) {
            dialog?.cancel()
            val exitIntent = Intent(this, HomeActivity::class.java)
            exitIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(exitIntent)
            finish()
            finishAffinity()
        }
    }

    /**
     * On "no", only the dialog is closed. The countdown and polling keep running.
     */
    override fun cancelClick() {
        if (dialog != null && dialog!!.isShowing) {
            dialog?.cancel()
        }
    }

    /**
     * Stops the countdown and removes every pending Handler message, so no timer callback or
     * status poll outlives the activity.
     */
    override fun onDestroy() {
        countDownTimer?.cancel()
        mHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    /**
     * Builds the ticket-status request for this PNR and hands it to ApiRepo. The result comes back
     * through success, error or failure on this activity.
     */
    private fun callTicketDetailsApi() {
        val retrofit = APIClient.getClient()
        val apiInterface: ApiInterface = retrofit!!.create(ApiInterface::class.java)
        var yourPNRNumber: String = pnrNumber
        // Only the part after the first underscore is sent. For example, "AB_12345" becomes
        // "12345" and "A_B_C" becomes "B_C", while a PNR without an underscore is sent unchanged.
        if (pnrNumber.contains("_")) {
            yourPNRNumber = pnrNumber.substringAfter("_")
        }
        val call = apiInterface.virtualPayTicketStatus(yourPNRNumber)
        Log.d(TAG, "callTicketDetailsApi: ${call.request()}")

        val progressBar: ProgressBar = findViewById(R.id.progress_bar)
        // Passes this activity as both context and listener, the request string as the url key,
        // and the layout's progress_bar for ApiRepo to drive.
        ApiRepo.callRetrofit(call, this, call.request().toString(), this, progressBar, this)
    }

    /**
     * Acts only when doPrintTickets is present and the activity is not finishing. A null value, or
     * a reply that arrives after finish, is just logged.
     */
    override fun success(url: String, response: Any) {
        val ticketDetailsResponse = response as TicketDetailsVirtualPayModel
        if (ticketDetailsResponse.doPrintTickets != null && !isFinishing) {
            // A false reply from a background poll is ignored. Only a user-triggered check, with
            // showDialog true, shows "not confirmed" and clears the overlay; polling keeps going
            // either way.
            if (ticketDetailsResponse.doPrintTickets == false) {
                if (showDialog) {
                    showBookingStatusDialog(resources.getText(R.string.bookingIsNotConfirmed).toString(), "CANCEL", false)
                    showDialog = false
                    bookingStatusProgressBarLayout.gone()
                }
            } else if (ticketDetailsResponse.doPrintTickets == true) {
                // A true reply always shows the confirmed dialog, whatever triggered the call. It
                // then stops the timer and all pending polls, and the flag on the next line also
                // prevents any queued run from rescheduling itself.
                showBookingStatusDialog(resources.getText(R.string.bookingIsConfirmed).toString(), "VIEW TICKET", true)
                showDialog = false
                bookingStatusProgressBarLayout.gone()
                doPrintTickets = true
                mHandler.removeCallbacksAndMessages(null)
                countDownTimer?.cancel()
            }
        }

        Log.d(TAG, "Ticket details API : ${ticketDetailsResponse.doPrintTickets}")
        Log.d(TAG, "Ticket details API : ${ticketDetailsResponse.ticketNumber}")
        Log.d(TAG, "Ticket details API : ${ticketDetailsResponse.ticketEmail}")
    }

    /**
     * Errors are only logged. Polling continues because the runnable reposts itself whatever the
     * reply is, but a user-triggered check leaves its progress overlay visible.
     */
    override fun error(error: String) {
        Log.d(TAG, "error: $error")

    }

    override fun failure(message: String, url: String) {
        Log.d(TAG, "failure: $message")
    }

    /**
     * The runnable calls the API and then reposts itself 15,000 ms later for as long as
     * doPrintTickets is false. Posting it once at start begins the loop, and the loop ends on a
     * confirmed reply or when onDestroy clears the Handler.
     */
    private fun callTicketDetailsAPIBackground() {
        runnableThread = object : Runnable {
            override fun run() {
                if (!doPrintTickets) {
                    callTicketDetailsApi()
                    mHandler.postDelayed(this, 15000)
                }
            }
        }
        mHandler.post(runnableThread as Runnable)
    }

    /**
     * Builds a plain non-cancelable AlertDialog saying the booking is not confirmed, with a cancel
     * button whose handler does nothing but dismiss.
     */
    private fun bookingStatusDialog() {
        val alertBuilder = AlertDialog.Builder(this)
        alertBuilder.setTitle(getString(R.string.bookingConfirmation))
        alertBuilder.setMessage(getString(R.string.bookingIsNotConfirmed))
        alertBuilder.setPositiveButton(getString(R.string.cancel)) { dialog, which -> }
        val alert = alertBuilder.create()
        alert.setCancelable(false)
        alert.show()
    }
    /**
     * Reuses the dialog_feedback layout. moveToBookings picks the icon (ic_right or ic_cross) and
     * also decides whether the button navigates away or only closes the dialog.
     */
    private fun showBookingStatusDialog(message: String,positiveValue: String, moveToBookings: Boolean) {
        val dialog: AlertDialog = AlertDialog.Builder(context).create()
        val dialogView: View =
            LayoutInflater.from(context).inflate(R.layout.dialog_feedback, null)

        // Set up the dialog view elements here
        dialogView.findViewById<ImageView>(R.id.img_icon)
            .setImageResource(if (moveToBookings) R.drawable.ic_right else R.drawable.ic_cross)
        dialogView.findViewById<TextView>(R.id.tvContent).text =
            message
        dialogView.findViewById<Button>(R.id.btn_okay).text =
          positiveValue
        dialog.setCancelable(false)
        dialogView.findViewById<Button>(R.id.btn_okay).setOnClickListener {
            dialog.cancel()
            // For a confirmed booking, opens BookingDetailsActivity with the PNR and finishes this
            // activity and its affinity stack, so back does not return to the voucher.
            if(moveToBookings) {
                val intent = Intent(this, BookingDetailsActivity::class.java)
                // The extra's key is the value of the PNR_NUMBER string resource, so the receiving
                // screen has to read it with the same resource.
                intent.putExtra(getString(R.string.PNR_NUMBER), pnrNumber)
                startActivity(intent)
                finish()
                finishAffinity()
            }
        }

        dialog.setView(dialogView)
        dialog.show()
    }
}
