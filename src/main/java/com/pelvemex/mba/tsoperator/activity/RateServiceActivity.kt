/*
 * Shows a list of feedback questions fetched from the server, lets the user rate each one, and
 * posts the ratings back for a PNR read from the launching intent. onCreate runs init, which
 * themes the toolbar and submit button, wires the back and submit clicks, and sends the questions
 * request when a network is available. Both requests go through ApiRepo.callRetrofit with this
 * activity as listener, and success tells them apart by comparing the returned url with the stored
 * request string. Ratings live in rateServiceList, whose indexes are shared by the adapter
 * positions, the rating-bar callback and the keys of the submitted JSON. A successful submit opens
 * HomeActivity and finishes this screen.
 */
package com.pelvemex.mba.tsoperator.activity

import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.adapter.RateServiceAdapter
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.listener.OnRatingBarChangeListener
import com.pelvemex.mba.tsoperator.pojo.angular_meta.AppColorCodes
import com.pelvemex.mba.tsoperator.pojo.rate_service.RateService
import com.pelvemex.mba.tsoperator.pojo.update_rating.UpdateFeedbackRating
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.pelvemex.mba.tsoperator.util.extentions.visible
import com.google.gson.JsonArray
import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONObject

class RateServiceActivity : AppCompatActivity(), View.OnClickListener, OnItemClickListener,
    ApiListener, OnRatingBarChangeListener {

    private val TAG = "RateServiceActivity"
    /**
     * One entry per question, in server order; its index is the rating-bar position and the JSON
     * key sent on submit, so entries must not be reordered or removed.
     */
    private val rateServiceList: MutableList<RateService> = mutableListOf()
    private lateinit var layoutManager: RecyclerView.LayoutManager
    private lateinit var rateServiceAdapter: RateServiceAdapter
    private var pnrNumber: String = ""
    private var deviceId: String = ""
    /**
     * Set from the request just before the questions call is sent, so success can recognise that
     * response; reading it before feedbackQueriesApi has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var rateUrl: String
    private lateinit var updateFeedbackUrl: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rate_service)
        init()

    }

    private fun init() {
        // Without the extra the PNR keeps its initial value and is still sent on submit.
        if (intent.hasExtra(getString(R.string.PNR_NUMBER)))
            pnrNumber = intent.getStringExtra(getString(R.string.PNR_NUMBER))!!

        findViewById<TextView>(R.id.tv_back).text = getString(R.string.rateService)
        setColorTheme()
        clickListener()
        // Offline, only a toast is shown and the list stays empty; the screen does not retry by
        // itself.
        if (isNetworkAvailable()) {
            feedbackQueriesApi()
        } else {
            noNetworkToast()
        }
    }
    fun setColorTheme() {

        var appColorResponse: AppColorCodes? = ModelPreferencesManager.getAppColorResponse()
        if (appColorResponse != null) {
            var iconsAndButtonsColor = appColorResponse.iconsAndButtonsColor
            var iconsAndButtonsColorTextColor = appColorResponse.textTitleColor
            changeColorCode(
                iconsAndButtonsColor,
                findViewById<Button>(R.id.btnSubmit),
                11,
                iconsAndButtonsColorTextColor
            )
            changeColorCode(
                appColorResponse.navBgColor,
                findViewById<Toolbar>(R.id.toolbar),
                3,
                appColorResponse.textTitleColor
            )
            changeColorCode(
                appColorResponse.textFieldPlaceholderColor,
                findViewById<TextView>(R.id.tv_back),
                0,
                appColorResponse.textFieldPlaceholderColor
            )
            // Color.parseColor throws IllegalArgumentException if this stored string is not a
            // colour format it accepts, and nothing here catches it.
            var placeHolderColor =
                appColorResponse.textFieldPlaceholderColor
            val parseColor = Color.parseColor(placeHolderColor)
            findViewById<ImageView>(R.id.toolbar_image_back).setColorFilter(parseColor, PorterDuff.Mode.SRC_IN)
        }
    }
    private fun clickListener() {
        findViewById<LinearLayout>(R.id.btn_back).setOnClickListener(this)
        findViewById<Button>(R.id.btnSubmit).setOnClickListener(this)
    }

    private fun feedbackQueriesApi() {
        val call = APIClient.getClient()!!.create(ApiInterface::class.java).feedbackQueries()
        rateUrl = call.request().toString()
        Log.d(TAG, "feedbackQueriesCall: rateUrl $rateUrl")
        // The progress bar and this activity as listener are handed over so the result comes back
        // through success, error or failure.
        ApiRepo.callRetrofit(call, this, rateUrl, this, findViewById<ProgressBar>(R.id.progress_bar), this)
    }

    /**
     * Builds a JSON body from the current ratings plus the request metadata and posts it, with the
     * PNR and device id also passed as separate call arguments.
     */
    private fun updateFeedbackApi() {

        // ratings are keyed by their question index
        val ratingsJson = JSONObject()
        // Unrated questions keep the 0.0 set when the list was built; for three questions rated 4,
        // 0 and 5 the body starts {"0":4.0,"1":0.0,"2":5.0,...}.
        for (i in 0..rateServiceList.size - 1) {
            ratingsJson.put("$i", rateServiceList[i].rating)
        }
        ratingsJson.put("pnr_number", pnrNumber)
        ratingsJson.put("device_id", deviceId)
        ratingsJson.put("action", "update_feedback_ratings")
        ratingsJson.put("controller", "api")
        ratingsJson.put("format", "json")

        val body = RequestBody.create(
            MediaType.parse("application/json; charset=utf-8"),
            ratingsJson.toString()
        )

        val call = APIClient.getClient()!!.create(ApiInterface::class.java)
            .updateFeedbackRating(pnrNumber, deviceId, body)
        updateFeedbackUrl = call.request().toString()
        Log.d(TAG, "updateFeedbackCall: updateFeedbackUrl $updateFeedbackUrl")
        ApiRepo.callRetrofit(call, this, updateFeedbackUrl, this, findViewById<ProgressBar>(R.id.progress_bar), this)
    }

    /**
     * Any successful response whose url differs from rateUrl is handled as the submit result.
     */
    override fun success(url: String, response: Any) {
        if (rateUrl == url) {
            try {

                // A cast or parse failure anywhere in this block is only logged, leaving the list
                // filled as far as it got and the layout untouched.
                val jsonArray = (response as JsonArray)

                Log.d(TAG, "jsonArray " + jsonArray.size())

                if (jsonArray.size() > 0) {
                    for (i in 0..jsonArray.size() - 1) {

                        val jsonObject = jsonArray[i].asJsonObject

                        // each entry holds a single key whose value is the question text
                        val keys =
                            jsonObject.keySet().toString().replace("[", "").replace("]", "")
                        // keySet prints as "[key]", so stripping the brackets yields the key
                        // itself; with {"q1":"How was it?"} keys becomes q1, and value becomes How
                        // was it? once the JSON quotes are removed.
                        var value = jsonObject.get(keys).toString()
                        value = value.replace("\"", "")

                        Log.d(TAG, "jsonArray keys " + keys + " value " + value)

                        val rateService = RateService()
                        rateService.question = value
                        rateService.rating = 0.0
                        rateServiceList.add(rateService)
                    }
                    // The feedback layout is shown only when at least one question arrived; an
                    // empty array hides it.
                    findViewById<View>(R.id.layoutFeedback).visible()
                    setRateServiceAdapter()
                } else {
                    findViewById<View>(R.id.layoutFeedback).gone()
                }
            } catch (e: Exception) {
                Log.d(TAG, "exceptionMsg " + e.message)
            }

        }else{

            // The cast throws ClassCastException if another response type arrives here, as nothing
            // catches it in this branch.
            val updateFeedbackResponse = response as UpdateFeedbackRating

            Log.d(TAG, "updateFeedbackRating "+updateFeedbackResponse.message)

            if(updateFeedbackResponse.message != null){
                toast(updateFeedbackResponse.message!!)
            }

            // The Home screen opens even when the response carries no message.
            startActivity(Intent(this, HomeActivity::class.java))
            finish()
        }
    }

    /**
     * Both error paths only toast; the list and any entered ratings stay as they were, so the user
     * can submit again.
     */
    override fun error(error: String) {
        toast(error)
    }

    override fun failure(message: String, url: String) {
        toast(message)
    }

    /**
     * Called once per questions response, after the list is filled; the adapter receives the same
     * list object, so ratings written by onRatingBarChange are what updateFeedbackApi reads.
     */
    private fun setRateServiceAdapter() {
        layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rvRateList).layoutManager = layoutManager
        rateServiceAdapter = RateServiceAdapter(this, this,this, rateServiceList)
        findViewById<RecyclerView>(R.id.rvRateList).adapter = rateServiceAdapter
    }

    override fun onClick(view: View, position: Int) {

    }

    override fun onClick(v: View?) {

        when (v?.id) {

            R.id.btn_back -> {
                onBackPressed()
            }

            // Submit does not check that any question was rated; each tap sends a new request.
            R.id.btnSubmit -> {
                if (isNetworkAvailable()) {
                    updateFeedbackApi()
                } else {
                    noNetworkToast()
                }
            }

        }
    }

    /**
     * position indexes rateServiceList directly, so it must match the order the adapter was built
     * with; the Float rating is stored as a Double.
     */
    override fun onRatingBarChange(position: Int, rating: Float) {
        Log.d(TAG,"rating==> $rating")
        rateServiceList[position].rating = rating.toDouble()
    }
}
