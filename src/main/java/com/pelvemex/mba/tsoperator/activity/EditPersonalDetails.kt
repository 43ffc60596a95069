/*
 * Lets a signed-in customer view and edit their profile: it loads the saved details from the
 * server, fills the form, and sends back the edited form, a new phone number confirmed by a
 * one-time code, or a new profile picture. Each request is built from ApiInterface, its URL string
 * is stored in a field, and ApiRepo.callRetrofit is given this activity as listener, so success
 * routes each response by matching its url against those fields. The location pickers are chained:
 * the personal-info response sets the saved nationality, state and city and then fetches states,
 * whose response fetches cities, and each dropdown preselects the saved entry. Picking a
 * nationality or state clears those saved targets and fetches the next list, so later lists start
 * at their first entry. Changing the phone runs the send dialog, the update call, a verify dialog
 * with a 30-second resend timer, and then the verify call, with the returned key and the new
 * number shared through fields.
 */
package com.pelvemex.mba.tsoperator.activity

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.provider.MediaStore
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.adapter.IdCardTypesAdapter
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.pojo.angular_meta.AppColorCodes
import com.pelvemex.mba.tsoperator.pojo.angular_meta.IdCardType
import com.pelvemex.mba.tsoperator.pojo.angular_meta.Nationality
import com.pelvemex.mba.tsoperator.pojo.city_list.City
import com.pelvemex.mba.tsoperator.pojo.city_list.CityListResponse
import com.pelvemex.mba.tsoperator.pojo.personal_info.IdCardTypePersonalInfo
import com.pelvemex.mba.tsoperator.pojo.personal_info.PersonalInfoResponse
import com.pelvemex.mba.tsoperator.pojo.profile_pic_update.Request.UploadRequestBody
import com.pelvemex.mba.tsoperator.pojo.profile_pic_update.Response.ProfilePicUpdateResponse
import com.pelvemex.mba.tsoperator.pojo.state_list.State
import com.pelvemex.mba.tsoperator.pojo.state_list.StateListResponse
import com.pelvemex.mba.tsoperator.pojo.update_personal_info.Request.UpdatePersonalInfoRequest
import com.pelvemex.mba.tsoperator.pojo.update_personal_info.Response.UpdatePersonalInfoResponse
import com.pelvemex.mba.tsoperator.pojo.update_phone_no.Request.UpdatePhoneNoRequest
import com.pelvemex.mba.tsoperator.pojo.update_phone_no.Response.UpdatePhoneNoResponse
import com.pelvemex.mba.tsoperator.pojo.verify_otp.Request.VerifyOTPRequest
import com.pelvemex.mba.tsoperator.pojo.verify_otp.Response.VerifyOTPResponse
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.common.getFileName
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.invisible
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.pelvemex.mba.tsoperator.util.extentions.visible
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

import kotlinx.android.synthetic.main.activity_edit_personal_details.*
import kotlinx.android.synthetic.main.dialog_calendar.*
import kotlinx.android.synthetic.main.dialog_send_otp.view.*
import kotlinx.android.synthetic.main.dialog_validate_otp.view.*
import kotlinx.android.synthetic.main.dialog_verify_otp.view.*

import okhttp3.MultipartBody

/**
 * Acts as its own click listener, API listener and upload progress callback, so each request
 * passes this to ApiRepo, and the picture upload also passes it to UploadRequestBody.
 */
class EditPersonalDetails : AppCompatActivity(), View.OnClickListener, ApiListener ,UploadRequestBody.UploadCallback{

    private val TAG = EditPersonalDetails::class.java.simpleName

