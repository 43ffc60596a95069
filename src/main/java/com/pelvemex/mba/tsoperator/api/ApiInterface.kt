package com.pelvemex.mba.tsoperator.api

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The operator's backend, relative to APIClient.BASE_URL. Each call's path and parameters are what
 * the backend replacement in stubs/server answers.
 */
interface ApiInterface {

    // Start, home, search and seats

    // Travellers, payment and wallet

    // Account, tickets and info
}
