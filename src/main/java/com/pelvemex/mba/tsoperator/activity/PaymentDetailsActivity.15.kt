package com.pelvemex.mba.tsoperator.activity

import android.content.DialogInterface
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.listener.AlertDialogListener
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.listener.DialogButtonListener
import com.pelvemex.mba.tsoperator.listener.DialogMultiButtonListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.VoucherActivityPojo
import com.pelvemex.mba.tsoperator.pojo.available_routes.Result
import com.pelvemex.mba.tsoperator.pojo.deal_for_reservation.DealForReservation
import com.pelvemex.mba.tsoperator.pojo.payment_html_response.HtmlResponse
import com.pelvemex.mba.tsoperator.pojo.seats.Seats
import com.pelvemex.mba.tsoperator.pojo.service_details.PayGayType
import com.pelvemex.mba.tsoperator.util.common.getPassengerDetailsArrayList
import com.pelvemex.mba.tsoperator.util.common.setPassengerDetailsArrayList
import com.pelvemex.mba.tsoperator.util.dialog.DialogUtils
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.razorpay.PaymentResultWithDataListener
import com.weipl.checkout.WLCheckoutActivity
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import java.io.Serializable
import java.net.URLEncoder

class PaymentDetailsActivity : AppCompatActivity(), OnItemClickListener, View.OnClickListener, ApiListener, AlertDialogListener, DialogInterface.OnClickListener, DialogButtonListener, DialogMultiButtonListener, PaymentResultWithDataListener, WLCheckoutActivity.PaymentResponseListener {
    private lateinit var voucherActivityPojo: VoucherActivityPojo
    var paymentpagehtml: String = ""
    var paymentinnerpagehtml: String = ""
    var ppnnr: String = ""
    private val couponType: String = ""
    private var authToken: String? = null
    private var resId: String? = null
    private var seatsWithComma: String? = null
    private val TAG = PaymentDetailsActivity::class.java.simpleName

    private lateinit var schedules: Result
    private var phonePePaymentSuccessUrl: String? = null
    private var payGayUrl: String? = null
    private var dealsUrl: String? = null
    private var previousPnrUrl: String? = null
    private var deviceId: String? = null
    private val isAndroid = "true"
    private var pnrNumber: String = ""
    private var previousPnrNumber: String? = null
    private var phoneNumber: String? = null
    private var dealForReservation: DealForReservation? = null
    private var useEDiscount: String? = null
    private var passengerList: List<Seats>? = null
    private var payCharges: List<PayGayType> = ArrayList()

    private fun getSuccessPopup() {
        val apiInterface = APIClient.getClient()!!.create(ApiInterface::class.java)
        val call = apiInterface.phonePeSuccess(pnrNumber.replace("\"",""), "true")
        phonePePaymentSuccessUrl = call.request().toString()

        Log.d(TAG, "onPhonePeSuccessCall: phonePePaymentSuccessUrl " + phonePePaymentSuccessUrl)

        ApiRepo.callRetrofit(call, this, phonePePaymentSuccessUrl!!, this, findViewById<ProgressBar>(R.id.progress_bar), this)

        DialogUtils.customSingleButtonDialog(
            this,
            getString(R.string.viewTicketMessage),
            getString(R.string.viewTicket),
            R.drawable.ic_right,
            this
        )
    }

