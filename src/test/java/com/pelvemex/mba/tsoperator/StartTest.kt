/*
 * Covers the launcher's start-up path and shares helpers with the home-screen tests through
 * StartHomeBase. Each test changes the operator section of the test backend, or its login state,
 * before the splash screen runs. Each test then checks which screen the splash starts, what the
 * splash stores, or which dialog it shows. After every test, the base class waits for the HTTP
 * client's dispatcher to have no running calls, so late answers do not reach the next test's
 * screens. Dialog buttons are pressed through press, which also advances the main looper's clock
 * for work that the click posts with a delay.
 */
package com.pelvemex.mba.tsoperator

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.pelvemex.mba.tsoperator.activity.ForcedLoginActivity
import com.pelvemex.mba.tsoperator.activity.HomeActivity
import com.pelvemex.mba.tsoperator.activity.SplashActivity
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.getTodayDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.time.Duration

/** Helpers of the start and home tests: the launcher, a stored login, taps by text. */
abstract class StartHomeBase : AppTest() {

    /** Lets the calls still running finish, so their answers don't reach the next test's screens. */
    @After
    fun finishCalls() = idleUntil { (APIClient.getClient()!!.callFactory() as OkHttpClient).dispatcher().runningCallsCount() == 0 }

    /** The home screen reached from the launcher, once its city pairs have loaded. */
    fun home(): HomeActivity = launch<HomeActivity>(afterSplash()).also { idleUntil { ModelPreferencesManager.getOriginCity() != null } }

    /** Taps the nearest clickable view around the (first) shown text. */
    fun tap(root: View, text: String) {
        // Idling before and after the click lets queued work settle before the search and lets the
        // click's effects run before the caller checks them.
        idleUntil { true }
        var view: View? = find(root, text) ?: error("no \"$text\" shown")
        // Climbs from the matched text to the nearest clickable ancestor. If no ancestor is
        // clickable, the cast fails once the parent is no longer a View.
        while (!view!!.isClickable) view = view.parent as View
        view.performClick()
        idleUntil { true }
    }

    /**
     * This is a depth-first search in child order. Any view that is not VISIBLE hides its whole
     * subtree, and only an exact text match counts, so the first match found wins.
     */
    private fun find(view: View, text: String): View? = when {
        view.visibility != View.VISIBLE -> null
        view is TextView && view.text.toString() == text -> view
        view is android.view.ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), text) }
        else -> null
    }

    fun shownDialog(): AlertDialog = latestDialog().also { assertTrue(it.isShowing) }

    /** Presses a button of the dialog shown (its click arrives as a message, and may post delayed work). */
    fun press(button: Int) {
        shownDialog().getButton(button).performClick()
        // The clock moves 200 ms, so delayed posts due within that time also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
    }
}

class StartTest : StartHomeBase() {

    @Test
    fun storedLoginLoadsTheSettingsAndReachesTheHomeTabWithTheSearchForm() {
        signIn()
        ModelPreferencesManager.putString("pref fcm token", "fcm-token-1")
        // Starting from an empty list means the later wait for two entries counts only the
        // searches that the start-up loads.
        AppData.recentSearch = mutableListOf()
        val next = afterSplash()
        assertEquals(HomeActivity::class.java.name, next.component!!.className)
        assertEquals("Sahyadri Travels", AppData.operatorName)
        assertEquals("#B23A12", ModelPreferencesManager.getAppColorResponse()!!.navBgColor)
        // Recent searches, chat settings and push registration arrive by separate calls, so the
        // test waits for all three to finish.
        idleUntil { AppData.recentSearch!!.size == 2 && ModelPreferencesManager.chatConfig != null && backend.data.has("pushDevices") }
        assertEquals("Pune", AppData.recentSearch!![1].originName)
        val device = backend.data.getAsJsonObject("pushDevices").entrySet().single().value.asJsonObject
        assertEquals("fcm-token-1", device.get("fcmToken").asString)
        // The push registration ties the stored FCM token to the signed-in customer.
        assertEquals("asha@example.com", device.get("customer").asString)

        val home = launch<HomeActivity>(next)
        idleUntil { ModelPreferencesManager.getOriginCity() != null }
        assertEquals(R.id.navigation_home, home.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId)
        assertEquals(getTodayDate(), home.findViewById<TextView>(R.id.tvSelectDate).text.toString())
        // Each part of the search form must be visible on the home tab.
        for (id in listOf(R.id.tvSource, R.id.tvDestination, R.id.btnSearch, R.id.layout_return, R.id.tvRecentSearchTitle, R.id.packagecontent, R.id.carouselView))
            assertEquals(View.VISIBLE, home.findViewById<View>(id).visibility)
    }

