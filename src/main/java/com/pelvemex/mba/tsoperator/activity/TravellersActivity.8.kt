package com.pelvemex.mba.tsoperator.activity

import android.app.AlertDialog
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.listener.AlertOTPDialogListener
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.listener.DialogMultiButtonListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.forgot_password.ForgotPasswordModel
import com.pelvemex.mba.tsoperator.pojo.login.LoginModel
import com.pelvemex.mba.tsoperator.pojo.login.login_request.LoginRequest
import com.pelvemex.mba.tsoperator.pojo.pincodeDetails.PinCodeResponse
import com.pelvemex.mba.tsoperator.pojo.sign_up.SignUpModel
import com.pelvemex.mba.tsoperator.pojo.sign_up.signup_request.SignupRequest
import com.pelvemex.mba.tsoperator.pojo.sign_up.signup_request.User
import com.pelvemex.mba.tsoperator.pojo.state_list.State
import com.pelvemex.mba.tsoperator.pojo.state_list.StateListResponse
import com.pelvemex.mba.tsoperator.pojo.validate_mobile.ValidateMobileModel
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.updateFirebase
import com.pelvemex.mba.tsoperator.util.dialog.DialogUtils
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.Gson

class TravellersActivity : AppCompatActivity(), OnItemClickListener, View.OnClickListener,
    DialogMultiButtonListener, ApiListener,AlertOTPDialogListener {

    private val TAG= "TravellersActivity"
    private val platform = "MANTIS"

    private var bottomSheetDialog: BottomSheetDialog? = null

    private var otpKey: String? = null
    private var otpKeySignup: String? = null
    private var authToken: String? = null
    private var buttonType: String? = null

    private var phoneNumber :  String? = null
    private var emailAddress :  String? = null
    private var firstName :  String? = null
    private var stateList : MutableList<State> = mutableListOf()
    private var stateListUrl: String? = ""
    private var pinCodeApiUrl: String? = ""

    private var validateMobileUrl: String? = null
    private var loginWithOtpUrl: String? = null
    private var confirmOtpUrl: String? = null
    private var signupUrl: String? = null
    private var loginUrl: String? = null

    private lateinit var alertBuilder: AlertDialog

    // The mobile number doubles as the account password.
    private fun signupApi(otp:String){
        val apiInterface = APIClient.client!!.create(ApiInterface::class.java)

        val signupRequest = SignupRequest()
        val user = User()
        Log.d(TAG, "emailAddress==> $emailAddress")
        user.firstName = firstName
        user.email = emailAddress
        user.mobileNumber = phoneNumber
        user.otpKey = otpKeySignup
        user.password = phoneNumber
        user.passwordConfirmation = phoneNumber
        user.otp = otp
        signupRequest.user = user

        val signupCall = apiInterface.signup("",signupRequest)
        signupUrl = signupCall.request().toString()
        Log.d(TAG, "signupCall: signupUrl $signupUrl")
        ApiRepo.callRetrofit(
            signupCall,
            this@TravellersActivity,
            signupUrl!!,
            this@TravellersActivity,
            findViewById(R.id.progress_bar),
            this@TravellersActivity
        )

    }

    private fun loginApi(){

        val apiInterface = APIClient.client!!.create(ApiInterface::class.java)

        val loginRequest = LoginRequest()
        val user = com.pelvemex.mba.tsoperator.pojo.login.login_request.User()
        user.email = emailAddress
        user.password = phoneNumber
        loginRequest.user = user

        val loginCall = apiInterface.login(platform, loginRequest)
        loginUrl = loginCall.request().toString()
        Log.d(TAG, "loginCall: loginUrl $loginUrl")

        ApiRepo.callRetrofit(
            loginCall,
            this@TravellersActivity,
            loginUrl!!,
            this@TravellersActivity,
            findViewById(R.id.progress_bar),
            this@TravellersActivity
        )
    }

    override fun success(url: String, response: Any) {
        Log.d(TAG, "url===> $url")

        if (url == loginWithOtpUrl){
            response as ForgotPasswordModel
            val responseCode = response.code
            val responseMessage = response.message
            if (responseCode == "200") {
                toast("OTP sent successfully")
                otpKey = response.body!!.key.toString()
                Log.d(TAG, "otpKey $otpKey")
                DialogUtils.otpValidationDialog(this@TravellersActivity, R.drawable.ic_check_circle,
                    getString(R.string.otpAuthentication).toString(),
                    "${getString(R.string.otpAuthenticationMessage)} $phoneNumber",
                    getString(R.string.login), this)
            } else
                toast(responseMessage!!)
        } else if (url == confirmOtpUrl){
            response as LoginModel
            val responseCode = response.code
            val message = response.body!!.message
            if (responseCode != null) {
                when (responseCode) {
                    200 -> {
                        response.body!!.message
                        authToken = response.body?.customer!!.authenticationToken!!
                        ModelPreferencesManager.putLoginResponse(response)
                        updateFirebase("login", "loginWithOtpSuccess", this)
                        alertBuilder.cancel()
                        savePassengerData()
                    }
                    401 -> {
                        response.message?.let {
                            toast(it)
                        }
                        updateFirebase("login", "loginWithOtpFailure", this)
                    }
                    422 -> {
                        message?.let { toast(it) }
                        updateFirebase("login", "loginWithOtpFailure", this)
                    }
                    else -> {
                        message?.let { toast(it) }
                        updateFirebase("login", "loginWithOtpFailure", this)
                    }
                }
            } else {
                message?.let { toast(it) }
                updateFirebase("login", "loginWithOtpFailure", this)
            }
        }else if (url == validateMobileUrl){
            response as ValidateMobileModel
            val responseCode = response.code
            val responseMessage = response.body?.message
            if (responseCode == 200) {
                otpKeySignup = response.body?.otpKey!!
                Log.d(TAG, "otpKeySignup==> $otpKeySignup")
                DialogUtils.otpValidationDialog(this, R.drawable.ic_check_circle,
                    getString( R.string.otpAuthentication).toString(),
                    "${getString(R.string.otpAuthenticationMessage)} $phoneNumber",
                    getString(R.string.login), this)
            } else
                responseMessage?.let { toast(it) }
        }else if (url == signupUrl){
            response as SignUpModel
            val responseCode = response.code
            val message = response.body?.message
            if (responseCode == 200) {
                Log.d(TAG, "message=======> $message")
                if (this.isNetworkAvailable()) {
                    loginApi()
                } else this.noNetworkToast()
            } else
                message?.let { toast(it) }
        }else if (url == stateListUrl){
            try {
                response as StateListResponse

                Log.d(TAG, "stateListCall: stateListResponse ${Gson().toJson(response)}")
                val responseCode = response.code
                if(responseCode==200){
                    stateList.clear()
                    stateList = response.states as MutableList<State>
                }
                else{
                    toast(response.message.toString())
                }
            }catch (e:Exception){
                Log.d(TAG, "error in stateListCall: "+e.message)
                this.toast(getString(R.string.server_error))
            }
            Log.d(TAG, "url===> IN  State List")
        }else if (url == pinCodeApiUrl){
            try {
                response as PinCodeResponse

                Log.d(TAG, "stateListCall: stateListResponse ${Gson().toJson(response)}")
                val responseCode = response.code
                if(responseCode==200){
                    setPinCodeData(response)
                }
                else{
                    toast(response.message!!.toString())
                }
            }catch (e:Exception){
                Log.d(TAG, "error in stateListCall: "+e.message)
                this.toast(getString(R.string.server_error))
            }
            Log.d(TAG, "url===> IN  State List")
        }
        if (url == loginUrl) {
            response as LoginModel
            Log.d(TAG, "loginCall code ${response.code}")
            Log.d(TAG, "loginCall success ${response.success}")
            Log.d(TAG, "loginCall body ${response.body}")
            val responseCode = response.code
            val message = response.body!!.message
            if (responseCode != null) {
                when (responseCode) {
                    200 -> {
                        authToken = response.body?.customer?.authenticationToken!!
                        ModelPreferencesManager.putLoginResponse(response)
                        updateFirebase("login", "loginSuccess", this)
                        alertBuilder.cancel()
                        savePassengerData()
                    }
                    401 -> {
                        response.message?.let {
                            toast(it)
                        }
                        updateFirebase("login", "loginFailure", this)
                    }
                    422 -> {
                        message?.let { toast(it) }
                        updateFirebase("login", "loginFailure", this)
                    }
                    else -> {
                        message?.let { toast(it) }
                        updateFirebase("login", "loginFailure", this)
                    }
                }
            } else {
                message?.let { toast(it) }
                updateFirebase("login", "loginFailure", this)
            }
        }
    }

    private fun setPinCodeData(pinCodeResponse: PinCodeResponse) {
        findViewById<TextInputEditText>(R.id.etStateList).setText(pinCodeResponse.result?.state)
        pinCodeResponse.result?.state.setSelectedState()
        if (pinCodeResponse.result?.city != "")
            findViewById<TextInputEditText>(R.id.etCity).setText(pinCodeResponse.result?.city)

    }

    private fun String?.setSelectedState() {
        stateList.forEach {
            it.selected = it.name == this
        }
    }

    override fun error(error: String) {
        Log.d(TAG, "error $error")
        this.toast(error)
    }

    override fun failure(message: String, url: String) {
        Log.d(TAG, "message $message")
        this.toast(message)
    }

    override fun onLoginClick(str: String, builder: AlertDialog) {
        alertBuilder = builder
        if (str.isEmpty())
            this.toast("Please Enter OTP")
        else {
            if (this.isNetworkAvailable()) {
                when (buttonType) {
                    "Login" -> confirmOtpApi(str)
                    "Signup" -> signupApi(str)
                }
            } else this.noNetworkToast()
        }
    }

    override fun onResendClick() {

        if (this.isNetworkAvailable()) {
            loginWithOtpApi()
        } else this.noNetworkToast()

    }

    override fun onCloseClick(builder: AlertDialog) {
        alertBuilder = builder
        alertBuilder.cancel()
    }

    private fun showGstInfoDialog() {
        bottomSheetDialog = BottomSheetDialog(this@TravellersActivity, R.style.BottomSheetDialog)
        bottomSheetDialog!!.setContentView(R.layout.dialog_gst_info)
        bottomSheetDialog!!.setCancelable(false)
        bottomSheetDialog!!.findViewById<AppCompatTextView>(R.id.closeIV)!!.setOnClickListener { bottomSheetDialog!!.dismiss() }
        bottomSheetDialog!!.show()
    }
}
