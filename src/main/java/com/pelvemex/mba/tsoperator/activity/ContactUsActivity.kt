/*
 * Shows a contact screen that lists contact entries from one of two endpoints, chosen by
 * AppData.sortWithCity, in a single RecyclerView. init() starts the request and keeps the
 * request's string form. success() compares the returned URL with that string to decide which list
 * to fill and which adapter to attach. In city mode onCreate also fills a fixed header with the
 * operator email and helpline numbers. In the other mode that data becomes an extra list row
 * instead. Phone and email taps, from the header or from adapter rows through view tags, open the
 * dialer or an email chooser.
 */
package com.pelvemex.mba.tsoperator.activity

import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.adapter.ContactUsAdapter
import com.pelvemex.mba.tsoperator.adapter.ContactUsExpandedAdapter
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.contact_us.ContactUs
import com.pelvemex.mba.tsoperator.pojo.contact_us.ContactUsCity
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.common.getColoredSpanned
import com.pelvemex.mba.tsoperator.util.common.updateFirebase
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.pelvemex.mba.tsoperator.util.extentions.visible

/**
 * Implements ApiListener to receive the results of ApiRepo.callRetrofit, and OnItemClickListener
 * for row taps forwarded by both adapters.
 */
class ContactUsActivity : AppCompatActivity(), View.OnClickListener, ApiListener, OnItemClickListener {

