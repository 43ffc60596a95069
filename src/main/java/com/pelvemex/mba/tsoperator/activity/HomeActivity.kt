/*
 * Hosts the bottom-navigation home screen. onCreate links the nav view to the navigation
 * controller and tints its items from a stored colour response. It also hides the bookings and
 * contact tabs based on AppData flags, shows any stored notification once, and requests a
 * messaging token if none is stored. Results from the calendar and city pickers come back through
 * onActivityResult, which saves city choices to preferences and hands the data to the HomeFragment
 * in the nav host. The companion keeps the nav view so other screens can hide tabs. Back on the
 * home tab opens an exit dialog whose buttons return through okClick and cancelClick.
 */
package com.pelvemex.mba.tsoperator.activity

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.menu.MenuView
import androidx.core.content.ContextCompat
import androidx.navigation.findNavController
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.setupWithNavController
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.activity.ui.home.HomeFragment
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.listener.AlertDialogListener
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.MyContextWrapper
import com.pelvemex.mba.tsoperator.util.dialog.DialogUtils
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.bumptech.glide.Glide
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.android.synthetic.main.popup_notification.view.*
import java.util.Locale

/**
 * Acts as its own ApiListener and AlertDialogListener: API failures and errors become toasts, and
 * the exit dialog built in onBackPressed gets this activity as its button listener.
 */
class HomeActivity : AppCompatActivity(), ApiListener, AlertDialogListener {

    private val TAG = HomeActivity::class.java.simpleName
    /**
     * Holds only the exit dialog from onBackPressed, which okClick and cancelClick cancel if it is
     * still showing; the notification popup uses its own local dialog.
     */
    private var dialog: AlertDialog? = null

    /**
     * The url is ignored; only the message is logged and toasted.
     */
    override fun failure(message: String, url: String) {
        Log.d(TAG, "message " + message)
        toast(message)
    }

    override fun error(error: String) {
        Log.d(TAG, "error " + error)
        toast(error)
    }

