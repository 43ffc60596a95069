package com.pelvemex.mba.tsoperator.activity

import android.app.Dialog
import android.content.Intent
import android.util.Log
import android.view.View
import android.view.Window
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.canarapintotravel.R
import com.pelvemex.mba.tsoperator.adapter.StateListAdapter
import com.pelvemex.mba.tsoperator.adapter.TravellersAdapter
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.fragments.CancelledFragment
import com.pelvemex.mba.tsoperator.listener.AlertOTPDialogListener
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.listener.DialogMultiButtonListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.angular_meta.FeedbackType
import com.pelvemex.mba.tsoperator.pojo.existing_travellers.TravellersList
import com.pelvemex.mba.tsoperator.pojo.state_list.State
import com.pelvemex.mba.tsoperator.pojo.travellers.Travellers
import com.pelvemex.mba.tsoperator.util.common.isValidMobileNo
import com.pelvemex.mba.tsoperator.util.common.selectedSeatsReturn
import com.google.android.material.textfield.TextInputEditText
import java.io.Serializable

/**
 * Acts as both the row listener (onClick with a position) and the plain view listener
 * (onClick(View?)), so the two onClick overloads serve different click sources.
 */
class TravellersActivity : AppCompatActivity(), OnItemClickListener,
    View.OnClickListener, DialogMultiButtonListener, ApiListener, AlertOTPDialogListener {

    private val TAG = TravellersActivity::class.java.simpleName
    private lateinit var travellersAdapter: TravellersAdapter
    private var authToken: String = ""
    private lateinit var layoutManager: RecyclerView.LayoutManager
    private lateinit var emailAddress: String
    private lateinit var phoneNumber: String
    private lateinit var firstName: String
    private var dialog: Dialog? = null
    private lateinit var travellersList: MutableList<Travellers>
    private lateinit var travellersListReturn: MutableList<Travellers>
    private var existingCustomerType: String? = null
    private var selectedTravellers: ArrayList<TravellersList>? = null

    private var stateList: MutableList<State> = ArrayList()
    /**
     * Both stay null until a passport date field is tapped; they are then kept for when
     * CalendarActivity returns with request code 1011.
     */
    private var passportPosition: Int? = null
    private var passportTag: String? = null

    private var idCardList: MutableList<FeedbackType>? = null
    private var idCardNames: MutableList<String>? = null


    /**
     * Builds one blank Round-journey traveller per return seat, in selectedSeatsReturn order; for
     * example, three return seats give three empty rows.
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
            travellers.ladiesSeat = selectedSeatsReturn[i]?.isLadiesSeat

            travellersListReturn.add(travellers)

        }
        layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)

        findViewById<RecyclerView>(com.pelvemex.mba.tsoperator.R.id.rvTravellersReturn).layoutManager = layoutManager
        // After this runs, travellersAdapter holds the return-list adapter, not the single-journey
        // one.
        travellersAdapter = TravellersAdapter(this, this, travellersListReturn, idCardList, idCardNames)
        findViewById<RecyclerView>(com.pelvemex.mba.tsoperator.R.id.rvTravellersReturn).adapter = travellersAdapter

    }

    /**
     * Row clicks: the state radio button picks stateList[position], and any other view opens the
     * passport date picker.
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
                // Every non-state view reaching this branch must be an AppCompatTextView, or the
                // cast below throws.
                Log.d(TAG, "tag==> ${view.tag}")
                passportTag = view.tag.toString()
                passportPosition = position
                val intentIssue = Intent(this, CalendarActivity::class.java)

                // Only the exact hint "Expiry date" asks for an expiry date. A null or any other
                // hint asks for an issue date.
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
                // 1011 is kept apart from 1010, which the existing-customer pickers use.
                startActivityForResult(intentIssue, 1011)

            }
        }
    }

    override fun onClick(v: View?) {
        val intent: Intent
        when (v?.id) {

            R.id.proceed -> {

                // The !! throws if the field has no Editable.
                val phoneNo = findViewById<TextInputEditText>(com.pelvemex.mba.tsoperator.R.id.etMobileNumber).text!!

                val isValidMobileNo = isValidMobileNo(
                    phoneNumCount = AppData.phoneNumCount,
                    phNumber = phoneNo.toString(),
                    context = baseContext
                )
                // An invalid number leaves the screen as it is, with nothing saved.
                if (isValidMobileNo) {

                    // A non-empty authToken saves directly whatever the login type.
                    if (authToken.isNotEmpty()) {

                        savePassengerData()

                    } else {

                        // Login types compare case-insensitively; any unknown type falls back to a
                        // plain save.
                        when {
                            AppData.loginType.equals("Manual", true) -> {
                                savePassengerData()
                            }
                            AppData.loginType.equals("Auto", true) -> {

                                // Auto and Forced signup take the name from the first traveller;
                                // the !! throws if that name is null.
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

            // Existing customers fill the single-journey list. MAX_SELECTION allows one pick per
            // seat, and the current selection goes along, possibly null.
            R.id.tvExistingCustomer -> {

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

            // Both pickers share request code 1010; only existingCustomerType and the missing
            // SELECTED_TRAVELLERS extra differ between them.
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

                travellersAdapter.notifyDataSetChanged()

                intent = Intent(this, ExistingCustomerActivity::class.java)
                intent.putExtra(getString(com.pelvemex.mba.tsoperator.R.string.MAX_SELECTION), travellersListReturn.size)
                startActivityForResult(intent, 1010)

            }

            R.id.etStateList -> showStateDialog()

            R.id.gstInfoIV -> showGstInfoDialog()
        }

    }

    /**
     * A new Dialog replaces the field each time, so a state pick dismisses only the most recent
     * one.
     */
    private fun showStateDialog() {
        dialog = Dialog(this)
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog!!.setContentView(com.pelvemex.mba.tsoperator.R.layout.dialog_state_list)
        val adapter = StateListAdapter(CancelledFragment.TAG, this, this, stateList)

        dialog!!.findViewById<RecyclerView>(com.pelvemex.mba.tsoperator.R.id.stateRV).adapter = adapter
        dialog!!.show()
    }

}
