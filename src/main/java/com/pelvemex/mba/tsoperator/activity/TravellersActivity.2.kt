package com.pelvemex.mba.tsoperator.activity

import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.adapter.TravellersAdapter
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.AlertOTPDialogListener
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.listener.DialogMultiButtonListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.angular_meta.AppColorCodes
import com.pelvemex.mba.tsoperator.pojo.angular_meta.FeedbackType
import com.pelvemex.mba.tsoperator.pojo.available_routes.Result
import com.pelvemex.mba.tsoperator.pojo.travellers.Travellers
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.firebaseLogEvent
import com.pelvemex.mba.tsoperator.util.common.getIsGSTApplicable
import com.pelvemex.mba.tsoperator.util.common.getSchedule
import com.pelvemex.mba.tsoperator.util.common.getScheduleReturn
import com.pelvemex.mba.tsoperator.util.common.mobileNumberLengthSet
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.visible
import com.google.android.material.textfield.TextInputEditText

class TravellersActivity : AppCompatActivity(), OnItemClickListener, View.OnClickListener,
    DialogMultiButtonListener, ApiListener, AlertOTPDialogListener {

    /* Pojo class for get all available routes*/
    private lateinit var schedules: Result

    /* Pojo class for get all return routes*/
    private lateinit var schedulesReturn: Result

    /* Source */
    private var source: String = ""

    /* Destination */
    private var destination: String = ""

    /* Travellers adapter */
    private lateinit var travellersAdapter: TravellersAdapter

    /* ID card names */
    private var idCardNames: MutableList<String> = mutableListOf()

    /* Travellers name passing to adapter*/
    private lateinit var travellersList: MutableList<Travellers>

    /* Class  name*/
    private val TAG = this::class.java.simpleName

    /* Auth token*/
    private var authToken: String = ""

    /* Passenger lead mobile number */
    private var phoneNumber: String? = null

    /* Passenger lead email address */
    private var emailAddress: String? = null

    /* Is wp switch on  */
    private var isWPSwitchOn: Boolean = false

    /* Is wakeup on  */
    private var isWakeupOn: Boolean = false

    /* Total fare */
    private var totalFare: String = ""

    /* Return date */
    private var returnDate: String = ""

    /* Journey date return */
    private var journeyDateReturn: String = ""

    /* Total fare return */
    private var totalFareReturn: String = ""

    /* Gst number*/
    private var gstNumber: String? = null

    /* Registration name*/
    private var registrationName: String? = null

    /* Journey date*/
    private var journeyDate: String? = null

    /* Id card list*/
    private var idCardList: MutableList<FeedbackType> = mutableListOf()

    /* Color codes*/
    private var colorCodes: AppColorCodes? = null

    private fun init() {
        firebaseLogEvent(this, "passenger_details", "passenger_details", "passenger details page")
        val phoneNumCount = AppData.phoneNumCount
        mobileNumberLengthSet(phoneNumCount, findViewById(R.id.etMobileNumber))

        if (intent.hasExtra(getString(R.string.SOURCE))) {
            source = intent.getStringExtra(getString(R.string.SOURCE))!!
        }

        if (intent.hasExtra(getString(R.string.DESTINATION))) {
            destination =
                intent.getStringExtra(getString(R.string.DESTINATION))!!
        }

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

        // "%.2f" pads to two decimals using the default locale, e.g. 450.5 shows as "450.50".
        findViewById<TextView>(R.id.tvFare).text = "${AppData.currencyType} ${"%.2f".format(totalFare.toDouble())}"
        findViewById<TextView>(R.id.tvDateTime).text =
            journeyDate

        // One-way total. The round-trip branch below overwrites it with the combined fare.
        findViewById<TextView>(R.id.tvTotalFare).text = "${AppData.currencyType} ${"%.2f".format(totalFare.toDouble())}"

        findViewById<TextInputEditText>(R.id.etEmail).setText(emailAddress)
        findViewById<TextInputEditText>(R.id.etMobileNumber).setText(phoneNumber)


        clickListener()

        if (AppData.sendBookingViaWhatsapp) {
            findViewById<RelativeLayout>(R.id.layout_whatsapp).visible()
        } else {
            findViewById<RelativeLayout>(R.id.layout_whatsapp).gone()
        }
        // The listener below only fires on later changes, so the switch's starting state is read
        // here.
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

        // Fields are prefilled only for a logged-in user (non-empty authToken). Unchecking clears
        // them before hiding, so no GST values stay behind in the hidden section.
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

        findViewById<TextInputEditText>(R.id.etPincode).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(text: Editable?) {
                // Fires only when the length is exactly 6, so typing a 7th digit does not call
                // again. The second argument is true for the pincode field.
                if (text!!.length == 6) {
                    getPinCodeDetailAPI(text, true)
                }
            }
        })

        findViewById<TextInputEditText>(R.id.etGst).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(text: Editable?) {
                // Same call as the pincode watcher, with false, once the GST field reaches exactly
                // 15 characters.
                if (text!!.length == 15) {
                    getPinCodeDetailAPI(text, false)
                }
            }
        })

        // Copies onward travellers into the return rows by child index, so row i is taken to be
        // travellersList[i]. getChildAt only sees attached views, so rows not laid out are
        // skipped.
        findViewById<CheckBox>(R.id.chkCopyOnward).setOnCheckedChangeListener { buttonView, isChecked ->
            try {
                if (isChecked) {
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

                                // A null card type leaves the spinner on its current selection.
                                travellersList[i].idCardType?.let {
                                    spinnerCardType.setSelection(it, true)
                                }

                                Log.d(TAG, "travellersList====> ${travellersList[i].gender}")
                                // A null gender throws here. The catch below ends the copy, so
                                // later rows keep their old values.
                                if (travellersList[i].gender!!.contains("Mr", true)) {

                                    radioMale.isChecked = true
                                    radioFemale.isChecked = false
                                } else {
                                    radioMale.isChecked = false
                                    radioFemale.isChecked = true
                                }

                                etFirstName.error = null
                                etLastName.error = null
                                etAge.error = null
                                etCardNumber.error = null
                                if (i == size - 1)
                                    break
                            }
                        }
                    }
                } else {
                    val size = travellersList.size
                    for (i in 0 until size) {
                        // No null check here: a row that is not attached throws, and the catch
                        // below skips the remaining rows and notifyDataSetChanged.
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
                    travellersAdapter.notifyDataSetChanged()
                }
            } catch (exception: java.lang.Exception) {
                Log.d(TAG, "exceptionMsg ${exception.message}")
            }
        }


        if (getIsGSTApplicable()) {
            findViewById<CheckBox>(R.id.chkBusinessTravel).visibility = View.VISIBLE
        } else {
            // hide gst user checkbox
            findViewById<LinearLayout>(R.id.layout_business).gone()
            findViewById<TextView>(R.id.tvTaxStatus).gone()
            findViewById<LinearLayout>(R.id.layout_pincode).gone()
        }

        // schedulesReturn is only initialised in this branch. Reading it on a one-way trip throws
        // UninitializedPropertyAccessException.
        if (AppData.isRoundTrip && returnDate.isNotEmpty()) {
            findViewById<LinearLayout>(R.id.layout_trip_return).gone()
            findViewById<LinearLayout>(R.id.layout_traveller_details_return).visible()

            // set return schedules
            schedulesReturn =
                getScheduleReturn()

            // Return leg: when the schedule lacks them, origin falls back to the onward
            // destination and destination to the onward source.
            findViewById<TextView>(R.id.tvSourceDestReturn).text =
                "${schedulesReturn.origin ?: destination} - ${schedulesReturn.destination ?: source}"
            findViewById<TextView>(R.id.tvDeptTimeReturn).text =
                schedulesReturn.depTime
            findViewById<TextView>(R.id.tvArrivalTimeReturn).text =
                schedulesReturn.arrTime
            // The return fare is shown as stored, without the two-decimal formatting used for the
            // onward fare.
            findViewById<TextView>(R.id.tvFareReturn).text =
                "${AppData.currencyType} ${totalFareReturn}"
            findViewById<TextView>(R.id.tvDateTimeReturn).text =
                journeyDateReturn

            // Both fares must be numeric strings, e.g. "450.00" + "380.50" shows as "830.50".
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


        // The return-leg label is hidden whether or not the user is logged in.
        if (authToken.isNotEmpty()) {
            findViewById<TextView>(R.id.tvExistingCustomer).visible()
            findViewById<TextView>(R.id.tvExistingCustomerReturn).gone()
        } else {
            findViewById<TextView>(R.id.tvExistingCustomer).gone()
            findViewById<TextView>(R.id.tvExistingCustomerReturn).gone()
        }


        // Id card type
        val feedBackData = FeedbackType()
        // Placeholder at position 0, so real card types start at spinner position 1 and a position
        // equals its index in idCardList.
        feedBackData.id = 0
        feedBackData.name = "Select Card"

        // Both lists are appended to, not reset, so init must run once per instance or the
        // placeholder repeats.
        idCardList.add(feedBackData)

        if (AppData.idCardTypes.isNotEmpty()) {
            for (i in AppData.idCardTypes) {
                val data = FeedbackType()
                data.id = i.cardId
                data.name = i.cardType
                idCardList.add(data)
            }
        }
        for (i in idCardList) {
            // idCardNames is built in the same order as idCardList so both share spinner
            // positions. A null card name throws here.
            idCardNames.add(i.name!!)
        }
        // Setting the box here fires the listener attached above, which shows the GST section and,
        // when logged in, fills it from the stored GST number and registration name. Setting false
        // on a box already unchecked does not fire it.
        if (gstNumber != null && gstNumber!!.isNotEmpty()) {

            findViewById<CheckBox>(R.id.chkBusinessTravel).isChecked = true
        } else {
            findViewById<CheckBox>(R.id.chkBusinessTravel).isChecked = false

        }
        // Runs last, after the views, lists and GST state above are set up.
        callStateListApi()
    }

}
