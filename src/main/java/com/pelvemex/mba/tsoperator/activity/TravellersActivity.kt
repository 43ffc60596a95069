/*
 * Collects passenger, contact and GST details for the seats picked earlier and opens
 * PaymentDetailsActivity with them packed in a SeatDetails extra; a second passenger list appears
 * when a round trip has a return date. onCreate must run init before the adapters are built,
 * because init reads the preferences that prefill the first passenger and fills the shared ID card
 * lists. When no user is logged in, the login type can insert a sign-up dialog before payment.
 * That dialog drives an OTP login, or mobile validation, sign-up and login, and a successful login
 * ends in savePassengerData. Every network call goes through ApiRepo.callRetrofit with this
 * activity as listener, and success() sends each reply to its branch by matching the request URL
 * string saved in a field when the call was built.
 */
package com.pelvemex.mba.tsoperator.activity

import android.app.AlertDialog
import android.app.Dialog
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.canarapintotravel.R
import com.pelvemex.mba.tsoperator.adapter.TravellersAdapter
import com.pelvemex.mba.tsoperator.listener.AlertOTPDialogListener
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.listener.DialogMultiButtonListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.angular_meta.AppColorCodes
import com.pelvemex.mba.tsoperator.pojo.angular_meta.FeedbackType
import com.pelvemex.mba.tsoperator.pojo.available_routes.Result
import com.pelvemex.mba.tsoperator.pojo.existing_travellers.TravellersList
import com.pelvemex.mba.tsoperator.pojo.state_list.State
import com.pelvemex.mba.tsoperator.pojo.travellers.Travellers
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.common.updateFirebase
import com.google.android.material.bottomsheet.BottomSheetDialog
import kotlinx.android.synthetic.main.activity_travellers.*
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.util.common.firebaseLogEvent
import com.pelvemex.mba.tsoperator.util.common.getIsGSTApplicable
import com.pelvemex.mba.tsoperator.util.common.getSchedule
import com.pelvemex.mba.tsoperator.util.common.getScheduleReturn
import com.pelvemex.mba.tsoperator.util.common.mobileNumberLengthSet
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.visible
import com.google.android.material.textfield.TextInputEditText
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.pojo.pincodeDetails.PinCodeResponse
import com.pelvemex.mba.tsoperator.util.common.getCountryCodes
import com.pelvemex.mba.tsoperator.util.common.getDateEDMYY
import com.pelvemex.mba.tsoperator.util.common.getSelectedSeats
import com.pelvemex.mba.tsoperator.util.common.getRandomString
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import android.content.Intent
import android.view.Window
import androidx.appcompat.widget.AppCompatTextView
import com.pelvemex.mba.tsoperator.adapter.StateListAdapter
import com.pelvemex.mba.tsoperator.fragments.CancelledFragment
import com.pelvemex.mba.tsoperator.util.common.isValidMobileNo
import com.pelvemex.mba.tsoperator.util.common.selectedSeatListReturn as selectedSeatsReturn
import java.io.Serializable
import com.pelvemex.mba.tsoperator.pojo.angular_meta.GSTValidation
import com.pelvemex.mba.tsoperator.pojo.pincodeDetails.PinCodeDetailsResponse
import com.pelvemex.mba.tsoperator.pojo.seats.Contacts
import com.pelvemex.mba.tsoperator.pojo.seats.SeatDetails
import com.pelvemex.mba.tsoperator.pojo.seats.Seats
import com.pelvemex.mba.tsoperator.util.common.isEmailValid
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.google.gson.Gson
import androidx.core.view.isVisible
import com.pelvemex.mba.tsoperator.util.dialog.DialogUtils
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.pojo.forgot_password.ForgotPasswordModel
import com.pelvemex.mba.tsoperator.pojo.login.LoginModel
import com.pelvemex.mba.tsoperator.pojo.login.login_request.LoginRequest
import com.pelvemex.mba.tsoperator.pojo.sign_up.SignUpModel
import com.pelvemex.mba.tsoperator.pojo.sign_up.signup_request.SignupRequest
import com.pelvemex.mba.tsoperator.pojo.sign_up.signup_request.User
import com.pelvemex.mba.tsoperator.pojo.state_list.StateListResponse
import com.pelvemex.mba.tsoperator.pojo.validate_mobile.ValidateMobileModel