    /**
     * True only while the verify dialog is on screen. It is set after show and cleared by the
     * dialog's dismiss listener, so the update-phone success from a resend does not open a second
     * verify dialog.
     */
    private var isverifyOTPDialogBuilderVisible = false
    private lateinit var verifyOTPDialogBuilder: AlertDialog
    private var OTPfromApi: String? = null
    /**
     * Holds the code typed in the verify dialog, which callVerifyOTPApi sends; a resend sets it
     * back to null.
     */
    private var OTPfromUser: String? = null
    /**
     * Holds the key from the latest update-phone reply and sends it back with the code in
     * callVerifyOTPApi; each resend replaces it with the newer key.
     */
    private var key: String? = null
    private lateinit var sendOTPDialogBuilder: AlertDialog
    private var personalInfoTitle: String? = null
    /**
     * Starts as the server's trimmed title and is what callUpdatePersonalInfo sends; each radio
     * change overwrites it with Mr or Mrs.
     */
    private var updateTitle: String? = null
    /**
     * Only one resend countdown runs at a time: startTimer cancels the previous timer and
     * onDestroy cancels the last one.
     */
    private var countDownTimer: CountDownTimer? = null
    private var selectedImage: Uri? = null
    private var updateIdCardTypeId: Int? = null
    private var titleList = mutableListOf<String>()
    private var idCardList: MutableList<IdCardTypePersonalInfo>? = mutableListOf()
    private var stateList = mutableListOf<State>()
    private var cityList = mutableListOf<City>()
    /**
     * Reloaded from AppData each time nationalityDropDown runs; spinner positions index straight
     * into it.
     */
    private var nationalityList = listOf<Nationality?>()
    private var colorCodes: AppColorCodes = AppColorCodes()
    /**
     * Read from the saved login in getPref, and without a saved login it keeps its initial value.
     * Every call passes it as a parameter, and the update, phone and verify requests also carry it
     * in their bodies.
     */
    private var authToken: String = ""
    /**
     * Together with stateCode, these are the query arguments for the state and city fetches, not
     * the values that the update sends.
     */
    private var countryCode: String = ""
    private var stateCode: String = ""
    /**
     * Each of these holds the URL string of the latest request of its kind. success compares the
     * incoming url with them to choose the cast, so each field is set before its call is queued.
     */
    private var personalInfoUrl: String = ""
    private var phoneNumber: String = ""
    private var newPhoneNumber: String = ""
    private var updatePhoneUrl: String = ""
    private var verifyOTPUrl: String = ""
    private var stateListUrl: String = ""
    private var cityListUrl: String = ""
    private var updatePersonalInfoUrl: String = ""
    private var profilePicUpdateUrl: String = ""
    private var personalInfoIdCardType: IdCardType = IdCardType()
    /**
     * These hold the profile's saved nationality, state and city, which the dropdowns search for
     * when their lists arrive. resetLocation nulls all three, after which only an entry whose code
     * or id is itself null can match, so the lists otherwise take their first entry.
     */
    private var personalInfoNationality: Nationality? = Nationality()
    private var personalInfoState: State? = State()
    private var personalInfoCity: City? = City()

    /**
     * These are the ids that callUpdatePersonalInfo sends. Each dropdown's preselection sets them
     * and later user picks overwrite them.
     */
    private var updateNationalityId: String = ""
    private var updateStateCode: String = ""
    private var updateCityId: String = ""
    /**
     * Set from the personal-info response, null becoming empty; callUpdatePersonalInfo sends it
     * when the email field is left blank.
     */
    private var email: String = ""

