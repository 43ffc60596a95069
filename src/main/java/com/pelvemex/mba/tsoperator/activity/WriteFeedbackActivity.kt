/*
 * Collects a feedback form, checks it field by field, and posts it to the server through Retrofit,
 * with this activity handling the API callbacks. onCreate builds the screen, fills the department
 * spinner from AppData.feedbackTypesHash, wires the two buttons, then applies saved colours. A
 * submit that passes every check copies the fields into FeedbackRequest and hands the call to
 * ApiRepo.callRetrofit. If the reply has success == true, a one-button dialog is shown, and its OK
 * callback clears both the form and the cached strings.
 */
package com.pelvemex.mba.tsoperator.activity

import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.listener.DialogButtonListener
import com.pelvemex.mba.tsoperator.pojo.angular_meta.FeedbackType
import com.pelvemex.mba.tsoperator.pojo.feedback.FeedbackModel
import com.pelvemex.mba.tsoperator.pojo.feedback.feedback_request.FeedbackRequest
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.common.isEmailValid
import com.pelvemex.mba.tsoperator.util.common.updateFirebase
import com.pelvemex.mba.tsoperator.util.dialog.DialogUtils
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast

import kotlinx.android.synthetic.main.activity_write_feedback.*

import retrofit2.Call

class WriteFeedbackActivity : AppCompatActivity(), View.OnClickListener, ApiListener, DialogButtonListener {
    private val TAG = "WriteFeedbackActivity"
    private lateinit var feedbackType: List<FeedbackType>
    private lateinit var feedbackUrl: String
    private var userName = ""
    private var email = ""
    private var mobile = ""
    /**
     * Holds the id of the selected feedback type as text. It stays empty if no types were loaded,
     * and is sent that way.
     */
    private var depId = ""
    private var feedback = ""
    private val feedbackOn: MutableList<String> = ArrayList()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_write_feedback)
        init()
        setColorTheme()
    }

    /**
     * Colours are applied only when a saved colour response exists; otherwise the layout's own
     * colours stay.
     */
    fun setColorTheme() {
        //Set others colour
        val appColorCodes = ModelPreferencesManager.getAppColorResponse()
        if (appColorCodes != null) {
            changeColorCode(appColorCodes.iconsAndButtonsColor, btnSubmit, 11, appColorCodes.textTitleColor)
            val toolbar = findViewById<Toolbar>(R.id.toolbar)
            changeColorCode(appColorCodes.navBgColor, toolbar, 3, appColorCodes.textTitleColor)
            changeColorCode(appColorCodes.textFieldPlaceholderColor, tv_back, 0, appColorCodes.textFieldPlaceholderColor)
            // Color.parseColor throws IllegalArgumentException on a malformed colour string.
            val color = Color.parseColor(appColorCodes.textFieldPlaceholderColor)
            toolbar_image_back.setColorFilter(color, PorterDuff.Mode.SRC_IN)
        }
    }

    private fun init() {
        tv_back.text = getString(R.string.writeFeedback)
        // With no feedback types, feedbackType is never set and the spinner gets no adapter or
        // listener, so depId keeps its last value.
        if (AppData.feedbackTypesHash.isNotEmpty()) {
            feedbackType = AppData.feedbackTypesHash
            feedbackOnSpinner()
        }
        clickListener()
    }

    private fun feedbackOnSpinner() {
        for (i in 0 until feedbackType.size) {
            // The !! throws if any type has a null name. List position i matches feedbackType
            // index i, which the selection listener relies on.
            feedbackOn.add(feedbackType.get(i).name!!)
        }
        val textArrayAdapter: ArrayAdapter<String> = ArrayAdapter(this, R.layout.spinner_layout, feedbackOn)
        spinnerFeedbackOn.adapter = textArrayAdapter
        spinnerFeedbackOn.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                Log.d(TAG, "depId " + feedbackType.get(position).id)
                // Position indexes feedbackType directly, so the adapter list and the type list
                // must stay the same length and order.
                depId = feedbackType.get(position).id.toString()
            }

            override fun onNothingSelected(parent: AdapterView<*>) {}
        }
    }

    private fun clickListener() {
        btn_back.setOnClickListener(this)
        btnSubmit.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> {
                onBackPressed()
            }
            R.id.btnSubmit -> {
                userName = etUsername.text.toString()
                email = etEmailAddress.text.toString()
                mobile = etMobileNumber.text.toString()
                feedback = etFeedback.text.toString()
                // Checks run in order and only the first failing one shows a toast, so at most one
                // message appears per tap.
                if (userName.isEmpty()) {
                    toast(this, "Please enter a username")
                } else if (email.isEmpty() || !isEmailValid(etEmailAddress.text.toString())) {
                    toast(this, "Please enter a valid email id")
                } else if (mobile.isEmpty()) {
                    toast(this, "Please enter mobile number")
                } else if (mobile.isEmpty() || mobile.length < 10) {
                    toast(this, "Please enter valid mobile number")
                } else if (etFeedback.text!!.isEmpty()) {
                    toast(this, "Please enter your comments")
                } else {
                    // Runs on every submit that passes all checks, before the network check, so it
                    // also runs when offline.
                    updateFirebase("feedback", "feedback", this)
                    if (isNetworkAvailable(this)) {
                        feedbackApi()
                    } else {
                        noNetworkToast(this)
                    }
                }
            }
        }
    }

    private fun feedbackApi() {
        val apiInterface: ApiInterface = APIClient.getClient()!!.create(ApiInterface::class.java)
        val feedbackRequest = FeedbackRequest()
        feedbackRequest.mobileNumber = mobile
        feedbackRequest.name = userName
        feedbackRequest.email = email
        feedbackRequest.deptId = depId
        feedbackRequest.message = feedback
        val call: Call<FeedbackModel?> = apiInterface.writeFeedback(feedbackRequest)
        // The request's string form doubles as the url key handed to ApiRepo and logged.
        feedbackUrl = call.request().toString()
        Log.d(TAG, "feedbackCall: feedbackUrl $feedbackUrl")
        ApiRepo.callRetrofit(call, this, feedbackUrl, this, progress_bar, this)
    }

    override fun success(url: String, response: Any) {
        // The cast assumes ApiRepo hands back a FeedbackModel for this call, and throws otherwise.
        val feedbackModel = response as FeedbackModel
        Log.d(TAG, "message " + feedbackModel.message + " " + feedbackModel.success)
        // A false or null success flag gives no dialog and no message.
        if (feedbackModel.success == true) {
            thankYouDialog()
        }
    }

    override fun error(error: String) {
        toast(this, error)
    }

    override fun failure(message: String, url: String) {
        toast(this, message)
    }

    private fun thankYouDialog() {
        DialogUtils.customSingleButtonDialog(this, getString(R.string.feedbackMessage), getString(R.string.okay), R.drawable.ic_right, this)
    }

    override fun onOkButtonClick() {
        etUsername.setText("")
        etEmailAddress.setText("")
        etMobileNumber.setText("")
        etFeedback.setText("")
        // Resetting to position 0 fires the selection listener when the selection actually
        // changes, which moves depId back to the first type.
        spinnerFeedbackOn.setSelection(0)
        etUsername.requestFocus()
        userName = ""
        email = ""
        mobile = ""
        feedback = ""
    }
}
