package com.pelvemex.mba.tsoperator.api

import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.pelvemex.mba.tsoperator.util.common.baseURL
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import java.util.concurrent.TimeUnit

/**
 * The one Retrofit client of the app. It talks to the backend named by the setting baseURL
 * (util.common), and is built again when that setting changes.
 */
object APIClient {

    private const val DEFAULT_BASE_URL = "http://203.0.113.2:3000/api/"

    val gson: Gson = GsonBuilder().setLenient().create()

    private var retrofit: Retrofit? = null

    /** The backend address the app uses now. */
    val BASE_URL: String
        get() = baseURL.ifEmpty { DEFAULT_BASE_URL }

    @get:JvmName("client")
    val client: Retrofit?
        get() = getClient()

    fun getClient(): Retrofit? {
        if (retrofit?.baseUrl()?.toString() != BASE_URL) {
            val okHttpClient = OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build()
            retrofit = Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(okHttpClient)
                // Answers come back on the main thread, as Retrofit does on a device.
                .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build()
        }
        return retrofit
    }
}
