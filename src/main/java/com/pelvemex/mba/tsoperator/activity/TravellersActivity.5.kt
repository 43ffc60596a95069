package com.pelvemex.mba.tsoperator.activity

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.AlertOTPDialogListener
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.listener.DialogMultiButtonListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.angular_meta.GSTValidation
import com.pelvemex.mba.tsoperator.pojo.pincodeDetails.PinCodeDetailsResponse
import com.pelvemex.mba.tsoperator.pojo.seats.Contacts
import com.pelvemex.mba.tsoperator.pojo.seats.SeatDetails
import com.pelvemex.mba.tsoperator.pojo.seats.Seats
import com.pelvemex.mba.tsoperator.pojo.travellers.Travellers
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.getIsGSTApplicable
import com.pelvemex.mba.tsoperator.util.common.isEmailValid
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.Gson
import java.io.Serializable

class TravellersActivity : AppCompatActivity(), OnItemClickListener,
    View.OnClickListener,
    DialogMultiButtonListener, ApiListener, AlertOTPDialogListener {

    private var isWPSwitchOn: Boolean = false
    private var isWakeupOn: Boolean = false
    /**
     * This must be set before savePassengerData runs; reading it earlier throws.
     */
    private lateinit var travellersList: List<Travellers>
    /**
     * This is read only for a round trip with a return date, so it may stay unset otherwise.
     */
    private lateinit var travellersListReturn: List<Travellers>
    private val TAG = TravellersActivity::class.java.simpleName
    private var authToken: String = ""
    private var emailAddress: String = ""
    private var phoneNumber: String = ""
    private var firstName: String = ""
    private val emergencyName: String = ""
    private var returnDate: String = ""
    private var source: String = ""
    private var destination: String = ""

    // Validates the contact, GST and passenger fields, builds the seat lists for the
    // outbound and return journeys and opens the payment screen.
    private fun savePassengerData() {
        // Each passenger rule falls back to a placeholder when the config or that field is null.
        // Only the exact value "Mandatory" enforces a check, so any other value, including the
        // fallback, leaves the field optional.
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

        // The email is checked before the mobile number, so a bad email hides any mobile error.
        if (etEmail.text!!.isNotEmpty() && isEmailValid(etEmail.text.toString())) {
            // The length is a minimum, not an exact count. With phoneNumCount 10, "98765" is
            // rejected and an 11-digit entry is accepted.
            if (etMobileNumber.text!!.isNotEmpty() && etMobileNumber.text.toString().length >= AppData.phoneNumCount) {
                // The branches stop at the first failing rule, so each tap shows at most one
                // toast. Every branch except the last leaves the form unsent.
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
                    var isValid = true
                    phoneNumber = etMobileNumber.text.toString()
                    // The number is saved before any passenger is validated, so it persists even
                    // when the form is then rejected.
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
                        if (nameEnabled?.isNotEmpty() == true && nameEnabled == "Mandatory") {
                            if (etTravellerName.text!!.isEmpty()) {
                                etTravellerName.error = "Please enter name"
                                isValid = false
                                // On a failed check, continue skips building this passenger's
                                // seat. Because isValid stays false, nothing is sent.
                                continue
                            }
                        }

                        // Gender is required for every outbound passenger whatever the config
                        // says. The return loop has no gender check.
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

                        // This check is skipped entirely when the spinner has no selected item.
                        // The placeholder text is matched ignoring case.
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
                        seats.seatNumber = travellersList[i].seatNumber
                        seats.sex = travellersList[i].gender
                        // A missing part becomes empty but the space is kept. First name "A" with
                        // a null last name gives "A ".
                        seats.name =
                            (travellersList[i].firstName ?: "") + " " + (travellersList[i].lastName
                                ?: "")
                        seats.age = travellersList[i].age ?: ""
                        seats.additionalFare = 0.00
                        seats.discountAmount = 0.00
                        seats.isRoundTripSeat = false
                        // A null card type defaults to "1".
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
                    // The return passengers are read only for a round trip with a return date.
                    // Otherwise seatListReturn stays empty but is still attached below.
                    if (AppData.isRoundTrip() && returnDate.isNotEmpty()) {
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
                            seats.passportIssueDate = travellersList[i].passportIssueDate ?: ""
                            seats.passportExpiryDate = travellersList[i].passportExpiryDate ?: ""
                            seats.placeOfIssue = travellersList[i].placeOfIssue ?: ""
                            seatListReturn.add(seats)
                        }
                    }
                    // Navigation happens only when every passenger on both legs passed. Errors
                    // already set on the fields stay visible.
                    if (isValid) {
                        // The GST number and name are remembered only for a signed-in user,
                        // meaning a non-empty token, and only while the GST section is shown.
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

                        // This assigns the activity's own intent, so later getIntent calls here
                        // return this payment intent.
                        intent = Intent(this@TravellersActivity, PaymentDetailsActivity::class.java)
                        // The cast requires SeatDetails to implement Serializable; otherwise it
                        // throws at runtime.
                        intent.putExtra(getString(R.string.SEAT_DETAILS), seatDetails as Serializable)
                        intent.putExtra(getString(R.string.SOURCE), source)
                        intent.putExtra(getString(R.string.DESTINATION), destination)
                        intent.putExtra(getString(R.string.IS_WAKEUP_ON), isWakeupOn)
                        // gst_id is added only when the field has text. gst_name is always added,
                        // possibly empty.
                        if (etGst.text!!.isNotEmpty()) {
                            intent.putExtra("gst_id", etGst.text.toString())
                        }
                        intent.putExtra("gst_name", etResistrationName.text.toString())
                        intent.putExtra(getString(R.string.IS_WHATSAPP_ENABLED), isWPSwitchOn)
                        var pinCodeObj = PinCodeDetailsResponse()
                        pinCodeObj.pinCode = etPincode.text.toString()
                        pinCodeObj.state = etStateList.text.toString()
                        pinCodeObj.city = etCity.text.toString()
                        // The JSON is built every time, but it is attached only when GST applies.
                        val pinCodeJson: String = Gson().toJson(pinCodeObj)

                        if (getIsGSTApplicable())
                            intent.putExtra("pin_code_info",pinCodeJson)

                        startActivity(intent)
                    }
                }
            } else {
                // The message takes its digit count from the same minimum used in the check above.
                toast("Please enter " + AppData.phoneNumCount + " digit mobile number")
            }
        } else {
            toast("Please enter a valid email id")
        }
    }
}
