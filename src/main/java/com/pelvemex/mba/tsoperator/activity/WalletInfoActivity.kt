/*
 * Shows the signed-in customer's wallet balance and transaction history, with a search box that
 * filters transactions by number. On create, init reads the stored auth token, builds four tabs
 * linked both ways to a ViewPager and requests the balance, and then setColorTheme tints views
 * from saved colors. Each successful balance response starts a transactions request, and a
 * non-empty transactions response builds the WalletAdapter, so search only has an effect once that
 * chain has finished. Both requests share walletUrl, and success tells them apart by whether the
 * URL contains "get_customer_balance". onResume repeats the balance request, so the whole chain
 * runs again each time the screen returns.
 */
package com.pelvemex.mba.tsoperator.activity

import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.viewpager.widget.ViewPager
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.adapter.WalletAdapter
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.pojo.login.LoginModel
import com.pelvemex.mba.tsoperator.pojo.payment.TransactionData
import com.pelvemex.mba.tsoperator.pojo.payment.Wallet
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.common.firebaseLogEvent
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.pelvemex.mba.tsoperator.util.extentions.visible
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.tabs.TabLayout
import java.text.DecimalFormat
import java.util.Locale

/**
 * Receives API results through ApiListener: success gets the parsed body, while error and failure
 * only show a toast.
 */
class WalletInfoActivity : AppCompatActivity(), View.OnClickListener, ApiListener {
    private val TAG = WalletInfoActivity::class.java.simpleName
    /**
     * Stays empty when no stored login holds a token, and is passed unchanged to both requests.
     */
    private var authToken = ""
    lateinit var viewPager: ViewPager
    lateinit var tabLayout: TabLayout
    /**
     * Holds the full list from the last non-empty transactions response; search always filters
     * from this list, never from an earlier filtered result.
     */
    private var transactionList = ArrayList<TransactionData>()
    private var filteredTransactionList = ArrayList<TransactionData>()
    /**
     * Assigned only after a non-empty transactions response, so reading it earlier throws; search
     * catches that.
     */
    private lateinit var walletAdapter: WalletAdapter
    /**
     * Overwritten by each request and handed to ApiRepo as the url that success later checks to
     * route the response.
     */
    private lateinit var walletUrl: String


