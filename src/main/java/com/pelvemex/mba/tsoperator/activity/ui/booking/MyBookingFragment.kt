/*
 * Shows the signed-in customer's bookings, or a prompt to log in or sign up when no login response
 * is saved. onCreateView inflates the layout, then init picks which section to show from the
 * stored login response. When a token exists and the network is up, init starts the booking
 * request through ApiRepo with this fragment as the listener. The reply arrives in success, which
 * sorts transactions into upcoming, previous and cancelled lists and hands them to a pager adapter
 * bound to the tab strip. Colours come from a saved theme and are applied after inflation.
 */
package com.pelvemex.mba.tsoperator.activity.ui.booking

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.activity.HomeActivity
import com.pelvemex.mba.tsoperator.activity.MainActivity
import com.pelvemex.mba.tsoperator.activity.SignupActivity
import com.pelvemex.mba.tsoperator.adapter.BookingPagerAdapter
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.pojo.booking.BookingModel
import com.pelvemex.mba.tsoperator.pojo.booking.Transaction
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.common.firebaseLogEvent
import com.pelvemex.mba.tsoperator.util.common.getDateYMD
import com.pelvemex.mba.tsoperator.util.common.getYesterdayDate
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.pelvemex.mba.tsoperator.util.extentions.visible
import com.bumptech.glide.Glide
import com.google.android.material.tabs.TabLayout

import java.text.SimpleDateFormat

/**
 * Acts as its own click listener for the two logged-out buttons and its own ApiListener for the
 * booking call, so root, progressBar, viewPager and tabs must be bound by init before either kind
 * of callback uses them.
 */
class MyBookingFragment : Fragment(), ApiListener, View.OnClickListener {
    private val TAG = "MyBookingFragment"
    /**
     * The three lists are replaced with fresh empty lists at the start of each success call, so a
     * repeated response never adds to the entries from an earlier one.
     */
    private var futureList: MutableList<Transaction> = mutableListOf()
    private var previousList: MutableList<Transaction> = mutableListOf()
    private var cancelledList: MutableList<Transaction> = mutableListOf()
    /**
     * Set only when a response carries a non-null transaction list; because it is lateinit,
     * reading it before that throws.
     */
    private lateinit var transactions: List<Transaction>
    private lateinit var progressBar: ProgressBar
    private lateinit var root: View
    private var authToken: String? = null
    private lateinit var viewPager: ViewPager
    private lateinit var tabs: TabLayout
    /**
     * Holds the request's string form, which is both logged and passed as the url argument to
     * ApiRepo.callRetrofit.
     */
    private var bookingUrl: String? = null

