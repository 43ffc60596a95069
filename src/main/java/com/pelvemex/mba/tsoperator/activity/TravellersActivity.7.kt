package com.pelvemex.mba.tsoperator.activity

import android.app.AlertDialog
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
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
import com.pelvemex.mba.tsoperator.pojo.existing_travellers.TravellersList
import com.pelvemex.mba.tsoperator.pojo.travellers.Travellers
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.google.android.material.textfield.TextInputEditText

/**
 * Passenger details screen. It fills traveller rows from an existing-customer pick, sets passport
 * dates from the calendar, and starts OTP login or sign-up from the multi-button dialog.
 */
class TravellersActivity : AppCompatActivity(), OnItemClickListener, View.OnClickListener,
    DialogMultiButtonListener, ApiListener, AlertOTPDialogListener {

    private lateinit var travellersList: List<Travellers>
    private lateinit var travellersAdapter: TravellersAdapter

    private var selectedTravellers = ArrayList<TravellersList>()
    private var existingCustomerType: String? = null

    private var passportTag: String? = null
    private var passportPosition: Int? = null

    private var confirmOtpUrl: String? = null
    private var loginWithOtpUrl: String? = null
    private var validateMobileUrl: String? = null
    private val TAG: String = TravellersActivity::class.java.simpleName
    private var phoneNumber: String = ""
    private var age: String? = null
    private var returnDate: String = ""
    private val deviceId: String = ""
    private val platform: String = "android"
    private var otpKey: String = ""
    private var buttonType: String? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results are routed by the screen tag that the caller put in the intent. A result that is
        // not OK, or has no tag, is ignored.
        if (resultCode == RESULT_OK && data?.getStringExtra(getString(R.string.SCREEN_TAG)) != null) {

            val selectedTag =
                data.getStringExtra(getString(R.string.SCREEN_TAG))!!
            if (selectedTag.equals(ExistingCustomerActivity.TAG, true)) {
                // The whole selection is replaced, not merged with earlier picks.
                selectedTravellers = data.getSerializableExtra(
                    getString(
                        R.string.SELECTED_TRAVELLERS
                    )
                ) as ArrayList<TravellersList>

                // A null type means no list was chosen, so the selection is stored but no row is
                // filled. "Single" fills the onward list, and any other value fills the return
                // list.
                when (existingCustomerType) {
                    null -> Unit

                    "Single" -> {
                        // Row i on screen is taken as the view for selected traveller i. The
                        // selection must not outnumber the laid-out rows, and travellersList must
                        // hold at least as many entries.
                        for (i in 0 until selectedTravellers.size) {

                            val itemView: View =
                                findViewById<RecyclerView>(R.id.rvTravellers).getChildAt(i)
                            val etName = itemView.findViewById<TextInputEditText>(R.id.etFirstName)
                            val etAge = itemView.findViewById<TextInputEditText>(R.id.etAge)
                            val mRadioButtonMale =
                                itemView.findViewById<RadioButton>(R.id.rb_male)
                            val mRadioButtonFemale =
                                itemView.findViewById<RadioButton>(R.id.rb_female)

                            val name = selectedTravellers[i].name ?: getString(R.string.empty)
                            etName.setText(name)
                            val age = selectedTravellers[i].age ?: getString(R.string.empty)
                            etAge.setText(age.toString())

                            // Any title that does not contain "Mr" is treated as female
                            val isFemale =
                                selectedTravellers[i]?.title?.contains("Mr")!!.not()

                            // The title string itself is stored as the gender, and the radio
                            // buttons below follow from the same title.
                            travellersList[i].gender = selectedTravellers[i]?.title

                            if (isFemale) {
                                mRadioButtonFemale.isChecked = true
                                mRadioButtonMale.isChecked = false
                            } else {
                                mRadioButtonFemale.isChecked = false
                                mRadioButtonMale.isChecked = true
                            }

                            // Filling the fields clears any validation error left from earlier
                            // input.
                            etName.error = null
                            etAge.error = null
                        }
                    }

                    else -> {
                        for (i in 0 until selectedTravellers.size) {
                            val itemView: View =
                                findViewById<RecyclerView>(R.id.rvTravellersReturn).getChildAt(i)
                            val etName = itemView.findViewById<TextInputEditText>(R.id.etFirstName)
                            val etAge = itemView.findViewById<TextInputEditText>(R.id.etAge)
                            val mRadioButtonMale =
                                itemView.findViewById<RadioButton>(R.id.rb_male)
                            val mRadioButtonFemale =
                                itemView.findViewById<RadioButton>(R.id.rb_female)

                            val name = selectedTravellers[i].name ?: getString(R.string.empty)
                            etName.setText(name)
                            val age = selectedTravellers[i].age ?: getString(R.string.empty)
                            etAge.setText(age.toString())

                            // Same rule as the single list: a title without "Mr" checks the female
                            // button.
                            travellersList[i].gender = selectedTravellers[i]?.title

                            val mRadioBtn: Boolean =
                                selectedTravellers[i]?.title?.contains("Mr")!!.not()
                            if (mRadioBtn) {
                                mRadioButtonMale.isChecked = false
                                mRadioButtonFemale.isChecked = true
                            } else {
                                mRadioButtonMale.isChecked = true
                                mRadioButtonFemale.isChecked = false
                            }
                            etName.error = null
                            etAge.error = null
                        }
                    }
                }

                travellersAdapter.notifyDataSetChanged()


            } else if (selectedTag.equals(CalendarActivity.TAG, true)) {
                val selectedDate =
                    data.getStringExtra(getString(R.string.CALENDER_DATE)).toString()
                Log.d(TAG, "selectedDate====> $selectedDate")

                // Without a recorded tag and row, the picked date has no target, so it is dropped.
                if (passportTag.isNullOrEmpty() || passportPosition == null) return

                // Only a round trip with a return date has a second list. There, a tag containing
                // "Single" targets onward rows and any other tag targets return rows. Otherwise
                // the onward list is always used.
                if (AppData.isRoundTrip() && returnDate.isNotEmpty()) {
                    if (passportTag!!.contains("Single")) {
                        getRecyclerView(
                            findViewById<RecyclerView>(R.id.rvTravellers).getChildAt(passportPosition!!),
                            selectedDate
                        )
                    } else {
                        getRecyclerView(
                            findViewById<RecyclerView>(R.id.rvTravellersReturn).getChildAt(passportPosition!!),
                            selectedDate
                        )
                    }
                } else {
                    getRecyclerView(
                        findViewById<RecyclerView>(R.id.rvTravellers).getChildAt(passportPosition!!),
                        selectedDate
                    )
                }
            }

        }
    }

    private fun getRecyclerView(passportIssueDate: View, selectedDate: String) {
        val tvIssueDate: TextView = passportIssueDate.findViewById(R.id.tvIssueDate)
        val tvExpiryDate: TextView = passportIssueDate.findViewById(R.id.tvExpiryDate)
        // If the tag contains the issue-date string, the date goes to the issue field; any other
        // tag writes the expiry field.
        if (passportTag?.contains(getString(R.string.passportIssueDate))!!) {
            tvIssueDate.text = selectedDate
        } else {
            tvExpiryDate.text = selectedDate
        }
    }

    /**
     * The left button saves the passengers. The center and right buttons start the OTP login and
     * sign-up paths.
     */
    override fun onLeftButtonClick() {
        savePassengerData()
    }

    override fun onCenterButtonClick(name: String, email: String, mobile: String) {
        // Set first because the API helpers read phoneNumber from the field rather than taking it
        // as a parameter.
        phoneNumber = mobile
        // Records which dialog button started the request.
        buttonType = "Login"
        if (isNetworkAvailable(this@TravellersActivity)) {
            loginWithOtpApi()
        } else {
            noNetworkToast(this@TravellersActivity)
        }
    }
    override fun onRightButtonClick(
        str: String,
        builder: AlertDialog,
        name: String,
        email: String,
        phone: String
    ) {
        // Same as the login path, but sign-up first validates the number.
        phoneNumber = phone
        buttonType = "Signup"
        if (isNetworkAvailable(this@TravellersActivity)) {
            validateMobileApi()
        } else {
            noNetworkToast(this@TravellersActivity)
        }
    }

    private fun loginWithOtpApi() {
        val mApiInterface: ApiInterface = APIClient.getClient()!!.create(ApiInterface::class.java)
        val loginOtpCall = mApiInterface.loginWithOtp(phoneNumber, deviceId)
        // The request string is captured before the call is handed off. It is passed to
        // callRetrofit with the call, the progress bar and this activity as listener.
        loginWithOtpUrl = loginOtpCall.request().toString()
        Log.d(TAG, "loginOtpCallCall: loginWithOtpUrl $loginWithOtpUrl")
        ApiRepo.callRetrofit(
            loginOtpCall,
            this,
            loginWithOtpUrl!!,
            this@TravellersActivity,
            findViewById<ProgressBar>(R.id.progress_bar),
            this
        )
    }

    private fun confirmOtpApi(otp: String?) {
        val mApiInterface: ApiInterface = APIClient.getClient()!!.create(ApiInterface::class.java)
        // platform fills two of the parameters, the response format is fixed to json, and otpKey
        // is sent as held at call time.
        val confirmOtpCall = mApiInterface.confirmLoginWithOtp(
            platform,
            phoneNumber,
            deviceId,
            otp,
            platform,
            "json",
            otpKey
        )
        confirmOtpUrl = confirmOtpCall.request().toString()
        Log.d(TAG, "confirmOtpCallCall: confirmOtpUrl $confirmOtpUrl")
        ApiRepo.callRetrofit(
            confirmOtpCall,
            this,
            confirmOtpUrl!!,
            this@TravellersActivity,
            findViewById<ProgressBar>(R.id.progress_bar),
            this
        )
    }

    private fun validateMobileApi() {
        val mApiInterface: ApiInterface = APIClient.getClient()!!.create(ApiInterface::class.java)
        val validateMobileCall = mApiInterface.validateMobileNumber(phoneNumber)
        validateMobileUrl = validateMobileCall.request().toString()
        Log.d(TAG, "validateMobileCall: validateMobileUrl $validateMobileUrl")
        ApiRepo.callRetrofit(
            validateMobileCall,
            this,
            validateMobileUrl!!,
            this@TravellersActivity,
            findViewById<ProgressBar>(R.id.progress_bar),
            this
        )
    }
}