class TravellersActivity : AppCompatActivity(), OnItemClickListener,
    View.OnClickListener, DialogMultiButtonListener, ApiListener, AlertOTPDialogListener {

    /**
     * Outbound schedule from getSchedule(), assigned in init and used for the header texts and the
     * tv_back title.
     */
    private lateinit var schedules: Result
    /**
     * Assigned only in init's round-trip branch (isRoundTrip with a non-empty returnDate) and read
     * only inside that branch.
     */
    private lateinit var schedulesReturn: Result
    /**
     * One entry per selected outbound seat, built in setTravellersAdapter and handed to
     * TravellersAdapter. The validation and copy code pairs index i of this list with child i of
     * rvTravellers.
     */
    private lateinit var travellersList: MutableList<Travellers>
    /**
     * One entry per selected return seat, always built, even when the return section is hidden.
     */
    private lateinit var travellersListReturn: MutableList<Travellers>

    /**
     * Starts as a default instance and is replaced by the stored colour response in setColorTheme
     * when one exists.
     */
    private var colorCodes: AppColorCodes? = AppColorCodes()
    /**
     * Loaded from the "pref gst applicable" preference and used only to reveal layout_business in
     * getPrefData. The other GST checks call getIsGSTApplicable() instead.
     */
    private var isGstApplicable: Boolean = false

    /**
     * Each adapter setup assigns a new LinearLayoutManager here, so after onCreate this holds the
     * return list's manager.
     */
    private var layoutManager: RecyclerView.LayoutManager? = null
    private lateinit var travellersAdapter: TravellersAdapter

    /**
     * State picker built by showStateDialog and dismissed when a state row reports a click through
     * onClick(view, position).
     */
    private var dialog: Dialog? = null

    /**
     * Both values are set when a passport date field is tapped and read when CalendarActivity
     * returns. The tag decides which list and which date field receive the result.
     */
    private var passportTag: String? = null
    private var passportPosition: Int? = null
    // journeyDateReturn throws UninitializedPropertyAccessException if read before it is
    // assigned. The call keys start empty, as success() compares every reply against them.
    private lateinit var journeyDateReturn: String
    private var loginWithOtpUrl: String = ""
    private var loginUrl: String = ""
    private var signupUrl: String = ""
    private var validateMobileUrl: String = ""
    private var confirmOtpUrl: String = ""
    /**
     * Either "Single" or "Round", set by whichever existing-customer link was tapped.
     * onActivityResult uses it to choose the list to fill, and null makes that branch do nothing.
     */
    private var existingCustomerType: String? = null

    /**
     * URL keys for the state list and pincode calls. The two pincode branches share one key, so
     * only the latest pincode request is matched.
     */
    private var stateListUrl: String = ""
    private var pinCodeApiUrl: String = ""


    private val TAG: String = TravellersActivity::class.java.simpleName

    /**
     * A non-empty token counts as logged in. It reveals the existing-customer link, lets proceed
     * skip the sign-up dialog, and allows GST details to be saved. A successful OTP or password
     * login sets it.
     */
    private var authToken: String = ""

    private var emailAddress: String = ""
    private var phoneNumber: String = ""
    private var password: String = ""
    private var firstName: String = ""
    private var age: String = ""
    /**
     * Constant emergency contact name copied into Contacts for every booking.
     */
    private val emergencyName = "test"
    private var totalFare: String = "0.0"
    private var totalFareReturn: String = "0.0"
    /**
     * A non-empty value together with AppData.isRoundTrip turns on the return section, the return
     * validation loop and the round-trip date routing.
     */
    private var returnDate: String = ""
    private var gstNumber: String = ""

    private var registrationName: String = ""

    private var taxStatus: String = ""

    private var journeyDate: String = ""
    /**
     * Index 0 is always the "Select Card" placeholder with id 0, and idCardNames holds the name at
     * the same index. Both lists are passed to both adapters. The validation checks for the
     * placeholder by its name.
     */
    private var idCardList: MutableList<FeedbackType> = mutableListOf()
    private var idCardNames: MutableList<String> = mutableListOf()
    private var bottomSheetDialog: BottomSheetDialog? = null

    /**
     * Travellers chosen last time in ExistingCustomerActivity. They are sent back to that screen
     * from the outbound link so it can show the earlier selection.
     */
    private var selectedTravellers = ArrayList<TravellersList>()
    private var source: String = ""
    private var destination: String = ""

    private val deviceId: String = ""
    /**
     * Sent as the platform to login and, twice, to the OTP confirmation call.
     */
    private val platform: String = "Android"

    /**
     * otpKey comes from the login-OTP reply and is sent back with confirmOtpApi. otpKeySignup
     * comes from the mobile-validation reply and goes into the sign-up request.
     */
    private var otpKey: String = ""
    private var otpKeySignup: String = ""

    /**
     * Assigned from the OTP dialog's callbacks (onLoginClick, onCloseClick) and cancelled after a
     * successful login. It must be assigned before success() reaches a login branch, and
     * onLoginClick does that before either call that leads there.
     */
    private lateinit var loginDialog: AlertDialog
    /**
     * Holds "Login" or "Signup", chosen by the sign-up dialog button. It decides whether an
     * entered OTP confirms a login or completes a sign-up, and which call the resend repeats.
     */
    private var buttonType: String = ""

    /**
     * Replaced wholesale by a successful state-list reply. showStateDialog hands whichever list
     * object is current at that moment to its adapter.
     */
    var stateList: MutableList<State> = ArrayList()
    /**
     * Mirrors of the wake-up and message switches, passed as extras to the payment screen.
     */
    private var isWakeupOn = false
    private var isWPSwitchOn = false

    /**
     * Runs only when a colour response is stored. It tints the toolbar, the proceed button, the
     * section headers, the fare text, the main layout and the back arrow with the stored colours.
     * The integer passed to changeColorCode selects how each view is painted. Color.parseColor
     * throws on a string it cannot parse, and nothing in this method catches that.
     */
    fun setColorTheme() {
        if (ModelPreferencesManager.getAppColorResponse() != null) {
            colorCodes = ModelPreferencesManager.getAppColorResponse()!!
            if (colorCodes != null) {
                val toolbar: Toolbar = findViewById(R.id.toolbar)
                toolbar.let {
                    changeColorCode(colorCodes?.navBgColor,
                        it,
                        3,
                        colorCodes?.textTitleColor
                    )
                }
                changeColorCode(colorCodes?.iconsAndButtonsColor,
                    proceed,
                    4,
                    colorCodes?.textTitleColor
                )

                changeColorCode(colorCodes?.sectionHeaderTextColor,
                    text_travel_return,
                    0,
                    colorCodes?.sectionHeaderTextColor
                )
                changeColorCode(colorCodes?.sectionHeaderTextColor,
                    text_travel_detail,
                    0,
                    colorCodes?.sectionHeaderTextColor
                )
                changeColorCode(colorCodes?.sectionHeaderTextColor,
                    text_contact_details,
                    0,
                    colorCodes?.sectionHeaderTextColor ?: null
                )
                changeColorCode(colorCodes?.textFieldPlaceholderColor,
                    tv_back,
                    0,
                    colorCodes?.textFieldPlaceholderColor
                )
                changeColorCode(colorCodes?.iconsAndButtonsColor,
                    tvTotalFare,
                    0,
                    colorCodes?.textTitleColor
                )
                changeColorCode(colorCodes?.viewBgColor,
                    main_layout,
                    4,
                    colorCodes?.textFieldPlaceholderColor
                )
                val color = Color.parseColor(colorCodes?.textFieldPlaceholderColor)
                toolbar_image_back.setColorFilter(
                    color,
                    PorterDuff.Mode.SRC_IN
                )
            }
        }
    }

    /**
     * Order matters: init fills idCardList, idCardNames, firstName and age before the two adapter
     * builders read them, and setColorTheme needs the content view already set.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.pelvemex.mba.tsoperator.R.layout.activity_travellers)
        init()
        setColorTheme()
        countryCodeSpinner()
        setTravellersAdapter()
        setTravellersAdapterReturn()
        updateFirebase(
            "passengerpage",
            "passengerPage",
            this
        )
    }

    /**
     * Wires the whole screen once. It reads the intent extras and preferences, fills the header
     * from the schedules, registers the field listeners, sets up the ID card list and the GST
     * checkbox, and finally requests the state list. The listener on chkBusinessTravel must be
     * registered before its checked state is set below, because setting it runs that listener.
     */
    private fun init() {
        firebaseLogEvent(this, "passenger_details", "passenger_details", "passenger details page")
        // Limits the mobile field to the digit count configured in AppData.
        val phoneNumCount = AppData.phoneNumCount
        mobileNumberLengthSet(phoneNumCount, findViewById(R.id.etMobileNumber))

        if (intent.hasExtra(getString(R.string.SOURCE))) {
            source = intent.getStringExtra(getString(R.string.SOURCE))!!
        }

        if (intent.hasExtra(getString(R.string.DESTINATION))) {
            destination =
                intent.getStringExtra(getString(R.string.DESTINATION))!!
        }

        // Clears the journey-date-changed flag each time this screen is built.
        ModelPreferencesManager.removeString("pref journey date changed")

        //  get all preferences
        getPrefData()

        // get all available routes
        schedules =
            getSchedule()

        // set source and destination with journey date and arrival - departure time
        findViewById<TextView>(R.id.tvSourceDest).text =
            "${schedules.origin?:source} - ${schedules.destination ?: destination}"
        findViewById<TextView>(R.id.tvDeptTime).text = schedules.depTime
        findViewById<TextView>(R.id.tvArrivalTime).text = schedules.arrTime

        findViewById<TextView>(R.id.tvFare).text = "${AppData.currencyType} ${"%.2f".format(totalFare.toDouble())}"
        findViewById<TextView>(R.id.tvDateTime).text =
            journeyDate

        findViewById<TextView>(R.id.tvTotalFare).text = "${AppData.currencyType} ${"%.2f".format(totalFare.toDouble())}"

        findViewById<TextInputEditText>(R.id.etEmail).setText(emailAddress)
        findViewById<TextInputEditText>(R.id.etMobileNumber).setText(phoneNumber)


        clickListener()

        // The message-confirmation row is shown only when the app allows sending bookings that
        // way. The switch's checked state is read once here and then tracked by its listener.
        if (AppData.sendBookingViaWhatsapp) {
            findViewById<RelativeLayout>(R.id.layout_whatsapp).visible()
        } else {
            findViewById<RelativeLayout>(R.id.layout_whatsapp).gone()
        }
        isWPSwitchOn = if (findViewById<Switch>(R.id.switchWhatsapp).isChecked) {
            true
        } else {
            false
        }
        findViewById<Switch>(R.id.switchWhatsapp).setOnCheckedChangeListener { buttonView, isChecked ->
            isWPSwitchOn = isChecked
        }

        findViewById<Switch>(R.id.switchWakeup).setOnCheckedChangeListener { buttonView, isChecked ->
            isWakeupOn = isChecked
        }

        // Checking reveals layout_gst and, for a logged-in user, fills it from the saved GST
        // number and registration name. Unchecking clears both fields and hides the layout.
        // savePassengerData treats a visible layout_gst as a request for GST billing.
        findViewById<CheckBox>(R.id.chkBusinessTravel).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                findViewById<LinearLayout>(R.id.layout_gst).visible()
                if (authToken.isNotEmpty()) {
                    findViewById<TextInputEditText>(R.id.etGst).setText(gstNumber)
                    findViewById<TextInputEditText>(R.id.etResistrationName).setText(
                        registrationName
                    )
                } else {
                    findViewById<TextInputEditText>(R.id.etGst).setText("")
                    findViewById<TextInputEditText>(R.id.etResistrationName).setText("")
                }
            } else {
                findViewById<TextInputEditText>(R.id.etGst).setText("")
                findViewById<TextInputEditText>(R.id.etResistrationName).setText("")
                findViewById<LinearLayout>(R.id.layout_gst).gone()
            }
        }

        // Fires the pincode lookup each time the pincode text reaches exactly 6 characters,
        // sending the GST field's current text along with it.
        findViewById<TextInputEditText>(R.id.etPincode).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(text: Editable?) {
                // Length 6 only. A 5-character entry sends nothing, and typing a 7th character
                // does not resend.
                if (text!!.length == 6) {
                    getPinCodeDetailAPI(text, true)
                }
            }
        })

        // The same lookup triggers at exactly 15 GST characters, and the pincode then comes from
        // the pincode field.
        findViewById<TextInputEditText>(R.id.etGst).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(text: Editable?) {
                if (text!!.length == 15) {
                    getPinCodeDetailAPI(text, false)
                }
            }
        })

        // Copies each outbound passenger's name, age, card number, card type and gender into the
        // return row at the same index. Unchecking clears the return rows' text fields and rebinds
        // the return adapter. Any exception in either direction is only logged.
        findViewById<CheckBox>(R.id.chkCopyOnward).setOnCheckedChangeListener { buttonView, isChecked ->
            try {
                if (isChecked) {
                    // The loop is bounded by the outbound list size and skips return rows that
                    // have no laid-out child view.
                    val size = travellersList.size
                    if (travellersList.isNotEmpty() && size > 0) {
                        for (i in 0 until size) {
                            if (findViewById<RecyclerView>(R.id.rvTravellersReturn).getChildAt(
                                    i
                                ) != null
                            ) {
                                val itemView = findViewById<RecyclerView>(R.id.rvTravellersReturn).getChildAt(i)

                                val etFirstName =
                                    itemView.findViewById<TextInputEditText>(R.id.etFirstName)
                                val etLastName =
                                    itemView.findViewById<TextInputEditText>(R.id.etLastName)

                                val etAge = itemView.findViewById<TextInputEditText>(R.id.etAge)
                                val etCardNumber =
                                    itemView.findViewById<TextInputEditText>(R.id.etCardNumber)
                                val spinnerCardType =
                                    itemView.findViewById<Spinner>(R.id.spinnerCardType)

                                // radio buttons
                                val radioMale = itemView.findViewById<RadioButton>(R.id.rb_male)
                                val radioFemale = itemView.findViewById<RadioButton>(R.id.rb_female)

                                etFirstName.setText(travellersList[i].firstName)
                                etLastName.setText(travellersList[i].lastName)
                                etAge.setText(travellersList[i].age)

                                etCardNumber.setText(travellersList[i].idCardNumber)

                                // idCardType is used directly as the spinner position. Passing
                                // true animates the change.
                                travellersList[i].idCardType?.let {
                                    spinnerCardType.setSelection(it, true)
                                }

                                Log.d(TAG, "travellersList====> ${travellersList[i].gender}")
                                // A null gender leaves this row's radio buttons as they are.
                                val gender = travellersList[i].gender
                                if (gender != null) {
                                    if (gender.equals("Mr", true)) {

                                        radioMale.isChecked = true
                                        radioFemale.isChecked = false
                                    } else {
                                        radioMale.isChecked = false
                                        radioFemale.isChecked = true
                                    }
                                }

                                etFirstName.error = null
                                etLastName.error = null
                                etAge.error = null
                                etCardNumber.error = null
                                // Leaves the loop after the last outbound index.
                                if (i == size - 1)
                                    break
                            }
                        }
                    }
                } else {
                    // Clears only the text fields. The spinner and gender buttons keep what they
                    // showed.
                    val size = travellersList.size
                    for (i in 0 until size) {
                        val itemView = findViewById<RecyclerView>(R.id.rvTravellersReturn).getChildAt(i)
                        val etFirstName =
                            itemView.findViewById<TextInputEditText>(R.id.etFirstName)
                        val etLastName = itemView.findViewById<TextInputEditText>(R.id.etLastName)
                        val etAge = itemView.findViewById<TextInputEditText>(R.id.etAge)
                        val etCardNumber =
                            itemView.findViewById<TextInputEditText>(R.id.etCardNumber)
                        etFirstName.setText("")
                        etLastName.setText("")
                        etAge.setText("")
                        etCardNumber.setText("")
                        if (i == size - 1)
                            break
                    }
                    findViewById<RecyclerView>(R.id.rvTravellersReturn).adapter?.notifyDataSetChanged()
                }
            } catch (exception: java.lang.Exception) {
                Log.d(TAG, "exceptionMsg ${exception.message}")
            }
        }


        // Without GST support, the business checkbox row, tax status and pincode section are
        // hidden, so the GST branch of the validation can never see a visible layout_gst.
        if (getIsGSTApplicable()) {
            findViewById<CheckBox>(R.id.chkBusinessTravel).visibility = View.VISIBLE
        } else {
            // hide gst user checkbox
            findViewById<LinearLayout>(R.id.layout_business).gone()
            findViewById<TextView>(R.id.tvTaxStatus).gone()
            findViewById<LinearLayout>(R.id.layout_pincode).gone()
        }

        // Round trip: fills the return header, and the total is the sum of both fares. For
        // example, 500 + 450.5 gives 950.5, shown as "950.50". The return fare line shows the
        // stored string unformatted.
        if (AppData.isRoundTrip && returnDate.isNotEmpty()) {
            findViewById<LinearLayout>(R.id.layout_trip_return).visible()
            findViewById<LinearLayout>(R.id.layout_traveller_details_return).visible()

            // set return schedules
            schedulesReturn =
                getScheduleReturn()

            findViewById<TextView>(R.id.tvSourceDestReturn).text =
                "${schedulesReturn.origin ?: destination} - ${schedulesReturn.destination ?: source}"
            findViewById<TextView>(R.id.tvDeptTimeReturn).text =
                schedulesReturn.depTime
            findViewById<TextView>(R.id.tvArrivalTimeReturn).text =
                schedulesReturn.arrTime
            findViewById<TextView>(R.id.tvFareReturn).text =
                "${AppData.currencyType} ${totalFareReturn}"
            findViewById<TextView>(R.id.tvDateTimeReturn).text =
                journeyDateReturn

            // Overwrites the single-fare total set above.
            val totalJFare = totalFare.toDouble() + totalFareReturn.toDouble()
            findViewById<TextView>(R.id.tvTotalFare).text =
                "${AppData.currencyType} ${"%.2f".format(totalJFare)}"

            findViewById<TextView>(R.id.tv_back).text =
                "${schedules.origin ?: destination} - ${schedules.destination ?: source} (Round Trip)"
        } else {
            findViewById<LinearLayout>(R.id.layout_trip_return).gone()
            findViewById<LinearLayout>(R.id.layout_traveller_details_return).gone()

            findViewById<TextView>(R.id.tv_back).text =
                "${schedules.origin ?: source} - ${schedules.destination ?: destination}"
        }


        // The return-list existing-customer link is hidden in both branches. Only the outbound
        // link can be shown, and only to a logged-in user.
        if (authToken.isNotEmpty()) {
            findViewById<TextView>(R.id.tvExistingCustomer).visible()
            findViewById<TextView>(R.id.tvExistingCustomerReturn).gone()
        } else {
            findViewById<TextView>(R.id.tvExistingCustomer).gone()
            findViewById<TextView>(R.id.tvExistingCustomerReturn).gone()
        }


        // Id card type
        val feedBackData = FeedbackType()
        // Placeholder entry at index 0, the spinner's default choice.
        feedBackData.id = 0
        feedBackData.name = "Select Card"

        idCardList.add(feedBackData)

        if (AppData.idCardTypes.isNotEmpty()) {
            for (i in AppData.idCardTypes) {
                val data = FeedbackType()
                data.id = i.cardId
                data.name = i.cardType
                idCardList.add(data)
            }
        }
        // Builds the parallel name list. Each card name must be non-null, or the !! throws.
        for (i in idCardList) {
            idCardNames.add(i.name!!)
        }
        // A saved GST number ticks the business checkbox. Because the listener is already
        // attached, this also reveals and fills the GST fields for a logged-in user.
        if (gstNumber != null && gstNumber!!.isNotEmpty()) {

            findViewById<CheckBox>(R.id.chkBusinessTravel).isChecked = true
        } else {
            findViewById<CheckBox>(R.id.chkBusinessTravel).isChecked = false

        }
        // Sent last, with whatever token getPrefData loaded, which is empty when no user is logged
        // in.
        callStateListApi()
    }

    /**
     * Everything runs inside one try, so a missing customer field (the !! on authToken or
     * firstName) skips all later reads, and layout_business stays hidden.
     */
    private fun getPrefData() {
        try {
            if (ModelPreferencesManager.getLoginResponse() != null) {
                val loginResponse = ModelPreferencesManager.getLoginResponse()
                authToken =
                    loginResponse?.body?.customer?.authenticationToken!!
                emailAddress =
                    loginResponse?.body?.customer?.email?.toString() ?: ""
                phoneNumber =
                    loginResponse?.body?.customer?.mobileNumber?.toString() ?: ""
                // Age falls back to the R.string.empty resource instead of throwing when absent.
                age = (loginResponse?.body?.customer?.age?.toString()
                    ?: getString(R.string.empty))
                firstName =
                    loginResponse?.body?.customer?.firstName!!.toString()
            }
            // Dates are stored in preferences and reformatted by getDateEDMYY for display. The
            // return date is read only when it is non-empty, so journeyDateReturn can stay
            // unassigned on a one-way trip.
            if (ModelPreferencesManager.getString("pref journey date day") != null) {
                journeyDate =
                    getDateEDMYY(ModelPreferencesManager.getString("pref journey date day")!!)!!
            }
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
                if (totalFare!!.isEmpty()) {
                    totalFare = "0.0"
                }
            }

            if (ModelPreferencesManager.getString("pref total fare return") != null) {
                totalFareReturn = ModelPreferencesManager.getString("pref total fare return")!!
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
            // This stored flag only reveals layout_business. It does not hide it when false.
            if(ModelPreferencesManager.getBoolean("pref gst applicable")!=null){
                isGstApplicable = ModelPreferencesManager.getBoolean("pref gst applicable")!!
            }
            if(isGstApplicable){
                findViewById<LinearLayout>(R.id.layout_business).visibility=View.VISIBLE
            }
        } catch (e: Exception) {
            Log.d(TAG, "exceptionMsg ${e.message}")
        }
    }

    /**
     * Fills the country-code spinner from getCountryCodes(). The chosen code is only logged here.
     * Any exception is logged and leaves the spinner as far as it got.
     */
    private fun countryCodeSpinner() {
        try {
            val countryCodeList = ArrayList<String>()
            countryCodeList.addAll(getCountryCodes())
            val spinnerAdapter = ArrayAdapter(this, R.layout.spinner_layout, countryCodeList)
            findViewById<Spinner>(R.id.spinnerCountryCode).adapter = spinnerAdapter
            // For the subdomain named by abc_subdomain the second code is preselected, provided
            // there are at least two codes.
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
                        Log.d(TAG, "spinnerCountryCode " + countryCodeList[position])
                    }

                    override fun onNothingSelected(parent: AdapterView<*>) {
                    }

                }

        } catch (e: Exception) {
            Log.d(TAG, "exceptionMsg ${e.message}")
        }
    }

    /**
     * Every clickable view here reports to onClick(v), which branches on the view id.
     */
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
        // The request string is saved in stateListUrl before the call is sent, so that success()
        // can recognise the reply. The token, the ":IN" value and true are passed as the API
        // interface defines them.
        val retrofit = APIClient.getClient()
        val apiInterface =
            retrofit!!.create(ApiInterface::class.java)
        val callStateListApi = apiInterface.getStateListWithGST(authToken, ":IN", true)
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
     * Looks up pincode details, always sending the pincode and the GST number together. isPinCode
     * only decides which of the two comes from the edited text, and the other is read from its
     * field. Both branches overwrite the same URL key.
     */
    private fun getPinCodeDetailAPI(pinCode: Editable, isPinCode: Boolean) {
        val retrofit = APIClient.getClient()
        val apiInterface =
            retrofit!!.create(ApiInterface::class.java)
        val pinCodeCall: Call<PinCodeResponse>
        if (isPinCode) {
            pinCodeCall = apiInterface.getPinCodeDetails(
                pinCode.toString(),
                findViewById<TextInputEditText>(R.id.etGst).text.toString()
            )
            pinCodeApiUrl = pinCodeCall.request().toString()

            ApiRepo.callRetrofit(
                pinCodeCall,
                this,
                pinCodeApiUrl!!,
                this,
                findViewById<ProgressBar>(R.id.progress_bar),
                this
            )
        } else {
            pinCodeCall = apiInterface.getPinCodeDetails(
                findViewById<TextInputEditText>(R.id.etPincode).text.toString(),
                pinCode.toString()
            )
            pinCodeApiUrl = pinCodeCall.request().toString()

            ApiRepo.callRetrofit(
                pinCodeCall,
                this,
                pinCodeApiUrl!!,
                this,
                findViewById<ProgressBar>(R.id.progress_bar),
                this
            )
        }


        Log.d(TAG, "getPinCodeDetailsCall: getPinCodeDetails $pinCodeApiUrl")
    }

    // Init Retrofit
    fun initRetrofit(): Retrofit {
        // Builds a standalone Retrofit with a Gson converter. The calls in this class obtain their
        // client from APIClient instead.
        return Retrofit.Builder().baseUrl("http://api-dev.example")
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    /**
     * Builds one outbound row per selected seat, all marked "Single". Only row 0 is prefilled with
     * the logged-in user's first name and age. For example, with three seats the first row carries
     * the stored name and the other two start blank.
     */
    private fun setTravellersAdapter() {
        travellersList = ArrayList()
        var selectedSeats = getSelectedSeats()
        for (i in 0..selectedSeats.size - 1) {

            if (i == 0) {
                val travellers = Travellers()
                travellers.firstName = firstName
                travellers.lastName = ""
                travellers.age = age
                travellers.seatNumber = selectedSeats.get(i).number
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
        // idCardList and idCardNames are filled by init, which runs before this method.
        travellersAdapter = TravellersAdapter(this, this, travellersList, idCardList, idCardNames)
        findViewById<RecyclerView>(R.id.rvTravellers).adapter = travellersAdapter
    }

    /**
     * Builds the return rows from the return seat selection, each marked "Round" and blank. The
     * adapter is attached only to rvTravellersReturn and is reached again through that view's
     * adapter property.
     */
    private fun setTravellersAdapterReturn() {

        var travellers: Travellers
        travellersListReturn = ArrayList()

        for (i in selectedSeatsReturn.indices) {
            travellers = Travellers()
            travellers.firstName = ""
            travellers.lastName = ""
            travellers.age = ""
            travellers.seatNumber = selectedSeatsReturn[i].number
            travellers.journeyType = "Round"
            travellers.isLadiesSeat = selectedSeatsReturn[i]?.isLadiesSeat

            travellersListReturn.add(travellers)

        }
        layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)

        findViewById<RecyclerView>(com.pelvemex.mba.tsoperator.R.id.rvTravellersReturn).layoutManager = layoutManager
        // The return-list adapter is kept only on rvTravellersReturn; travellersAdapter stays the
        // single-journey one.
        val travellersAdapterReturn = TravellersAdapter(this, this, travellersListReturn, idCardList, idCardNames)
        findViewById<RecyclerView>(com.pelvemex.mba.tsoperator.R.id.rvTravellersReturn).adapter = travellersAdapterReturn

    }

    /**
     * Row clicks from both the state picker and the passenger rows arrive here. A state row copies
     * its name into etStateList and closes the picker. Any other view is taken to be a passport
     * date text view, and its tag and row position are kept for onActivityResult.
     */
    override fun onClick(view: View, position: Int) {

        when (view.id) {
            R.id.stateRB -> {
                findViewById<TextInputEditText>(com.pelvemex.mba.tsoperator.R.id.etStateList)
                    .setText(stateList[position].name)
                if (dialog != null) {
                    dialog!!.dismiss()
                }
            }
            else -> {
                Log.d(TAG, "tag==> ${view.tag}")
                passportTag = view.tag.toString()
                passportPosition = position
                val intentIssue = Intent(this, CalendarActivity::class.java)

                // A hint of exactly "Expiry date" asks the calendar for an expiry date. Any other
                // or missing hint asks for an issue date.
                if ((view as AppCompatTextView).hint != null && view.hint.toString() == "Expiry date") {
                    intentIssue.putExtra(
                        getString(com.pelvemex.mba.tsoperator.R.string.PASSPORT),
                        getString(com.pelvemex.mba.tsoperator.R.string.PASSPORT_EXPIRY_DATE)
                    )
                } else {
                    intentIssue.putExtra(
                        getString(com.pelvemex.mba.tsoperator.R.string.PASSPORT),
                        getString(com.pelvemex.mba.tsoperator.R.string.PASSPORT_ISSUE_DATE))
                }
                // onActivityResult tells the calendar's reply apart by its SCREEN_TAG extra, not
                // by this request code.
                startActivityForResult(intentIssue, 1011)

            }
        }
    }

    override fun onClick(v: View?) {
        val intent: Intent
        when (v?.id) {

            R.id.proceed -> {

                // The mobile number is checked first. An invalid number stops the proceed action
                // here, and any message comes from isValidMobileNo.
                val phoneNo = findViewById<TextInputEditText>(com.pelvemex.mba.tsoperator.R.id.etMobileNumber).text!!

                val isValidMobileNo = isValidMobileNo(
                    phoneNumCount = AppData.phoneNumCount,
                    mobileNumber = phoneNo.toString(),
                    baseContext = baseContext
                )
                if (isValidMobileNo) {

                    // A logged-in user goes straight to validation and payment. Otherwise
                    // AppData.loginType, compared case-insensitively, decides: "Manual" and any
                    // unknown type also go straight there. "Auto" and "Forced" validate and then
                    // show the sign-up dialog instead.
                    if (authToken.isNotEmpty()) {

                        savePassengerData()

                    } else {

                        when {
                            AppData.loginType.equals("Manual", true) -> {
                                savePassengerData()
                            }
                            AppData.loginType.equals("Auto", true) -> {

                                // The first passenger's first name, the phone and the email are
                                // stored for the sign-up dialog's prefill and for signupApi. The
                                // first row's name must be non-null, or the !! throws.
                                if (travellersList.isNotEmpty()) {
                                    firstName = travellersList[0]?.firstName!!
                                }
                                phoneNumber = phoneNo.toString()
                                emailAddress = findViewById<TextInputEditText>(com.pelvemex.mba.tsoperator.R.id.etEmail)
                                    .text.toString()

                                savePassengerDataAutoSignup("Auto")

                            }
                            AppData.loginType.equals("Forced", true) -> {

                                if (travellersList.isNotEmpty()) {
                                    firstName = travellersList[0]?.firstName!!
                                }
                                phoneNumber = phoneNo.toString()
                                emailAddress = findViewById<TextInputEditText>(com.pelvemex.mba.tsoperator.R.id.etEmail)
                                    .text.toString()

                                savePassengerDataAutoSignup("Forced")

                            }
                            else -> {
                                savePassengerData()
                            }
                        }

                    }
                }

            }

            R.id.btn_back -> onBackPressed()

            R.id.tvExistingCustomer -> {

                // Clears the visible outbound rows' names and ages before opening the picker. The
                // picker may select at most one traveller per row and gets back the previous
                // selection. Its result arrives in onActivityResult's "Single" branch.
                existingCustomerType = "Single"

                // Clear the passenger fields before picking existing customers
                for (i in 0 until travellersList.size) {
                    val view: View = findViewById<RecyclerView>(com.pelvemex.mba.tsoperator.R.id.rvTravellers).getChildAt(i)
                    val firstName: TextInputEditText = view.findViewById(com.pelvemex.mba.tsoperator.R.id.etFirstName)
                    val lastName: TextInputEditText = view.findViewById(com.pelvemex.mba.tsoperator.R.id.etLastName)
                    val age: TextInputEditText = view.findViewById(com.pelvemex.mba.tsoperator.R.id.etAge)
                    firstName.setText("")
                    lastName.setText("")
                    age.setText("")

                }

                travellersAdapter.notifyDataSetChanged()

                intent = Intent(this, ExistingCustomerActivity::class.java)
                intent.putExtra(getString(com.pelvemex.mba.tsoperator.R.string.MAX_SELECTION), travellersList.size)
                intent.putExtra(
                    getString(com.pelvemex.mba.tsoperator.R.string.SELECTED_TRAVELLERS),
                    selectedTravellers as Serializable?
                )
                startActivityForResult(intent, 1010)

            }

            // Same flow for the return rows, except that the previous selection is not passed to
            // the picker.
            R.id.tvExistingCustomerReturn -> {
                existingCustomerType = "Round"

                for (i in 0 until travellersListReturn.size) {
                    val view: View = findViewById<RecyclerView>(com.pelvemex.mba.tsoperator.R.id.rvTravellersReturn).getChildAt(i)
                    val firstName: TextInputEditText = view.findViewById(com.pelvemex.mba.tsoperator.R.id.etFirstName)
                    val lastName: TextInputEditText = view.findViewById(com.pelvemex.mba.tsoperator.R.id.etLastName)
                    val age: TextInputEditText = view.findViewById(com.pelvemex.mba.tsoperator.R.id.etAge)
                    firstName.setText("")
                    lastName.setText("")
                    age.setText("")

                }

                findViewById<RecyclerView>(com.pelvemex.mba.tsoperator.R.id.rvTravellersReturn).adapter?.notifyDataSetChanged()

                intent = Intent(this, ExistingCustomerActivity::class.java)
                intent.putExtra(getString(com.pelvemex.mba.tsoperator.R.string.MAX_SELECTION), travellersListReturn.size)
                startActivityForResult(intent, 1010)

            }

            R.id.etStateList -> showStateDialog()

            R.id.gstInfoIV -> showGstInfoDialog()
        }

    }

    /**
     * A new dialog is built on every tap, holding the current stateList. Tapping a state calls
     * back onClick(view, position) with the stateRB id.
     */
    private fun showStateDialog() {
        dialog = Dialog(this)
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog!!.setContentView(com.pelvemex.mba.tsoperator.R.layout.dialog_state_list)
        val adapter = StateListAdapter(CancelledFragment.TAG, this, this, stateList)

        dialog!!.findViewById<RecyclerView>(com.pelvemex.mba.tsoperator.R.id.stateRV).adapter = adapter
        dialog!!.show()
    }

    // Validates the contact, GST and passenger fields, builds the seat lists for the
    // outbound and return journeys and opens the payment screen.
    private fun savePassengerData() {
        // Each passenger field rule falls back to the empty string when the config or the value is
        // missing. Only the exact, case-sensitive value "Mandatory" switches a check on below.
        val idNoEnabled = if (null != AppData.passengerDetailsConfig && null != AppData.passengerDetailsConfig?.idNo) {
            AppData.passengerDetailsConfig?.idNo
        } else {
            getString(R.string.empty)
        }
        val idTypeEnabled = if (null != AppData.passengerDetailsConfig && null != AppData.passengerDetailsConfig?.idType) {
            AppData.passengerDetailsConfig?.idType
        } else {
            getString(R.string.empty)
        }
        val nameEnabled = if (null != AppData.passengerDetailsConfig && null != AppData.passengerDetailsConfig?.name) {
            AppData.passengerDetailsConfig?.name
        } else {
            getString(R.string.empty)
        }
        val ageEnabled = if (null != AppData.passengerDetailsConfig && null != AppData.passengerDetailsConfig?.age) {
            AppData.passengerDetailsConfig?.age
        } else {
            getString(R.string.empty)
        }
        // The pincode, state and city rules compare against lowercase "mandatory", unlike the
        // passenger rules.
        val gstValidation: GSTValidation? = ModelPreferencesManager.getGSTValidation()

        val etEmail = findViewById<TextInputEditText>(R.id.etEmail)
        val etMobileNumber = findViewById<TextInputEditText>(R.id.etMobileNumber)
        val layout_gst = findViewById<LinearLayout>(R.id.layout_gst)
        val etGst = findViewById<TextInputEditText>(R.id.etGst)
        val etResistrationName = findViewById<TextInputEditText>(R.id.etResistrationName)
        val etPincode = findViewById<TextInputEditText>(R.id.etPincode)
        val etStateList = findViewById<TextInputEditText>(R.id.etStateList)
        val etCity = findViewById<TextInputEditText>(R.id.etCity)
        val rvTravellers = findViewById<RecyclerView>(R.id.rvTravellers)
        val rvTravellersReturn = findViewById<RecyclerView>(R.id.rvTravellersReturn)

        // Checks run in this order: email, mobile length, GST fields (only while layout_gst is
        // visible), then pincode, state and city when GST applies and the rule requires them. The
        // first failure shows its toast and ends the method, because every branch of the chain
        // skips the final else.
        if (etEmail.text!!.isNotEmpty() && isEmailValid(etEmail.text.toString())) {
            if (etMobileNumber.text!!.isNotEmpty() && etMobileNumber.text.toString().length >= AppData.phoneNumCount) {
                // For example, a 14-character GST entry passes the empty check and stops at "valid
                // GST ID".
                if (layout_gst.visibility==View.VISIBLE && etGst.text!!.isEmpty()) {
                    toast("Please enter GST number")
                } else if (layout_gst.visibility==View.VISIBLE && etGst.text!!.length < 15) {
                    toast("Please enter valid GST ID")
                } else if (layout_gst.visibility==View.VISIBLE && etResistrationName.text!!.isEmpty()) {
                    toast("Please enter Registration Name")
                    return
                }
                else if (getIsGSTApplicable() && gstValidation?.pinCode == "mandatory" && etPincode.text!!.length < 6) {
                    toast("Please enter valid pincode")

                }else if (getIsGSTApplicable() && gstValidation?.state == "mandatory" && etStateList.text!!.isBlank()) {
                    toast("Please enter valid state name")

                }
                 else if (getIsGSTApplicable() && gstValidation?.city == "mandatory" && etCity.text!!.isBlank()) {
                    toast("Please enter valid city name")

                }
                else {
                    // The phone number is saved to preferences as soon as the contact checks pass,
                    // even if a passenger check fails later.
                    var isValid = true
                    phoneNumber = etMobileNumber.text.toString()
                    ModelPreferencesManager.setPhoneNumber(phoneNumber)
                    emailAddress = etEmail.text.toString()
                    val seatList: ArrayList<Seats> = ArrayList()
                    val seatListReturn: ArrayList<Seats> = ArrayList()
                    val contacts = Contacts()
                    val seatDetails = SeatDetails()

                    // An invalid passenger marks the form invalid; the remaining passengers are still checked
                    for (i in 0 until travellersList.size) {
                        val view: View = rvTravellers.getChildAt(i)
                        val etTravellerName = view.findViewById<TextInputEditText>(R.id.etFirstName)
                        val etLastName = view.findViewById<TextInputEditText>(R.id.etLastName)
                        val etAge = view.findViewById<TextInputEditText>(R.id.etAge)
                        val etCardNumber = view.findViewById<TextInputEditText>(R.id.etCardNumber)
                        val spCardType = view.findViewById<Spinner>(R.id.spinnerCardType)
                        val tvIssuedate = view.findViewById<TextView>(R.id.tvIssueDate)
                        val tvExpiryDate = view.findViewById<TextView>(R.id.tvExpiryDate)
                        val etPlaceOfIssue = view.findViewById<TextInputEditText>(R.id.etPlace)
                        // Per row, the checks go name, gender, age, card type, card number. The
                        // first failure marks that row and moves to the next, so each row shows at
                        // most one error while every row is still checked.
                        if (nameEnabled?.isNotEmpty() == true && nameEnabled == "Mandatory") {
                            if (etTravellerName.text!!.isEmpty()) {
                                etTravellerName.error = "Please enter name"
                                isValid = false
                                continue
                            }
                        }

                        // Gender is required on outbound rows whatever the config says. The return
                        // loop below has no gender check.
                        if (!view.findViewById<RadioButton>(R.id.rb_male).isChecked &&
                            !view.findViewById<RadioButton>(R.id.rb_female).isChecked
                        ) {
                            view.findViewById<TextView>(R.id.text_gender).error = "Please select gender"
                            isValid = false
                            continue

                        } else if (ageEnabled?.isNotEmpty() == true && ageEnabled == "Mandatory") {
                            if (etAge.text!!.isEmpty()) {
                                etAge.error = "Please enter age"

                                isValid = false
                                continue
                            }
                        }

                        // The card type check runs only when the spinner has a selection. A row
                        // still showing the "Select Card" placeholder fails it.
                        if (idTypeEnabled?.isNotEmpty() == true && idTypeEnabled == "Mandatory" && spCardType.selectedItem != null) {
                            if (spCardType.selectedItem.toString().equals("Select Card", true)) {
                                toast("Please select card type")
                                isValid = false
                                continue
                            }
                        }

                        if (idNoEnabled?.isNotEmpty() == true && idNoEnabled == "Mandatory") {
                            if (etCardNumber.text!!.isEmpty()) {
                                etCardNumber.error = "Please enter card number"
                                isValid = false
                                continue
                            }
                        }
                        // Seat values come from travellersList, not from the row's text fields,
                        // which are only checked for being empty here. A missing card type is sent
                        // as "1", and names are joined as "first last", with null parts read as
                        // empty.
                        val seats = Seats()
                        seats.isPrimary = true
                        seats.seatNumber = travellersList[i].seatNumber
                        seats.sex = travellersList[i].gender
                        seats.name =
                            (travellersList[i].firstName ?: "") + " " + (travellersList[i].lastName
                                ?: "")
                        seats.age = travellersList[i].age ?: ""
                        seats.additionalFare = 0.00
                        seats.discountAmount = 0.00
                        seats.isRoundTripSeat = false
                        seats.idCardType = (travellersList[i].idCardType ?: "1").toString()
                        seats.idCardNumber = travellersList[i].idCardNumber ?: ""
                        seats.nationality = ""
                        seats.fare = 0.00
                        seats.passportIssueDate = travellersList[i].passportIssueDate ?: ""
                        seats.passportExpiryDate = travellersList[i].passportExpiryDate ?: ""
                        seats.placeOfIssue = travellersList[i].placeOfIssue ?: ""

                        seatList.add(seats)
                        Log.d(TAG, "seatList ${seatList.size}")
                    }
                    // Return rows are validated and collected only for a round trip with a return
                    // date. Their seats are also sent with isRoundTripSeat set to false.
                    if (AppData.isRoundTrip && returnDate.isNotEmpty()) {
                        for (i in 0 until travellersListReturn.size) {
                            val view: View = rvTravellersReturn.getChildAt(i)
                            val etTravellerName =
                                view.findViewById<TextInputEditText>(R.id.etFirstName)
                            val etLastName = view.findViewById<TextInputEditText>(R.id.etLastName)
                            val etAge = view.findViewById<TextInputEditText>(R.id.etAge)
                            val etCardNumber = view.findViewById<TextInputEditText>(R.id.etCardNumber)
                            val spCardType = view.findViewById<Spinner>(R.id.spinnerCardType)
                            if (nameEnabled?.isNotEmpty() == true && nameEnabled == "Mandatory") {
                                if (etTravellerName.text!!.isEmpty()) {
                                    etTravellerName.error = "Please enter name"
                                    isValid = false
                                    continue
                                }
                            }
                            if (ageEnabled?.isNotEmpty() == true && ageEnabled == "Mandatory") {
                                if (etAge.text!!.isEmpty()) {
                                    etAge.error = "Please enter age"
                                    isValid = false
                                    continue
                                }
                            }

                            if (idTypeEnabled?.isNotEmpty() == true && idTypeEnabled == "Mandatory" && spCardType.selectedItem != null) {
                                if (spCardType.selectedItem.toString().equals("Select Card", true)) {
                                    toast("Please select card type")
                                    isValid = false
                                    continue
                                }
                            }
                            if (idNoEnabled?.isNotEmpty() == true && idNoEnabled == "Mandatory") {
                                if (etCardNumber.text!!.isEmpty()) {
                                    etCardNumber.error = "Please enter card number"
                                    isValid = false
                                    continue
                                }
                            }
                            val seats = Seats()
                            seats.isPrimary = true
                            seats.seatNumber = travellersListReturn[i].seatNumber
                            seats.sex = travellersListReturn[i].gender
                            seats.name = (travellersListReturn[i].firstName ?: "") + " " + (travellersListReturn[i].lastName ?: "")
                            seats.age = travellersListReturn[i].age ?: ""
                            seats.additionalFare = 0.00
                            seats.discountAmount = 0.00
                            seats.isRoundTripSeat = false
                            seats.idCardType = (travellersListReturn[i].idCardType ?: "1").toString()
                            seats.idCardNumber = travellersListReturn[i].idCardNumber ?: ""
                            seats.nationality = ""
                            seats.fare = 0.00
                            seats.passportIssueDate = travellersListReturn[i].passportIssueDate ?: ""
                            seats.passportExpiryDate = travellersListReturn[i].passportExpiryDate ?: ""
                            seats.placeOfIssue = travellersListReturn[i].placeOfIssue ?: ""
                            seatListReturn.add(seats)
                        }
                    }
                    // Nothing is sent unless every outbound and return row passed. A logged-in
                    // user's GST number and registration name are saved only when layout_gst is
                    // visible.
                    if (isValid) {
                        if (authToken.isNotEmpty() && layout_gst.visibility == View.VISIBLE) {
                            ModelPreferencesManager.putString("pref gst number", etGst.text.toString())
                            ModelPreferencesManager.putString("pref registration name", etResistrationName.text.toString())

                        }
                        contacts.emergencyName = emergencyName
                        contacts.mobileNumber = phoneNumber
                        contacts.email = emailAddress
                        seatDetails.seats = seatList
                        seatDetails.seatsReturn = seatListReturn
                        seatDetails.contacts = contacts

                        intent = Intent(this@TravellersActivity, PaymentDetailsActivity::class.java)
                        intent.putExtra(getString(R.string.SEAT_DETAILS), seatDetails as Serializable)
                        intent.putExtra(getString(R.string.SOURCE), source)
                        intent.putExtra(getString(R.string.DESTINATION), destination)
                        intent.putExtra(getString(R.string.IS_WAKEUP_ON), isWakeupOn)
                        // gst_id is added only when non-empty, while gst_name is always added.
                        // pin_code_info is a JSON string of the pincode, state and city, sent only
                        // when GST applies.
                        if (etGst.text!!.isNotEmpty()) {
                            intent.putExtra("gst_id", etGst.text.toString())
                        }
                        intent.putExtra("gst_name", etResistrationName.text.toString())
                        intent.putExtra(getString(R.string.IS_WHATSAPP_ENABLED), isWPSwitchOn)
                        var pinCodeObj = PinCodeDetailsResponse()
                        pinCodeObj.pinCode = etPincode.text.toString()
                        pinCodeObj.state = etStateList.text.toString()
                        pinCodeObj.city = etCity.text.toString()
                        val pinCodeJson: String = Gson().toJson(pinCodeObj)

                        if (getIsGSTApplicable())
                            intent.putExtra("pin_code_info",pinCodeJson)

                        startActivity(intent)
                    }
                }
            } else {
                toast("Please enter " + AppData.phoneNumCount + " digit mobile number")
            }
        } else {
            toast("Please enter a valid email id")
        }
    }

    /**
     * Runs the same contact, GST and passenger checks as savePassengerData for a logged-out user,
     * then shows the sign-up dialog instead of opening payment. Each GST check returns as soon as
     * it fails. The pincode, state and city rules and the gender check are not applied here.
     */
    private fun savePassengerDataAutoSignup(loginType: String) {

        // A missing config value becomes the empty string, so each rule below applies only when
        // its value is exactly "Mandatory".
        val idNo = AppData.passengerDetailsConfig?.idNo ?: getString(R.string.empty)
        val idType = AppData.passengerDetailsConfig?.idType ?: getString(R.string.empty)
        val name = AppData.passengerDetailsConfig?.name ?: getString(R.string.empty)
        val age = AppData.passengerDetailsConfig?.age ?: getString(R.string.empty)

        if (findViewById<TextInputEditText>(R.id.etEmail).text!!.isNotEmpty() && isEmailValid(findViewById<TextInputEditText>(R.id.etEmail).text.toString())) {
            if (findViewById<TextInputEditText>(R.id.etMobileNumber).text!!.isNotEmpty() && findViewById<TextInputEditText>(R.id.etMobileNumber).text.toString().length >= AppData.phoneNumCount) {
                if (findViewById<LinearLayout>(R.id.layout_gst).isVisible) {
                    if (findViewById<TextInputEditText>(R.id.etGst).text!!.isEmpty()) {
                        toast("Please enter GST number")
                        return
                    }
                }
                if (findViewById<LinearLayout>(R.id.layout_gst).isVisible) {
                    if (findViewById<TextInputEditText>(R.id.etGst).text!!.length < 15) {
                        toast("Please enter valid GST ID")
                        return
                    }
                }
                if (findViewById<LinearLayout>(R.id.layout_gst).isVisible) {
                    if (findViewById<TextInputEditText>(R.id.etResistrationName).text!!.isEmpty()) {
                        toast("Please enter Registration Name")
                        return
                    }
                }

                // Keeps the entered contact details for the dialog prefill and for the login or
                // sign-up requests.
                phoneNumber = findViewById<TextInputEditText>(R.id.etMobileNumber).text.toString()
                emailAddress = findViewById<TextInputEditText>(R.id.etEmail).text.toString()

                // Invalid entries are marked and skipped; the dialog only opens when every entry passes
                var isSaveAllTravellersToAdapter = true
                var seatsList: MutableList<Seats> = ArrayList()
                var seatsListReturn: MutableList<Seats> = ArrayList()
                var contacts: Contacts = Contacts()
                var seatDetails: SeatDetails = SeatDetails()

                for (i in 0..travellersList.size - 1) {

                    val view = findViewById<RecyclerView>(R.id.rvTravellers).getChildAt(i)
                    val etFirstName = view.findViewById<TextInputEditText>(R.id.etFirstName)
                    val etLastName = view.findViewById<TextInputEditText>(R.id.etLastName)
                    val etAge = view.findViewById<TextInputEditText>(R.id.etAge)
                    val etCardNumber = view.findViewById<TextInputEditText>(R.id.etCardNumber)
                    val spinnerCardType = view.findViewById<Spinner>(R.id.spinnerCardType)
                    val tvIssueDate = view.findViewById<TextView>(R.id.tvIssueDate)
                    val tvExpiryDate = view.findViewById<TextView>(R.id.tvExpiryDate)
                    val etPlace = view.findViewById<TextInputEditText>(R.id.etPlace)

                    if (name.isNotEmpty() && name == "Mandatory") {
                        if (etFirstName.text!!.isEmpty()) {
                            etFirstName.error = "Please enter name"
                            isSaveAllTravellersToAdapter = false
                            continue
                        }
                    }

                    if (age.isNotEmpty() && age == "Mandatory") {
                        if (etAge.text!!.isEmpty()) {
                            etAge.error = "Please enter age"
                            isSaveAllTravellersToAdapter = false
                            continue
                        }
                    }

                    // The card number is checked only when the card type passes. A required type
                    // left on "Select Card" toasts and marks the row instead.
                    if (!(idType.isNotEmpty() &&
                                idType == "Mandatory" &&
                                spinnerCardType.selectedItem != null && spinnerCardType.selectedItem.toString().equals("Select Card", true))
                    ) {
                        if (idNo.isNotEmpty() && idNo == "Mandatory") {
                            if (etCardNumber.text!!.isEmpty()) {
                                etCardNumber.error = "Please enter card number"
                                isSaveAllTravellersToAdapter = false
                                continue
                            }
                        }
                    } else {
                        toast("Please select card type")
                        isSaveAllTravellersToAdapter = false
                        continue
                    }

                    var seats: Seats = Seats()
                    seats.isPrimary = true
                    seats.seatNumber = travellersList[i].seatNumber
                    seats.sex = travellersList[i].gender
                    seats.name = "${travellersList[i].firstName ?: ""} ${travellersList[i].lastName ?: ""}"
                    seats.age = travellersList[i].age ?: ""
                    seats.additionalFare = 0.0
                    seats.discountAmount = 0.0
                    seats.isRoundTripSeat = false
                    seats.idCardType = (travellersList[i].idCardType ?: "1").toString()
                    seats.idCardNumber = travellersList[i].idCardNumber ?: ""
                    seats.nationality = ""
                    seats.fare = 0.0
                    seats.passportIssueDate = travellersList[i].passportIssueDate ?: ""
                    seats.passportExpiryDate = travellersList[i].passportExpiryDate ?: ""
                    seats.placeOfIssue = travellersList[i].placeOfIssue ?: ""
                    seatsList.add(seats)

                    Log.d(TAG, "seatList ${seatsList.size}")

                }

                // Return rows get the same name, age and card checks, but only on a round trip
                // with a return date.
                if (AppData.isRoundTrip && returnDate.length > 0) {

                    for (i in 0..travellersListReturn.size - 1) {

                        val view = findViewById<RecyclerView>(R.id.rvTravellersReturn).getChildAt(i)
                        val etFirstName = view.findViewById<TextInputEditText>(R.id.etFirstName)
                        val etLastName = view.findViewById<TextInputEditText>(R.id.etLastName)
                        val etAge = view.findViewById<TextInputEditText>(R.id.etAge)
                        val etCardNumber = view.findViewById<TextInputEditText>(R.id.etCardNumber)
                        val spinnerCardType = view.findViewById<Spinner>(R.id.spinnerCardType)

                        if (name.isNotEmpty() && name == "Mandatory") {
                            if (etFirstName.text!!.isEmpty()) {
                                etFirstName.error = "Please enter name"
                                isSaveAllTravellersToAdapter = false
                                continue
                            }
                        }

                        if (age.isNotEmpty() && age == "Mandatory") {
                            if (etAge.text!!.isEmpty()) {
                                etAge.error = "Please enter age"
                                isSaveAllTravellersToAdapter = false
                                continue
                            }
                        }

                        if (!(idType.isNotEmpty() &&
                                    idType == "Mandatory" &&
                                    spinnerCardType.selectedItem != null && spinnerCardType.selectedItem.toString().equals("Select Card", true))
                        ) {
                            if (idNo.isNotEmpty() && idNo == "Mandatory") {
                                if (etCardNumber.text!!.isEmpty()) {
                                    etCardNumber.error = "Please enter card number"
                                    isSaveAllTravellersToAdapter = false
                                    continue
                                }
                            }
                        } else {
                            toast("Please select card type")
                            isSaveAllTravellersToAdapter = false
                            continue
                        }

                        var seats: Seats = Seats()
                        seats.isPrimary = true
                        seats.seatNumber = travellersListReturn[i].seatNumber
                        seats.sex = travellersListReturn[i].gender
                        seats.name = "${travellersListReturn[i].firstName ?: ""} ${travellersListReturn[i].lastName ?: ""}"
                        seats.age = travellersListReturn[i].age ?: ""
                        seats.additionalFare = 0.0
                        seats.discountAmount = 0.0
                        seats.isRoundTripSeat = false
                        seats.idCardType = (travellersListReturn[i].idCardType ?: "1").toString()
                        seats.idCardNumber = travellersListReturn[i].idCardNumber ?: ""
                        seats.nationality = ""
                        seats.fare = 0.0
                        seats.passportIssueDate = travellersListReturn[i].passportIssueDate ?: ""
                        seats.passportExpiryDate = travellersListReturn[i].passportExpiryDate ?: ""
                        seats.placeOfIssue = travellersListReturn[i].placeOfIssue ?: ""
                        seatsListReturn.add(seats)

                    }

                }

                // The dialog appears only when every row passed. "Auto" and "Forced" use different
                // titles, messages and icons and a different boolean flag, and both prefill the
                // stored name, phone and email.
                if (isSaveAllTravellersToAdapter) {
                    if (loginType == "Auto") {
                        val title = getString(R.string.createLogin)
                        val message = "${getString(R.string.autoSignupMessage1)} ${getString(R.string.app_name)} ${getString(R.string.autoSignupMessage2)}"
                        val edit_text_name = firstName
                        val edit_text_phone = phoneNumber
                        val edit_text_email = emailAddress
                        val button_neutral = getString(R.string.skip)
                        val button_negative = getString(R.string.login)
                        val button_positive = getString(R.string.signUpAndProceed)

                        // Its three buttons report back through onLeftButtonClick,
                        // onCenterButtonClick and onRightButtonClick.
                        DialogUtils.autoSignupDialog(
                            this@TravellersActivity,
                            R.drawable.ic_right,
                            true,
                            title,
                            message,
                            edit_text_name,
                            edit_text_phone,
                            edit_text_email,
                            button_neutral,
                            button_negative,
                            button_positive,
                            this@TravellersActivity
                        )
                    } else if (loginType == "Forced") {
                        val title = getString(R.string.login_signup)
                        val message =
                            "${getString(R.string.please_login)} \n \n ${getString(R.string.no_login)}"
                        val edit_text_name = firstName
                        val edit_text_phone = phoneNumber
                        val edit_text_email = emailAddress
                        val button_neutral = getString(R.string.skip)
                        val button_negative = getString(R.string.login)
                        val button_positive = getString(R.string.signUpAndProceed)

                        DialogUtils.autoSignupDialog(
                            this@TravellersActivity,
                            R.drawable.ic_alert,
                            false,
                            title,
                            message,
                            edit_text_name,
                            edit_text_phone,
                            edit_text_email,
                            button_neutral,
                            button_negative,
                            button_positive,
                            this@TravellersActivity
                        )
                    }
                }



            } else {
                var totalMobileCount = "${AppData.phoneNumCount}"
                toast("Please enter ${totalMobileCount} digit mobile number")
            }
        } else {
            toast("Please enter a valid email id")
        }

    }

    /**
     * Replies are sorted by their SCREEN_TAG extra rather than the request code, and any result
     * that is not OK or has no tag is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK && data?.getStringExtra(getString(R.string.SCREEN_TAG)) != null) {

            val selectedTag =
                data.getStringExtra(getString(R.string.SCREEN_TAG))!!
            // Fills the rows of the list that existingCustomerType names, pairing selection i with
            // row i. The full name goes into the first-name field, and the chosen title is stored
            // as that passenger's gender.
            if (selectedTag.equals(ExistingCustomerActivity.TAG, true)) {
                selectedTravellers = data.getSerializableExtra(
                    getString(
                        R.string.SELECTED_TRAVELLERS
                    )
                ) as ArrayList<TravellersList>

                // null means no picker was opened from this screen, so the selection is stored but
                // no rows change.
                when (existingCustomerType) {
                    null -> Unit

                    "Single" -> {
                        for (i in 0 until selectedTravellers.size) {

                            val itemView: View =
                                findViewById<RecyclerView>(R.id.rvTravellers).getChildAt(i)
                            val etName = itemView.findViewById<TextInputEditText>(R.id.etFirstName)
                            val etAge = itemView.findViewById<TextInputEditText>(R.id.etAge)
                            val mRadioButtonMale =
                                itemView.findViewById<RadioButton>(R.id.rb_male)
                            val mRadioButtonFemale =
                                itemView.findViewById<RadioButton>(R.id.rb_female)

                            // Missing names and ages become the empty-string resource.
                            val name = selectedTravellers[i].name ?: getString(R.string.empty)
                            etName.setText(name)
                            val age = selectedTravellers[i].age ?: getString(R.string.empty)
                            etAge.setText(age.toString())

                            // Any title other than "Mr" is treated as female
                            val isFemale =
                                selectedTravellers[i]?.title?.equals("Mr")!!.not()

                            // A title of exactly "Mr", compared case-sensitively, checks the male
                            // button, and anything else checks female. A null title makes the !!
                            // above throw.
                            travellersList[i].gender = selectedTravellers[i]?.title

                            if (isFemale) {
                                mRadioButtonFemale.isChecked = true
                                mRadioButtonMale.isChecked = false
                            } else {
                                mRadioButtonFemale.isChecked = false
                                mRadioButtonMale.isChecked = true
                            }

                            etName.error = null
                            etAge.error = null
                        }
                    }

                    else -> {
                        // Any type other than null or "Single" fills the return rows.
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

                            // Same rule as the single list: a title other than "Mr" checks the
                            // female button.
                            travellersListReturn[i].gender = selectedTravellers[i]?.title

                            val isFemale: Boolean =
                                selectedTravellers[i]?.title?.equals("Mr")!!.not()
                            if (isFemale) {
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

                // Rebinds whichever list was just filled.
                if (existingCustomerType == "Single") travellersAdapter.notifyDataSetChanged()
                else findViewById<RecyclerView>(R.id.rvTravellersReturn).adapter?.notifyDataSetChanged()


            } else if (selectedTag.equals(CalendarActivity.TAG, true)) {
                val selectedDate =
                    data.getStringExtra(getString(R.string.CALENDER_DATE)).toString()
                Log.d(TAG, "selectedDate====> $selectedDate")

                // A calendar result without a stored tag or row position is dropped.
                if (passportTag.isNullOrEmpty() || passportPosition == null) return

                // On a round trip, a tag containing "Single" routes the date to the outbound row
                // and any other tag routes it to the return row. On a one-way trip it always goes
                // to the outbound row.
                if (AppData.isRoundTrip && returnDate.isNotEmpty()) {
                    if (passportTag!!.contains("Single")) {
                        setPassportDate(
                            findViewById<RecyclerView>(R.id.rvTravellers).getChildAt(passportPosition!!),
                            selectedDate
                        )
                    } else {
                        setPassportDate(
                            findViewById<RecyclerView>(R.id.rvTravellersReturn).getChildAt(passportPosition!!),
                            selectedDate
                        )
                    }
                } else {
                    setPassportDate(
                        findViewById<RecyclerView>(R.id.rvTravellers).getChildAt(passportPosition!!),
                        selectedDate
                    )
                }
            }

        }
    }

    /**
     * Writes the date into the issue field when passportTag contains the passportIssueDate string,
     * and into the expiry field otherwise.
     */
    private fun setPassportDate(row: View, selectedDate: String) {
        val tvIssueDate: TextView = row.findViewById(R.id.tvIssueDate)
        val tvExpiryDate: TextView = row.findViewById(R.id.tvExpiryDate)
        if (passportTag?.contains(getString(R.string.passportIssueDate))!!) {
            tvIssueDate.text = selectedDate
        } else {
            tvExpiryDate.text = selectedDate
        }
    }

    /**
     * This dialog button skips login and runs the full validation that ends in payment.
     */
    override fun onLeftButtonClick() {
        savePassengerData()
    }

    /**
     * Starts the OTP login with the mobile number from the dialog. The dialog's name and email are
     * not used here.
     */
    override fun onCenterButtonClick(name: String, email: String, mobile: String) {
        phoneNumber = mobile
        buttonType = "Login"
        if (isNetworkAvailable(this@TravellersActivity)) {
            loginWithOtpApi()
        } else {
            noNetworkToast(this@TravellersActivity)
        }
    }

    /**
     * Starts sign-up by validating the dialog's mobile number. The dialog's name and email are not
     * kept, so signupApi uses the name and email stored when proceed was tapped.
     */
    override fun onRightButtonClick(
        str: String,
        builder: AlertDialog,
        name: String,
        email: String,
        phone: String

    ) {
        phoneNumber = phone
        buttonType = "Signup"
        if (isNetworkAvailable(this@TravellersActivity)) {
            validateMobileApi()
        } else {
            noNetworkToast(this@TravellersActivity)
        }
    }

    /**
     * Requests a login OTP. The reply's key is kept in otpKey for confirmOtpApi, so a confirmation
     * needs a successful request first.
     */
    private fun loginWithOtpApi() {
        val mApiInterface: ApiInterface = APIClient.getClient()!!.create(ApiInterface::class.java)
        val loginOtpCall = mApiInterface.loginWithOtp(phoneNumber, deviceId)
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

    /**
     * Sends the entered OTP with the key from the last login-OTP reply. The platform value fills
     * two of the parameters, and a 200 reply completes the login in success().
     */
    private fun confirmOtpApi(otp: String?) {
        val mApiInterface: ApiInterface = APIClient.getClient()!!.create(ApiInterface::class.java)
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

    /**
     * Asks the server to validate the number and send a sign-up OTP. The reply's key becomes
     * otpKeySignup.
     */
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

    // The account gets a random password, kept for the login that follows.
    private fun signupApi(otp:String){
        val apiInterface = APIClient.client!!.create(ApiInterface::class.java)

        val signupRequest = SignupRequest()
        val user = User()
        Log.d(TAG, "emailAddress==> $emailAddress")
        user.firstName = firstName
        user.email = emailAddress
        user.mobileNumber = phoneNumber
        user.otpKey = otpKeySignup
        // Eight random characters are used for both password fields.
        password = getRandomString(8)
        user.password = password
        user.passwordConfirmation = password
        user.otp = otp
        signupRequest.user = user

        // A 200 reply leads to loginApi, which logs in with this email and the generated password.
        val signupCall = apiInterface.signup("",signupRequest)
        signupUrl = signupCall.request().toString()
        Log.d(TAG, "signupCall: signupUrl $signupUrl")
        ApiRepo.callRetrofit(
            signupCall,
            this@TravellersActivity,
            signupUrl!!,
            this@TravellersActivity,
            findViewById(R.id.progress_bar),
            this@TravellersActivity
        )

    }

    /**
     * Logs in with the stored email and the generated password. A 200 reply stores the token and
     * runs savePassengerData.
     */
    private fun loginApi(){

        val apiInterface = APIClient.client!!.create(ApiInterface::class.java)

        val loginRequest = LoginRequest()
        val user = com.pelvemex.mba.tsoperator.pojo.login.login_request.User()
        user.email = emailAddress
        user.password = password
        loginRequest.user = user

        val loginCall = apiInterface.login(platform, loginRequest)
        loginUrl = loginCall.request().toString()
        Log.d(TAG, "loginCall: loginUrl $loginUrl")

        ApiRepo.callRetrofit(
            loginCall,
            this@TravellersActivity,
            loginUrl!!,
            this@TravellersActivity,
            findViewById(R.id.progress_bar),
            this@TravellersActivity
        )
    }

    /**
     * Sends each reply to the call whose saved URL equals the reply's URL, then casts the response
     * to that call's model. The first group is an if/else chain, and the password login is checked
     * separately after it.
     */
    override fun success(url: String, response: Any) {
        Log.d(TAG, "url===> $url")

        if (url == loginWithOtpUrl){
            response as ForgotPasswordModel
            val responseCode = response.code
            val responseMessage = response.message
            // This reply's code is compared as the string "200". On success the key is kept and
            // the OTP dialog opens, and on failure the message is shown.
            if (responseCode == "200") {
                toast("OTP sent successfully")
                otpKey = response.body!!.key.toString()
                Log.d(TAG, "otpKey $otpKey")
                DialogUtils.otpValidationDialog(this@TravellersActivity, R.drawable.ic_check_circle,
                    getString(R.string.otpAuthentication).toString(),
                    "${getString(R.string.otpAuthenticationMessage)} $phoneNumber",
                    getString(R.string.login), this)
            } else
                toast(responseMessage!!)
        } else if (url == confirmOtpUrl){
            response as LoginModel
            val responseCode = response.code
            val message = response.body?.message ?: response.message
            if (responseCode != null) {
                when (responseCode) {
                    200 -> {
                        response.body!!.message
                        // Logs in: saves the token and the whole login response, cancels the OTP
                        // dialog and re-runs savePassengerData. The non-empty token now takes it
                        // straight to payment.
                        authToken = response.body?.customer!!.authenticationToken!!
                        ModelPreferencesManager.putLoginResponse(response)
                        updateFirebase("login", "loginWithOtpSuccess", this)
                        loginDialog.cancel()
                        savePassengerData()
                    }
                    // A 401 shows the top-level message. 422, other codes and a null code show the
                    // body message, falling back to the top-level one.
                    401 -> {
                        response.message?.let {
                            toast(it)
                        }
                        updateFirebase("login", "loginWithOtpFailure", this)
                    }
                    422 -> {
                        message?.let { toast(it) }
                        updateFirebase("login", "loginWithOtpFailure", this)
                    }
                    else -> {
                        message?.let { toast(it) }
                        updateFirebase("login", "loginWithOtpFailure", this)
                    }
                }
            } else {
                message?.let { toast(it) }
                updateFirebase("login", "loginWithOtpFailure", this)
            }
        }else if (url == validateMobileUrl){
            response as ValidateMobileModel
            val responseCode = response.code
            val responseMessage = response.body?.message
            if (responseCode == 200) {
                // Opens the same OTP dialog as the login flow. buttonType is still "Signup", so
                // the entered OTP goes to signupApi.
                otpKeySignup = response.body?.otpKey!!
                Log.d(TAG, "otpKeySignup==> $otpKeySignup")
                DialogUtils.otpValidationDialog(this, R.drawable.ic_check_circle,
                    getString( R.string.otpAuthentication).toString(),
                    "${getString(R.string.otpAuthenticationMessage)} $phoneNumber",
                    getString(R.string.login), this)
            } else
                responseMessage?.let { toast(it) }
        }else if (url == signupUrl){
            response as SignUpModel
            val responseCode = response.code
            val message = response.body?.message
            if (responseCode == 200) {
                Log.d(TAG, "message=======> $message")
                // After sign-up, the login runs only when a network is available.
                if (this.isNetworkAvailable()) {
                    loginApi()
                } else this.noNetworkToast()
            } else
                message?.let { toast(it) }
        }else if (url == stateListUrl){
            try {
                response as StateListResponse

                Log.d(TAG, "stateListCall: stateListResponse ${Gson().toJson(response)}")
                val responseCode = response.code
                if(responseCode==200){
                    // The new list replaces the field. The old list object is emptied first, and
                    // any adapter still holding it sees no states. A cast failure shows the
                    // server-error toast.
                    stateList.clear()
                    stateList = response.states as MutableList<State>
                }
                else{
                    toast(response.message.toString())
                }
            }catch (e:Exception){
                Log.d(TAG, "error in stateListCall: "+e.message)
                this.toast(getString(R.string.server_error))
            }
            Log.d(TAG, "url===> IN  State List")
        }else if (url == pinCodeApiUrl){
            // A 200 reply fills the state and city fields. Other codes show the reply message, and
            // a cast failure or a null message shows the server-error toast.
            try {
                response as PinCodeResponse

                Log.d(TAG, "stateListCall: stateListResponse ${Gson().toJson(response)}")
                val responseCode = response.code
                if(responseCode==200){
                    setPinCodeData(response)
                }
                else{
                    toast(response.message!!.toString())
                }
            }catch (e:Exception){
                Log.d(TAG, "error in stateListCall: "+e.message)
                this.toast(getString(R.string.server_error))
            }
            Log.d(TAG, "url===> IN  State List")
        }
        // Checked on its own, after the chain above, for the password login that follows sign-up.
        // It handles codes the same way as the OTP confirmation.
        if (url == loginUrl) {
            response as LoginModel
            Log.d(TAG, "loginCall code ${response.code}")
            Log.d(TAG, "loginCall success ${response.success}")
            Log.d(TAG, "loginCall body ${response.body}")
            val responseCode = response.code
            val message = response.body?.message ?: response.message
            if (responseCode != null) {
                when (responseCode) {
                    200 -> {
                        authToken = response.body?.customer?.authenticationToken!!
                        ModelPreferencesManager.putLoginResponse(response)
                        updateFirebase("login", "loginSuccess", this)
                        loginDialog.cancel()
                        savePassengerData()
                    }
                    401 -> {
                        response.message?.let {
                            toast(it)
                        }
                        updateFirebase("login", "loginFailure", this)
                    }
                    422 -> {
                        message?.let { toast(it) }
                        updateFirebase("login", "loginFailure", this)
                    }
                    else -> {
                        message?.let { toast(it) }
                        updateFirebase("login", "loginFailure", this)
                    }
                }
            } else {
                message?.let { toast(it) }
                updateFirebase("login", "loginFailure", this)
            }
        }
    }

    /**
     * Copies the looked-up state into the field and marks the matching entry in stateList. The
     * city is set unless it is exactly the empty string, and a null city clears the field.
     */
    private fun setPinCodeData(pinCodeResponse: PinCodeResponse) {
        findViewById<TextInputEditText>(R.id.etStateList).setText(pinCodeResponse.result?.state)
        pinCodeResponse.result?.state.setSelectedState()
        if (pinCodeResponse.result?.city != "")
            findViewById<TextInputEditText>(R.id.etCity).setText(pinCodeResponse.result?.city)

    }

    /**
     * Marks exactly the entries whose name equals this string. With a null receiver, only entries
     * whose name is null are marked.
     */
    private fun String?.setSelectedState() {
        stateList.forEach {
            it.selected = it.name == this
        }
    }

    /**
     * Both the error and failure callbacks log the message and show it as a toast.
     */
    override fun error(error: String) {
        Log.d(TAG, "error $error")
        this.toast(error)
    }

    override fun failure(message: String, url: String) {
        Log.d(TAG, "message $message")
        this.toast(message)
    }

    /**
     * The dialog is stored before anything else so that a later successful login can cancel it. An
     * empty OTP shows a toast and sends nothing.
     */
    override fun onLoginClick(str: String, builder: AlertDialog) {
        loginDialog = builder
        if (str.isEmpty())
            this.toast("Please Enter OTP")
        else {
            if (this.isNetworkAvailable()) {
                // Any buttonType other than "Login" or "Signup" leaves the OTP unused.
                when (buttonType) {
                    "Login" -> confirmOtpApi(str)
                    "Signup" -> signupApi(str)
                }
            } else this.noNetworkToast()
        }
    }

    /**
     * "Signup" repeats the mobile validation, which replaces otpKeySignup. Any other value,
     * including the initial empty string, repeats the login OTP request.
     */
    override fun onResendClick() {

        if (this.isNetworkAvailable()) {
            if (buttonType == "Signup") validateMobileApi() else loginWithOtpApi()
        } else this.noNetworkToast()

    }

    /**
     * Closing only cancels the dialog and leaves the passenger form as it is.
     */
    override fun onCloseClick(builder: AlertDialog) {
        loginDialog = builder
        loginDialog.cancel()
    }

    /**
     * A new bottom sheet is built on each tap. Because it cannot be cancelled, only the close icon
     * dismisses it.
     */
    private fun showGstInfoDialog() {
        bottomSheetDialog = BottomSheetDialog(this@TravellersActivity, R.style.BottomSheetDialog)
        bottomSheetDialog!!.setContentView(R.layout.dialog_gst_info)
        bottomSheetDialog!!.setCancelable(false)
        bottomSheetDialog!!.findViewById<AppCompatTextView>(R.id.closeIV)!!.setOnClickListener { bottomSheetDialog!!.dismiss() }
        bottomSheetDialog!!.show()
    }
}
