/*
 * Screen where a signed-in user changes their password. onCreate sets the layout, logs an
 * analytics event, reads the saved auth token, wires the clicks, and then applies the saved color
 * theme. Tapping the change button checks the three fields in a fixed order and copies them into
 * fields. If the network is up, changePasswordApi builds the request and hands the call to ApiRepo
 * with this activity as listener. The callbacks success, error and failure show a toast and log an
 * event, and only a 200 code closes the screen.
 */
package com.pelvemex.mba.tsoperator.activity

import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.pojo.change_password.ChangePasswordRequest
import com.pelvemex.mba.tsoperator.pojo.change_password.User
import com.pelvemex.mba.tsoperator.pojo.login.LoginModel
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.common.updateFirebase
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast

import kotlinx.android.synthetic.main.activity_change_password.*

import retrofit2.Retrofit

class ChangePasswordActivity : AppCompatActivity(), View.OnClickListener, ApiListener {

    private val TAG = ChangePasswordActivity::class.java.simpleName
    /**
     * Set in changePasswordApi just before the call is handed to ApiRepo, so it is uninitialized
     * until the first request.
     */
    private lateinit var changePasswordUrl: String
    /**
     * These three hold the field text only after every check in onClick has passed;
     * changePasswordApi reads them from here.
     */
    private var oldPassword: String = ""
    private var password: String = ""
    private var confirmPassword: String = ""
    /**
     * Stays empty when no saved login response or token exists, and is then sent as is.
     */
    private var authToken: String = ""
    private var deviceId: String = ""

    /**
     * Does nothing when no color response is saved, so the layout's own colors remain.
     */
    fun setColorTheme() {
        val appColorCodes =
            ModelPreferencesManager.getAppColorResponse()

        if (appColorCodes != null) {
            changeColorCode(
                appColorCodes.iconsAndButtonsColor, btnChangePassword, 11,
                appColorCodes.textTitleColor
            )

            val toolbar = findViewById<Toolbar>(R.id.toolbar)
            changeColorCode(
                appColorCodes.navBgColor, toolbar, 3,
                appColorCodes.textTitleColor
            )
            changeColorCode(
                appColorCodes.textFieldPlaceholderColor, tv_back, 0,
                appColorCodes.textFieldPlaceholderColor
            )
            // Color.parseColor throws IllegalArgumentException if the saved string is not a valid
            // color.
            val colorCode = Color.parseColor(appColorCodes.textFieldPlaceholderColor)
            toolbar_image_back.setColorFilter(colorCode, PorterDuff.Mode.SRC_IN)
        }

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_password)
        // Logged before any view setup, so the event is recorded even if later steps fail.
        updateFirebase("changepassword", "changePassword", this)


