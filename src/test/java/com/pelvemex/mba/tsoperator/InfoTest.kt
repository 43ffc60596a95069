/*
 * Checks the information screens: the about, privacy and terms pages, the contact list, and
 * refer-and-earn. page() waits for a WebView to receive HTML through loadDataWithBaseURL and
 * returns that HTML. Terms are loaded by URL instead, and the test fetches that URL itself to
 * check its body. Contact offices are shown flat, or grouped under city headers that expand when
 * tapped once sortWithCity is set and the app restarted.
 */
package com.pelvemex.mba.tsoperator

import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.activity.AboutUsActivity
import com.pelvemex.mba.tsoperator.activity.ContactUsActivity
import com.pelvemex.mba.tsoperator.activity.PrivacyPolicyActivity
import com.pelvemex.mba.tsoperator.activity.ReadTermsActivity
import com.pelvemex.mba.tsoperator.activity.ReferAndEarnActivity
import com.pelvemex.mba.tsoperator.activity.TermsAndConditionActivity
import com.pelvemex.mba.tsoperator.api.APIClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.net.URL

class InfoTest : AccountCase() {

    /**
     * Suits only screens that pass their page as data; a screen that loads a URL leaves
     * lastLoadDataWithBaseURL null.
     */
    private fun page(screen: android.app.Activity): String {
        val web = shadowOf(screen.findViewById<WebView>(R.id.webView))
        idleUntil { web.lastLoadDataWithBaseURL != null }
        return web.lastLoadDataWithBaseURL.data
    }

    @Test
    fun aboutPrivacyAndTermsShowTheOperatorsPages() {
        startApp()
        assertTrue(page(launch<AboutUsActivity>()).contains("<h2>About Sahyadri Travels</h2>"))
        assertTrue(page(launch<PrivacyPolicyActivity>()).contains("Sahyadri Travels keeps your name"))
        val terms = shadowOf(launch<TermsAndConditionActivity>().findViewById<WebView>(R.id.webView)).lastLoadedUrl
        // Terms come from a URL rather than HTML data, so the loaded URL is compared and then read
        // directly to confirm the backend serves the terms text.
        assertEquals(APIClient.BASE_URL.replace("api/", "mobile_terms?"), terms)
        assertTrue(String(URL(terms).readBytes()).contains("Carry the e-ticket and a photo ID"))
    }

    @Test
    fun contactUsListsTheOfficesFlatOrByCity() {
        startApp()
        val flat = texts(idleFor(launch<ContactUsActivity>()))
        assertTrue(flat.containsAll(listOf("E-ticket & E-Payment related issues", "Majestic booking office", "Panaji booking office")))

        backend.section("operator").addProperty("sortWithCity", true)
        // The new setting takes effect only after startApp runs again.
        startApp()
        val byCity = idleFor(launch<ContactUsActivity>())
        // When grouped, the list at first shows only the city headers.
        assertEquals(listOf("Bengaluru", "Mysuru", "Panaji"), texts(byCity.findViewById<View>(R.id.rvContactUs)))
        val list = byCity.findViewById<RecyclerView>(R.id.rvContactUs)
        // Tapping the first header expands Bengaluru's offices beneath it, while Mysuru stays a
        // header.
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.tvTitle).performClick()
        assertTrue(texts(list).containsAll(listOf("Bengaluru", "Majestic booking office", "Shanthinagar booking office", "Mysuru")))
    }

    /**
     * Waits for the adapter to be set, because the offices arrive asynchronously.
     */
    private fun idleFor(screen: ContactUsActivity): ContactUsActivity {
        idleUntil { screen.findViewById<RecyclerView>(R.id.rvContactUs).adapter != null }
        return screen
    }

    @Test
    fun referAndEarnShowsTheCustomersCodeAndTerms() {
        startApp()
        val screen = launch<ReferAndEarnActivity>()
        val code = screen.findViewById<TextView>(R.id.tvReferralCode)
        // The code is filled in once the customer's data arrives, so the test waits for non-empty
        // text.
        idleUntil { code.text.isNotEmpty() }
        assertEquals("ASHA3210", code.text.toString())
        screen.findViewById<View>(R.id.tvReadTerms).performClick()
        val terms = launch<ReadTermsActivity>(shadowOf(screen).nextStartedActivity)
        assertTrue(terms.findViewById<TextView>(R.id.tvTerms).text.startsWith("1. Your friend gets the referral amount"))
    }

    @Test
    fun aGuestIsAskedToLogInToReferFriends() {
        // A guest gets a request to log in instead of a referral code.
        startApp(loggedIn = false)
        launch<ReferAndEarnActivity>()
        idleUntil { toast() != null }
        assertEquals("Please login to refer your friends", toast())
    }
}