    /**
     * Order matters here: getPref loads colorCodes and authToken before the theme is applied and
     * before callPersonalInfoApi sends the token, and the radio listener is attached before the
     * response checks a button.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_personal_details)

        getPref()
        setColorTheme()
        titleList.add("Mr")
        titleList.add("Mrs")
        clickListener()
        callPersonalInfoApi()
    }

    private fun setColorTheme() {
        // Does nothing when no colour response is saved, so the buttons keep their layout colours.
        ModelPreferencesManager.getAppColorResponse()?.let { appColor ->
            changeColorCode(appColor.iconsAndButtonsColor, btnEditPhoneNumber, 11, appColor.textTitleColor)

            changeColorCode(appColor.iconsAndButtonsColor, btnUpdate, 11, appColor.textTitleColor)
        }
    }

    private fun getPref() {
        // colorCodes keeps its default AppColorCodes when no colour response is saved.
        ModelPreferencesManager.getAppColorResponse()?.let {
            colorCodes = it
        }
        ModelPreferencesManager.getLoginResponse()?.let {
            authToken = it.body?.customer?.authenticationToken ?: ""
        }
    }

    private fun clickListener() {
        btn_back.setOnClickListener(this)
        tvDob.setOnClickListener(this)
        btnEditPhoneNumber.setOnClickListener(this)
        btnUpdate.setOnClickListener(this)
        // Mirrors the radio choice into updateTitle. It also fires when success checks a button
        // that was not already checked, so a server title of M or F is sent back as Mr or Mrs.
        rg_gender.setOnCheckedChangeListener { radioGroup, i ->
            if (rb_male.isChecked) {
                updateTitle = "Mr"
            } else if (rb_female.isChecked) {
                updateTitle = "Mrs"
            }
        }
        layoutProfilePic.setOnClickListener(this)
    }

    private fun idCardDropDown() {
        // A null or empty list from the server hides the whole ID card section; otherwise the
        // cards are shown in a vertical list.
        if (idCardList.isNullOrEmpty()) {
            layoutIdCard.gone()
        } else {
            val adapter = IdCardTypesAdapter(this, idCardList as MutableList<IdCardTypePersonalInfo?>, object : IdCardTypesAdapter.CardNumberClickListener {
                override fun onEtCardNumberClick(text: String?, position: Int) {
                }
            })
            spinnerIdCardNo.layoutManager = LinearLayoutManager(this)
            spinnerIdCardNo.adapter = adapter
        }
    }

    private fun nationalityDropDown() {
        nationalityList = AppData.nationalityList!!
        val adapter = ArrayAdapter(
            this,
            R.layout.spinner_layout,
            nationalityList
        )
        spinnerNationality.adapter = adapter

        if (nationalityList.isNotEmpty()) {
            val selectedPosition = nationalityList.indexOfFirst {
                it?.code == personalInfoNationality?.code
            }
            // A match, index 0 too, is selected before the listener is attached, so the spinner's
            // first callback is no pick; no match falls to the first nationality.
            if (selectedPosition >= 0) {
                updateNationalityId = nationalityList[selectedPosition]?.code.toString()
                spinnerNationality.setSelection(selectedPosition, true)
            } else {
                updateNationalityId = nationalityList[0]?.code.toString()
            }
        }

        spinnerNationality.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>,
                    view: View,
                    position: Int,
                    id: Long
                ) {
                    // A pick replaces both the nationality id to send and the country for the
                    // state query. It then clears the saved targets, so the new state list starts
                    // at its first entry instead of looking for the old state.
                    updateNationalityId = nationalityList[position]?.code.toString()
                    countryCode = nationalityList[position]?.code.toString()
                    resetLocation()
                    callStateListApi()
                }

                override fun onNothingSelected(parent: AdapterView<*>) {}
            }
    }

    /**
     * Runs on every state-list response that has entries. It rebuilds the adapter, presets
     * stateCode and updateStateCode, and fetches cities for that state in both branches.
     */
    private fun stateDropDown() {
        val adapter = ArrayAdapter(
            this,
            R.layout.spinner_layout,
            stateList
        )
        spinnerState.adapter = adapter

        if (stateList.isNotEmpty()) {
            val selectedPosition = stateList.indexOfFirst {
                it.code == personalInfoState?.code
            }
            // The same rule as the nationality list: a match is selected, not found falls to the
            // first state. Either way, the city list is then fetched for the chosen state.
            if (selectedPosition >= 0) {
                stateCode = stateList[selectedPosition].code.toString()
                spinnerState.setSelection(selectedPosition, true)
                updateStateCode = stateList[selectedPosition].code.toString()
                callCityListApi()
            } else {
                stateCode = stateList[0].code.toString()
                updateStateCode = stateList[0].code.toString()
                callCityListApi()
            }

        }
        // The listener is attached only the first time because this method runs again for each
        // list. It reads the stateList field by position, so it always indexes the newest list.
        if (spinnerState.onItemSelectedListener == null) {
            spinnerState.onItemSelectedListener =
                object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(
                        parent: AdapterView<*>,
                        view: View,
                        position: Int,
                        id: Long
                    ) {
                        stateCode = stateList[position].code.toString()
                        updateStateCode = stateList[position].code.toString()
                        // Clearing the saved targets here makes the following city list start at
                        // its first city.
                        resetLocation()
                        callCityListApi()
                    }

                    override fun onNothingSelected(parent: AdapterView<*>) {}
                }
        }
    }

    /**
     * Rebuilds the city spinner for each city-list response. For a non-empty list, updateCityId
     * becomes the saved city's id when found and otherwise the first city's id, and a later pick
     * overwrites it.
     */
    private fun cityDropDown() {
        val adapter = ArrayAdapter(
            this,
            R.layout.spinner_layout,
            cityList
        )
        spinnerCity.adapter = adapter

        spinnerCity.setSelection(cityList.indexOfFirst {
            it.id == personalInfoCity?.id
        })

        if (cityList.isNotEmpty()) {
            val selectedPosition = cityList.indexOfFirst {
                it.id == personalInfoCity?.id
            }
            if (selectedPosition > 0) {
                updateCityId = cityList[selectedPosition].id.toString()
            } else {
                updateCityId = cityList[0].id.toString()
            }
        }


        spinnerCity.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>,
                    view: View,
                    position: Int,
                    id: Long
                ) {
                    updateCityId = cityList[position].id.toString()
                }

                override fun onNothingSelected(parent: AdapterView<*>) {}
            }
    }

    /**
     * Shows a date picker anchored to the bottom that cannot go past today and writes the chosen
     * day into tvDob as dd/MM/yyyy; the cancel button writes nothing.
     */
    private fun showCalendar() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_calendar)
        val window = dialog.window
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(true)

        dialog.datePicker.maxDate = System.currentTimeMillis()

        val window1 = dialog.window!!
        val wlp = window1.attributes

        wlp.gravity = Gravity.BOTTOM
        // Clears only the dim-behind bit, so the screen behind the picker is not darkened; the
        // window's other flags keep their values.
        wlp.flags = wlp.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND.inv()
        window1.attributes = wlp
        if (colorCodes != null) {
            // parseColor throws on an unparseable colour string; the catch keeps the buttons'
            // default colour and the dialog still opens.
            try {
                dialog.findViewById<TextView>(R.id.cancel_button)
                    .setTextColor(Color.parseColor(colorCodes.iconsAndButtonsColor))
                dialog.findViewById<TextView>(R.id.done_button)
                    .setTextColor(Color.parseColor(colorCodes.iconsAndButtonsColor))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        dialog.done_button.setOnClickListener {
            // DatePicker months count from 0, hence the +1. Single digits get a leading zero, so
            // month index 2 gives 03 and day 7 gives 07.
            var monthResult = (dialog.datePicker.month + 1).toString()
            if (monthResult.length == 1)
                monthResult = "0$monthResult"

            var dateResult = (dialog.datePicker.dayOfMonth).toString()
            if (dateResult.length == 1)
                dateResult = "0$dateResult"

            tvDob.setText("$dateResult/$monthResult/${dialog.datePicker.year}")
            dialog.cancel()
        }
        dialog.cancel_button.setOnClickListener {
            dialog.cancel()
        }
        dialog.show()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            com.pelvemex.mba.canarapintotravel.R.id.btn_back -> onBackPressed()
            com.pelvemex.mba.canarapintotravel.R.id.tvDob -> showCalendar()
            com.pelvemex.mba.canarapintotravel.R.id.btnEditPhoneNumber -> sendOtpDialog()
            com.pelvemex.mba.canarapintotravel.R.id.btnUpdate -> callUpdatePersonalInfo()
            com.pelvemex.mba.canarapintotravel.R.id.layoutProfilePic -> getImageFromGallery()

        }
    }

    /**
     * Builds a new send dialog on each tap and keeps it in sendOTPDialogBuilder so that a verified
     * code can dismiss it. Tapping send does not close it.
     */
    private fun sendOtpDialog() {
        sendOTPDialogBuilder = AlertDialog.Builder(this).create()
        val factory = layoutInflater
        val sendOTPDialog = factory.inflate(R.layout.dialog_send_otp, null)
        sendOTPDialogBuilder.setCancelable(true)

        ModelPreferencesManager.getAppColorResponse()?.let { appColor ->
            changeColorCode(appColor.iconsAndButtonsColor, sendOTPDialog.btnSendOtp, 11, appColor.iconsAndButtonsColor)
        }

        sendOTPDialogBuilder.setView(sendOTPDialog)
        sendOTPDialog.btnSendOtp.text = getString(R.string.send_otp)
        sendOTPDialog.btnSendOtp.setOnClickListener {
            // The typed number is kept in newPhoneNumber because the verify call and the final
            // phone update read it later, not the dialog's field.
            newPhoneNumber = sendOTPDialog.etMobileNumber.text.toString()
            callUpdatePhoneInfo()
        }
        sendOTPDialogBuilder.show()
    }

    /**
     * Opened from the update-phone success. Its resend button restarts the timer and repeats the
     * update-phone call, whose success then finds this dialog still visible and does not open
     * another.
     */
    private fun verifyOtpDialog() {
        verifyOTPDialogBuilder = AlertDialog.Builder(this).create()
        val factory = layoutInflater
        val verifyOTPDialog = factory.inflate(R.layout.dialog_verify_otp, null)
        verifyOTPDialogBuilder.setCancelable(true)

        ModelPreferencesManager.getAppColorResponse()?.let { appColor ->
            changeColorCode(appColor.iconsAndButtonsColor, verifyOTPDialog.btnVerifyOtp, 11, appColor.iconsAndButtonsColor)

            changeColorCode(appColor.iconsAndButtonsColor, verifyOTPDialog.btnResendOtp, 11, appColor.textTitleColor)
        }

        verifyOTPDialog.btnVerifyOtp.setOnClickListener {
            OTPfromUser = verifyOTPDialog.etOtp.text.toString()
            callVerifyOTPApi()
        }
        verifyOTPDialog.btnResendOtp.setOnClickListener {
            // The old code is cleared before a new one is requested.
            OTPfromUser = null
            startTimer(verifyOTPDialog)
            callUpdatePhoneInfo()
        }

        verifyOTPDialogBuilder.setOnDismissListener {
            isverifyOTPDialogBuilderVisible = false
        }
        verifyOTPDialogBuilder.setView(verifyOTPDialog)
        verifyOTPDialogBuilder.show()
        startTimer(verifyOTPDialog)
        isverifyOTPDialogBuilderVisible = true
    }

    private fun validateOtpDialog() {
        val builder = AlertDialog.Builder(this).create()
        val factory = layoutInflater
        val view = factory.inflate(R.layout.dialog_validate_otp, null)
        builder.setCancelable(true)
        view.btn_okay.setOnClickListener {
            builder.cancel()
        }
        builder.setView(view)
        builder.show()

    }

    /**
     * The URL is stored before the call is queued so that success can recognise the response; each
     * call below repeats this pattern with its own field.
     */
    private fun callPersonalInfoApi() {
        val apiInterface = APIClient.getClient()!!.create(ApiInterface::class.java)
        val apiRequest = apiInterface.getPersonalInfoApi(authToken)

        personalInfoUrl = apiRequest.request().toString()
        ApiRepo.callRetrofit(
            apiRequest, this, personalInfoUrl, this, progress_bar,
            this
        )
    }

    /**
     * Sends the whole form, not only the changed fields: the title from the radio group, dob as
     * the text in tvDob, and the nationality, state and city ids last set by the dropdowns.
     */
    private fun callUpdatePersonalInfo() {
        val apiInterface = APIClient.getClient()!!.create(ApiInterface::class.java)
        val request = UpdatePersonalInfoRequest()
        request.authToken = authToken
        request.title = updateTitle
        request.name = etName.text.toString()
        request.lastName = etLastName.text.toString()
        request.dob = tvDob.text.toString()
        request.emergencyPhone = etEmergencyPhone.text.toString()
        // A blank field sends the stored email, which is the server's address (a placeholder one
        // included) or an empty string when the server sent none. A locked field holding a real
        // address is not blank, so that address goes back unchanged.
        if(etEmail.text!!.isBlank()){
            request.email = email
        }
        else{
            request.email = etEmail.text.toString()
        }
        request.nationalityId = updateNationalityId
        request.stateCode = updateStateCode
        request.cityId = updateCityId
        request.address = etAddress.text.toString()


        val apiRequest = apiInterface.updatePersonalInfoApi(authToken, request)

        updatePersonalInfoUrl = apiRequest.request().toString()
        ApiRepo.callRetrofit(
            apiRequest, this, updatePersonalInfoUrl, this, progress_bar,
            this
        )
    }

    /**
     * Asks the server to send a code to newPhoneNumber. It serves the first send and every resend,
     * and each reply's key replaces the previous one.
     */
    private fun callUpdatePhoneInfo() {
        val apiInterface = APIClient.getClient()!!.create(ApiInterface::class.java)
        val request = UpdatePhoneNoRequest()
        request.authToken = authToken
        request.phoneNo = newPhoneNumber


        val apiRequest = apiInterface.updatePhoneNoApi(authToken, request)

        updatePhoneUrl = apiRequest.request().toString()
        ApiRepo.callRetrofit(
            apiRequest,
            this,
            updatePhoneUrl,
            this,
            progress_bar,
            this
        )
    }

    /**
     * The code must go with the key from the latest update-phone reply, and newPhoneNumber must
     * still be the number that reply was for; typing a new number and tapping send again replaces
     * both.
     */
    private fun callVerifyOTPApi() {
        val apiInterface = APIClient.getClient()!!.create(ApiInterface::class.java)
        val request = VerifyOTPRequest()
        request.authToken = authToken
        request.phoneNo = newPhoneNumber
        request.otp = OTPfromUser
        request.key = key

        val apiRequest = apiInterface.verifyOTPApi(authToken, request)

        verifyOTPUrl = apiRequest.request().toString()
        ApiRepo.callRetrofit(
            apiRequest, this, verifyOTPUrl, this, progress_bar,
            this
        )
    }

    private fun callStateListApi() {
        val apiInterface = APIClient.getClient()!!.create(ApiInterface::class.java)
        // countryCode must already be set, either from the personal-info response or from a
        // nationality pick.
        val apiRequest = apiInterface.getStateListApi(authToken, countryCode)

        stateListUrl = apiRequest.request().toString()
        ApiRepo.callRetrofit(
            apiRequest, this, stateListUrl, this, progress_bar,
            this
        )
    }

    private fun callCityListApi() {
        val apiInterface = APIClient.getClient()!!.create(ApiInterface::class.java)
        // Uses both stateCode and countryCode, so the cities belong to the state chosen from the
        // list fetched for that country.
        val apiRequest = apiInterface.getCityListApi(authToken, stateCode, countryCode)

        cityListUrl = apiRequest.request().toString()
        ApiRepo.callRetrofit(
            apiRequest, this, cityListUrl, this, progress_bar,
            this
        )
    }

    override fun error(error: String) {

    }
    
    override fun onProgressUpdate(percentage: Int) {
    }

    /**
     * The url is compared in order with the stored request URLs, and the first equal field picks
     * the cast. Each branch's inner try turns a failed cast or an error while filling views into
     * the server-error toast, and the outer try does the same for the picture branch.
     */
    override fun success(url: String, response: Any) {
        try {
            when (url) {
                personalInfoUrl -> {
                    try {
                        val apiResponse = response as PersonalInfoResponse
                        when {
                            // Only code 200 fills the form; any other code shows the server's
                            // message and leaves the form as laid out.
                            apiResponse.code == 200 -> {
                                personalInfoTitle = apiResponse.title.toString().trim()
                                updateTitle = apiResponse.title.toString().trim()
                                if (personalInfoTitle.equals(
                                        "Mr",
                                        ignoreCase = true
                                    ) || personalInfoTitle.equals("M", ignoreCase = true)
                                ) {
                                    rb_male.isChecked = true

                                } else if (personalInfoTitle.equals(
                                        "Mrs",
                                        ignoreCase = true
                                    ) || personalInfoTitle.equals("F", ignoreCase = true)
                                ) {
                                    rb_female.isChecked = true
                                }
                                etName.setText(apiResponse.name.toString())
                                etLastName.setText(apiResponse.lastName.toString())
                                tvDob.setText(apiResponse.dob.toString())
                                etPhoneNumber.setText(apiResponse.mobileNumber.toString())
                                phoneNumber = apiResponse.mobileNumber.toString()
                                etEmergencyPhone.setText(apiResponse.emergencyPhone.toString())
                                // Temporary placeholder addresses are cleared so the user can enter a real one
                                if(apiResponse.email?.contains("@autouser.example") != false){
                                    etEmail.setText("")
                                    etEmail.isFocusable = true
                                    etEmail.isFocusableInTouchMode = true
                                    etEmail.isCursorVisible = true
                                }
                                else{
                                    etEmail.isFocusable = false
                                    etEmail.isFocusableInTouchMode = false
                                    etEmail.isCursorVisible = false
                                    etEmail.setText(apiResponse.email.toString())
                                }

                                // A null email is kept as "", like a placeholder address, so the
                                // field is left empty for the user to fill.
                                email = apiResponse.email ?: ""

                                idCardList?.clear()
                                idCardList = apiResponse.idCardDetails as MutableList<IdCardTypePersonalInfo>?
                                idCardDropDown()

                                // The saved nationality is built from the response's ids so that
                                // nationalityDropDown can find it by code.
                                val nationality = Nationality()
                                nationality.code = apiResponse.nationalityId.toString()
                                nationality.country = apiResponse.nationality.toString()
                                personalInfoNationality = nationality
                                nationalityDropDown()

                                // The saved state and city become the targets that stateDropDown
                                // and cityDropDown search for when their lists arrive; until then
                                // each list holds only this single entry.
                                stateList.clear()
                                val state = State()
                                state.code = apiResponse.stateCode.toString()
                                state.name = apiResponse.state.toString()
                                stateList.add(state)
                                personalInfoState = state

                                cityList.clear()
                                val city = City()
                                city.id = apiResponse.cityId.toString()
                                city.name = apiResponse.city.toString()
                                cityList.add(city)
                                personalInfoCity = city

                                etAddress.setText(apiResponse.address.toString())
                                // Set before callStateListApi below so that the first state query
                                // uses the profile's nationality.
                                countryCode = apiResponse.nationalityId.toString()

                                val requestOptions = RequestOptions()
                                    .error(R.drawable.ic_profile)
                                    .placeholder(R.drawable.ic_profile)

                                // Glide shows ic_profile while loading and when the URL cannot be
                                // loaded, and crops the picture to a circle.
                                Glide.with(this)
                                    .load(apiResponse.profilePic.toString())
                                    .apply(requestOptions)
                                    .circleCrop()
                                    .into(ivProfilePic)

                                callStateListApi()

                                // Writes the fresh name, phone and email into the cached login and
                                // saves it, so code reading ModelPreferencesManager sees the
                                // server's values.
                                ModelPreferencesManager.getLoginResponse()?.let {
                                    it.body?.customer?.firstName = apiResponse.name
                                    it.body?.customer?.lastName = apiResponse.lastName
                                    it.body?.customer?.mobileNumber = apiResponse.mobileNumber
                                    it.body?.customer?.email = apiResponse.email
                                    ModelPreferencesManager.putLoginResponse(it)
                                }
                            }
                            else -> {
                                toast(apiResponse.message.toString())
                            }
                        }
                    } catch (e: Exception) {
                        toast(getString(R.string.server_error))
                    }
                }

                stateListUrl -> {
                    try {
                        val apiResponse = response as StateListResponse
                        when {
                            apiResponse.code == 200 -> {
                                if (stateList.size > 0) {
                                    stateList.clear()
                                }
                                // The field now points at the response's own list, which the state
                                // listener reads by position. stateDropDown runs only when the
                                // list has entries, so an empty list triggers no city fetch.
                                stateList = apiResponse.states as MutableList<State>

                                if (stateList.size > 0) {
                                    stateDropDown()
                                }
                            }
                            else -> {
                                toast(apiResponse.message.toString())
                            }
                        }
                    } catch (e: Exception) {
                        toast(getString(R.string.server_error))
                    }
                }
                cityListUrl -> {
                    try {
                        val apiResponse = response as CityListResponse
                        when {
                            apiResponse.code == 200 -> {
                                cityList.clear()
                                // The field is replaced by the response's list, and cityDropDown
                                // rebuilds the spinner even when that list is empty.
                                cityList = apiResponse.city as MutableList<City>

                                cityDropDown()
                            }
                            else -> {
                                toast(apiResponse.message.toString())
                            }
                        }
                    } catch (e: Exception) {
                        toast(getString(R.string.server_error))
                    }
                }
                updatePersonalInfoUrl -> {
                    try {
                        val apiResponse = response as UpdatePersonalInfoResponse
                        when {
                            apiResponse.code == 200 -> {
                                toast(apiResponse.message.toString())

                                // The cached login takes its names from the form rather than the
                                // response, and the screen then closes.
                                ModelPreferencesManager.getLoginResponse()?.let {
                                    it.body?.customer?.firstName = etName.text.toString()
                                    it.body?.customer?.lastName = etLastName.text.toString()
                                    ModelPreferencesManager.putLoginResponse(it)
                                }

                                finish()
                            }
                            else -> {
                                toast(apiResponse.message.toString())
                            }
                        }
                    } catch (e: Exception) {
                        toast(getString(R.string.server_error))
                    }
                }
                updatePhoneUrl -> {
                    try {
                        val apiResponse = response as UpdatePhoneNoResponse
                        when {
                            apiResponse.code == 200 -> {
                                // The returned key is kept for the verify call. The verify dialog
                                // opens on the first success, and on later ones only if it was
                                // dismissed, because a resend reuses the open dialog.
                                OTPfromApi = apiResponse.otp
                                key = apiResponse.key
                                toast(getString(R.string.enterOTPMessage))

                                if (!this::verifyOTPDialogBuilder.isInitialized || !isverifyOTPDialogBuilderVisible) {
                                    verifyOtpDialog()
                                }
                            }
                            else -> {
                                toast(apiResponse.message.toString())
                            }
                        }
                    } catch (e: Exception) {
                        toast(getString(R.string.server_error))
                    }
                }
                verifyOTPUrl -> {
                    try {
                        val apiResponse = response as VerifyOTPResponse
                        when {
                            apiResponse.code == 200 -> {
                                // The phone field and the cached login change only after the
                                // server accepts the code, and only once a verify dialog has been
                                // created; the send dialog is then closed as well.
                                if (this::verifyOTPDialogBuilder.isInitialized) {
                                    verifyOTPDialogBuilder.dismiss()
                                    etPhoneNumber.setText(newPhoneNumber)
                                    phoneNumber = newPhoneNumber

                                    ModelPreferencesManager.getLoginResponse()?.let {
                                        it.body?.customer?.mobileNumber = etPhoneNumber.text.toString()
                                        ModelPreferencesManager.putLoginResponse(it)
                                    }
                                }
                                if (this::sendOTPDialogBuilder.isInitialized) {
                                    sendOTPDialogBuilder.dismiss()
                                }
                                toast(apiResponse.message.toString())
                            }
                            else -> {
                                toast(apiResponse.message.toString())
                            }
                        }
                    } catch (e: Exception) {
                        toast(getString(R.string.server_error))
                    }
                }
                profilePicUpdateUrl -> {
                    // This branch has no inner try, so the outer catch handles a failed cast. Both
                    // codes only show the server's message.
                    val apiResponse = response as ProfilePicUpdateResponse
                    when {
                        apiResponse.code == 200 -> {
                            toast(apiResponse.message.toString())
                        }
                        else -> {
                            toast(apiResponse.message.toString())
                        }
                    }
                }
            }
        } catch (e: Exception) {
            toast(getString(R.string.server_error))
        }
    }

    override fun failure(message: String, url: String) {

    }

    private fun resetLocation() {
        personalInfoNationality = null
        personalInfoState = null
        personalInfoCity = null
    }

    /**
     * Hides the resend button for 30 seconds while the countdown shows the whole seconds left, so
     * 12400 ms left shows 12. Cancelling the previous timer first stops an earlier countdown from
     * revealing resend too soon.
     */
    private fun startTimer(v: View) {
        v.otpTextLayout.weightSum = 1.0F
        v.otpTimer.visible()
        v.btnResendOtp.invisible()
        countDownTimer?.cancel()
        countDownTimer = object : CountDownTimer(30000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                v.otpTimer.text = (millisUntilFinished / 1000).toString()
            }

            override fun onFinish() {
                v.otpTimer.invisible()
                v.btnResendOtp.visible()
            }
        }.start()
    }

    override fun onDestroy() {
        // Stops the timer so its callbacks no longer touch the dialog's views after the activity
        // is gone.
        countDownTimer?.cancel()
        countDownTimer = null
        super.onDestroy()
    }

    private fun getImageFromGallery() {
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        startActivityForResult(intent, 3)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, imageReturnedIntent: Intent?) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent)
        // Only an OK result that carries an intent is handled; a cancelled pick changes nothing.
        if (resultCode == Activity.RESULT_OK && imageReturnedIntent != null) {
            selectedImage = imageReturnedIntent.data
            ivProfilePic.setImageURI(selectedImage)

            val requestOptions = RequestOptions()
                .error(R.drawable.ic_profile)
                .placeholder(R.drawable.ic_profile)

            Glide.with(this)
                .load(selectedImage)
                .apply(requestOptions)
                .circleCrop()
                .into(ivProfilePic)

            // The preview is set before the upload, so it remains even if the server rejects the
            // picture.
            callProfilePicUpdateApi()
        }
    }

    /**
     * Copies the picked content into a file in cacheDir, because UploadRequestBody takes a File.
     * It then posts the file as the multipart part profile_img, with upload progress reported to
     * this activity's onProgressUpdate.
     */
    private fun callProfilePicUpdateApi() {
        if (selectedImage == null) {
            toast("File Not Selected")
            return
        }

        val apiInterface = APIClient.getClient()!!.create(ApiInterface::class.java)

        // A null descriptor ends the upload silently, with no toast.
        val parcelFileDescriptor = contentResolver.openFileDescriptor(selectedImage!!,"r",null) ?: return
        val inputStream = FileInputStream(parcelFileDescriptor.fileDescriptor)
        // Only the last path segment of the provider's display name is kept. The canonical check
        // then stops the upload without a message when the path is not directly inside cacheDir; a
        // name of .. resolves to cacheDir's parent and is stopped.
        val file = File(cacheDir, File(contentResolver.getFileName(selectedImage!!)).name)
        if (file.canonicalFile.parentFile != cacheDir.canonicalFile) {
            parcelFileDescriptor.close()
            return
        }
        // use closes the stream, the output file and the descriptor even when copying throws; an
        // existing cache file with the same name is overwritten.
        parcelFileDescriptor.use {
            inputStream.use { FileOutputStream(file).use { outputStream -> inputStream.copyTo(outputStream) } }
        }

        val body = UploadRequestBody(file, "image", this)
        val multipartBody = MultipartBody.Part.createFormData("profile_img", file.name, body)

        val apiRequest = apiInterface.profilePicUpdateApi(authToken,multipartBody)

        profilePicUpdateUrl = apiRequest.request().toString()
        ApiRepo.callRetrofit(
            apiRequest, this, profilePicUpdateUrl, this,
            progress_bar, this
        )
    }
}
