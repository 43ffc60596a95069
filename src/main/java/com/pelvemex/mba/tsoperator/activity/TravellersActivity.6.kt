package com.pelvemex.mba.tsoperator.activity

import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.AlertOTPDialogListener
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.listener.DialogMultiButtonListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.seats.Contacts
import com.pelvemex.mba.tsoperator.pojo.seats.SeatDetails
import com.pelvemex.mba.tsoperator.pojo.seats.Seats
import com.pelvemex.mba.tsoperator.pojo.travellers.Travellers
import com.pelvemex.mba.tsoperator.util.common.isEmailValid
import com.pelvemex.mba.tsoperator.util.dialog.DialogUtils
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.google.android.material.textfield.TextInputEditText

class TravellersActivity : AppCompatActivity(), OnItemClickListener, View.OnClickListener,
    DialogMultiButtonListener, ApiListener, AlertOTPDialogListener {

    private lateinit var travellersList: MutableList<Travellers>

    private lateinit var travellersListReturn: MutableList<Travellers>

    private val TAG = javaClass.simpleName
    private var emailAddress: String? = null

    private var firstName: String? = null
    private var phoneNumber: String? = null

    private var returnDate: String = ""

    /**
     * Checks email, then mobile, then the GST fields, then every traveller row. It opens the
     * sign-up dialog only when all of them pass and loginType is "Auto" or "Forced". Any other
     * loginType validates but shows nothing.
     */
    private fun savePassengerDataAutoSignup(loginType: String) {

        // A config field is enforced only when its value is exactly "Mandatory". A missing config
        // falls back to the empty string resource, which turns that check off.
        val idNo = AppData.passengerDetailsConfig?.idNo ?: getString(R.string.empty)
        val idType = AppData.passengerDetailsConfig?.idType ?: getString(R.string.empty)
        val name = AppData.passengerDetailsConfig?.name ?: getString(R.string.empty)
        val age = AppData.passengerDetailsConfig?.age ?: getString(R.string.empty)

        // Email is checked before mobile, so a bad email hides any mobile error. Its toast is in
        // the outermost else.
        if (findViewById<TextInputEditText>(R.id.etEmail).text!!.isNotEmpty() && findViewById<TextInputEditText>(R.id.etEmail).text.toString().isEmailValid()) {
            // The number must have at least AppData.phoneNumCount characters, and longer input is
            // accepted. With phoneNumCount 10, "98765" fails and "9876543210" passes.
            if (findViewById<TextInputEditText>(R.id.etMobileNumber).text!!.isNotEmpty() && findViewById<TextInputEditText>(R.id.etMobileNumber).text.toString().length >= AppData.phoneNumCount) {
                // The GST checks run only while layout_gst is visible. Each one returns early, so
                // only the first failing GST message is shown.
                if (findViewById<LinearLayout>(R.id.layout_gst).isVisible) {
                    if (findViewById<TextInputEditText>(R.id.etGst).text!!.isEmpty()) {
                        toast("Please enter GST number")
                        return
                    }
                }
                if (findViewById<LinearLayout>(R.id.layout_gst).isVisible) {
                    // Anything shorter than 15 characters is rejected. A 15-character ID passes,
                    // and so does a longer one.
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

                // Phone and email are stored only after every top-level check passes. These stored
                // values pre-fill the dialog.
                phoneNumber = findViewById<TextInputEditText>(R.id.etMobileNumber).text.toString()
                emailAddress = findViewById<TextInputEditText>(R.id.etEmail).text.toString()

                // Invalid entries are marked and skipped; the dialog only opens when every entry passes
                var isSaveAllTravellersToAdapter = true
                var seatsList: MutableList<Seats> = ArrayList()
                var seatsListReturn: MutableList<Seats> = ArrayList()
                var contacts: Contacts = Contacts()
                var seatDetails: SeatDetails = SeatDetails()

                // Rows are matched to travellers by position: child i of rvTravellers is read as
                // the row for travellersList[i].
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

                    // Each failed check uses continue, so a row shows only its first error and
                    // adds no Seats entry. Later rows are still checked so each can mark its own
                    // error.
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

                    // The card-type toast fires only when idType is "Mandatory" and the spinner
                    // still shows "Select Card", compared case-insensitively. Otherwise the card
                    // number is required only when idNo is "Mandatory". One toast is raised per
                    // failing row.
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

                    // Seat values come from the travellersList models, not from the row fields
                    // above. Those fields are only tested for emptiness.
                    var seats: Seats = Seats()
                    seats.isPrimary = true
                    seats.seatNumber = travellersList[i].seatNumber
                    seats.sex = travellersList[i].gender
                    // Missing name parts become empty strings. A traveller with only a first name
                    // "Ravi" gives "Ravi " with a trailing space.
                    seats.name = "${travellersList[i].firstName ?: ""} ${travellersList[i].lastName ?: ""}"
                    seats.age = travellersList[i].age ?: ""
                    // Fare, additional fare and discount are all sent as 0.0.
                    seats.additionalFare = 0.0
                    seats.discountAmount = 0.0
                    seats.isRoundTripSeat = false
                    // A null idCardType defaults to "1".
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

                // Return rows are checked only on a round trip with a non-empty returnDate.
                // Because returnDate starts as "", they are skipped until it is set.
                if (AppData.isRoundTrip && returnDate.length > 0) {

                    // Same per-row rules as the outbound loop, matched by position against
                    // rvTravellersReturn.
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
                        seats.passportIssueDate = travellersList[i].passportIssueDate ?: ""
                        seats.passportExpiryDate = travellersList[i].passportExpiryDate ?: ""
                        seats.placeOfIssue = travellersList[i].placeOfIssue ?: ""
                        seatsListReturn.add(seats)

                    }

                }

                // The flag is cleared by any failing row in either list, so a single bad row on
                // either leg blocks the dialog.
                if (isSaveAllTravellersToAdapter) {
                    // "Auto" shows the dialog with ic_right and true, and "Forced" shows it with
                    // ic_alert and false. Both use the same three buttons.
                    if (loginType == "Auto") {
                        val title = getString(R.string.createLogin)
                        val message = "${getString(R.string.autoSignupMessage1)} ${getString(R.string.app_name)} ${getString(R.string.autoSignupMessage2)}"
                        // firstName is never assigned in this method, so whatever value it already
                        // holds is passed on, possibly null.
                        val edit_text_name = firstName
                        val edit_text_phone = phoneNumber
                        val edit_text_email = emailAddress
                        val button_neutral = getString(R.string.skip)
                        val button_negative = getString(R.string.login)
                        val button_positive = getString(R.string.signUpAndProceed)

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
                // Builds the hint from phoneNumCount. With 10, the toast reads "Please enter 10
                // digit mobile number".
                var totalMobileCount = "${AppData.phoneNumCount}"
                toast("Please enter ${totalMobileCount} digit mobile number")
            }
        } else {
            toast("Please enter a valid email id")
        }

    }

}
