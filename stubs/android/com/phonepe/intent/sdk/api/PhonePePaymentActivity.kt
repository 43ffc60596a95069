/*
 * Stand-in for the PhonePe app's payment screen, which getImplicitIntent opens. PhonePe is a payment
 * service, so this screen never pays: it returns at once with RESULT_CANCELED.
 */
package com.phonepe.intent.sdk.api

import android.app.Activity
import android.os.Bundle

class PhonePePaymentActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setResult(RESULT_CANCELED)
        finish()
    }
}