    private fun openTechProcess3GateWay(jsonObject: JsonObject) {
        val token = jsonObject.get("token").asString
        val merchantId = jsonObject.get("merchant_id").asString
        val consumerId = jsonObject.get("consumer_id").asString
        val consumerMobileNo = jsonObject.get("consumer_mobile_no").asString
        val consumerEmailId = jsonObject.get("consumer_email_id").asString
        val amount = jsonObject.get("amount").asString
        val paymentMode = jsonObject.get("payment_mode").asString
        val pnrNumber = jsonObject.get("pnr_number").asString
        val travelDate = jsonObject.get("travel_date").asString
        val txnId = jsonObject.get("txn_id").asString
        val decryptedMerchantId = decryptMerchantId(merchantId)

        val jsonSIConfigObject = JSONObject()
        jsonSIConfigObject.put("enableAbortResponse", true)
        jsonSIConfigObject.put("enableMerTxnDetails", true)

        val jsonRequestAfterInit = JSONObject()
        jsonRequestAfterInit.put("features", jsonSIConfigObject)

        val jsonConsumerDataObject = JSONObject()

        jsonConsumerDataObject.put("deviceId", "AndroidSH2")
        jsonConsumerDataObject.put("token", token)
        jsonConsumerDataObject.put("paymentMode", paymentMode)
        jsonConsumerDataObject.put(
            "merchantLogoUrl",
            "https://www.paynimo.com/CompanyDocs/company-logo-vertical.png"
        )
        jsonConsumerDataObject.put("merchantId", decryptedMerchantId)
        jsonConsumerDataObject.put("currency", "INR")
        jsonConsumerDataObject.put("consumerId", consumerId)
        jsonConsumerDataObject.put("consumerMobileNo", consumerMobileNo)
        jsonConsumerDataObject.put("consumerEmailId", consumerEmailId)
        jsonConsumerDataObject.put("txnId", txnId)
        val itemsJsonArray = JSONArray()
        val itemsJsonObject = JSONObject()
        itemsJsonObject.put("itemId", "FIRST")
        itemsJsonObject.put("amount", amount)
        itemsJsonObject.put("comAmt", "0")
        itemsJsonArray.put(itemsJsonObject)
        jsonConsumerDataObject.put("items", itemsJsonArray)
        val customStyle = JSONObject()
        customStyle.put("PRIMARY_COLOR_CODE", "#45beaa")
        customStyle.put("SECONDARY_COLOR_CODE", "#ffffff")
        customStyle.put("BUTTON_COLOR_CODE_1", "#2d8c8c")
        customStyle.put("BUTTON_COLOR_CODE_2", "#ffffff")
        jsonConsumerDataObject!!.put("customStyle", customStyle)
        jsonRequestAfterInit.put("consumerData", jsonConsumerDataObject)
        Log.d(TAG, "techProcess3: JsonRequest txnId " + txnId)

        WLCheckoutActivity.Init_2.open(this, jsonRequestAfterInit)
    }

    private fun getUseETicket(): String {
        var eDiscount: String = ""
        eDiscount = if (dealForReservation?.eTicketDiscount?.dealType != null) {
            "true"
        } else {
            "false"
        }
        useEDiscount = eDiscount
        return eDiscount
    }

    private fun previousPnrApi() {

        val apiInterface = APIClient.getClient()!!.create(ApiInterface::class.java)
        val call = apiInterface.getPreviousPnr(
            authToken!!,
            previousPnrNumber,
            resId,
            seatsWithComma,
            phoneNumber
        )
        previousPnrUrl = call.request().toString()

        Log.d(TAG, "previousPnrCall: previousPnrUrl " + previousPnrUrl)
        ApiRepo.callRetrofit(call, this, previousPnrUrl!!, this, findViewById<ProgressBar>(R.id.progress_bar), this)
    }

    private fun dealsForReservationApi() {
        val apiInterface = APIClient.getClient()!!.create(ApiInterface::class.java)
        val call =
            apiInterface.dealForReservation(
                schedules.reservationId.toString(),
                couponType,
                deviceId,
                authToken!!,
                isAndroid
            )
        dealsUrl = call.request().toString()

        Log.d(TAG, "dealsCall: dealsUrl " + dealsUrl)

        ApiRepo.callRetrofit(call, this, dealsUrl!!, this, findViewById<ProgressBar>(R.id.progress_bar), this)
    }