    /**
     * Does nothing when no colors are saved; the back label uses the placeholder color for both of
     * its color arguments.
     */
    fun setColorTheme() {
        val colorResponse = ModelPreferencesManager.getAppColorResponse()
        if (colorResponse != null) {
            colorResponse.navBgColor.let { color ->
                val view = findViewById<Toolbar>(R.id.toolbar)
                changeColorCode(
                    color,
                    view,
                    3,
                    colorResponse.textTitleColor
                )
            }
            colorResponse.iconsAndButtonsColor.let { color ->
                val view = findViewById<Button>(R.id.button_add_money)
                changeColorCode(
                    color,
                    view,
                    11,
                    colorResponse.textTitleColor
                )
            }
            colorResponse.iconsAndButtonsColor.let { color ->
                val view = findViewById<TextView>(R.id.text_wallet_balance)
                changeColorCode(
                    color,
                    view,
                    0,
                    colorResponse.textTitleColor
                )
            }
            colorResponse.iconsAndButtonsColor.let { color ->
                val view = findViewById<TabLayout>(R.id.tabs_transaction_type)
                changeColorCode(
                    color,
                    view,
                    5,
                    colorResponse.textTitleColor
                )
            }
            colorResponse.textFieldPlaceholderColor.let { color ->
                val view = findViewById<TextView>(R.id.tv_back)
                changeColorCode(
                    color,
                    view,
                    0,
                    color
                )
            }
            // Color.parseColor throws IllegalArgumentException if the saved placeholder string is
            // not a parsable color.
            val color = Color.parseColor(colorResponse.textFieldPlaceholderColor)
            findViewById<ImageView>(R.id.toolbar_image_back).setColorFilter(color, PorterDuff.Mode.SRC_IN)

        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_wallet_activity)
        init()
        // Must run after setContentView, because every view it tints is looked up by id.
        setColorTheme()
        findViewById<EditText>(R.id.et_search).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            // Runs on every edit, so each keystroke rebuilds the filtered list from the full list.
            override fun afterTextChanged(s: Editable) {
                search(s.toString())
            }
        })
    }

    /**
     * Does a case-insensitive substring match on transactionNumber; for example "ab1" matches
     * "TXNAB12". Transactions with a null number are always dropped, and empty text keeps every
     * transaction that has a number.
     */
    private fun search(text: String) {
        filteredTransactionList = ArrayList()
        for (data in transactionList) {
            Log.d(TAG + " text ", data.transactionNumber + "   " + text)
            if (data.transactionNumber != null) {
                if (data.transactionNumber?.lowercase(Locale.getDefault()).toString()
                        .contains(text.lowercase(Locale.getDefault()))
                ) {
                    filteredTransactionList.add(data)
                }
            }

        }


        try {
            // Throws UninitializedPropertyAccessException if the user types before any
            // transactions have loaded; the catch keeps typing from crashing the screen.
            walletAdapter.filterList(filteredTransactionList)
        } catch (e: Exception){
            e.printStackTrace()
        }



    }

    /**This method performs all the initialisation of objects*/
    private fun init() {
        firebaseLogEvent(
            this, "wallet_info",
            "wallet_info", "Wallet info page"
        )
        findViewById<TextView>(R.id.tv_back).text = getString(R.string.wallet)

        // If there is no stored login, or it has no token, authToken keeps its empty default.
        val loginResponse: LoginModel? = ModelPreferencesManager.getLoginResponse()
        loginResponse?.let {
            if (loginResponse.body?.customer?.authenticationToken != null) {
                authToken = loginResponse.body?.customer?.authenticationToken ?: ""
            }
        }

        tabLayout = findViewById<TabLayout>(R.id.tabs_transaction_type)
        viewPager = findViewById<ViewPager>(R.id.viewpager_transactions)
        // The four tabs added here set the page count passed to WalletAdapter later, so adding or
        // removing a tab changes how many pages it gets.
        tabLayout.addTab(tabLayout.newTab().setText("ALL"))
        tabLayout.addTab(tabLayout.newTab().setText("BOOKINGS"))
        tabLayout.addTab(tabLayout.newTab().setText("CANCELLATION"))
        tabLayout.addTab(tabLayout.newTab().setText("CASHBACK"))
        tabLayout.tabGravity = TabLayout.GRAVITY_FILL

        findViewById<Button>(R.id.button_add_money).setOnClickListener {
            // Assigns the activity's own intent property, so getIntent afterwards returns this
            // AddMoneyActivity intent rather than the one that opened this screen.
            intent = Intent(this@WalletInfoActivity, AddMoneyActivity::class.java);
            startActivity(intent)
        }

        // Paired with the tab listener below: swiping pages moves the tab indicator, and tapping a
        // tab moves the pager.
        viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                viewPager.currentItem = tab.position
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }

            override fun onTabReselected(tab: TabLayout.Tab) {}
        })

        // Listeners are attached before the balance request, so taps work while the request is
        // still running.
        clickListener()
        //get customer balance
        getCustomerBalance()
    }

    /**This method is used to implement click listener on views*/
    private fun clickListener() {
        findViewById<LinearLayout>(R.id.btn_back).setOnClickListener(this)
        findViewById<ImageView>(R.id.img_info).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> {
                onBackPressed()
            }
            R.id.img_info -> {
                // The sheet is shown first and its promotional rows are hidden afterwards, when
                // the promotional wallet is off.
                val bottomSheetDialog = BottomSheetDialog(this)
                val view = layoutInflater.inflate(R.layout.wallet_info_information_layout, null)
                bottomSheetDialog.setCancelable(true)
                bottomSheetDialog.setContentView(view)
                bottomSheetDialog.show()

                if (!AppData.isPromotionalWallet){
                    view.findViewById<TextView>(R.id.promotionalDetail).gone()
                    view.findViewById<TextView>(R.id.promotionalHeading).gone()
                }
            }
        }
    }

    private fun getCustomerBalance() {
        //API CALL
        val apiService = APIClient.getClient()!!.create(ApiInterface::class.java)
        val call = apiService.getCustomerBalance(authToken)
        walletUrl = call.request().toString()
        Log.d(TAG, "ticketCall: ticketDetailUrl $walletUrl")
        // Passes the progress bar, and this activity as listener, to ApiRepo; the result comes
        // back through success, error or failure.
        ApiRepo.callRetrofit(call, this, walletUrl, this, findViewById<ProgressBar>(R.id.progress_bar), this)
    }

    private fun getAllTransactions() {
        //API CALL
        val apiService = APIClient.getClient()!!.create(ApiInterface::class.java)
        val call = apiService.getAllTransactions(authToken)
        walletUrl = call.request().toString()
        Log.d(TAG, "ticketCall: ticketDetailUrl $walletUrl")
        ApiRepo.callRetrofit(call, this, walletUrl, this, findViewById<ProgressBar>(R.id.progress_bar), this)
    }


    /**
     * Routes by URL: a balance response updates the balance texts and then requests transactions,
     * while any other URL is treated as the transactions response.
     */
    override fun success(url: String, response: Any) {
        val walletResponse = response as Wallet?
        if (url.contains("get_customer_balance")) {
            // Always shows two decimals, for example 12.5 becomes "12.50".
            val df = DecimalFormat("0.00")
            val wallet: Double
            val promotionalWallet: Double
            if (AppData.isPromotionalWallet) {
                findViewById<CardView>(R.id.cardLayout).visible()
                findViewById<TextView>(R.id.text_promotion_balance).visible()
                promotionalWallet = walletResponse?.body?.promotonalBalance ?: 0.0
                val formattedPromotionalWallet = df.format(promotionalWallet)
                findViewById<TextView>(R.id.text_promotion_balance).text =
                    getString(R.string.promotional) + " : " + AppData.currencyType + " " + formattedPromotionalWallet
                // The main balance adds the promotional and regular amounts: promo 2.5 plus
                // balance 10.0 shows "12.50", while the non-promotional line shows "10.00". A
                // missing value counts as 0.0.
                wallet =
                    (walletResponse?.body?.promotonalBalance ?: 0.0) + (walletResponse?.body?.balance
                        ?: 0.0)
            } else {
                findViewById<TextView>(R.id.text_promotion_balance).gone()
                wallet = walletResponse?.body?.balance ?: 0.0
            }
            val formattedWallet = df.format(wallet)
            val balance = walletResponse?.body?.balance ?: 0.0
            val formattedBalance = df.format(balance)

            findViewById<TextView>(R.id.text_non_promotion_balance).text =
                getString(R.string.nonPromotional) + " : " + AppData.currencyType + " " + formattedBalance
            findViewById<TextView>(R.id.text_wallet_balance).text = AppData.currencyType + " " + formattedWallet

            // Transactions are requested only after the balance succeeds, so a balance error
            // leaves the list unloaded.
            getAllTransactions()


        } else {
            // Builds a new adapter only for a non-empty list; an empty or missing list keeps any
            // earlier adapter and transactionList, and shows the server message if there is one.
            if (walletResponse?.body != null && walletResponse.body?.transactionList != null && !(walletResponse.body?.transactionList?.isEmpty()!!)) {
                transactionList = walletResponse.body?.transactionList ?: ArrayList()
                // Equals 4, the number of tabs added in init.
                val size: Int = tabLayout.getTabCount()
                walletAdapter = WalletAdapter(
                    this@WalletInfoActivity,
                    supportFragmentManager,
                    size,
                    transactionList
                )
                viewPager.setAdapter(walletAdapter)
            } else {
                if (walletResponse?.message != null) {
                    toast(walletResponse.message.toString())
                }
            }

        }
    }

    override fun error(error: String) {
        // Shows the error text; the balance and list are left as they were.
        toast(error)
    }

    override fun failure(message: String, url: String) {
        toast(message)
    }

    override fun onResume() {
        super.onResume()
        // Runs again on every return to the screen, for example after AddMoneyActivity, so the
        // balance and the transaction list are refetched. On first start this repeats the request
        // that init already sent.
        getCustomerBalance()

    }
}
