package com.pelvemex.mba.tsoperator.activity

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.adapter.PaymentMethodAdapter
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.AlertDialogListener
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.listener.DialogButtonListener
import com.pelvemex.mba.tsoperator.listener.DialogMultiButtonListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.deal_for_reservation.PromotionCoupon
import com.pelvemex.mba.tsoperator.pojo.fare_breakup.FareBreakupModel
import com.pelvemex.mba.tsoperator.pojo.service_details.PayGayType
import com.pelvemex.mba.tsoperator.pojo.ticket_details.TicketDetailsModel
import com.pelvemex.mba.tsoperator.util.common.updateFirebase
import com.pelvemex.mba.tsoperator.util.dialog.DialogUtils
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.pelvemex.mba.tsoperator.util.extentions.visible
import com.razorpay.PaymentResultWithDataListener
import com.weipl.checkout.WLCheckoutActivity
import java.io.Serializable

/**
 * Handles the payment method screen, including dialog button callbacks, API results and payment
 * gateway results.
 */
class PaymentDetailsActivity : AppCompatActivity(), OnItemClickListener, View.OnClickListener,ApiListener,
    AlertDialogListener,
    DialogInterface.OnClickListener, DialogButtonListener, DialogMultiButtonListener, PaymentResultWithDataListener,
    WLCheckoutActivity.PaymentResponseListener {

    private lateinit var paymentOptionList: MutableList<PayGayType>
    private lateinit var paymentMethodList: MutableList<PayGayType>
    private var promoCouponList = mutableListOf<PromotionCoupon>()
    private lateinit var paymentMethodAdapter: PaymentMethodAdapter
    private lateinit var layoutManager: RecyclerView.LayoutManager
    private var lastSelectedPositionPaymentMethod = 0
    /**
     * Stored as the strings "true" or "false", not as Boolean.
     */
    private var isWalletBooking = "false"
    private var isEPhoneBooking = "false"
    private var payMethodId: String? = ""
    private var payGayType: String? = ""
    private lateinit var alertDialog: AlertDialog
    private lateinit var dialog: AlertDialog
    private var pnrNumber:String?=""
    private var totalPayableFare: Double =0.0
    private val TAG = PaymentDetailsActivity::class.java.simpleName
    private var returnDate = ""
    private var boardingDestination: String=""
    private var ticketDetailsModel: TicketDetailsModel?=null
    private var dialogType = ""

    private fun showPromotionValidation(data: FareBreakupModel) {
        try {
            // A null message throws here and is only logged, so no dialog shows, but the coupon
            // list and fare breakup are still refreshed below.
            val msg = data.message!!
            alertDialog = DialogUtils.showOkDialog(this, "", "${msg}", true, "OK", this)
        } catch (exceptionMsg: Exception) {
            Log.d(TAG, "exceptionMsg " + exceptionMsg.message)
        }
        setPromoCouponAdapter(promoCouponList)
        if (isNetworkAvailable(this)) {
            fareBreakupApi()
        } else noNetworkToast(this)
    }

    override fun error(error: String) {
        toast(this, error)
        Log.d(TAG, "server=> error " + error)
        // Failure analytics are keyed by method id: "1" online, "2" phone, "3" wallet. Any other
        // id logs nothing.
        if (payMethodId == "1") {
            updateFirebase("bookonline", "bookOnlineFailure", this@PaymentDetailsActivity)
        } else if (payMethodId == "2") {
            updateFirebase("phonebooking", "phoneBookingFailure", this@PaymentDetailsActivity)
        } else if (payMethodId == "3") {
            updateFirebase("walletbooking", "walletBookingFailure", this@PaymentDetailsActivity)
        }
        // The catch also covers reading `dialog` before it has been assigned, which throws for a
        // lateinit property.
        try {
            if (dialog != null && dialog.isShowing) dialog.cancel()
        } catch (exceptionMsg: Exception) {
            Log.d(TAG, "exceptionMsg " + exceptionMsg.message)
        }
    }

    override fun failure(message: String, url: String) {
        Log.d(TAG, "server=> failure url " + url)
        // Failures from URLs containing "conpay" are ignored entirely: no toast, no analytics, and
        // the dialog stays open.
        if (!(url.contains("conpay"))){
            toast(this, message)
            Log.d(TAG, "server=> message " + message)
            if (payMethodId == "1") {
                updateFirebase("bookonline", "bookOnlineFailure", this@PaymentDetailsActivity)
            } else if (payMethodId == "2") {
                updateFirebase("phonebooking", "phoneBookingFailure", this@PaymentDetailsActivity)
            } else if (payMethodId == "3") {
                updateFirebase("walletbooking", "walletBookingFailure", this@PaymentDetailsActivity)
            }
            try {
                if (dialog != null && dialog.isShowing) dialog.cancel()
            } catch (exceptionMsg: Exception) {
            }
        }
    }

    override fun okClick() {
        // The popup details dialog leads to the return trip popup, which then leads to
        // `showDialog()`. Each step runs only while the current dialog is showing.
        if (dialogType == getString(R.string.popupDetailsDialog)) {
            if (dialog != null && dialog.isShowing) {
                dialog.cancel()
                showPopUpDetailsOnReturnTrip()
            }
        } else if (dialogType == getString(R.string.popupDetailsReturnTripDialog)) {
            if (dialog != null && dialog.isShowing) {
                dialog.cancel()
                showDialog()
            }
        }else if (dialogType==getString(R.string.CONFIRM_BOOKING)) {
            // Books as a round trip only when the app is in round trip mode and a return date is
            // set. Otherwise it books a single e-ticket.
            if (AppData.isRoundTrip()&& returnDate.length>0) {
                if (isNetworkAvailable(this))
                    roundTripApi()
                else
                    noNetworkToast(this)
            } else {
                if (isNetworkAvailable(this))
                    bookETicketApi()
                else
                    noNetworkToast(this)
            }
        }else if (dialogType==getString(R.string.ERROR_BOOKING)) {
                if (dialog != null && dialog.isShowing)
                    dialog.cancel()
                // After a booking error, OK shows the payment method list again so another method
                // can be chosen.
                setPaymentMethodAdpater()
                visible(findViewById<LinearLayout>(R.id.layout_payment_option))
        }else if (dialogType==getString(R.string.EXCLUDE_WALLET)) {
            if (dialog != null && dialog.isShowing)
                dialog.cancel()
        } else {
            if (dialog != null && dialog.isShowing) dialog.cancel()
        }
    }

    override fun cancelClick() {
        if (dialogType == getString(R.string.CONFIRM_BOOKING)) {
            if (dialog != null && dialog.isShowing) dialog.cancel()
        }
        // These checks are separate ifs, so one dialog type can reach the final else. The
        // `isShowing` guard keeps that from cancelling twice.
        if (dialogType == getString(R.string.popupDetailsDialog)) {
            if (dialog != null && dialog.isShowing) dialog.cancel()
        }
        if (dialogType == getString(R.string.popupDetailsReturnTripDialog)) {
            if (dialog != null && dialog.isShowing) dialog.cancel()
        }else if (dialogType==getString(R.string.ERROR_BOOKING)) {
            // After a booking error, Cancel opens the top-up screen with the payable fare. A
            // negative request code means no result comes back to `onActivityResult`.
            intent = Intent(this, AddMoneyActivity::class.java)
            intent.putExtra("amount", totalPayableFare)
            intent.putExtra("isFromBooking", true)
            startActivityForResult(intent, -1)
        } else if (dialogType==getString(R.string.EXCLUDE_WALLET)) {
            // Declining wallet exclusion resets selection to the first payment method and rebuilds
            // the list.
            lastSelectedPositionPaymentMethod = 0
            isEPhoneBooking = "false"
            isWalletBooking = "false"
            // `payGayType` becomes null when there are no payment options.
            payGayType = if (paymentOptionList.isNotEmpty()) {
                paymentOptionList[0].payGayTypeId
            } else {
                null
            }
            layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
            findViewById<RecyclerView>(R.id.rvPaymentMethod).layoutManager = layoutManager
            paymentMethodAdapter = PaymentMethodAdapter(
                this,
                this,
                paymentMethodList,
          lastSelectedPositionPaymentMethod)
            findViewById<RecyclerView>(R.id.rvPaymentMethod).adapter = paymentMethodAdapter
            if (paymentMethodList!!.size > 0)
                 payMethodId =  paymentMethodList!![0].payGayTypeId
            // The option chooser is shown only when there is more than one option.
            if (paymentOptionList.size > 1) {
                visible(findViewById<LinearLayout>(R.id.layout_payment_option))
            }
            // The fare breakup is fetched again because the payment method changed.
            if (isNetworkAvailable(this)) {
                fareBreakupApi()
            } else noNetworkToast(this)
            if (dialog != null && dialog.isShowing) dialog.cancel()
        } else {
            if (dialog != null && dialog.isShowing) dialog.cancel()
        }
    }

    /**
     * Any button on a plain dialog just dismisses it.
     */
    override fun onClick(alertDialog: DialogInterface?, which: Int) {
        alertDialog?.cancel()
    }

    override fun onOkButtonClick() {

        intent = Intent(this@PaymentDetailsActivity, BookingDetailsActivity::class.java)
        // Double quotes are stripped from the destination before it is passed on.
        intent.putExtra(getString(R.string.BOARDING_DESTINATION), boardingDestination.replace("\"",""))
        // The cast picks the Serializable overload of `putExtra`. `ticketDetailsModel` may still
        // be null.
        intent.putExtra(getString(R.string.TICKET_DETAILS), ticketDetailsModel as Serializable?)
        intent.putExtra(getString(R.string.NAVIGATE_TYPE), getString(R.string.TICKET_DETAILS))
        intent.putExtra(getString(R.string.PNR_NUMBER), pnrNumber)
        intent.putExtra(getString(R.string.showGooglePlayInAppReview), true)
        startActivity(intent)
    }
}