    /**
     * Successful responses are not handled here.
     */
    override fun success(url: String, response: Any) {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        Log.d("TAG", "onCreate: default shared prefrence "+ModelPreferencesManager.getSelectedLanguage())
        Log.d("navigated back", "abcd")
        // The popup opens only for a non-empty stored message, and showNotificationAlert clears
        // the stored keys, so each message appears once.
        if (ModelPreferencesManager.getString("pref cloud message") != null) {
            if (ModelPreferencesManager.getString("pref cloud message")!!.length > 0) {
                showNotificationAlert()
                Log.d(
                    "sos",
                    "" + ModelPreferencesManager.getString("pref cloud message").toString()
                )
            }
        }

        // This sets the companion's lateinit navView. It must run before hideMyBookingTab or
        // hideContactUsTab, which throw if navView was never set.
        navView = findViewById(R.id.nav_view)
        val navController = findNavController(R.id.nav_host_fragment)
        // Passing each menu ID as a set of Ids because each
        // menu should be considered as top level destinations.
        val appBarConfiguration = AppBarConfiguration(
                setOf(
                        R.id.navigation_home, R.id.navigation_my_booking,
                        R.id.navigation_more, R.id.navigation_contact_us
                )
        )

        navView.setupWithNavController(navController)

        // The bookings tab is selected only for a general login and only when its item view is
        // visible, so a tab hidden by hideMyBookingTab is never chosen here.
        val isGoMyBooking = intent.getBooleanExtra("isViewMyBookings", false)

        if (AppData.isGeneralLogin && isGoMyBooking) {
            val myBookingItem: View = navView.findViewById(R.id.navigation_my_booking)
            if (myBookingItem.visibility == View.VISIBLE) navView.setSelectedItemId(R.id.navigation_my_booking)
        }


        val angularColorResponse = ModelPreferencesManager?.getAppColorResponse()

        angularColorResponse?.let {
            // Unchecked items get colorBlackShadow and checked items get navBgColor parsed as a
            // colour string such as "#FF0000"; the same list tints both icons and text.
            val states = ColorStateList(
                arrayOf(
                    intArrayOf(-android.R.attr.state_checked),  // unchecked
                    intArrayOf(android.R.attr.state_checked) ),   // checked

                intArrayOf(ContextCompat.getColor(this, R.color.colorBlackShadow),
                    it.navBgColor?.let { it1 -> Color.parseColor(it1) }!!)
            )
            navView.setItemIconTintList(states)
            navView.setItemTextColor(states)
        }


        // These calls come after navView is assigned, so the companion's initialisation guard lets
        // them act.
        if (!AppData.isGeneralLogin) {
            hideMyBookingTab()
        }

        if (!AppData.showContactUs) {
            hideContactUsTab()
        }


        // Shared AppData values are reset each time this activity is created.
        AppData.addMoney = false
        val token = ModelPreferencesManager.getString("pref fcm token")
        // A token is requested only when none is stored, and a non-empty result is saved under the
        // same key so later launches skip the request; a failed task is only logged.
        if (token.isNullOrEmpty()) {
            FirebaseMessaging.getInstance().isAutoInitEnabled = true
            FirebaseMessaging.getInstance().token.addOnCompleteListener(OnCompleteListener { task ->
                if (!task.isSuccessful) {
                    Log.w("TAG", "getInstanceId failed", task.exception)
                    return@OnCompleteListener
                }

                // Get the FCM registration token
                val token = task.result
                if (token != null && token.isNotEmpty()) {
                    ModelPreferencesManager.putString("pref fcm token", token)
                }

                Log.d("TAG", token!!)
            })
        }

        AppData.nextDate = ""
        AppData.arrivalDate = ""


        // Saves the virtual payment flag derived from the current payment types.
        isVirtualPaymentEnabled(AppData.payment_types)

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK results are handled. A result whose SCREEN_TAG matches
        // CalendarActivity.TAG sends its date to HomeFragment. A result with any other tag is
        // ignored, and one with no tag is treated as a city choice.
        if (resultCode == Activity.RESULT_OK) {
            if (data?.getStringExtra(getString(R.string.SCREEN_TAG)) != null) {
                val tag = data?.getStringExtra(getString(R.string.SCREEN_TAG))!!
                if (CalendarActivity.TAG == tag) {
                    val selectedCalender: String =
                            data?.getStringExtra(getString(R.string.CALENDER_DATE)).toString()

                    val navHostFragment =
                            supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
                    val fragment = navHostFragment.getChildFragmentManager().getFragments()
                    // The first fragment in the nav host's child manager is taken as the
                    // HomeFragment that receives the date.
                    val homeFragment = fragment.get(0) as HomeFragment
                    homeFragment.getCalenderDate(selectedCalender)
                }
            } else {
                // A missing extra becomes the text "null", because toString on a null String?
                // returns "null" rather than throwing.
                val selectedCityName: String =
                        data?.getStringExtra(getString(R.string.SELECTED_CITY_NAME)).toString()
                val selectedCityId: String =
                        data?.getStringExtra(getString(R.string.SELECTED_CITY_ID)).toString()
                val selectedCityType: String =
                        data?.getStringExtra(getString(R.string.SELECTED_CITY_TYPE)).toString()
                // The type decides which preference pair is written; any other type writes nothing
                // but is still passed to the fragment.
                if (selectedCityType == getString(R.string.selectSource)) {
                    ModelPreferencesManager.putString("pref source", selectedCityName)
                    ModelPreferencesManager.putString("pref source id", selectedCityId)
                } else if (selectedCityType == getString(R.string.selectDestination)) {
                    ModelPreferencesManager.putString("pref dest", selectedCityName)
                    ModelPreferencesManager.putString("pref dest id", selectedCityId)
                }

                Log.d(
                        TAG,
                        "selectedCityName=> $selectedCityName selectedCityId $selectedCityId selectedCityType $selectedCityType"
                )

                val navHostFragment =
                        supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
                val fragment = navHostFragment.getChildFragmentManager().getFragments()
                val homeFragment = fragment.get(0) as HomeFragment
                homeFragment.getDataFromActivity(selectedCityId, selectedCityName, selectedCityType)
            }
        }
    }

    /**
     * Only the home tab asks for confirmation before leaving; every other tab uses the default
     * back handling.
     */
    override fun onBackPressed() {
        Log.d("back pressed", "12345")
        val navView: BottomNavigationView = findViewById(R.id.nav_view)
        when (navView.getSelectedItemId()) {
            R.id.navigation_home -> {
                dialog = DialogUtils.alertFunction(
                        this,
                        resources.getString(R.string.exit),
                        resources.getString(R.string.wantToExit),
                        resources.getString(R.string.yes),
                        resources.getString(R.string.no), this
                )
            }
            R.id.navigation_my_booking -> {
                super.onBackPressed()
            }
            else -> {
                super.onBackPressed()
            }
        }
    }

    /**
     * Cancels the exit dialog if it is showing, then finishAffinity also closes the activities
     * below this one in the task that share its affinity.
     */
    override fun okClick() {
        if (dialog != null && dialog!!.isShowing) {
            dialog!!.cancel()
        }
        finish()
        finishAffinity()
    }

    /**
     * Closes the exit dialog and stays on the screen.
     */
    override fun cancelClick() {
        if (dialog != null && dialog!!.isShowing) {
            dialog!!.cancel()
        }
    }

