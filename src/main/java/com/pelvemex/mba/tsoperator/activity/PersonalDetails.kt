package com.pelvemex.mba.tsoperator.activity

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.pojo.angular_meta.AppColorCodes
import com.pelvemex.mba.tsoperator.pojo.angular_meta.Nationality
import com.pelvemex.mba.tsoperator.pojo.city_list.City
import com.pelvemex.mba.tsoperator.pojo.personal_info.IdCardTypePersonalInfo
import com.pelvemex.mba.tsoperator.pojo.personal_info.PersonalInfoResponse
import com.pelvemex.mba.tsoperator.pojo.state_list.State
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_personal_details.*
import kotlinx.android.synthetic.main.dialog_calendar.*

/**
 * The PersonalDetails class is responsible for displaying the personal details of the user.
 */
class PersonalDetails : AppCompatActivity(), View.OnClickListener, ApiListener {

    private val TAG = PersonalDetails::class.java.simpleName

    // List of String for title list
    private val titleList: MutableList<String> = ArrayList()

    // List of IdCardTypePersonalInfo for id card list
    private val idCardList: MutableList<IdCardTypePersonalInfo?> = ArrayList()

    // List of Nationality for nationality list
    private val nationalityList: MutableList<Nationality?> = ArrayList()

    // List of State for state list
    private val stateList: MutableList<State?> = ArrayList()

    // List of City for city list
    private val cityList: MutableList<City?> = ArrayList()

    // appColorCodes object
    private var colorCodes: AppColorCodes = AppColorCodes()

    // API URL for personal information
    private var personalInfoUrl = ""