        init()
        // Runs after setContentView, because it looks up toolbar and button views that exist only
        // once the layout is inflated.
        setColorTheme()
    }


    /**
     * method is used for the intial setup activity
     */
    private fun init() {
        tv_back.text = getString(R.string.changePassword)
        getPrefData()
        clickListener()
    }

    /**
     * method is used to get data from sharedprefrence
     */
    private fun getPrefData() {
        val loginResponse = ModelPreferencesManager.getLoginResponse()
        loginResponse?.let {
            // A null at any step of this chain leaves authToken as the empty string.
            it.body?.customer?.authenticationToken?.let{ authTokenPref->
                authToken = authTokenPref
            }
        }
    }

    /**
     * change password api request
     */
    private fun changePasswordApi() {
        val changePasswordRequest = ChangePasswordRequest()
        val userReqObj = User().apply {
            this.oldPassword = this@ChangePasswordActivity.oldPassword
            this.password = this@ChangePasswordActivity.password
            this.passwordConfirmation = this@ChangePasswordActivity.confirmPassword
        }
        changePasswordRequest.user = userReqObj


        // The !! throws a NullPointerException if the client factory returns null.
        val retrofit: Retrofit = APIClient.getClient()!!
        val apiInterface = retrofit.create(ApiInterface::class.java)
        val changePasswordCall = apiInterface.changePassword(deviceId, authToken, changePasswordRequest)
        // The request's string form is used both for the log line and as the url key handed to
        // ApiRepo.
        changePasswordUrl = changePasswordCall.request().toString()

        Log.d(TAG, "changePasswordCall: changePasswordUrl $changePasswordUrl")

        // Passing this as listener routes the outcome back to success, error or failure below;
        // progress_bar is handed over for ApiRepo to use during the call.
        ApiRepo.callRetrofit(changePasswordCall, this, changePasswordUrl, this, progress_bar, this@ChangePasswordActivity)
    }


    override fun success(url: String, response: Any) {
        // The cast throws ClassCastException if ApiRepo delivers any type other than LoginModel.
        val changePasswordResponse = response as LoginModel
        if (changePasswordResponse.code == 200) {
            // With code 200 but a null body, the !! throws before finish is reached.
            changePasswordResponse.body!!.message?.let {
                toast(this@ChangePasswordActivity, it)
            }
            this@ChangePasswordActivity.finish()
            updateFirebase("changepassword", "changePasswordSuccess", this)

        } else if (changePasswordResponse.code == 422 && changePasswordResponse.success.toString().isNotEmpty()) {
            (changePasswordResponse.body?.message ?: changePasswordResponse.message)?.let {
                // Prefers the body's message and falls back to the top-level one; if both are
                // null, no toast appears and the screen stays open.
                toast(this@ChangePasswordActivity, it)
            }
            updateFirebase("changepassword", "changePasswordFailure", this)

        } else {
            // Any code other than 200 or a qualifying 422 lands here and shows only the top-level
            // message.
            changePasswordResponse.message?.let {
                toast(this@ChangePasswordActivity, it)
            }
            updateFirebase("changepassword", "changePasswordFailure", this)

        }
    }

    /**
     * Transport or parse errors reported by ApiRepo keep the user on the screen with the error
     * text.
     */
    override fun error(error: String) {
        toast(this@ChangePasswordActivity, error)
        updateFirebase("changepassword", "changePasswordFailure", this)

    }

    override fun failure(message: String, url: String) {
        toast(this@ChangePasswordActivity, message)
        updateFirebase("changepassword", "changePasswordFailure", this)

    }


    /**
     * A method use for set onClickListener to view.
     */
    private fun clickListener() {
        btn_back.setOnClickListener(this)
        btnChangePassword.setOnClickListener(this)
    }

    /**
     * A method used for perform action on view click.
     *
     * @param v is the param of type View.
     */
    override fun onClick(v: View?) {
        // A null view matches no branch, so nothing happens.
        when (v?.id) {
            R.id.btn_back-> {
                onBackPressed()
            }
            R.id.btnChangePassword -> {
                // Only the first failing check shows its toast. For example, old "abc" and new
                // "1234567" pass the first two checks and stop at the minimum length of eight.
                when {
                    etOldPassword.text!!.length == 0 -> {
                        toast(this@ChangePasswordActivity, getString(R.string.pleaseEnterOldPassword));
                    }
                    etPassword.text!!.length == 0 -> {
                        toast(this@ChangePasswordActivity, getString(R.string.pleaseEnterPassword))
                    }
                    etPassword.text!!.toString().length < 8 -> {
                        toast(this@ChangePasswordActivity, getString(R.string.passwordMinimum8Characters))
                    }
                    etConfirmPassword.text!!.length == 0 -> {
                        toast(this@ChangePasswordActivity, getString(R.string.pleaseEnterConfirmPassword))
                    }
                    // Checked last, so "password1" against "password2" reports a mismatch only
                    // after both are non-empty and the new one has at least 8 characters.
                    etPassword.text.toString() != etConfirmPassword.text.toString() -> {
                        toast(this@ChangePasswordActivity, getString(R.string.passwordMismatch))
                    }
                    else -> {
                        oldPassword = etOldPassword.text.toString()
                        password = etPassword.text.toString()
                        confirmPassword = etConfirmPassword.text.toString()

                        // The values are already stored in the fields before this check, so an
                        // offline tap still overwrites them.
                        if (isNetworkAvailable(this@ChangePasswordActivity)) {
                            changePasswordApi()
                        } else {
                            noNetworkToast(this@ChangePasswordActivity)
                        }
                    }
                }
            }
        }
    }



}
