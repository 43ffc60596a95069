/*
 * Shows the cancellation policies as a vertical list fetched from the server when the screen
 * opens. init sets the title and back button and, if the network is available, sends the policy
 * request through ApiRepo with this activity as listener; offline, only a toast is shown and no
 * request is retried. success casts the response to the policy list and builds the RecyclerView
 * adapter only when entries exist, so an empty result leaves the list blank. error and failure
 * only toast the message.
 */
package com.pelvemex.mba.tsoperator.activity

import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.adapter.CancellationPolicyAdapter
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.pojo.cancellation_policies.CancellationPolicyModel
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast
import kotlinx.android.synthetic.main.activity_cancellation_policies.*
import retrofit2.Call

class CancellationPoliciesActivity : AppCompatActivity(), View.OnClickListener, ApiListener {

    private val TAG = "CancellationPoliciesActivity"
    /**
     * These are assigned in success and setPolicyAdapter; reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var cancellationPolicyAdapter: CancellationPolicyAdapter
    private lateinit var layoutManager: RecyclerView.LayoutManager
    private lateinit var cancellationPolicyList: List<CancellationPolicyModel>
    private lateinit var policyUrl:String

    /**
     * Colors are applied only when a stored color response exists; the toolbar is looked up by id
     * here rather than through a synthetic reference.
     */
    fun setColorTheme() {
        ModelPreferencesManager.getAppColorResponse()?.apply {
            val toolbar: Toolbar = findViewById(com.pelvemex.mba.canarapintotravel.R.id.toolbar)
            changeColorCode(
                navBgColor,
                toolbar,
                3,
                textTitleColor
            )
            changeColorCode(
                textFieldPlaceholderColor,
                tv_back,
                0,
                textFieldPlaceholderColor
            )
            val color = Color.parseColor(textFieldPlaceholderColor)
            toolbar_image_back.setColorFilter(color, PorterDuff.Mode.SRC_IN)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before init, which touches synthetic views and may start the
        // request.
        setContentView(R.layout.activity_cancellation_policies)
        init()
        setColorTheme()
    }

    private fun cancellationPolicyApi() {

        val apiInterface: ApiInterface = APIClient.getClient()!!.create(ApiInterface::class.java)

        val cancellationPolicyCall: Call<List<CancellationPolicyModel>> =
            apiInterface.cancellationPolicy()
        // The request's string form is the url label passed to ApiRepo and back to the callbacks.
        policyUrl = cancellationPolicyCall.request().toString()
        Log.d(TAG, "cancellationPolicyCall: policyUrl $policyUrl")
        ApiRepo.callRetrofit(cancellationPolicyCall,this,policyUrl,this, progress_bar,this)

    }

    private fun init() {
        tv_back.text = getString(R.string.cancellationPolicies)

        clickListener()
        // The network is checked once at creation; if offline, the list stays empty until the
        // screen is opened again.
        if (isNetworkAvailable(this))
            cancellationPolicyApi()
        else
            noNetworkToast(this)
    }

    private fun clickListener() {
        btn_back.setOnClickListener(this)
    }


    override fun onClick(v: View?) {
        when (v?.id) {

            com.pelvemex.mba.canarapintotravel.R.id.btn_back -> {
                onBackPressed()
            }

        }
    }

    override fun success(url: String, response: Any) {
         // The unchecked cast fails with ClassCastException if the response is not a list.
         cancellationPolicyList = response as MutableList<CancellationPolicyModel>
        if (cancellationPolicyList.isNotEmpty())
            setPolicyAdapter()
    }

    override fun error(error: String) {
        toast(this, error)
    }

    override fun failure(message: String, url: String) {
        toast(this, message )
    }

    private fun setPolicyAdapter() {
        // Each successful response builds a fresh layout manager and adapter over the whole list.
        layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rvCancellationPolicies.layoutManager = layoutManager
        cancellationPolicyAdapter = CancellationPolicyAdapter(this,cancellationPolicyList)
        rvCancellationPolicies.adapter = cancellationPolicyAdapter

    }

}
