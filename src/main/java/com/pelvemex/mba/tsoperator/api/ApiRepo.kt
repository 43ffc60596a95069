package com.pelvemex.mba.tsoperator.api

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.pelvemex.mba.tsoperator.listener.ApiListener
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Runs a backend call for a screen. The progress view shows while the call runs; the screen gets a
 * body through success(url, body), an answer that isn't 2xx through failure(message, url) and a
 * transport error through error(message). The url is the screen's own key for the call.
 */
object ApiRepo {

    fun <T> callRetrofit(
        call: Call<T>,
        listener: ApiListener,
        url: String,
        context: Context,
        progressBar: View?,
        activity: AppCompatActivity?
    ) {
        progressBar?.visibility = View.VISIBLE
        // Screens build their own Retrofit too, so the answer is handed on on the main thread here.
        val main = Handler(Looper.getMainLooper())
        call.enqueue(object : Callback<T> {
            override fun onResponse(call: Call<T>, response: Response<T>) {
                val body = response.body()
                val message = response.errorBody()?.string().orEmpty()
                    .ifEmpty { response.message() }.ifEmpty { "HTTP " + response.code() }
                main.post {
                    progressBar?.visibility = View.GONE
                    if (response.isSuccessful && body != null) {
                        listener.success(url, body)
                    } else {
                        listener.failure(message, url)
                    }
                }
            }

            override fun onFailure(call: Call<T>, t: Throwable) {
                main.post {
                    progressBar?.visibility = View.GONE
                    listener.error(t.message ?: t.toString())
                }
            }
        })
    }
}
