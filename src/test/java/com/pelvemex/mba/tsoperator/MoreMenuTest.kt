/*
 * Checks the Home screen's "More" tab for a signed-in customer: the profile it shows, the screens
 * its rows open, and what logout and account deactivation leave behind. `openMore` selects the tab
 * and waits for its rows. `confirm` taps a row, answers its alert dialog with the positive button
 * and returns the dialog title. Preferences and `AppData` values set before `signIn` let the
 * logout test check which stored settings survive and which are cleared.
 */
package com.pelvemex.mba.tsoperator

import android.app.AlertDialog
import android.content.Intent
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.pelvemex.mba.tsoperator.activity.ChangePasswordActivity
import com.pelvemex.mba.tsoperator.activity.EditPersonalDetails
import com.pelvemex.mba.tsoperator.activity.ForcedLoginActivity
import com.pelvemex.mba.tsoperator.activity.HomeActivity
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.pojo.angular_meta.AppColorCodes
import com.pelvemex.mba.tsoperator.pojo.recent_search.RecentSearch
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class MoreMenuTest : AccountCase() {

    /** Home with its "More" tab chosen, once the profile has loaded. */
    private fun openMore(): HomeActivity {
        val home = launch<HomeActivity>()
        // Choosing the tab through the bottom navigation switches the content as a user tap would.
        // The logout row exists only after the tab's view has been inflated, hence the wait.
        home.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_more
        idleUntil { home.findViewById<TextView?>(R.id.tvLogout) != null }
        return home
    }

    /**
     * The title is read before the button is pressed, because pressing it dismisses the dialog.
     */
    private fun HomeActivity.confirm(row: Int): String {
        tap(row)
        val dialog = latestDialog()
        val title = shadowOf(dialog).title.toString()
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        return title
    }

    @Test
    fun moreMenuShowsTheCustomerAndOpensItsScreens() {
        signIn()
        val home = openMore()
        // Waiting for the deactivate row makes sure the customer's profile has loaded before the
        // name, email and phone are read.
        idleUntil { home.shows(R.id.deActivateAccountTV) }
        assertEquals("Asha Rao", home.findViewById<TextView>(R.id.tvName).text)
        assertEquals("asha@example.com", home.findViewById<TextView>(R.id.tvEmail).text)
        assertEquals("9876543210", home.findViewById<TextView>(R.id.tvMobile).text)
        assertFalse(home.shows(R.id.tvChangeLanguage))
        home.tap(R.id.tvChangePassword)
        assertEquals(ChangePasswordActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        home.tap(R.id.layoutProfile)
        assertEquals(EditPersonalDetails::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
    }

    @Test
    fun logoutKeepsLanguageColoursAndDateFormat() {
        val colours = AppColorCodes().apply { navBgColor = "#2E7D32" }
        ModelPreferencesManager.putSelectedLanguage("in")
        ModelPreferencesManager.putAppColorCodes(colours)
        ModelPreferencesManager.putServerDateFormat("dd-MM-yyyy")
        ModelPreferencesManager.putPromotionBoolean("promotion coupon", true)
        // A non-empty recent-search list, so the later isEmpty check shows that logout cleared it.
        AppData.recentSearch = mutableListOf(RecentSearch())
        signIn()
        val home = openMore()
        assertEquals("Logout?", home.confirm(R.id.tvLogout))
        val next = startedBy(home)
        assertEquals(HomeActivity::class.java.name, next.component!!.className)
        // The clear-task flag means Home restarts as the only screen in the task.
        assertTrue(next.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertNull(ModelPreferencesManager.getLoginResponse())
        assertEquals("in", ModelPreferencesManager.getSelectedLanguage())
        assertEquals("#2E7D32", ModelPreferencesManager.getAppColorResponse()!!.navBgColor)
        assertEquals("dd-MM-yyyy", ModelPreferencesManager.getServerDateFormat())
        // Four settings survive logout while the login response is gone: language, colour codes,
        // server date format and the promotion flag.
        assertEquals(true, ModelPreferencesManager.getPromotionBoolean("promotion coupon"))
        assertTrue(AppData.recentSearch!!.isEmpty())
        // A fresh More tab without the logout row confirms that the session has ended.
        assertFalse(openMore().shows(R.id.tvLogout))
    }

    @Test
    fun deactivatingInForcedModeEndsTheSessionAtTheOtpLogin() {
        // The forced login type is why deactivation ends at the OTP login screen rather than at
        // Home.
        AppData.loginType = "Forced Signup with OTP Login"
        signIn()
        val home = openMore()
        idleUntil { home.shows(R.id.deActivateAccountTV) }
        home.confirm(R.id.deActivateAccountTV)
        assertEquals(ForcedLoginActivity::class.java.name, startedBy(home).component!!.className)
        assertNull(ModelPreferencesManager.getLoginResponse())
        // Deactivation is recorded on the backend customer found by its session token.
        assertFalse(backend.customerByToken("tok-asha-1")!!["active"].asBoolean)
    }

    @Test
    fun placeholderEmailOfASkippedSignupIsNotShown() {
        // Gives the customer the placeholder address that a skipped signup leaves, which the menu
        // must hide.
        backend.customerByToken("tok-asha-1")!!.addProperty("email", "testk3j9x2pq@autouser.example")
        signIn()
        val home = openMore()
        idleUntil { home.shows(R.id.deActivateAccountTV) }
        assertFalse(home.shows(R.id.tvEmail))
    }
}
