/*
 * Lets the user pick travellers from a list loaded from the server and returns the picks to the
 * calling screen as a result. On create, init reads the selection limit and any earlier selection
 * from the launch intent, loads the auth token, and starts the API call. ApiRepo reports back
 * through success, error or failure. The success path marks earlier picks by id and binds the
 * adapter. The adapter's check and uncheck callbacks edit selectedTravellersList. The add button
 * checks that list against the limit before finishing with RESULT_OK.
 */
package com.pelvemex.mba.tsoperator.activity

import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelvemex.mba.canarapintotravel.R
import com.pelvemex.mba.tsoperator.adapter.ExistingTravellersAdapter
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.angular_meta.AppColorCodes
import com.pelvemex.mba.tsoperator.pojo.existing_travellers.GetTravellers
import com.pelvemex.mba.tsoperator.pojo.existing_travellers.TravellersList
import com.pelvemex.mba.tsoperator.pojo.login.LoginModel
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.common.updateFirebase
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.pelvemex.mba.tsoperator.util.extentions.visible

import retrofit2.Call

class ExistingCustomerActivity : AppCompatActivity(), View.OnClickListener, ApiListener,
    OnItemClickListener, ExistingTravellersAdapter.OnItemCheckListener {

    /**
     * Holds nothing until success replaces it with the server's list, so item positions from the
     * adapter refer to this list.
     */
    private var travellersList: List<TravellersList> = arrayListOf()
    /**
     * Shared selection state: seeded from the launch intent, changed by onItemCheck and
     * onItemUncheck, and sent back whole in the result intent.
     */
    private var selectedTravellersList: ArrayList<TravellersList> = arrayListOf()

    private var query: String = "get_travellers"
    private var deviceId: String = ""
    /**
     * Stays at its initial value unless getPrefData finds a token in the stored login response.
     */
    private var authToken: String = ""
    private lateinit var travellersUrl: String

    private lateinit var existingTravellersAdapter: ExistingTravellersAdapter
    private lateinit var layoutManager: RecyclerView.LayoutManager
    /**
     * Falls back to 0 when the extra is absent, so any non-empty selection is then rejected by the
     * add button (1 > 0).
     */
    private var maxTravellerSize = 0

    companion object {
        val TAG = ExistingCustomerActivity::class.java.simpleName
    }

    /**
     * Does nothing when no colour response is stored, leaving the layout's own colours in place.
     */
    fun setColorTheme() {
        val mAppColorResponse: AppColorCodes? = ModelPreferencesManager.getAppColorResponse()
        if (mAppColorResponse != null) {
            changeColorCode(
                mAppColorResponse.navBgColor,
                findViewById(R.id.toolbar),
                3,
                mAppColorResponse.textTitleColor
            )

            changeColorCode(
                mAppColorResponse.iconsAndButtonsColor,
                findViewById(R.id.btnAdd),
                4,
                mAppColorResponse.textTitleColor
            )

            changeColorCode(
                mAppColorResponse.textFieldPlaceholderColor,
                findViewById(R.id.tv_back),
                0,
                mAppColorResponse.textFieldPlaceholderColor
            )
            // Color.parseColor throws IllegalArgumentException if the stored string is not a
            // parsable colour.
            val color = Color.parseColor(mAppColorResponse.textFieldPlaceholderColor)
            val imageView = findViewById<ImageView>(R.id.toolbar_image_back)
            imageView.setColorFilter(color, PorterDuff.Mode.SRC_IN)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_existing_customer)

        init()

        setColorTheme()

        updateFirebase("addexistingpassenger", "addExistingPassenger", this)
    }

    private fun init() {
        findViewById<TextView>(R.id.tv_back).text = "Travellers List"

        maxTravellerSize = intent.getIntExtra(getString(R.string.MAX_SELECTION), 0)

        // The extra is read once for the null test and again for the add. The cast assumes the
        // caller put an ArrayList of TravellersList.
        if (intent.getSerializableExtra(getString(R.string.SELECTED_TRAVELLERS)) != null) {
            selectedTravellersList.addAll(intent.getSerializableExtra(getString(R.string.SELECTED_TRAVELLERS)) as ArrayList<TravellersList>)
        }

        Log.d(TAG, "selectedTravellersList init ${selectedTravellersList.size}")

        clickListener()
        // Must run before getTravellersApi, because the request is built from authToken at call
        // time.
        getPrefData()
        if (isNetworkAvailable(this)) {
            getTravellersApi()
        } else {
            noNetworkToast(this)
        }
    }

    private fun getPrefData() {
        if (ModelPreferencesManager.getLoginResponse() != null) {
            val loginResponse: LoginModel? = ModelPreferencesManager.getLoginResponse()

            // Only overwrites authToken when the token is present, so a partial login response
            // keeps the previous value.
            if (loginResponse?.body?.customer?.authenticationToken != null) {
                authToken = loginResponse?.body?.customer?.authenticationToken!!
            }
        }
    }

    private fun getTravellersApi() {
        val apiInterface: ApiInterface = APIClient.getClient()!!.create(ApiInterface::class.java)
        val travellersCall: Call<GetTravellers>? =
            apiInterface.getTravellers(query, deviceId, authToken)
        // The request's string form becomes the url that ApiRepo is given and that comes back as
        // the first argument of success.
        travellersUrl = travellersCall!!.request().toString()
        Log.d(TAG, "travellersCall: travellersUrl $travellersUrl",)
        Log.d(TAG, "travellersCall: query $query", )
        // This activity is passed as the listener, so the outcome arrives in success, error or
        // failure, and the progress bar is handed over for ApiRepo to drive.
        ApiRepo.callRetrofit(
            travellersCall,
            this,
            travellersUrl,
            this,
            findViewById(R.id.progress_bar),
            this
        )

    }

    private fun clickListener() {
        findViewById<LinearLayout>(R.id.btn_back).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.btnAdd).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> {
                onBackPressed()
            }
            R.id.btnAdd -> {
                Log.d(TAG, "selectedTravellersList ${selectedTravellersList.size}")
                // The test is strictly greater-than, so exactly the limit passes: with a limit of
                // 2, two picks finish the screen and three show the toast.
                if(selectedTravellersList.size > maxTravellerSize) {
                    toast(this,"You can't select more than $maxTravellerSize passenger")
                }
                else {
                    val intent = Intent()
                    // SCREEN_TAG carries this class's simple name so the receiving screen can tell
                    // which screen produced the result.
                    intent.putExtra(getString(R.string.SCREEN_TAG), TAG)
                    intent.putExtra(getString(R.string.SELECTED_TRAVELLERS), selectedTravellersList)
                    setResult(RESULT_OK, intent)
                    finish()
                }
            }
        }
    }

    override fun onClick(view: View, position: Int) {
        Log.d(TAG, "travellersList ${travellersList.get(position).name}")
    }

    override fun success(url: String, response: Any) {
        val getTravellers = response as GetTravellers

        // The !! throws a NullPointerException if the response has no traveller list.
        travellersList = getTravellers.travellersList!!

        if (travellersList.isNotEmpty()) {
            // set and manage the selected flag
            if (selectedTravellersList.isNotEmpty()) {
                // Each fetched traveller is compared by id with every earlier pick, so the adapter
                // shows them checked. For example, picks with ids 7 and 9 set selected on the list
                // entries with ids 7 and 9 only.
                for (i in 0..travellersList.size - 1) {
                    for (j in 0..selectedTravellersList.size - 1) {
                        if (travellersList[i].id == selectedTravellersList[j].id) {
                            travellersList[i].selected = true
                        }
                    }
                }
            }

            setTravellersAdapter()
            visible(findViewById<LinearLayout>(R.id.layout_list))
            visible(findViewById<LinearLayout>(R.id.btnAdd))
            gone(findViewById<TextView>(R.id.tvNoExistingCustomer))
        } else {
            // no existing travellers text set
            findViewById<TextView>(R.id.tvNoExistingCustomer).setText(getString(R.string.NO_EXISTING_CUSTOMER))

            gone(findViewById<LinearLayout>(R.id.layout_list))
            gone(findViewById<LinearLayout>(R.id.btnAdd))
            visible(findViewById<TextView>(R.id.tvNoExistingCustomer))
        }
    }

    /**
     * Errors and failures are only logged; the user sees no message and the list stays as it was.
     */
    override fun error(error: String) {
        Log.d(TAG, "error $error")
    }

    override fun failure(message: String, url: String) {
        Log.d(TAG, "message $message")
    }

    override fun onItemCheck(travellersList: TravellersList) {
        // Appends the item as given, with no check against entries already present.
        selectedTravellersList.add(travellersList)
    }

    override fun onItemUncheck(travellersList: TravellersList) {
        try {
            // Walks backward so removeAt does not shift entries not yet visited. Every entry with
            // the matching id goes: with ids [3, 5, 3], unchecking 3 leaves [5].
            for (i in selectedTravellersList.size - 1 downTo 0) {
                if (selectedTravellersList[i].id == travellersList.id) {
                    selectedTravellersList.removeAt(i)
                }
            }
        } catch (exception: Exception) {
            Log.d(TAG, "exceptionMsg ${exception.message}")
        }
    }

    private fun setTravellersAdapter() {
        // A fresh layout manager and adapter are created on each successful load and attached to
        // the same RecyclerView.
        layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rvTravellersList).layoutManager = layoutManager

        existingTravellersAdapter = ExistingTravellersAdapter(
            this,
            this,
            travellersList,
            this
        )

        findViewById<RecyclerView>(R.id.rvTravellersList).adapter = existingTravellersAdapter
    }
}