    /**
     * navView is static, so it refers to the view of the most recently created HomeActivity.
     */
    companion object {
        lateinit var navView: BottomNavigationView

        fun hideMyBookingTab() {
            // HomeFragment calls this while the layout inflates, before onCreate has set navView.
            if (!::navView.isInitialized) return
            val itemView = navView.findViewById<View>(R.id.navigation_my_booking) ?: return
            // Only a MenuView.ItemView is hidden; any other view found for the id is left as is.
            if (itemView is MenuView.ItemView) {
                val item = itemView as ViewGroup
                // hide the menu item view
                item.gone()
            }
        }

        fun hideContactUsTab() {
            // HomeFragment calls this while the layout inflates, before onCreate has set navView.
            if (!::navView.isInitialized) return
            val itemView = navView.findViewById<View>(R.id.navigation_contact_us) ?: return
            if (itemView is MenuView.ItemView) {
                val item = itemView as ViewGroup
                // hide the menu item view
                item.gone()
            }
        }
    }

    /**
     * Builds a non-cancelable popup from the stored message and image, so the user can close it
     * only with the cancel button.
     */
    private fun showNotificationAlert() {

        val imgUrl = ModelPreferencesManager.getString("pref cloud image")
        val fcmMessage = ModelPreferencesManager.getString("pref cloud message")

        val mBuilder =
                AlertDialog.Builder(this)
        val dialog = mBuilder.create()
        val mInflater = LayoutInflater.from(this)

        val notificationView = mInflater.inflate(R.layout.popup_notification, null)
        dialog.setCancelable(false)
        // The button colour is set only when a stored app colour response provides iconsAndButtonsColor.
        ModelPreferencesManager?.getAppColorResponse()?.iconsAndButtonsColor?.let {
            notificationView.cancel_button.setTextColor(Color.parseColor(it))
        }

        // short messages go to the small text view, long ones to the scrollable one
        if (fcmMessage.isNullOrEmpty()) {
            notificationView.fcm_small_message.visibility = View.GONE
            notificationView.fcm_big_message_scroll.visibility = View.GONE
        } else {
            // For example, a 95-character message uses the small view, while a 96-character one
            // switches to the scrolling view.
            if (fcmMessage.length <= 95) {
                notificationView.fcm_small_message.visibility = View.VISIBLE
                notificationView.fcm_big_message_scroll.visibility = View.GONE
                notificationView.fcm_small_message.text = fcmMessage
            } else {
                notificationView.fcm_small_message.visibility = View.GONE
                notificationView.fcm_big_message_scroll.visibility = View.VISIBLE
                notificationView.fcm_big_message.text = fcmMessage
            }
        }

        // The image view is shown and loaded by Glide only when a non-empty URL is stored.
        if (imgUrl.isNullOrEmpty()) {
            notificationView.fcm_image.visibility = View.GONE
        } else {
            notificationView.fcm_image.visibility = View.VISIBLE
            Glide.with(this).load(imgUrl).into(notificationView.fcm_image)
        }

        // Both keys are cleared before the popup is shown, so the next onCreate will not show it
        // again even if this dialog is never closed.
        ModelPreferencesManager.putString("pref cloud message", null)
        ModelPreferencesManager.putString("pref cloud image", null)

        notificationView.cancel_button.setOnClickListener {

            dialog.cancel()
        }

        dialog.setView(notificationView)
        dialog.show()
    }


    /**
     * Sets the default locale and updates this activity's resources, but stores nothing;
     * attachBaseContext reads the language from preferences instead.
     */
    fun setLanguage(lang: String) {
        val newLocale = Locale(lang)

        Locale.setDefault(newLocale)

        val res = resources
        val config = res.configuration
        config.setLocale(newLocale)

        res.updateConfiguration(config, res.displayMetrics)
    }

    /**
     * This runs before onCreate, so every resource lookup in the activity uses the stored
     * language.
     */
    override fun attachBaseContext(newBase: Context?) {
        val lang = ModelPreferencesManager.getSelectedLanguage()
        super.attachBaseContext(MyContextWrapper.wrap(newBase!!, lang))
    }
    /**
     * Any string containing "Rb Pass" turns virtual payment on, so "Cash,Rb Pass" gives true; a
     * null string or one without that text gives false.
     */
    private fun isVirtualPaymentEnabled(paymentTypes: String?) {
        Log.d("TAG", "isVirtualPaymentEnabled: " + paymentTypes?.contains("Rb Pass"))
        if (paymentTypes != null) {
            if (paymentTypes.contains("Rb Pass")) {
                ModelPreferencesManager.putVirtualPayment(true)
            } else {
                ModelPreferencesManager.putVirtualPayment(false)
            }
        } else {
            ModelPreferencesManager.putVirtualPayment(false)
        }
    }
}
