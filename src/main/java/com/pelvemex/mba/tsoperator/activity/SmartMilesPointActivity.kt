/*
 * Shows the signed-in customer's smart-miles point balance and a paged list of point transactions.
 * Pages come one at a time through ApiRepo.callRetrofit, with this activity as the ApiListener.
 * onResume resets paging and fetches page 1. A scroll listener fetches the next page once the last
 * row is fully visible, guarded by the loading flag and the two page counters. success appends
 * rows and updates the balance and page count, while error and failure roll the page counter back.
 * The adapter is built over dataList and is refreshed with notifyDataSetChanged after each change
 * to it.
 */
package com.pelvemex.mba.tsoperator.activity

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.adapter.SmartMilesAdapter
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.pojo.login.LoginModel
import com.pelvemex.mba.tsoperator.pojo.smart_miles_point.response.CustomerSmartTransaction
import com.pelvemex.mba.tsoperator.pojo.smart_miles_point.response.SmartMilesPointResponse
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.pelvemex.mba.tsoperator.util.extentions.visible
import com.google.android.material.bottomsheet.BottomSheetDialog
import retrofit2.Call

class SmartMilesPointActivity : AppCompatActivity(), ApiListener, View.OnClickListener {
    private val TAG = "SmartMilesPointActivity"
    private var authToken = ""
    /**
     * Request string of the last issued call; success compares each incoming url against it.
     */
    private var smartMilesPointURL = ""
    /**
     * Page counters are 1-based, and totalPage is replaced whenever a response carries a non-null
     * totalPage.
     */
    private var totalPage = 1
    private var currentPageNumber = 1
    private var dataList =  mutableListOf<CustomerSmartTransaction>()
    lateinit var adapter: SmartMilesAdapter
    lateinit var rvSmartMiles: RecyclerView
    lateinit var layoutManager: LinearLayoutManager
    /**
     * Starts true, so scrolling requests nothing before the first page arrives; success, error and
     * failure each set it back to false.
     */
    private var loading: Boolean = true
    private lateinit var seekBar: SeekBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_smart_miles_point)
        findViewById<TextView>(R.id.tv_back).text = getString(R.string.smartMiles)
        rvSmartMiles = findViewById(R.id.rvSmartMilesPointRecord)
        adapter = SmartMilesAdapter(this, dataList)
        layoutManager = LinearLayoutManager(this)
        rvSmartMiles.adapter = adapter
        rvSmartMiles.layoutManager = layoutManager

        rvSmartMiles.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {

                if (!loading) {
                    // With 10 loaded rows this needs position 9 fully visible; on an empty list
                    // both sides are -1 (RecyclerView.NO_POSITION), so the check also passes then.
                    if (layoutManager.findLastCompletelyVisibleItemPosition() == dataList.size - 1) {


                        // For example, on page 2 of 3 this moves to 3 and requests it; on page 3
                        // of 3 nothing is requested.
                        if (currentPageNumber < totalPage) {
                            currentPageNumber++
                            callSmartMilesPointApi()
                            // Blocks further page requests until a response or error clears the flag again.
                            loading = true

                        }
                    }
                }
            }
        })
        // Loads authToken before onResume issues the first request, since onCreate always runs
        // first.
        getPref()
        clickListener()
        // The bar is fixed at the midpoint of 0..100 and disabled, so it is display-only and
        // nothing in this class moves it.
        seekBar = findViewById(R.id.smartMilesSeekBar) as SeekBar
        seekBar.max = 100
        seekBar.progress = 50
        seekBar.isEnabled = false
    }

    private fun getPref() {
        val loginModelPreference: LoginModel? = ModelPreferencesManager.getLoginResponse()
        authToken = loginModelPreference?.body?.customer?.authenticationToken.toString()
    }

    private fun callSmartMilesPointApi() {
        // The call is built for the current value of currentPageNumber, so that counter must be
        // updated before this runs.
        val smartMilesPointCall: Call<SmartMilesPointResponse> = APIClient.getClient()!!
            .create(ApiInterface::class.java).getSmartMilesPointApi(authToken, currentPageNumber)
        smartMilesPointURL = smartMilesPointCall.request().toString()
        Log.d(TAG, "smartMilesPointCall: smartMilesPointURL " + smartMilesPointURL)
        // The progress bar from the layout is handed over with the call, and this activity
        // receives the result as ApiListener.
        ApiRepo.callRetrofit(
            smartMilesPointCall,
            this,
            smartMilesPointURL,
            this,
            findViewById(R.id.progress_bar),
            this
        )
    }

    private fun clickListener() {
        findViewById<LinearLayout>(R.id.btn_back).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivSmartMilesInfo).setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.btn_back -> onBackPressed()
            R.id.ivSmartMilesInfo -> {
                val dialog = BottomSheetDialog(this)
                // Inflated without a parent because the bottom sheet supplies its own container;
                // setCancelable lets back or an outside tap dismiss it.
                val view = layoutInflater.inflate(R.layout.smart_miles_info_layout, null)
                dialog.setCancelable(true)
                dialog.setContentView(view)
                dialog.show()
            }
        }
    }

    override fun success(url: String, response: Any) {
        try {
            // Only a response for the most recently issued request is handled. Any other URL is
            // ignored.
            if (smartMilesPointURL.isNotEmpty() && url == smartMilesPointURL) {
                val pointsResponse = response as SmartMilesPointResponse
                Log.d(TAG, "Response SmartMilesApi: " + response)
                loading = false
                pointsResponse.totalPoints?.let {
                    findViewById<TextView>(R.id.tvSmartMilesPointBalance).text =
                        pointsResponse.totalPoints.toString()
                }
                // A response without totalPage leaves the previous count, so paging then continues
                // on the old limit.
                pointsResponse.totalPage?.let {
                    totalPage = pointsResponse.totalPage
                }
                pointsResponse.let {
                    // Rows are appended rather than replacing the list, so pages accumulate; only
                    // onResume clears them.
                    for (i in pointsResponse.customerSmartTransactions) {
                        dataList.add(i)
                    }
                }
                // The recent-activity header is shown once any row exists and is not hidden again
                // in this class.
                if(dataList.size > 0){
                    findViewById<TextView>(R.id.tvRecentActivity).visible()
                }
                adapter.notifyDataSetChanged()
            } else {
                Log.d(TAG, "Ignoring response for stale url " + url)
            }
        } catch (e: Exception) {
            Log.d(TAG, "exceptionMsg " + e.message)
        }
    }

    /**
     * Undoes the scroll listener's increment so the same page is asked for again: if page 3 fails
     * the counter returns to 2 and the next scroll retries 3. Page 1 stays 1.
     */
    private fun resetPaging() {
        if (currentPageNumber > 1) currentPageNumber--
        loading = false
    }

    override fun error(error: String) {
        resetPaging()
        toast(this,error)
        Log.d(TAG, "SmartMiles call error message : " + error)
    }

    override fun failure(message: String, url: String) {
        resetPaging()
        toast(this, message)
        Log.d(TAG, "SmartMiles call failure message : " + message)
    }

    /**
     * Each return to the screen reloads from page 1 with an empty list; without network nothing is
     * fetched and the old rows stay.
     */
    override fun onResume() {
        super.onResume()
        if (isNetworkAvailable(this)) {
            currentPageNumber = 1
            totalPage = 1
            dataList.clear()
            adapter.notifyDataSetChanged()
            callSmartMilesPointApi()
        } else
            noNetworkToast(this)
    }
}
