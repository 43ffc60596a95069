package com.pelvemex.mba.tsoperator.api

import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonParser
import com.pelvemex.mba.tsoperator.util.common.baseURL
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import java.lang.reflect.Type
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

    /** Calls declared Call<Any> answer the JSON tree (a JsonObject), which their screens cast to. */
    private val jsonTreeForAny = object : Converter.Factory() {
        override fun responseBodyConverter(type: Type, annotations: Array<Annotation>, retrofit: Retrofit): Converter<ResponseBody, *>? =
            if (type == Any::class.java) Converter<ResponseBody, Any> { JsonParser.parseString(it.string()) } else null
    }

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
                .addConverterFactory(jsonTreeForAny)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build()
        }
        return retrofit
    }
}
