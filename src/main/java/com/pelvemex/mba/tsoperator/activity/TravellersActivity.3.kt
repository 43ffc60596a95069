package com.pelvemex.mba.tsoperator.activity

import android.text.Editable
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.adapter.TravellersAdapter
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.AlertOTPDialogListener
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.listener.DialogMultiButtonListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.angular_meta.FeedbackType
import com.pelvemex.mba.tsoperator.pojo.pincodeDetails.PinCodeResponse
import com.pelvemex.mba.tsoperator.pojo.travellers.Travellers
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.getCountryCodes
import com.pelvemex.mba.tsoperator.util.common.getDateEDMYY
import com.pelvemex.mba.tsoperator.util.common.getSelectedSeats
import com.google.android.material.textfield.TextInputEditText
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class TravellersActivity : AppCompatActivity(), OnItemClickListener, View.OnClickListener,
    DialogMultiButtonListener, ApiListener,
    AlertOTPDialogListener {

    private var authToken: String? = null
    private var phoneNumber: String? = null
    private var emailAddress: String? = null
    private var age: String? = null
    private var firstName: String? = null
    private val TAG: String = "TravellersActivity"
    private var journeyDate: String? = null
    private var journeyDateReturn: String? = null
    private var totalFare: String? = null
    private var totalFareReturn: String? = null
    private var returnDate: String? = null
    private var gstNumber: String? = null
    private var registrationName: String? = null
    private var taxStatus: String? = null
    private var isGstApplicable: Boolean = false

    private var idCardList: List<FeedbackType>? = null
    private var idCardNames: MutableList<String>? = null

    /**
     * Everything runs inside one try, so a missing customer field (the !! on authToken, email,
     * mobile or firstName) skips all later reads, and layout_business stays hidden.
     */
    private fun getPrefData() {
        try {
            if (ModelPreferencesManager.getLoginResponse() != null) {
                val loginResponse = ModelPreferencesManager.getLoginResponse()
                authToken =
                    loginResponse?.body?.customer?.authenticationToken!!
                emailAddress =
                    loginResponse?.body?.customer?.email!!.toString()
                phoneNumber =
                    loginResponse?.body?.customer?.mobileNumber!!.toString()
                // Age is the only customer field that falls back, to the R.string.empty resource,
                // instead of throwing when absent.
                age = (loginResponse?.body?.customer?.age?.toString()
                    ?: getString(R.string.empty))
                firstName =
                    loginResponse?.body?.customer?.firstName!!.toString()
            }
            if (ModelPreferencesManager.getString("pref journey date day") != null) {
                journeyDate =
                    getDateEDMYY(ModelPreferencesManager.getString("pref journey date day")!!)!!
            }
            // The return date is converted only when it is non-blank, so journeyDateReturn stays
            // null on one-way trips.
            if (ModelPreferencesManager.getString("pref journey date day return") != null && ModelPreferencesManager.getString(
                    "pref journey date day return"
                )!!.isNotEmpty()
            ) {
                journeyDateReturn =
                    getDateEDMYY(ModelPreferencesManager.getString("pref journey date day return")!!)!!
            }
            Log.d(TAG, "totalFare=====> ${ModelPreferencesManager.getString("pref total fare")}")
            if (ModelPreferencesManager.getString("pref total fare") != null) {
                totalFare = ModelPreferencesManager.getString("pref total fare")!!
                // A stored empty fare becomes "0.0", so once set, totalFare is never an empty
                // string.
                if (totalFare!!.isEmpty()) {
                    totalFare = "0.0"
                }
            }

            if (ModelPreferencesManager.getString("pref total fare return") != null) {
                totalFareReturn = ModelPreferencesManager.getString("pref total fare return")!!
                // The same rule applies to the return fare: "" is stored as "0.0".
                if (totalFareReturn!!.isEmpty()) {
                    totalFareReturn = "0.0"
                }
            }
            if (ModelPreferencesManager.getString("pref return date") != null) {
                returnDate = ModelPreferencesManager.getString("pref return date")!!
            }

            if(ModelPreferencesManager.getString("pref gst number")!=null){
                gstNumber= ModelPreferencesManager.getString("pref gst number")!!
            }
            if(ModelPreferencesManager.getString("pref registration name")!=null){
                registrationName= ModelPreferencesManager.getString("pref registration name")!!
            }
            if(ModelPreferencesManager.getString("pref tax status")!=null){
                taxStatus= ModelPreferencesManager.getString("pref tax status")!!
            }
            if(ModelPreferencesManager.getBoolean("pref gst applicable")!=null){
                isGstApplicable = ModelPreferencesManager.getBoolean("pref gst applicable")!!
            }
            // The business layout is only ever made visible here, never hidden, so its layout
            // default applies when GST is not applicable.
            if(isGstApplicable){
                findViewById<LinearLayout>(R.id.layout_business).visibility=View.VISIBLE
            }
        } catch (e: Exception) {
            Log.d(TAG, "exceptionMsg ${e.message}")
        }
    }

    private fun countryCodeSpinner() {
        try {
            val countryCodeList = ArrayList<String>()
            countryCodeList.addAll(getCountryCodes())
            val spinnerAdapter = ArrayAdapter(this, R.layout.spinner_layout, countryCodeList)
            findViewById<Spinner>(R.id.spinnerCountryCode).adapter = spinnerAdapter
            // Index 1 is preselected only for the abc subdomain, and only when at least two codes
            // exist, so setSelection stays in range.
            if (AppData.subDomainName == getString(R.string.abc_subdomain) && countryCodeList.size > 1) {
                findViewById<Spinner>(R.id.spinnerCountryCode).setSelection(1)
            }
            findViewById<Spinner>(R.id.spinnerCountryCode).onItemSelectedListener =
                object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(
                        parent: AdapterView<*>,
                        view: View,
                        position: Int,
                        id: Long
                    ) {
                        // position indexes countryCodeList, which is the same list backing the
                        // adapter.
                        Log.d(TAG, "spinnerCountryCode " + countryCodeList[position])
                    }

                    override fun onNothingSelected(parent: AdapterView<*>) {
                    }

                }

        } catch (e: Exception) {
            Log.d(TAG, "exceptionMsg ${e.message}")
        }
    }

    private fun clickListener() {

        findViewById<LinearLayout>(R.id.btn_back).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.proceed).setOnClickListener(this)
        findViewById<TextView>(R.id.tvExistingCustomer).setOnClickListener(this)
        findViewById<TextView>(R.id.tvExistingCustomerReturn).setOnClickListener(this)
        findViewById<TextInputEditText>(R.id.etStateList).setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.gstInfoIV).setOnClickListener(this)
    }

    // State list api call
    private fun callStateListApi() {
        val retrofit = APIClient.getClient()
        val apiInterface =
            retrofit!!.create(ApiInterface::class.java)
        val callStateListApi = apiInterface.getStateListWithGST(authToken, ":IN", true)
        // request() builds the HTTP request without executing it; its string form is passed to
        // ApiRepo as the URL argument.
        stateListUrl = callStateListApi.request().toString()
        Log.d(TAG, "stateListCall: stateListUrl $stateListUrl")
        ApiRepo.callRetrofit(
            callStateListApi,
            this,
            stateListUrl!!,
            this,
            findViewById<ProgressBar>(R.id.progress_bar),
            this
        )
    }

    /**
     * Both branches call getPinCodeDetails(pinCode, gst). When isPinCode is true the argument is
     * the pin code and the GST comes from etGst. Otherwise the argument is the GST and the pin
     * code comes from etPincode.
     */
    private fun getPinCodeDetailAPI(pinCode: Editable, isPinCode: Boolean) {
        val retrofit = APIClient.getClient()
        val apiInterface =
            retrofit!!.create(ApiInterface::class.java)
        val callLoginApi: Call<PinCodeResponse>
        if (isPinCode) {
            callLoginApi = apiInterface.getPinCodeDetails(
                pinCode.toString(),
                findViewById<TextInputEditText>(R.id.etGst).text.toString()
            )
            pinCodeApiUrl = callLoginApi.request().toString()

            ApiRepo.callRetrofit(
                callLoginApi,
                this,
                pinCodeApiUrl!!,
                this,
                findViewById<ProgressBar>(R.id.progress_bar),
                this
            )
        } else {
            callLoginApi = apiInterface.getPinCodeDetails(
                findViewById<TextInputEditText>(R.id.etPincode).text.toString(),
                pinCode.toString()
            )
            pinCodeApiUrl = callLoginApi.request().toString()

            ApiRepo.callRetrofit(
                callLoginApi,
                this,
                pinCodeApiUrl!!,
                this,
                findViewById<ProgressBar>(R.id.progress_bar),
                this
            )
        }


        // This logs after the call has already been handed to ApiRepo.
        Log.d(TAG, "getPinCodeDetailsCall: getPinCodeDetails $pinCodeApiUrl")
    }

    // Init Retrofit
    fun initRetrofit(): Retrofit {
        return Retrofit.Builder().baseUrl("http://api-dev.example")
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    /**
     * These lateinit fields are first set in setTravellersAdapter, and reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var travellersList: MutableList<Travellers>
    private lateinit var layoutManager: RecyclerView.LayoutManager
    private lateinit var travellersAdapter: TravellersAdapter
    private var stateListUrl: String? = ""
    private var pinCodeApiUrl: String? = ""

    /**
     * This builds one Travellers row per selected seat, in seat order. It must run after
     * getPrefData so the first row gets the logged-in first name and age. With no seats, 0..-1 is
     * an empty range and the adapter gets an empty list.
     */
    private fun setTravellersAdapter() {
        travellersList = ArrayList()
        var selectedSeats = getSelectedSeats()
        for (i in 0..selectedSeats.size - 1) {

            // Only the first passenger is prefilled, with a blank last name. The rest start with
            // blank names and age.
            if (i == 0) {
                val travellers = Travellers()
                travellers.firstName = firstName
                travellers.lastName = ""
                travellers.age = age
                travellers.seatNumber = selectedSeats.get(i).number
                // Every row is tagged "Single" here, whether or not a return date exists.
                travellers.journeyType = "Single"
                travellers.isLadiesSeat = selectedSeats[i]?.isLadiesSeat
                travellersList.add(travellers)
            } else {
                val travellers = Travellers()
                travellers.firstName = ""
                travellers.lastName = ""
                travellers.age = ""
                travellers.seatNumber = selectedSeats.get(i).number
                travellers.journeyType = "Single"
                travellers.isLadiesSeat = selectedSeats[i]?.isLadiesSeat
                travellersList.add(travellers)
            }
        }
        layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rvTravellers).layoutManager = layoutManager
        // idCardList and idCardNames are passed as they are, and they may still be null at this
        // point.
        travellersAdapter = TravellersAdapter(this, this, travellersList, idCardList, idCardNames)
        findViewById<RecyclerView>(R.id.rvTravellers).adapter = travellersAdapter
    }
}
