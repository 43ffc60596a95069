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

class TravellersActivity : AppCompatActivity(), OnItemClickListener,
    View.OnClickListener, DialogMultiButtonListener, ApiListener, AlertOTPDialogListener {

    private var schedules: Result? = null
    private var schedulesReturn: Result? = null
    private var travellersList: MutableList<Travellers>? = null
    private var travellersListReturn: MutableList<Travellers>? = null

    // Starts non-null so colorCodes?. reads work before setColorTheme swaps in the stored
    // response.
    private var colorCodes: AppColorCodes? = AppColorCodes()
    private var isGstApplicable: Boolean = false

    private var layoutManager: RecyclerView.LayoutManager? = null
    private var travellersAdapter: TravellersAdapter? = null

    private var dialog: Dialog? = null

    private var passportTag: String? = null
    private var passportPosition: Int? = null
    // These lateinit fields throw UninitializedPropertyAccessException if read before they are
    // assigned.
    private lateinit var journeyDateReturn: String
    private lateinit var loginWithOtpUrl: String
    private lateinit var loginUrl: String
    private lateinit var signupUrl: String
    private lateinit var validateMobileUrl: String
    private lateinit var confirmOtpUrl: String
    private var existingCustomerType: String? = null

    private var stateListUrl: String = ""
    private var pinCodeApiUrl: String = ""


    private val TAG: String = TravellersActivity::class.java.simpleName

    private var authToken: String = ""

    private var emailAddress: String = ""
    private var phoneNumber: String = ""
    private var firstName: String = ""
    private var age: String = ""
    private val emergencyName = "test"
    // Fares are held as strings and read "0.0" until a fare has been set.
    private var totalFare: String = "0.0"
    private var totalFareReturn: String = "0.0"
    private var returnDate: String = ""
    private var gstNumber: String = ""

    private var registrationName: String = ""

    private var taxStatus: String = ""

    private var journeyDate: String = ""
    private var idCardList: List<FeedbackType>? = mutableListOf()
    private var idCardNames: MutableList<String>? = mutableListOf()
    private var bottomSheetDialog: BottomSheetDialog? = null

    private var selectedTravellers = ArrayList<TravellersList>()
    private var source: String = ""
    private var destination: String = ""

    private val deviceId: String = ""
    private val platform: String = "Android"

    private var otpKey: String = ""
    private var otpKeySignup: String = ""

    private var alertBuilder: AlertDialog? = null
    private var buttonType: String = ""

    // Starts empty rather than null, so it can be iterated before any state list has been loaded.
    var stateList: MutableList<State> = ArrayList()
    private var isWakeupOn = false
    private var isWPSwitchOn = false

    fun setColorTheme() {
        // When no colour response is stored, colorCodes keeps its default AppColorCodes and none
        // of the views below are recoloured.
        if (ModelPreferencesManager.getAppColorResponse() != null) {
            colorCodes = ModelPreferencesManager.getAppColorResponse()!!
            if (colorCodes != null) {
                val toolbar: Toolbar = findViewById(R.id.toolbar)
                toolbar.let {
                    colorCodes?.navBgColor.changeColorCode(
                        it,
                        3,
                        colorCodes?.textTitleColor
                    )
                }
                colorCodes?.iconsAndButtonsColor.changeColorCode(
                    proceed,
                    4,
                    colorCodes?.textTitleColor
                )

                colorCodes?.sectionHeaderTextColor.changeColorCode(
                    text_travel_return,
                    0,
                    colorCodes?.sectionHeaderTextColor
                )
                colorCodes?.sectionHeaderTextColor.changeColorCode(
                    text_travel_detail,
                    0,
                    colorCodes?.sectionHeaderTextColor
                )
                colorCodes?.sectionHeaderTextColor.changeColorCode(
                    text_contact_details,
                    0,
                    colorCodes?.sectionHeaderTextColor ?: null
                )
                colorCodes?.textFieldPlaceholderColor.changeColorCode(
                    tv_back,
                    0,
                    colorCodes?.textFieldPlaceholderColor
                )
                colorCodes?.iconsAndButtonsColor.changeColorCode(
                    tvTotalFare,
                    0,
                    colorCodes?.textTitleColor
                )
                colorCodes?.viewBgColor.changeColorCode(
                    main_layout,
                    4,
                    colorCodes?.textFieldPlaceholderColor
                )
                // Color.parseColor throws IllegalArgumentException when the stored placeholder
                // colour is not a parseable colour string, so a bad saved theme makes onCreate
                // fail here.
                val color = Color.parseColor(colorCodes?.textFieldPlaceholderColor)
                // SRC_IN keeps the back icon's shape and replaces its pixels with the placeholder
                // colour.
                toolbar_image_back.setColorFilter(
                    color,
                    PorterDuff.Mode.SRC_IN
                )
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before init and setColorTheme, because the synthetic view properties and
        // findViewById only resolve once this layout is inflated. The layout is taken from the
        // tsoperator R class, while the view ids above come from the imported R.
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

}