    private fun paymentApi(jsonObject: JsonObject) {

        val gson = GsonBuilder()
            .setLenient()
            .create()


        val retrofit = Retrofit.Builder()
            .baseUrl("http://203.0.113.2:3000/api/")
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()

        val hashMap = HashMap<String, String>()

        val apiInterface = retrofit.create(ApiInterface::class.java)

        if (payCharges.any { it.payGayTypeName == "PayPelvemex" }) {
            if (!payCharges.any { it.payGayTypeName == "Rb Pass" }) {

                paymentpagehtml =
                    "<html>" +
                            "<head><meta http-equiv='Content-Security-Policy' content='upgrade-insecure-requests'></head>" +
                            "<body>" +

                            "<div class='size20 bold center' style='text-align:center;font-size:40px; text-style:bold;'>" +
                            "Please wait ... Processing your ticket ... <br/>" +
                            "<span class='red'>Please do not use Backbutton.</span>" +
                            "</div>" +
                            ""
            }

        } else {
            paymentpagehtml =
                "<html>" +
                        "<head><meta http-equiv='Content-Security-Policy' content='upgrade-insecure-requests'></head>" +
                        "<body>" +
                        "<div class='size20 bold center' style='text-align:center;font-size:40px; text-style:bold;'>" +
                        "Please wait ... Processing your ticket ... <br/>" +
                        "<span class='red'>Please do not use Backbutton.</span>" +
                        "</div>"

        }

        for (type in payCharges) {
            Log.d(
                TAG,
                "Payment Gateway Name: " + type.payGayTypeName + " Payment Gateway Id: " + type.payGayTypeId
            )
        }

        for (key in jsonObject.keySet()) {
            Log.d(TAG, "keys====> " + key + "  values===> " + jsonObject.get(key).toString().replace("\"",""))

            // Without PayPelvemex the response is turned into an auto-submitting HTML form
            if (!payCharges.any { it.payGayTypeName == "PayPelvemex" }) {
                if (key == "pay_gay_url") {
                    paymentpagehtml = paymentpagehtml + "<form " +
                            "id='payment-form' name = 'payment-form' " +
                            "method='post' action='" + TextUtils.htmlEncode(jsonObject.get(key).toString().replace("\"","")) + "'>"
                }
                else {
                    paymentinnerpagehtml =
                        paymentinnerpagehtml + "<input type='hidden' name='" + TextUtils.htmlEncode(key) + "' value='" + TextUtils.htmlEncode(jsonObject.get(
                            key
                        ).toString().replace("\"","")) + "'>"
                }

                if (key == "pnr_number") {
                    ppnnr = jsonObject.get(key).toString().replace("\"","")
                }
            }


            if (jsonObject.get(key).toString().contains("{")) {
                Log.d(TAG, "keys====> requestBody " + jsonObject.get(key).asString.trim())

                val requestBody =
                    URLEncoder.encode(jsonObject.get(key).asString.trim(), "utf-8")
                hashMap[key] = requestBody
            } else if (jsonObject.get(key).toString() == "null") {

                hashMap[key] = getString(R.string.empty).replace("\"","")
            } else
                hashMap[key] = jsonObject.get(key).toString().trim().replace("\"","")
        }

        if (!payCharges.any { it.payGayTypeName == "PayPelvemex" }) {
            paymentpagehtml = paymentpagehtml + paymentinnerpagehtml
            paymentpagehtml = paymentpagehtml + "</form>" +
                    "<script type='text/javascript'>document.getElementById('payment-form').submit();</script>" +
                    "</body>" +
                    "</html>"

            Log.d(TAG, "Full form " + paymentpagehtml)

            intent = Intent(this, PaymentGatewayActivity::class.java)
            val htmlResponse = HtmlResponse()
            val arrayListSeatDetails = passengerList as ArrayList<Seats>
            setVoucherActivityPojo()
            arrayListSeatDetails.setPassengerDetailsArrayList()

            htmlResponse.htmlBody = paymentpagehtml
            intent.putExtra(getString(R.string.HTML_BODY), htmlResponse)
            intent.putExtra(getString(R.string.PNR_NUMBER), ppnnr)
            intent.putExtra("VoucherActivityPojo", voucherActivityPojo)
            intent.putExtra("PassengerList", getPassengerDetailsArrayList() as Serializable)
            startActivity(intent)
        }

        else{

            val call = apiInterface.payment(payGayUrl!!, hashMap)
            payGayUrl = call.request().toString()

            Log.d(TAG, "paymentCall: payGayUrl " + payGayUrl + "  " + hashMap.size)
            ApiRepo.callRetrofit(call, this, payGayUrl!!, this, findViewById<ProgressBar>(R.id.progress_bar), this)
        }

    }




}
