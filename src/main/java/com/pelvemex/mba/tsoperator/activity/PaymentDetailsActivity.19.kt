package com.pelvemex.mba.tsoperator.activity

import android.app.AlertDialog
import android.content.DialogInterface
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.listener.AlertDialogListener
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.listener.DialogButtonListener
import com.pelvemex.mba.tsoperator.listener.DialogMultiButtonListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.util.dialog.DialogUtils
import com.razorpay.PaymentResultWithDataListener
import com.weipl.checkout.WLCheckoutActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PaymentDetailsActivity : AppCompatActivity(), OnItemClickListener, View.OnClickListener, ApiListener, AlertDialogListener,
    DialogInterface.OnClickListener, DialogButtonListener, DialogMultiButtonListener, PaymentResultWithDataListener,
    WLCheckoutActivity.PaymentResponseListener {

    private var dialog: AlertDialog? = null
    private var pnrNumber: String? = null

    private val TAG = PaymentDetailsActivity::class.java.simpleName

    override fun wlCheckoutPaymentError(response: JSONObject) {
        Log.d("wlCheckoutPaymntRespons", response.toString())
        // JSONObject.get throws JSONException when "msg" is missing.
        val pStatus = response.get("msg").toString()
        val rawStatus: String = pStatus

        // The message is pipe separated; index 3 holds the transaction id
        val pStatusDescArr = pStatus.split("|")
        // Kotlin's split with a String delimiter treats "|" literally, not as a regex. A message
        // with fewer than four fields throws here before any call or dialog.
        val pTxnID = pStatusDescArr[3]
        // The whole raw message is encoded and sent, not only the transaction id.
        val encrypted = encryptToBase64(rawStatus)

        // The transaction id is kept in pnrNumber for later use by this activity.
        pnrNumber = pTxnID

        // The !! throws if getClient() returns null.
        val conPayTechProcess3ApiCall: Call<String> =
            APIClient.getClient()!!.create(ApiInterface::class.java).conPayTechProcess3Api(pTxnID, encrypted, true)
        Log.d(
            TAG,
            "conPayTechProcess3ApiCall: conPayTechProcess3ApiUrl " + conPayTechProcess3ApiCall.request().toString()
        )
        // The call is asynchronous and its result is only logged; the failure dialog below is
        // shown without waiting for it, and network failures are ignored.
        conPayTechProcess3ApiCall.enqueue(object : Callback<String?> {
            override fun onResponse(call: Call<String?>, response: Response<String?>) {
                Log.d(TAG, "onResponse: " + response.body())

            }

            override fun onFailure(call: Call<String?>, t: Throwable) {

            }
        })

        // This local dialog shadows the field, so the field dialog is left unchanged.
        val dialog = AlertDialog.Builder(this).create()
        val dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_feedback, null)
        dialog.setCancelable(false)
        dialogView.findViewById<ImageView>(R.id.img_icon)
            .setImageResource(R.drawable.ic_right)
        dialogView.findViewById<TextView>(R.id.tvContent).text = getString(R.string.paymentFailed)
        dialogView.findViewById<Button>(R.id.btn_okay).text = getString(R.string.okay)
        dialogView.findViewById<Button>(R.id.btn_okay).setOnClickListener {
            dialog.cancel()
        }
        dialog.setView(dialogView)
        dialog.show()
    }

    override fun wlCheckoutPaymentResponse(response: JSONObject) {
        Log.d("wlCheckoutPaymntRespons", response.toString())
        val pStatus = response.get("msg").toString()
        val rawStatus: String = pStatus

        // The message is pipe separated; index 0 holds the status code, index 3 the transaction id
        val pStatusDescArr = pStatus.split("|")
        val pTxnID = pStatusDescArr[3]
        val encrypted = encryptToBase64(rawStatus)

        pnrNumber = pTxnID

        val conPayTechProcess3ApiCall: Call<String> =
            APIClient.getClient()!!.create(ApiInterface::class.java).conPayTechProcess3Api(pTxnID, encrypted, true)
        Log.d(
            TAG,
            "conPayTechProcess3ApiCall: conPayTechProcess3ApiUrl " + conPayTechProcess3ApiCall.request().toString()
        )
        // The result is only logged. The dialog chosen below depends on the status code alone, not
        // on this call.
        conPayTechProcess3ApiCall.enqueue(object : Callback<String?> {
            override fun onResponse(call: Call<String?>, response: Response<String?>) {
                Log.d(TAG, "onResponse: " + response.body())

            }

            override fun onFailure(call: Call<String?>, t: Throwable) {

            }
        })

        // "0300" marks a successful payment
        if (pStatusDescArr[0] == "0300") {
            // This activity receives the button callback as the DialogButtonListener.
            DialogUtils.customSingleButtonDialog(
                this,
                getString(R.string.viewTicketMessage),
                getString(R.string.viewTicket),
                R.drawable.ic_right,
                this
            )
        } else {
            val dialog = AlertDialog.Builder(this).create()
            val dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_feedback, null)
            dialog.setCancelable(false)
            dialogView.findViewById<ImageView>(R.id.img_icon)
                .setImageResource(R.drawable.ic_right)
            dialogView.findViewById<TextView>(R.id.tvContent).text =
                getString(R.string.paymentFailed)
            dialogView.findViewById<Button>(R.id.btn_okay).text = getString(R.string.okay)
            dialogView.findViewById<Button>(R.id.btn_okay).setOnClickListener {
                dialog.cancel()
            }
            dialog.setView(dialogView)
            dialog.show()
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the return from the checkout screen, and calls
        // fareBreakupApi on the main thread after 2000 ms.
        GlobalScope.launch(Dispatchers.Main) {
            delay(2000)
            fareBreakupApi()
        }
    }

    override fun onLeftButtonClick() {
    }

}