    private lateinit var layoutManager: RecyclerView.LayoutManager
    private lateinit var contactUsAdapter: ContactUsAdapter
    private lateinit var contactUsExpandedAdapter: ContactUsExpandedAdapter
    private val TAG = "ContactUsActivity"
    /**
     * Set by contactUsApi from the request's toString(); success() compares incoming URLs against
     * it to tell which endpoint answered.
     */
    private var contactUsUrl = ""
    private var contactUsSortWithCityUrl = ""
    /**
     * Backs ContactUsAdapter. It can start with a locally built helpline entry, and fetched
     * entries are appended with addAll.
     */
    private val contactList = mutableListOf<ContactUs>()
    /**
     * Backs ContactUsExpandedAdapter and is filled only in city mode.
     */
    private val contactListSortWithCity = mutableListOf<ContactUsCity>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact_us)
        updateFirebase("contactus", "contactUs", this@ContactUsActivity)
        init()
        setColorTheme()
        // Outside city mode the email and helpline are shown as a list row rather than as the
        // header. Both values must be non-empty for the row to be added.
        if (AppData.customerHelplineNumber.isNotEmpty() && AppData.operatorEmail.isNotEmpty() && !AppData.sortWithCity) {
            val contactUs = ContactUs().apply {
                name = "E-ticket & E-Payment related issues"
                address = "Email : ${AppData.operatorEmail}"
                contactDetails = AppData.customerHelplineNumber
            }
            contactList.add(contactUs)
        }
        // City mode hides layout_location and shows the static layout_normal header with the name,
        // email and phone views.
        if (AppData.sortWithCity) {
            findViewById<LinearLayout>(R.id.layout_location).gone()
            findViewById<LinearLayout>(R.id.layout_normal).visible()
            findViewById<TextView>(R.id.tvName).text = "E-ticket & E-Payment related issues"
            val address = "Email : ${AppData.operatorEmail}"
            findViewById<TextView>(R.id.tvAddress).setTextColor(resources.getColor(R.color.colorBlue))

            val titleName = address.split(":")
            val redColorSpanText = getColoredSpanned("Email :", "#7e7e8c")
            val tvTextColor1 = titleName[1].trim().toString()
            val tvText1 = getColoredSpanned(tvTextColor1, "#1034d9")
            findViewById<TextView>(R.id.tvAddress).text =
                Html.fromHtml("$redColorSpanText  $tvText1")
            findViewById<TextView>(R.id.tvAddress).setOnClickListener {
                sendEmail(AppData.operatorEmail)
            }
            val customerHelplineNumber = AppData.customerHelplineNumber
            // Only exactly two comma-separated numbers are handled. For example "111,222" shows
            // "111" in tvPhoneNo and ",222" in tvPhoneNo1, and each view dials its own number.
            // Three or more parts leave both phone views untouched.
            if(customerHelplineNumber?.contains(",") == true){
                var mobileNumber = customerHelplineNumber.split(",")
                if(mobileNumber.size == 2){
                    var contactNo1 = mobileNumber[0]
                    var contactNo2 = mobileNumber[1]
                    val redColorSpanText1 =
                        getColoredSpanned("Phone No. :", "#7e7e8c")
                    val tvText2 = getColoredSpanned(contactNo1, "#1034d9")
                    findViewById<TextView>(R.id.tvPhoneNo).text =
                        Html.fromHtml("$redColorSpanText1  $tvText2")
                    // For input "111," the second part is empty, so tvPhoneNo1 keeps its layout
                    // visibility and only its click listener is set.
                    if (contactNo2.isNotEmpty()) {
                        findViewById<TextView>(R.id.tvPhoneNo1).visible()
                        findViewById<TextView>(R.id.tvPhoneNo1).text =
                            ",${contactNo2}"
                    }
                    findViewById<TextView>(R.id.tvPhoneNo).setOnClickListener {
                        call(contactNo1)
                    }
                    findViewById<TextView>(R.id.tvPhoneNo1).setOnClickListener {
                        call(contactNo2)
                    }
                }
            }else {
                // With no comma the whole string is shown and dialed as a single number.
                val redColorSpanText1 =
                    getColoredSpanned("Phone No. :", "#7e7e8c")
                val tvText2 = getColoredSpanned(customerHelplineNumber, "#1034d9")

                findViewById<TextView>(R.id.tvPhoneNo).text =
                    Html.fromHtml("$redColorSpanText1  $tvText2")
                findViewById<TextView>(R.id.tvPhoneNo).setOnClickListener {
                    call(AppData.customerHelplineNumber)
                }
            }
        } else {
            // Outside city mode the header is hidden and only the RecyclerView shows contacts.
            findViewById<LinearLayout>(R.id.layout_normal).gone()
        }
    }

    /**
     * Colors come from the response saved in ModelPreferencesManager. When none is stored, the
     * layout's own colors stay.
     */
    fun setColorTheme() {
        val appColorResponse = ModelPreferencesManager.getAppColorResponse()
        if(appColorResponse != null){

            changeColorCode(appColorResponse.navBgColor, findViewById<Toolbar>(R.id.toolbar), 3, appColorResponse.textTitleColor)
            changeColorCode(appColorResponse.textFieldPlaceholderColor, findViewById<TextView>(R.id.tv_back), 0, appColorResponse.textFieldPlaceholderColor)
            findViewById<ImageView>(R.id.toolbar_image_back).setColorFilter(Color.parseColor(appColorResponse.textFieldPlaceholderColor), PorterDuff.Mode.SRC_IN)
        }
    }

    /**
     * Starts exactly one of the two requests, depending on sortWithCity. Without a network only a
     * toast appears and no adapter is ever attached.
     */
    private fun init() {
        findViewById<TextView>(R.id.tv_back).text = getString(R.string.contactUs)
        clickListener()
        if (isNetworkAvailable(this@ContactUsActivity)) {
            if (AppData.sortWithCity) {
                contactUsSortWithCityApi()
            } else {
                contactUsApi()
            }
        } else {
            noNetworkToast(this)
        }
    }

    private fun clickListener() {
        findViewById<LinearLayout>(R.id.btn_back).setOnClickListener(this)
    }

    /**
     * Called only from success(), after the list is filled, so the adapter wraps the fetched data.
     * This activity is passed as the adapter's click listener.
     */
    private fun setContactUsAdapter() {
        layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rvContactUs).layoutManager = layoutManager
        contactUsAdapter = ContactUsAdapter(this, contactList, this)
        findViewById<RecyclerView>(R.id.rvContactUs).adapter = contactUsAdapter
    }

    /**
     * Same as setContactUsAdapter but for the city-grouped list. Both methods target the same
     * RecyclerView, and whichever runs last wins.
     */
    private fun setContactUsSortWithCityAdapter() {
        layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rvContactUs).layoutManager = layoutManager
        contactUsExpandedAdapter = ContactUsExpandedAdapter(this, contactListSortWithCity, this)
        findViewById<RecyclerView>(R.id.rvContactUs).adapter = contactUsExpandedAdapter
    }

    /**
     * The request string is saved before the call is sent so that success() can match the response
     * to this endpoint.
     */
    private fun contactUsApi() {
        val retrofit = APIClient.getClient()!!
        val apiInterface = retrofit.create(ApiInterface::class.java)
        val call = apiInterface.contactUs()
        contactUsUrl = call.request().toString()
        Log.d(TAG, "aboutUsCall: contactUsUrl $contactUsUrl")
        ApiRepo.callRetrofit(call, this@ContactUsActivity, contactUsUrl, this@ContactUsActivity, findViewById(R.id.progress_bar), this)
    }

    /**
     * Same flow as contactUsApi for the city-grouped endpoint. Its URL goes in a separate field so
     * the two responses can be told apart.
     */
    private fun contactUsSortWithCityApi() {
        val retrofit = APIClient.getClient()!!
        val apiInterface = retrofit.create(ApiInterface::class.java)
        val call = apiInterface.contactUsSortWithCity()
        contactUsSortWithCityUrl = call.request().toString()
        Log.d(TAG, "contactUsSortWithCityCall: contactUsSortWithCityUrl $contactUsSortWithCityUrl")
        ApiRepo.callRetrofit(call, this@ContactUsActivity, contactUsSortWithCityUrl, this@ContactUsActivity, findViewById(R.id.progress_bar), this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> {
                onBackPressed()
            }
        }
    }

    /**
     * Adapter rows carry a comma-separated tag whose first field is the number or email address.
     * Any tag containing "phone" dials; every other tag opens email. For example, the tag
     * "9876,phone" dials 9876. Failures, such as a tag without a usable first field, are only
     * logged.
     */
    override fun onClick(view: View, position: Int) {
        try {
            if (view.tag.toString().contains("phone")) {
                val tagValues = view.tag.toString().split(",")
                if (tagValues[0] != null && tagValues[0].isNotEmpty()) {
                    call(tagValues[0])
                }
            } else {
                val tagValues = view.tag.toString().split(",")
                if (tagValues[0] != null && tagValues[0].isNotEmpty()) {
                    sendEmail(tagValues[0])
                }
            }
        } catch (exception: Exception) {
            Log.d(TAG, "exceptionMsg ${exception.message}")
        }
    }

    /**
     * The two URL checks are independent. The casts are unchecked, so a list of the wrong element
     * type would fail only when its items are read.
     */
    override fun success(url: String, response: Any) {
        if (contactUsUrl.equals(url)) {
            contactList.addAll((response as MutableList<ContactUs>))
            setContactUsAdapter()
        }
        if (contactUsSortWithCityUrl.equals(url)) {
            contactListSortWithCity.addAll((response as MutableList<ContactUsCity>))
            setContactUsSortWithCityAdapter()
        }
    }

    /**
     * Server-side errors are only shown as a toast, and the list stays as it was.
     */
    override fun error(error: String) {
        toast(this@ContactUsActivity, error)
    }

    /**
     * Request failures are reported the same way, and the URL argument is ignored.
     */
    override fun failure(message: String, url: String) {
        toast(this@ContactUsActivity, message)
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in and places no call until the user
     * confirms. Any text is passed through unchanged after "tel:".
     */
    private fun call(mobile: String) {
        val callIntent = Intent(Intent.ACTION_DIAL)
        callIntent.data = Uri.parse("tel:" + mobile)
        startActivity(callIntent)
    }

    /**
     * ACTION_SENDTO with a mailto URI limits the chooser to mail apps. Subject, body and chooser
     * title all come from the R.string.empty resource.
     */
    fun sendEmail(emailAddress: String) {
        val intent = Intent(Intent.ACTION_SENDTO).apply {
            data = Uri.fromParts("mailto", emailAddress, null)
            putExtra(Intent.EXTRA_SUBJECT, getString(R.string.empty))
            putExtra(Intent.EXTRA_TEXT, getString(R.string.empty))
        }
        startActivity(Intent.createChooser(intent, getString(R.string.empty)))
    }
}
