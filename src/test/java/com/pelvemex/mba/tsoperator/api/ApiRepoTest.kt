/*
 * Calls ApiRepo.callRetrofit with a recording listener and checks which listener method runs for a
 * good answer, a non-2xx answer and a stopped server. It also checks that the progress bar is
 * shown during the call and hidden after.
 */
package com.pelvemex.mba.tsoperator.api

import android.view.View
import android.widget.ProgressBar
import com.pelvemex.mba.tsoperator.AppTest
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.pojo.angular_meta.AngularMetaModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import retrofit2.Call

/** ApiRepo hands each kind of answer to the right listener call, against the backend replacement. */
class ApiRepoTest : AppTest() {

    /**
     * Each listener call appends one line, such as "success meta" or "failure travellers
     * <message>", and body keeps the last success response.
     */
    private val heard = ArrayList<String>()
    private var body: Any? = null

    private val listener = object : ApiListener {
        override fun success(url: String, response: Any) {
            heard += "success $url"; body = response
        }

        override fun error(error: String) {
            heard += "error"
        }

        override fun failure(message: String, url: String) {
            heard += "failure $url $message"
        }
    }

    private fun run(call: Call<*>, key: String) {
        val progress = ProgressBar(app)
        ApiRepo.callRetrofit(call, listener, key, app, progress, null)
        // The bar is visible straight after the call and gone once a listener has fired.
        assertEquals(View.VISIBLE, progress.visibility)
        idleUntil { heard.isNotEmpty() }
        assertEquals(View.GONE, progress.visibility)
    }

    private val api get() = APIClient.getClient()!!.create(ApiInterface::class.java)

    @Test
    fun bodyNon2xxAndUnreachableServerReachTheirListenerCalls() {
        run(api.getAngularMeta("Android", ""), "meta")
        assertEquals(listOf("success meta"), heard)
        assertEquals(200, (body as AngularMetaModel).code)

        heard.clear()
        // An unknown list name makes the backend answer "No such call", which arrives through
        // failure along with the key.
        run(api.getTravellers("no_such_list", "", ""), "travellers")
        assertTrue(heard.single(), heard.single().startsWith("failure travellers ") && heard.single().contains("No such call"))

        heard.clear()
        // With the backend stopped the request cannot connect, and only error is called.
        backend.stop()
        run(api.getAngularMeta("Android", ""), "meta")
        assertEquals(listOf("error"), heard)
    }
}