    /**
     * Reads from root, so it must run only after onCreateView has set root; if no colour response
     * is saved, the let block is skipped and every view keeps its layout colours.
     */
    fun setColorTheme() {
        val appColorCodes = ModelPreferencesManager.getAppColorResponse()
        appColorCodes?.let {
            changeColorCode(it.iconsAndButtonsColor, root.findViewById<TabLayout>(R.id.tabs_booking), 5, it.textTitleColor)
            changeColorCode(it.iconsAndButtonsColor, root.findViewById<Button>(R.id.btnLogin), 11, it.textTitleColor)
            changeColorCode(it.iconsAndButtonsColor, root.findViewById<TextView>(R.id.tvSignUp), 0, it.textTitleColor)
            changeColorCode(it.navBgColor, root.findViewById<LinearLayout>(R.id.card_view_header), 4, it.textTitleColor)
            changeColorCode(it.navBgColor, root.findViewById<CardView>(R.id.card_view_header_not_login), 6, it.textTitleColor)
            changeColorCode(it.textFieldPlaceholderColor, root.findViewById<TextView>(R.id.tvTitle), 0, it.textFieldPlaceholderColor)
            changeColorCode(it.textFieldPlaceholderColor, root.findViewById<TextView>(R.id.tvTitleBooking), 0, it.textFieldPlaceholderColor)
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {

        root =
                inflater.inflate(R.layout.fragment_booking, container, false)
        // init must follow the assignment of root because every view lookup it makes goes through
        // root; setColorTheme then recolours the views that init has shown or hidden.
        init()
        setColorTheme()
        return root
    }

    override fun onResume() {
        super.onResume()
        // Running init again here re-reads login state and restarts the booking request, so the
        // page updates after the user comes back from MainActivity or SignupActivity.
        init()
    }

    private fun init() {
        firebaseLogEvent(requireActivity(), "my_bookings", "my_bookings", "my bookings page")

        progressBar = root.findViewById(R.id.progress_bar)
        viewPager = root.findViewById(R.id.viewpager_booking);
        tabs = root.findViewById(R.id.tabs_booking);
        clickListener(root)


        // authToken is taken from the login response when one exists; otherwise it is cleared.
        if (ModelPreferencesManager.getLoginResponse() != null) {
            val cust = ModelPreferencesManager.getLoginResponse()
            authToken = cust?.body?.customer?.authenticationToken
        } else {
            authToken = null
        }
        // When contact-us is switched off in AppData, the home screen's tab is hidden on each pass
        // through init.
        if(!AppData.showContactUs) {
            HomeActivity.hideContactUsTab()
        }
        Log.d(TAG, "authToken present: ${authToken != null}")
        // A non-null token shows the booking section and hides the logged-out one; the else branch
        // does the reverse and uses its own logo view and fixed texts.
        if (authToken != null) {
            root.findViewById<LinearLayout>(R.id.layout_booking).visible()
            root.findViewById<LinearLayout>(R.id.layout_not_logged_in).gone()
            root.findViewById<TextView>(R.id.tvTitleBooking).text = getString(R.string.title_my_bookings)
            var logoUrl = AppData.mobileNavigationLogoURL
            val activity = activity
            // A null or empty navigation logo URL falls back to AppData.bigLogo, and the activity
            // null check skips the image load while the fragment has no activity.
            if(logoUrl.isNullOrEmpty())
            {
                if (activity != null) {
                    Glide.with(activity)
                            .load(AppData.bigLogo)
                            .into(root.findViewById<ImageView>(R.id.img_logo)!!)
                }
            }
            else
            {
                if (activity != null) {
                    Glide.with(activity)
                            .load(logoUrl)
                            .into(root.findViewById<ImageView>(R.id.img_logo)!!)
                }
            }
            // Without network only a toast is shown and no request is made, so the pager keeps
            // whatever it showed before.
            if (activity?.isNetworkAvailable()!!)
                bookingApi()
            else
                activity?.let { noNetworkToast(it) }
        } else {
            root.findViewById<LinearLayout>(R.id.layout_booking).gone()
            root.findViewById<LinearLayout>(R.id.layout_not_logged_in).visible()

            var logoUrl = AppData.mobileNavigationLogoURL
            val activity = activity
            if(logoUrl.isNullOrEmpty())
            {
                if (activity != null) {
                    Glide.with(activity)
                            .load(AppData.bigLogo)
                            .into(root.findViewById<ImageView>(R.id.img_logo_logout)!!)
                }
            }
            else
            {
                if (activity != null) {
                    Glide.with(activity)
                            .load(logoUrl)
                            .into(root.findViewById<ImageView>(R.id.img_logo_logout)!!)
                }
            }
            root.findViewById<TextView>(R.id.tvTitle).text = getString(R.string.title_my_bookings)
            root.findViewById<TextView>(R.id.tvSubtitle).text = getString(R.string.bookingSubTitle)
            root.findViewById<TextView>(R.id.tvBody).text = getString(R.string.bookingBody)
        }
    }

    private fun clickListener(root: View) {
        root.findViewById<Button>(R.id.btnLogin).setOnClickListener(this)
        root.findViewById<TextView>(R.id.tvSignUp).setOnClickListener(this)
    }

    /**
     * Login opens MainActivity and sign-up opens SignupActivity; any other id does nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            com.pelvemex.mba.canarapintotravel.R.id.btnLogin -> {
                startActivity(Intent(activity, MainActivity::class.java))
            }
            com.pelvemex.mba.canarapintotravel.R.id.tvSignUp -> {
                startActivity(Intent(activity, SignupActivity::class.java))
            }
        }
    }

    private fun bookingApi() {
        val service: ApiInterface = APIClient.getClient()!!.create(ApiInterface::class.java)
        // The same token is passed as both arguments of getBooking; the !! relies on init calling
        // this method only when authToken is non-null.
        val bookingCall = service.getBooking(authToken!!, authToken!!)
        bookingUrl = bookingCall.request().toString()
        Log.d(TAG, "bookingCall: bookingUrl $bookingUrl")
        Log.d(TAG, "bookingCall: authToken present: ${authToken != null}")
        // The fragment is passed in as the ApiListener, so the reply comes back through success,
        // error or failure below; progressBar and the activity contexts are handed over with it.
        ApiRepo.callRetrofit(
                bookingCall, this, bookingUrl!!, activity!!.applicationContext,
                progressBar, activity as AppCompatActivity
        )
    }

    override fun success(url: String, response: Any) {
        futureList = mutableListOf<Transaction>()
        previousList = mutableListOf<Transaction>()
        cancelledList = mutableListOf<Transaction>()

        // The cast smart-casts response to BookingModel for the rest of the method; a response of
        // any other type throws ClassCastException here.
        response as BookingModel



        // Only code 200 changes the screen; any other code leaves the tabs and the empty-state
        // text as they were.
        if (response.code == 200) {
            if (response.body?.transactions != null) {
                root.findViewById<LinearLayout>(R.id.layout_tabs).visible()
                root.findViewById<TextView>(R.id.tvNoBooking).gone()
                transactions = response.body?.transactions!!
                // A non-null but empty list still shows the tabs layout, but no new adapter is
                // set.
                if (transactions.isNotEmpty()) {
                    // Cancelled trips go to their own tab; others are upcoming if dated after yesterday
                    for (i in 0 until transactions.size) {
                        try {
                            // The status check comes before any date parsing, so a cancelled
                            // booking is listed even when its travel date does not parse.
                            if (transactions[i].transactionStatus == "Cancelled") {
                                cancelledList.add(transactions[i])
                                continue
                            }
                            // Both dates are parsed with the same yyyy-MM-dd pattern, so each
                            // stands for midnight of its day. Example: a trip dated today is after
                            // yesterday's midnight and goes to futureList. A trip dated yesterday
                            // compares equal, is not after, and goes to previousList.
                            val sdf = SimpleDateFormat("yyyy-MM-dd")
                            val d1 = sdf.parse(transactions[i].travelDate)
                            val yesterday = getYesterdayDate()
                            val atDate = getDateYMD(yesterday)
                            val d2 = sdf.parse(atDate)
                            if (d1.after(d2)) {
                                futureList.add(transactions[i])
                            } else {
                                previousList.add(transactions[i])
                            }
                        } catch (e: Exception) {
                        }
                    }
                    // requireContext and childFragmentManager throw when the fragment is not
                    // attached, so the adapter is built only while isAdded holds.
                    if (isAdded) {
                        val bookingPagerAdapter =
                                BookingPagerAdapter(
                                        requireContext(), childFragmentManager, futureList, previousList, cancelledList
                                )
                        viewPager.adapter = bookingPagerAdapter;
                        // setupWithViewPager fills the tab strip from the adapter's pages and
                        // keeps the selected tab and the current page in step.
                        tabs.setupWithViewPager(viewPager);
                    }

                }
            } else {
                root.findViewById<LinearLayout>(R.id.layout_tabs).gone()
                root.findViewById<TextView>(R.id.tvNoBooking).visible()
                // A server message, when present, replaces the empty-state text; otherwise the
                // string resource empty is shown.
                if (response.body?.message != null) {
                    root.findViewById<TextView>(R.id.tvNoBooking).text = response.body?.message
                } else {
                    root.findViewById<TextView>(R.id.tvNoBooking).text = getString(R.string.empty)
                }
            }
        }
    }

    /**
     * error and failure only toast their text and change no view state; nothing is shown when
     * activity is null.
     */
    override fun error(error: String) {
        activity?.toast(error)
    }

    override fun failure(message: String, url: String) {
        activity?.toast(message)
    }

}