    // Authentication token
    private var authToken = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_personal_details)

        getPref()

        clickListener()
    }

    /**
     * Reads the app colors and the authentication token from the stored preferences.
     */
    private fun getPref() {
        // Without stored colors the defaults from AppColorCodes() stay in place.
        if (ModelPreferencesManager.getAppColorResponse() != null) {
            colorCodes = ModelPreferencesManager.getAppColorResponse()!!
        }

        if (ModelPreferencesManager.getLoginResponse() != null) {
            val loginResponse = ModelPreferencesManager.getLoginResponse()

            // With no stored token, authToken stays empty and the request is still sent with it.
            if(loginResponse?.body?.customer?.authenticationToken != null) {
                authToken = loginResponse?.body?.customer?.authenticationToken!!
            }
        }
    }

    /**
     * Registers this activity as click listener of the date of birth layout and the edit button.
     */
    private fun clickListener() {
        layoutDob.setOnClickListener(this)
        btnEdit.setOnClickListener(this)
    }

    /**
     * Fills the title spinner with the titleList data.
     */
    private fun titleDropDown() {
        // Set up an ArrayAdapter to populate the Spinner with the titleList data
        val adapter = ArrayAdapter(this, R.layout.spinner_layout, titleList)

        // Set the adapter for the Spinner
        spinnerTitle.adapter = adapter

        // Set an OnItemSelectedListener to handle item selection in the Spinner
        spinnerTitle.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>,
                view: View,
                position: Int,
                id: Long
            ) {
                // Position indexes titleList directly, which matches the spinner only because the
                // adapter wraps this same list.
                Log.d(TAG, "spinnerTitle ${titleList[position]}" )
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
            }
        }

    }

    /**
     * Fills the id card spinner with the idCardList data.
     */
    private fun idCardDropDown() {
        // Set up an ArrayAdapter to populate the Spinner with the idCardList data
        val adapter = ArrayAdapter(this, R.layout.spinner_layout, idCardList)

        // Set the adapter for the Spinner
        spinnerIdCardNo.adapter = adapter

        // Set an OnItemSelectedListener to handle item selection in the Spinner
        spinnerIdCardNo.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>,
                view: View,
                position: Int,
                id: Long
            ) {
                // Position indexes idCardList directly because the adapter wraps this same list.
                Log.d(TAG, "IdCardSpinnerTitle ${idCardList[position]}" )
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
            }
        }
    }

    /**
     * Fills the nationality spinner with the nationalityList data.
     */
    private fun nationalityDropDown() {
        // Set up an ArrayAdapter to populate the Spinner with the nationalityList data
        val adapter = ArrayAdapter(this, R.layout.spinner_layout, nationalityList)

        // Set the adapter for the Spinner
        spinnerNationality.adapter = adapter

        // Set an OnItemSelectedListener to handle item selection in the Spinner
        spinnerNationality.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>,
                view: View,
                position: Int,
                id: Long
            ) {
                // Position indexes nationalityList directly because the adapter wraps this same
                // list.
                Log.d(TAG, "nationalitySpinnerTitle ${nationalityList[position]}" )
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
            }
        }
    }

    /**
     * Fills the state spinner with the stateList data.
     */
    private fun stateDropDown() {
        // Set up an ArrayAdapter to populate the Spinner with the stateList data
        val adapter = ArrayAdapter(this, R.layout.spinner_layout, stateList)

        // Set the adapter for the Spinner
        spinnerState.adapter = adapter

        // Set an OnItemSelectedListener to handle item selection in the Spinner
        spinnerState.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>,
                view: View,
                position: Int,
                id: Long
            ) {
                // Position indexes stateList directly because the adapter wraps this same list.
                Log.d(TAG, "stateSpinnerTitle ${stateList[position]}" )
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
            }
        }
    }

    /**
     * Fills the city spinner with the cityList data.
     */
    private fun cityDropDown() {
        // Set up an ArrayAdapter to populate the Spinner with the cityList data
        val adapter = ArrayAdapter(this, R.layout.spinner_layout, cityList)

        // Set the adapter for the Spinner
        spinnerCity.adapter = adapter

        // Set an OnItemSelectedListener to handle item selection in the Spinner
        spinnerCity.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>,
                view: View,
                position: Int,
                id: Long
            ) {
                // Position indexes cityList directly because the adapter wraps this same list.
                Log.d(TAG, "citySpinnerTitle ${cityList[position]}" )
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
            }
        }
    }

    /**
     * Shows a bottom date picker dialog and writes the chosen date of birth as dd-MM-yyyy.
     */
    @SuppressLint("SetTextI18n")
    private fun showCalendar() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_calendar)
        val window = dialog.window
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(false)
        // Passing true here also makes the dialog cancelable again, so the back key still closes
        // it despite the line above.
        dialog.setCanceledOnTouchOutside(true)

        val datePicker = dialog.datePicker
        // Only today or earlier can be picked, since a date of birth cannot lie ahead.
        datePicker.maxDate = System.currentTimeMillis()

        //for gravity bottom
        val wlp: WindowManager.LayoutParams = dialog.window!!.attributes
        wlp.gravity = Gravity.BOTTOM
        // Clears just the dim flag and keeps the other window flags, so the screen behind stays
        // undimmed.
        wlp.flags = wlp.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND.inv()
        dialog.window!!.attributes = wlp

        //colors
        if (colorCodes != null) {
            // Color.parseColor throws on a malformed color string; catching it keeps the buttons'
            // default color instead of crashing.
            try {
                dialog.cancel_button.setTextColor(Color.parseColor(colorCodes.iconsAndButtonsColor))
                dialog.done_button.setTextColor(Color.parseColor(colorCodes.iconsAndButtonsColor))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        dialog.done_button.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                // DatePicker months count from zero, so January arrives as 0, becomes "1" and is
                // padded to "01".
                var selectedMonth = (dialog.datePicker.month + 1).toString()
                if (selectedMonth.length == 1) {
                    selectedMonth = "0$selectedMonth"
                }


                // Day 5 becomes "05", so 5 March 2001 is written as 05-03-2001.
                var selectedDay = dialog.datePicker.dayOfMonth.toString()
                if (selectedDay.length == 1) {
                    selectedDay = "0$selectedDay"
                }


                tvDob.text ="$selectedDay-$selectedMonth-${dialog.datePicker.year}"
                dialog.cancel()
            }
        })

        dialog.cancel_button.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog.cancel()
            }

        })
        dialog.show()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            com.pelvemex.mba.canarapintotravel.R.id.layoutDob -> {
                showCalendar()
            }
            com.pelvemex.mba.canarapintotravel.R.id.btnEdit -> {
                // The edit screen opens on top; when it closes, onResume fetches the details
                // again.
                startActivity(Intent(this,EditPersonalDetails::class.java))
            }
        }
    }

    /**
     * Shows the send OTP dialog.
     */
    private fun sendOtpDialog() {
        // Create an AlertDialog using the AlertDialog.Builder
        val dialog = AlertDialog.Builder(this).create()

        // Inflate the custom layout for the AlertDialog
        val inflater = this.layoutInflater
        val dialogView: View = inflater.inflate(R.layout.dialog_send_otp, null)

        dialog.setCancelable(true)

        // The button only closes the dialog.
        dialogView.findViewById<Button>(R.id.btnSendOtp).setOnClickListener{
            dialog.cancel()
        }


        // Set the custom layout to the AlertDialog
        dialog.setView(dialogView)

        // Show the AlertDialog
        dialog.show()
    }

    /**
     * Shows the validate OTP dialog.
     */
    private fun validateOtpDialog() {
        // Create an AlertDialog using the AlertDialog.Builder
        val dialog = AlertDialog.Builder(this).create()

        // Inflate the custom layout for the AlertDialog
        val inflater = this.layoutInflater
        val dialogView: View = inflater.inflate(R.layout.dialog_validate_otp, null)

        dialog.setCancelable(true)

        // The button only closes the dialog.
        dialogView.findViewById<Button>(R.id.btn_okay).setOnClickListener{
            dialog.cancel()
        }


        // Set the custom layout to the AlertDialog
        dialog.setView(dialogView)

        // Show the AlertDialog
        dialog.show()
    }

    //Api call for get personal info details
    @SuppressLint("SuspiciousIndentation")
    private fun callPersonalInfoApi() {
        // creating a retrofit object and passing it in Apicall method
        var retrofit = APIClient.getClient()
        // The client is forced non-null, so a null from getClient() throws here.
        var apiInterface = retrofit!!.create(ApiInterface::class.java)
        var personalInfoResponseCall =
            apiInterface.getPersonalInfoApi(authToken)

        // The request's string form is stored first because success() compares the returned URL
        // against it; responses for any other request are ignored there.
        personalInfoUrl = personalInfoResponseCall.request().toString()

        Log.d(TAG, "personalInfoCall: personalInfoUrl $personalInfoUrl")

        // The outcome comes back through success, error or failure below, since this activity is
        // passed as the listener.
        ApiRepo.callRetrofit(
            personalInfoResponseCall,
            this,
            personalInfoUrl,
            this,
            progress_bar,
            this
        )
    }

    //Success response
    override fun success(url: String, response: Any) {
        Log.d(TAG, "API Call: " + Gson().toJson(response))

        // only the personal info api response is handled here
        if (url == personalInfoUrl) {
            // The cast assumes the personal info request always yields a PersonalInfoResponse; any
            // other type throws ClassCastException.
            val personalInfoResponse = response as PersonalInfoResponse
            Log.d(TAG, "personalInfoCall: personalInfoResponse ${Gson().toJson(personalInfoResponse)}")

            // Any other code leaves every field and spinner as it was.
            if (personalInfoResponse.code == 200) {

                //set title dropdown
                titleList.clear()
                // The list holds only the saved title, so the spinner offers that single entry.
                titleList.add(personalInfoResponse.title.toString())
                titleDropDown()

                // set data to ui
                etName.setText(personalInfoResponse.name.toString())
                etLastName.setText(personalInfoResponse.lastName.toString())
                tvDob.setText(personalInfoResponse.dob.toString())
                etPhoneNumber.setText(personalInfoResponse.mobileNumber.toString())
                etEmergencyPhone.setText(personalInfoResponse.emergencyPhone.toString())
                etEmail.setText(personalInfoResponse.email.toString())

                //set id card dropdown
                idCardList.clear()
                // idCardList stays empty, so this spinner shows no entries.
                idCardDropDown()

                //set nationality dropdown
                nationalityList.clear()
                val nationalityData = Nationality()
                // Built from the response's own id and name, this is the only nationality the
                // spinner can show.
                nationalityData.code = personalInfoResponse.nationalityId.toString()
                nationalityData.country = personalInfoResponse.nationality.toString()
                nationalityList.add(nationalityData)
                nationalityDropDown()

                //set state dropdown
                stateList.clear()
                val stateData = State()
                // Only the saved state is listed, so no other state can be chosen here.
                stateData.code = personalInfoResponse.stateCode.toString()
                stateData.name = personalInfoResponse.state.toString()
                stateList.add(stateData)
                stateDropDown()

                //set city dropdown
                cityList.clear()
                val cityData = City()
                // Only the saved city is listed, so no other city can be chosen here.
                cityData.id = personalInfoResponse.cityId.toString()
                cityData.name = personalInfoResponse.city.toString()
                cityList.add(cityData)
                cityDropDown()

                // set address to ui
                etAddress.setText(personalInfoResponse.address.toString())
            }
        }
    }

    //Error response
    override fun error(error: String) {
        // Errors are only logged; the form keeps its previous contents.
        Log.d(TAG, error)
    }

    //Failure response
    override fun failure(message: String, url: String) {
        // Failures are only logged, with the URL first so the failing request can be identified.
        Log.d(TAG, url)
        Log.d(TAG, message)
    }

    override fun onResume() {
        super.onResume()

        // Fetching here instead of in onCreate reloads the form each time the screen returns to
        // the front, for example after EditPersonalDetails closes, and replaces whatever the
        // fields held.
        callPersonalInfoApi()
    }

}