    @Test
    fun forcedLoginGoesToForcedLoginWithoutAStoredLoginAndHomeWithOne() {
        backend.section("operator").addProperty("loginType", "Forced Signup with OTP Login")
        // Under this login type, the splash goes to the forced-login screen without a stored login
        // and to home once the user has signed in.
        assertEquals(ForcedLoginActivity::class.java.name, afterSplash().component!!.className)
        signIn()
        assertEquals(HomeActivity::class.java.name, afterSplash().component!!.className)
    }

    @Test
    fun anOperatorWithoutALoginTypeStartsAsManual() {
        backend.section("operator").remove("loginType")
        assertEquals(HomeActivity::class.java.name, afterSplash().component!!.className)
        // An operator with no login type is treated as Manual and goes straight to home.
        assertEquals("Manual", AppData.loginType)
    }

    @Test
    fun aFailedCallShowsTheErrorDialogWhoseOkClosesTheApp() {
        // With the backend stopped every call fails, so the splash shows an error dialog and
        // starts nothing until OK finishes it.
        backend.stop()
        val splash = launch<SplashActivity>(launcher())
        idleUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        assertEquals("Something went wrong", shadowOf(shownDialog()).message)
        assertNull(shadowOf(splash).nextStartedActivity)
        press(DialogInterface.BUTTON_POSITIVE)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun aCriticalUpdateLeavesNoWayPast() {
        backend.section("operator").getAsJsonObject("isCheckForUpdate").apply { addProperty("version", "1.1"); addProperty("isCritical", true) }
        val splash = launch<SplashActivity>(launcher())
        idleUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        val dialog = shownDialog()
        // A critical update cannot be dismissed: the dialog is not cancelable and has no visible
        // negative button.
        assertFalse(shadowOf(dialog).isCancelable)
        assertFalse(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).isShown)
        press(DialogInterface.BUTTON_POSITIVE)
        // nextStartedActivity consumes the intent it returns, so a second read that comes back
        // null shows that the splash started nothing after the view intent.
        assertEquals(Intent.ACTION_VIEW, shadowOf(splash).nextStartedActivity.action)
        idleUntil { true }
        assertNull(shadowOf(splash).nextStartedActivity)
    }

    @Test
    fun anOptionalUpdateIsCancelledToTheScreenTheLoginTypeAsksFor() {
        backend.section("operator").getAsJsonObject("isCheckForUpdate").addProperty("version", "1.1")
        // The same optional update is tried under both login types. Cancelling it continues to the
        // screen that the login type selects, and nothing starts before the choice.
        for ((loginType, screen) in listOf("Manual" to HomeActivity::class.java, "Forced Signup with OTP Login" to ForcedLoginActivity::class.java)) {
            backend.section("operator").addProperty("loginType", loginType)
            val splash = launch<SplashActivity>(launcher())
            idleUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
            assertNull(shadowOf(splash).nextStartedActivity)
            press(DialogInterface.BUTTON_NEGATIVE)
            assertEquals(screen.name, startedBy(splash).component!!.className)
        }
    }
}
