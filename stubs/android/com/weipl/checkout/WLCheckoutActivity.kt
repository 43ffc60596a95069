/*
 * Stand-in for Worldline's (Paynimo) checkout, com.weipl.checkout.WLCheckoutActivity, which is not
 * served. It is a payment service, so this stand-in never takes a payment: open reports a failed
 * checkout ("0399") to the registered listener, in the "|"-separated form of the real reply
 * (status|text|description|txnId|...|...|amount).
 */
package com.weipl.checkout

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import org.json.JSONObject

class WLCheckoutActivity {

    interface PaymentResponseListener {
        fun wlCheckoutPaymentResponse(response: JSONObject)
        fun wlCheckoutPaymentError(response: JSONObject)
    }

    /** The older entry point; it shares the listener with Init_2. */
    object Init {
        fun setPaymentResponseListener(listener: PaymentResponseListener) {
            WLCheckoutActivity.listener = listener
        }

        fun preloadData(context: Context) {}

        fun open(activity: Activity, request: JSONObject) = report(request)
    }

    object Init_2 {
        fun setPaymentResponseListener(listener: PaymentResponseListener) {
            WLCheckoutActivity.listener = listener
        }

        fun preloadData(context: Context) {}

        fun open(activity: Activity, request: JSONObject) = report(request)
    }

    companion object {
        private var listener: PaymentResponseListener? = null

        /** Answers the checkout request as failed, on the main thread as the real checkout would. */
        private fun report(request: JSONObject) {
            val consumer = request.optJSONObject("consumerData") ?: JSONObject()
            val txnId = consumer.optString("txnId")
            val amount = consumer.optJSONArray("items")?.optJSONObject(0)?.optString("amount").orEmpty()
            val msg = listOf("0399", "failure", "Checkout is not available", txnId, "", "", amount, "")
                .joinToString("|")
            val reply = JSONObject().put("msg", msg)
            Handler(Looper.getMainLooper()).post { listener?.wlCheckoutPaymentError(reply) }
        }
    }
}
