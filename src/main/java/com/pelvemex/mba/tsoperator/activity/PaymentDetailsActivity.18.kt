package com.pelvemex.mba.tsoperator.activity

import android.app.AlertDialog
import android.content.DialogInterface
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.AlertDialogListener
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.listener.DialogButtonListener
import com.pelvemex.mba.tsoperator.listener.DialogMultiButtonListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.deal_for_reservation.PromotionCoupon
import com.pelvemex.mba.tsoperator.util.common.firebaseLogEvent
import com.pelvemex.mba.tsoperator.util.dialog.DialogUtils
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.pelvemex.mba.tsoperator.util.extentions.visible
import com.google.android.material.textfield.TextInputEditText
import com.razorpay.PaymentData
import com.razorpay.PaymentResultWithDataListener
import com.weipl.checkout.WLCheckoutActivity

class PaymentDetailsActivity : AppCompatActivity(), OnItemClickListener, View.OnClickListener,
    ApiListener, AlertDialogListener, DialogInterface.OnClickListener, DialogButtonListener, DialogMultiButtonListener, PaymentResultWithDataListener, WLCheckoutActivity.PaymentResponseListener {

    private var promoCouponList: List<PromotionCoupon> = mutableListOf()
    private val TAG: String = PaymentDetailsActivity::class.java.simpleName
    private var isEPhoneBooking: String? = null

    private lateinit var dialog: AlertDialog

    var offerSelected =false
    private var pnrNumber: String = ""
    private var useEDiscount: String? = null

    private var promoCoupon: String? = null
    private var promoCouponUserID: String? = null

    private var isFareBreakupFail = false
    private var isCancelProtect = false

    private var razorPayPaymentSuccessUrl: String? = null
    private var razorPayPaymentFailureUrl: String? = null
    private var orderId: String = ""
    private var alertBuilder: AlertDialog? = null

    fun showpromoDialog() {
        // PROMO COUPON
        val mBuilder = AlertDialog.Builder(this)
        val mInflater = layoutInflater
        val mView = mInflater.inflate(R.layout.alertdialog_with_edittext, null)
        val etUserId: TextInputEditText = mView.findViewById(R.id.etIDNumber)
        val btnSave = mView.findViewById<TextView>(R.id.text_save)
        val btnCancel = mView.findViewById<TextView>(com.pelvemex.mba.canarapintotravel.R.id.text_cancel)
        mBuilder.setCancelable(false)
        mBuilder.setView(mView)
        btnSave.setOnClickListener {
            if (isNetworkAvailable()) {
                promoCouponUserID = etUserId.text!!.toString()
                dialog.dismiss()

                // These flags are set before fareBreakupApi() so that it sees the coupon state.
                offerSelected=true
                isFareBreakupFail = true
                fareBreakupApi()


            } else {
                noNetworkToast()
            }

        }

        btnCancel.setOnClickListener {
            val rvPromoCoupons = findViewById<RecyclerView>(R.id.rvPromoCoupons)
            val tvNoPromotionCoupon = findViewById<TextView>(R.id.tvNoPromotionCoupon)
            // The coupon list starts empty, so the "not found" text shows until a list has been
            // loaded.
            if (promoCouponList.isNotEmpty()) {
                rvPromoCoupons.visible()
                tvNoPromotionCoupon.gone()
                setPromoCouponAdapter(promoCouponList)

            } else {

                rvPromoCoupons.gone()
                tvNoPromotionCoupon.visible()
                tvNoPromotionCoupon.text = "Promotion Coupons not found"

            }
            // The coupon is cleared and the e-ticket discount flag reloaded, so the fare breakup
            // is requested again without a promo coupon.
            promoCoupon = ""

            useEDiscount = getUseETicket()

            if (isNetworkAvailable()) {
                fareBreakupApi()
            } else {
                noNetworkToast()
            }
            dialog.dismiss()
        }
        // The shared dialog field is assigned only after the listeners are set. The listeners read
        // it at click time, so opening either promo dialog replaces the one they dismiss.
        dialog = mBuilder.create()
        dialog.show()
    }
    fun showPaymentConfirmDialog() {
        // PROMO COUPON
        val mBuilder = AlertDialog.Builder(this)
        val mInflater = layoutInflater
        val mView = mInflater.inflate(R.layout.alertdialog_with_edittext, null)
        val etUserId: TextInputEditText = mView.findViewById(R.id.etIDNumber)
        val btnSave = mView.findViewById<TextView>(R.id.text_save)
        val btnCancel = mView.findViewById<TextView>(com.pelvemex.mba.canarapintotravel.R.id.text_cancel)
        mBuilder.setCancelable(false)
        mBuilder.setView(mView)
        btnSave.setOnClickListener {
            if (isNetworkAvailable()) {
                promoCouponUserID = etUserId.text!!.toString()
                dialog.dismiss()

                offerSelected=true
                isFareBreakupFail = true
                fareBreakupApi()


            } else {
                noNetworkToast()
            }

        }

        btnCancel.setOnClickListener {
            val rvPromoCoupons = findViewById<RecyclerView>(R.id.rvPromoCoupons)
            val tvNoPromotionCoupon = findViewById<TextView>(R.id.tvNoPromotionCoupon)
            if (promoCouponList.isNotEmpty()) {
                rvPromoCoupons.visible()
                tvNoPromotionCoupon.gone()
                setPromoCouponAdapter(promoCouponList)

            } else {

                rvPromoCoupons.gone()
                tvNoPromotionCoupon.visible()
                tvNoPromotionCoupon.text = "Promotion Coupons not found"

            }
            promoCoupon = ""

            useEDiscount = getUseETicket()

            if (isNetworkAvailable()) {
                fareBreakupApi()
            } else {
                noNetworkToast()
            }
            dialog.dismiss()
        }
        dialog = mBuilder.create()
        dialog.show()
    }

    override fun onCenterButtonClick(name: String, email: String, phone: String) {
        if (isNetworkAvailable()) {
            resendOtpApi()
        } else {
            noNetworkToast()
        }
    }

    override fun onRightButtonClick(otp: String, builder: AlertDialog, name: String, email: String, phone: String) {
        // The dialog is kept before the OTP check, so it is stored even when the OTP is empty and
        // nothing is sent.
        alertBuilder = builder
        if (otp.isEmpty()) {
            toast("Please enter OTP")
        } else {
            if (isNetworkAvailable()) {
                validateCouponOtpApi(otp)
            } else {
                noNetworkToast()
            }


        }
    }

    private fun cancelProtectLayout() {
        val layoutCancelProtect = findViewById<LinearLayout>(R.id.layout_cancel_protect)
        val chkCancelProtect = findViewById<CheckBox>(R.id.chkCancelProtect)
        // An e-phone booking always hides cancel protection, whatever AppData says.
        if (isEPhoneBooking == "true") {
            layoutCancelProtect.gone()
            chkCancelProtect.isChecked =
                false
            isCancelProtect = false
        } else {
            if (!AppData.isCancelProtect()) {

                layoutCancelProtect.gone()
                chkCancelProtect.isChecked =
                    false
                isCancelProtect = false
            } else {
                layoutCancelProtect.visible()
                isCancelProtect = true
                chkCancelProtect.isChecked =
                    true
                // A mandatory option locks the box in its checked state. isEnabled is never set
                // back to true here.
                if (AppData.isCancelProtectMandatory()) {
                    chkCancelProtect.isEnabled =
                        false
                }
            }
        }

    }


    override fun onPaymentSuccess(s: String?, paymentData: PaymentData?) {
        Log.d(TAG, "RazorPaySuccess Message" + s)
        Log.d(TAG, "RazorPaySuccess Paymentid" + paymentData?.paymentId)
        Log.d(TAG, "RazorPaySuccess orderid" + paymentData?.orderId)
        val eventName = "payment_details"
        val value = "razorpay payment success"
        firebaseLogEvent(eventName, "payment_success", value)

        val apiInterface: ApiInterface =
            APIClient.getClient()!!.create(ApiInterface::class.java)
        // If paymentData is null, paymentId.toString() sends the literal text "null". Double
        // quotes are stripped from the PNR first, so only the bare value goes out.
        val call = apiInterface.razorPaySuccess(pnrNumber = pnrNumber.replace("\"", ""), razorPaySuccessId = paymentData?.paymentId.toString(), status = "true")
        // The request URL is built before the call is handed over, so the same string is both
        // logged and passed to callRetrofit.
        razorPayPaymentSuccessUrl = call.request().toString()
        Log.d(TAG, "onRazorPayPaymentSuccessCall: razorPayPaymentSuccessUrl $razorPayPaymentSuccessUrl")
        ApiRepo.callRetrofit(call, this, razorPayPaymentSuccessUrl!!, this, findViewById<ProgressBar>(R.id.progress_bar), this)

        val message = getString(R.string.viewTicketMessage)
        val positiveButtonText = getString(R.string.viewTicket)
        // This dialog appears right away and does not wait for the result of the success report
        // above.
        DialogUtils.customSingleButtonDialog(this, message, positiveButtonText, R.drawable.ic_right, this)
    }

    override fun onPaymentError(i: Int, s: String?, paymentData: PaymentData?) {
        Log.d(TAG, "RazorPayFailure Message" + s)
        Log.d(TAG, "RazorPayFailure Paymentid" + paymentData?.paymentId)
        Log.d(TAG, "RazorPayFailure orderid" + paymentData?.orderId)

        val eventName = "payment_details"
        val value = "razorpay payment failed"
        firebaseLogEvent(eventName, "payment_failed", value)

        val apiInterface: ApiInterface =
            APIClient.getClient()!!.create(ApiInterface::class.java)
        // The failure report sends orderId rather than the id from paymentData; orderId stays ""
        // unless it has been assigned.
        val call = apiInterface.razorPayFailure(pnrNumber = pnrNumber.replace("\"", ""), razorPaySuccessId = orderId, status = "true")
        razorPayPaymentFailureUrl = call.request().toString()
        Log.d(TAG, "onRazorPayPaymentFailureApiCall: razorPayPaymentFailureUrl $razorPayPaymentFailureUrl")
        ApiRepo.callRetrofit(call, this, razorPayPaymentFailureUrl!!, this, findViewById<ProgressBar>(R.id.progress_bar), this)

        // The dialog is created with the activity as its context, and it can only be closed with
        // the okay button.
        val builder: AlertDialog = this.let {
            AlertDialog.Builder(it).create()
        }

        val inflater = LayoutInflater.from(this)
        val view: View = inflater.inflate(R.layout.dialog_feedback, null)
        builder.setCancelable(false)
        view.findViewById<ImageView>(R.id.img_icon).setImageResource(R.drawable.ic_right)
        view.findViewById<TextView>(R.id.tvContent).text = getString(R.string.paymentFailed)
        view.findViewById<Button>(R.id.btn_okay).text = getString(R.string.okay)
        view.findViewById<Button>(R.id.btn_okay).setOnClickListener { builder.cancel() }
        builder.setView(view)
        builder.show()


    }


    /**
     * String(ByteArray) and toByteArray() both use the platform default charset.
     */
    private fun decryptToBase64(data: String): String =
        String(Base64.decode(data.toByteArray(), Base64.DEFAULT))

    private fun encryptToBase64(data: String): String =
        String(Base64.encode(data.toByteArray(), Base64.DEFAULT))

    // The merchant id is stored Base64-encoded with a Base64 key of sub domain + server date mixed in
    private fun decryptMerchantId(data: String): String {
        // The key is the trimmed sub domain followed by the server date with its hyphens dropped,
        // so "YYYY-MM-DD" contributes "YYYYMMDD".
        val stringKey: String = AppData.subDomainName.trim() + AppData.serverDate.replace("-", "").trim()
        // Base64.DEFAULT ends its output with a newline, so trim() is needed for the key to match
        // its copy inside the decoded data.
        val mySecKey: String = encryptToBase64(stringKey).trim()
        val DEFAULT_KEY = mySecKey
        val decripedData = decryptToBase64(data).trim()
        // Every occurrence of the key is removed; if the key is absent, the decoded text is
        // returned unchanged.
        val decrypted = decripedData.replace(DEFAULT_KEY, "")
        return decrypted
    }

}
