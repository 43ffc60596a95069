package com.pelvemex.mba.tsoperator.activity

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.ProgressBar

import androidx.appcompat.app.AppCompatActivity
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
import com.pelvemex.mba.tsoperator.pojo.PhonepeStatus
import com.pelvemex.mba.tsoperator.pojo.phonepe.DeviceContext
import com.pelvemex.mba.tsoperator.pojo.phonepe.PaymentInstrument
import com.pelvemex.mba.tsoperator.pojo.resend_otp_coupon.ResendOtpCoupon
import com.pelvemex.mba.tsoperator.pojo.seats.Contacts
import com.pelvemex.mba.tsoperator.pojo.service_details.PopupDetails
import com.pelvemex.mba.tsoperator.pojo.validate_coupon_otp.ValidateCouponOtp
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.dialog.DialogUtils
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.phonepe.intent.sdk.api.B2BPGRequestBuilder
import com.phonepe.intent.sdk.api.PhonePe
import com.phonepe.intent.sdk.api.PhonePeInitException
import com.razorpay.Checkout
import com.razorpay.PaymentResultWithDataListener
import com.weipl.checkout.WLCheckoutActivity
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class PaymentDetailsActivity : AppCompatActivity(), OnItemClickListener,
    View.OnClickListener, ApiListener, AlertDialogListener,
    DialogInterface.OnClickListener, DialogButtonListener,
    DialogMultiButtonListener,
    PaymentResultWithDataListener, WLCheckoutActivity.PaymentResponseListener {
    private val TAG: String = PaymentDetailsActivity::class.java.simpleName
    private var contactDetails: Contacts? = null
    private var dialog: AlertDialog? = null
    private var deviceId: String? = null
    private var couponCode: String? = null
    private var key: String? = null

    private var email: String? = null
    private var dialogType: String? = null
    private val B2B_PG_REQUEST_CODE: Int = 100
    var merchantID: String = ""

    var merchantTransactionID: String = ""
    var saltKey: String? = null
    var saltIndex: String? = null

    private fun initPhonePe(jsonObject: JsonObject) {

        PhonePe.init(this)

        createUpiIntent(jsonObject)
    }

    private fun createUpiIntent(jsonObject: JsonObject) {

        val requestPayMap: MutableMap<String, Any> = HashMap()

        requestPayMap.put("merchantTransactionId", jsonObject.get("pnr_number").asString)
        merchantTransactionID = jsonObject.get("pnr_number").asString
        requestPayMap.put("merchantId", decryptMerchantId(jsonObject.get("merchant_id").asString))
        merchantID = decryptMerchantId(jsonObject.get("merchant_id").asString)

        requestPayMap.put(
            "merchantUserId",
            (jsonObject.get("passenger_name").asString + jsonObject.get("pnr_number").asString).replace(
                " ", ""
            )
        )
        requestPayMap.put("amount", jsonObject.get("amount").asLong)
        requestPayMap.put("mobileNumber", jsonObject.get("amount").asString)
        requestPayMap.put(
            "callbackUrl",
            jsonObject.get("callback_url").asString.replace("=", "=")
        )

        // Create a PaymentInstrument object
        val paymentInstrument = PaymentInstrument()
        paymentInstrument.type = "UPI_INTENT"
        paymentInstrument.targetApp = "com.phonepe.simulator"
        requestPayMap.put("paymentInstrument", paymentInstrument)

        //adding device context
        val deviceContext = DeviceContext()
        deviceContext.deviceOS = "ANDROID"
        requestPayMap.put("deviceContext", deviceContext)

        val jsonString = Gson().toJson(requestPayMap)
        val base64Body = encryptToBase64(jsonString)
        Log.d("base64Body->>>>", Gson().toJson(requestPayMap))
        saltKey = decryptMerchantId(jsonObject.get("salt").asString)


        val checksumString = base64Body + "/pg/v1/pay" + decryptMerchantId(jsonObject.get("salt").asString)
        val sha256 = getSha256Hash(checksumString)
        val checksum = "$sha256###1"

        val b2BPGRequest = B2BPGRequestBuilder()
            .setData(base64Body)
            .setChecksum(checksum).setUrl("/pg/v1/pay")
            .build()

        Log.d("requestData->>>>", "${b2BPGRequest.data}")
        Log.d("request->>>", "${b2BPGRequest.checksum}")
        Log.d("requestURL", "${b2BPGRequest.apiUrl}")
        try {
            // Obtain the PhonePe Intent for the PhonePe simulator package
            val intent = PhonePe.getImplicitIntent(this, b2BPGRequest, "com.phonepe.simulator")

            startActivityForResult(intent, B2B_PG_REQUEST_CODE)
        } catch (e: PhonePeInitException) {
            // Handle exceptions related to PhonePe initialization.
            Log.d("PhonePe Failed", e.message!!)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == B2B_PG_REQUEST_CODE) {
            getPhonepeTransactionsStatus()
        }
    }

    private fun getPhonepeTransactionsStatus() {
        getPhonepeTransactionsStatusAPI()
    }

    private var phonepeStatusUrl: String? = null
    private fun getPhonepeTransactionsStatusAPI() {

        val client = getClient()
        val service = client.create(ApiInterface::class.java)

        val status = "/pg/v1/status/"+merchantID+"/"+merchantTransactionID+saltKey

       val sha256 = getSha256Hash(status)

        val checksum = "$sha256###1"

        val call: Call<PhonepeStatus> = service.getPhonepeTransactionStatus(checksum, "YOUR_MERCHANT_ID", "YOUR_MERCHANT_ID", merchantTransactionID)
        phonepeStatusUrl = call.request().toString()

        Log.d(TAG, "phonePeStatusCall: phonepeStatusUrl $phonepeStatusUrl")
        ApiRepo.callRetrofit(
            call,
            this,
            phonepeStatusUrl!!,
            this@PaymentDetailsActivity,
            findViewById<View>(R.id.progress_bar) as ProgressBar,
            this
        )
    }

    fun getClient(): Retrofit {
        val client = OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS).build()
        return Retrofit.Builder().baseUrl("https://api-preprod.phonepe.com/")
            .client(client)
            .addConverterFactory(GsonConverterFactory.create(APIClient.gson))
            .build()
    }

    fun getSha256Hash(password: String): String? {
        return try {
            var digest: MessageDigest? = null
            try {
                digest = MessageDigest.getInstance("SHA-256")
            } catch (e1: NoSuchAlgorithmException) {
                e1.printStackTrace()
            }
            digest?.reset()
            bin2hex(digest?.digest(password.toByteArray(Charsets.UTF_8))!!)
        } catch (ignored: Exception) {
            null
        }
    }

    private fun bin2hex(data: ByteArray): String {
        val hex = StringBuilder(data.size * 2)
        for (byte in data) hex.append(String.format("%02x", byte))
        return hex.toString()
    }

    private fun showPopUpDetailsDialog() {
        if (AppData.isPopUpEnabled()) {
            if (GsonBuilder().create().fromJson(
                    ModelPreferencesManager.getPreferences()
                        .getString("popupDetails", null), PopupDetails::class.java
                ) != null
            ) {
                val popupDetailsDialogBean =
                    GsonBuilder().create().fromJson(
                        ModelPreferencesManager.getPreferences()
                            .getString("popupDetails", null), PopupDetails::class.java
                    )
                if (popupDetailsDialogBean?.id != null) {
                    dialogType = getString(R.string.popupDetailsDialog)
                    dialog = DialogUtils.alertFunction(
                        this,
                        "${popupDetailsDialogBean.title}",
                        "${popupDetailsDialogBean.message}", getString(R.string.Continue),
                        getString(R.string.cancel), this
                    )
                } else {
                    showPopUpDetailsOnReturnTrip()
                }
            } else {
                showPopUpDetailsOnReturnTrip()
            }
        } else {
            showDialog()
        }
    }

    private fun showPopUpDetailsOnReturnTrip() {
        if (AppData.isPopUpEnabled()) {
            if (GsonBuilder().create().fromJson(
                    ModelPreferencesManager.getPreferences()
                        .getString("isRoundTripPopupDetails", null), PopupDetails::class.java
                ) != null
            ) {
                val popupDetailsReturnTripDialogBean =
                    GsonBuilder().create().fromJson(
                        ModelPreferencesManager.getPreferences()
                            .getString("isRoundTripPopupDetails", null), PopupDetails::class.java
                    )
                if (popupDetailsReturnTripDialogBean?.id != null) {
                    dialogType = getString(R.string.popupDetailsReturnTripDialog)
                    dialog = DialogUtils.alertFunction(
                        this,
                        "${popupDetailsReturnTripDialogBean.title}",
                        "${popupDetailsReturnTripDialogBean.message}", getString(R.string.Continue),
                        getString(R.string.cancel), this
                    )

                } else {
                    showDialog()
                }
            } else {
                showDialog()
            }
        } else {
            showDialog()
        }
    }

    private fun razorPayPayment(
        merchantKey: String,
        name: String,
        description: String,
        image: String,
        themeColor: String,
        currency: String,
        order_id: String,
        amount: String,
        cust_email: String,
        cust_contact: String
    ) {
        val activity: Activity = this
        val checkout = Checkout()
        checkout.setKeyID(merchantKey)
        try {
            val options = JSONObject()
            options.put("name", name)
            options.put("description", description)
            options.put("image", image)
            options.put("theme.color", themeColor)
            options.put("currency", currency)
            options.put("order_id", order_id)
            options.put("amount", amount)

            val preFill = JSONObject()
            preFill.put("email", cust_email)
            preFill.put("contact", cust_contact)
            options.put("prefill", preFill)

            checkout.open(activity, options)
        } catch (e: Exception) {
            Log.d(TAG, "Error in payment: " + e.message)
            e.printStackTrace()
        }
    }


    private fun showDialog() {
        var confirmBookingText = getString(R.string.paymentConfirmText)
        confirmBookingText = confirmBookingText.replace("{TIME}", "10 min")
        confirmBookingText =
            confirmBookingText.replace(
                "{EMAILID}",
                contactDetails?.email ?: getString(R.string.empty)
            )
        confirmBookingText =
            confirmBookingText.replace(
                "{CONTACTNO}",
                contactDetails?.mobileNumber ?: getString(R.string.empty)
            )

        dialogType = getString(R.string.CONFIRM_BOOKING)
        dialog = DialogUtils.alertFunction(
            this,
            getString(R.string.CONFIRMATION),
            confirmBookingText,
            getString(R.string.ok),
            getString(R.string.cancel), this
        )
    }

    private fun validateCouponOtpApi(otpp: String) {
        val client = APIClient.getClient()!!
        val services = client.create(ApiInterface::class.java)


        val call: Call<List<ValidateCouponOtp>> =
            services.validateCouponOtp(couponCode, otpp, key, deviceId)
        couponOtpUrl = call.request().toString()
        Log.d(TAG, "validateCouponOtpCall: couponOtpUrl $couponOtpUrl")
        ApiRepo.callRetrofit(
            call,
            this,
            couponOtpUrl!!,
            this@PaymentDetailsActivity,
            findViewById<View>(R.id.progress_bar) as ProgressBar,
            this
        )
    }

    private var couponOtpUrl: String? = null

    private var resendOtpUrl: String? = null
    private fun resendOtpApi() {
        val client = APIClient.getClient()!!
        val services = client.create(ApiInterface::class.java)

        val call: Call<List<ResendOtpCoupon>> =
            services.resendOtpForCoupon(couponCode, email, deviceId)
        resendOtpUrl = call.request().toString()
        Log.d(TAG, "resendOtpCall: resendOtpUrl $resendOtpUrl")
        ApiRepo.callRetrofit(
            call,
            this,
            resendOtpUrl!!,
            this@PaymentDetailsActivity,
            findViewById<View>(R.id.progress_bar) as ProgressBar,
            this
        )
    }
}
