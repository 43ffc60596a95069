/*
 * Checks the home screen's bottom navigation, search form, dialogs and offer carousel. Each test
 * starts from home() or from an intent after the splash, with backend settings changed first where
 * needed. Child screens are mostly not driven: the intent the home screen started is inspected
 * instead. Where a result is needed, either the child is launched and its result fed back with
 * receiveResult, as pickCity does for CityActivity, or a hand-built result is delivered, as for
 * the calendar. Extras are read by their string-resource keys through the extra helper.
 */
package com.pelvemex.mba.tsoperator

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.JsonObject
import com.pelvemex.mba.tsoperator.activity.AvailableRoutesActivity
import com.pelvemex.mba.tsoperator.activity.CalendarActivity
import com.pelvemex.mba.tsoperator.activity.CityActivity
import com.pelvemex.mba.tsoperator.activity.ContactUsActivity
import com.pelvemex.mba.tsoperator.activity.HomeActivity
import com.pelvemex.mba.tsoperator.activity.MainActivity
import com.pelvemex.mba.tsoperator.activity.PackageBooking
import com.pelvemex.mba.tsoperator.activity.ZoomImageActivity
import com.pelvemex.mba.tsoperator.activity.ui.more_option.MoreFragment
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.getDateYMD
import com.pelvemex.mba.tsoperator.util.common.getTodayDate
import com.pelvemex.mba.tsoperator.util.common.getTomorrowDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class HomeTest : StartHomeBase() {

    private fun HomeActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun HomeActivity.click(id: Int) = findViewById<View>(id).performClick().also { idleUntil { true } }

    /** Picks a city in the CityActivity the home screen opened, after typing [search]; returns the cities listed first. */
    private fun HomeActivity.pickCity(search: String, city: String): Int {
        val request = startedBy(this)
        assertEquals(CityActivity::class.java.name, request.component!!.className)
        val picker = launch<CityActivity>(request)
        // Counted before the search text is typed, so the return value is the unfiltered list
        // size.
        val listed = picker.findViewById<RecyclerView>(R.id.rvCity).adapter!!.itemCount
        picker.findViewById<EditText>(R.id.et_search).setText(search)
        tap(picker.window.decorView, city)
        // The picker's result intent is handed back to the home screen as though the system had
        // delivered it; without this step the home screen never receives the chosen city.
        shadowOf(this).receiveResult(request, Activity.RESULT_OK, shadowOf(picker).resultIntent)
        return listed
    }

    /**
     * Bundle.get returns the raw value, so the same helper serves the String and Boolean extras
     * compared below.
     */
    private fun Intent.extra(key: Int) = extras!!.get(app.getString(key))

    @Test
    fun theBottomNavigationMovesBetweenTabsAndBackOnHomeAsksToExit() {
        val home = home()
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true } // the deals offered to a guest
        val nav = home.findViewById<BottomNavigationView>(R.id.nav_view)
        for (id in listOf(R.id.navigation_my_booking, R.id.navigation_more, R.id.navigation_contact_us))
            assertEquals(View.VISIBLE, nav.findViewById<View>(id).visibility)
        // Contact us opens its own activity instead of a tab, while More swaps the fragment shown
        // in the nav host.
        nav.selectedItemId = R.id.navigation_contact_us
        assertEquals(ContactUsActivity::class.java.name, startedBy(home).component!!.className)
        nav.selectedItemId = R.id.navigation_more
        idleUntil { true }
        val host = home.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        assertTrue(host.childFragmentManager.primaryNavigationFragment is MoreFragment)
        // The first back press from More returns to the home tab. Only a back press on that tab
        // brings up the exit dialog, whose negative button leaves the activity running.
        home.onBackPressed()
        idleUntil { nav.selectedItemId == R.id.navigation_home }
        home.onBackPressed()
        assertEquals("Do you want to exit the app?", shadowOf(shownDialog()).message)
        press(Dialog.BUTTON_NEGATIVE)
        assertFalse(home.isFinishing)
        home.onBackPressed()
        press(Dialog.BUTTON_POSITIVE)
        assertTrue(home.isFinishing)
        // A launch carrying isViewMyBookings opens straight on the My Booking tab.
        val bookings = launch<HomeActivity>(Intent(app, HomeActivity::class.java).putExtra("isViewMyBookings", true))
        assertEquals(R.id.navigation_my_booking, bookings.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId)
    }

    @Test
    fun theSettingsHideMyBookingsAndContactUs() {
        // With both operator flags off, the two tabs are hidden and isViewMyBookings has no
        // effect, so the home tab stays selected.
        backend.section("operator").apply { addProperty("isGeneralLogin", false); addProperty("showContactUs", false) }
        val next = afterSplash().putExtra("isViewMyBookings", true)
        val nav = launch<HomeActivity>(next).findViewById<BottomNavigationView>(R.id.nav_view)
        assertEquals(View.GONE, nav.findViewById<View>(R.id.navigation_my_booking).visibility)
        assertEquals(View.GONE, nav.findViewById<View>(R.id.navigation_contact_us).visibility)
        assertEquals(R.id.navigation_home, nav.selectedItemId)
    }

    @Test
    fun theSearchFormPicksCitiesSwapsThemAndSearches() {
        val home = home()
        home.click(R.id.tvSource)
        // Typing "my" and tapping Mysuru; three cities were listed before filtering, and only one
        // destination is offered afterwards.
        assertEquals(3, home.pickCity("my", "Mysuru"))
        assertEquals("Mysuru", home.text(R.id.tvSource))
        home.click(R.id.tvDestination)
        assertEquals(1, home.pickCity("", "Bengaluru"))
        // Rotate swaps the two cities, so Bengaluru becomes the source.
        home.click(R.id.btnRotate)
        assertEquals("Bengaluru", home.text(R.id.tvSource))
        assertEquals("Mysuru", home.text(R.id.tvDestination))
        home.click(R.id.tvTomorrowDate)
        val search = startedBy(home)
        assertEquals(AvailableRoutesActivity::class.java.name, search.component!!.className)
        // Source id 1 and destination id 2 reflect the swap. The date is tomorrow's in
        // year-month-day form, and the trip is one-way.
        assertEquals(listOf("1", "2", getDateYMD(getTomorrowDate()), false),
            listOf(R.string.SOURCE_ID, R.string.DESTINATION_ID, R.string.JOURNEY_DATE, R.string.SCREEN_IS_ROUND).map { search.extra(it) })
        // The search is also saved as the single offline recent search, with the swapped source as
        // its origin.
        assertEquals("Bengaluru", ModelPreferencesManager.offlineRecentSearch!!.single().originName)
    }

    @Test
    fun searchChecksTheCitiesFirst() {
        val home = home()
        // Without a source city the search is refused, and the destination picker will not open
        // either.
        home.click(R.id.btnSearch)
        assertEquals(app.getString(R.string.selectSourceCity), ShadowToast.getTextOfLatestToast())
        home.click(R.id.tvDestination)
        assertEquals(app.getString(R.string.selectSourceFirst), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aCustomersRecentSearchRunsAgainForToday() {
        signIn()
        // The recent-search list is emptied so that the wait below ends only once the signed-in
        // customer's searches have loaded.
        AppData.recentSearch = mutableListOf()
        val next = afterSplash()
        idleUntil { AppData.recentSearch!!.isNotEmpty() }
        val home = launch<HomeActivity>(next)
        tap(home.window.decorView, "Pune - Panaji")
        val search = startedBy(home)
        // Tapping the stored route repeats it with today's date.
        assertEquals(listOf("6", "5", getDateYMD(getTodayDate())),
            listOf(R.string.SOURCE_ID, R.string.DESTINATION_ID, R.string.JOURNEY_DATE).map { search.extra(it) })
    }

    @Test
    fun theReturnDateFollowsTheOnwardDate() {
        val home = home()
        home.click(R.id.tvSelectReturnDate)
        val request = startedBy(home)
        // Opening the return date asks the calendar for a round trip and passes today as the
        // onward date.
        assertEquals(listOf("Round", getTodayDate()), listOf(R.string.TRIP_TYPE, R.string.ONWARDS_DATE).map { request.extra(it) })
        // Builds the result the calendar screen would return: its tag plus the chosen date.
        fun picked(date: String) = Intent().putExtra(app.getString(R.string.SCREEN_TAG), CalendarActivity.TAG).putExtra(app.getString(R.string.CALENDER_DATE), date)
        shadowOf(home).receiveResult(request, Activity.RESULT_OK, picked("20-08-2031"))
        assertEquals("20-08-2031", home.text(R.id.tvSelectReturnDate))
        home.click(R.id.tvSelectDate)
        shadowOf(home).receiveResult(startedBy(home), Activity.RESULT_OK, picked("31-08-2031"))
        // Moving the onward date past the chosen return date pushes the return date to the day
        // after the onward one, here across a month end.
        assertEquals(listOf("31-08-2031", "01-09-2031"), listOf(home.text(R.id.tvSelectDate), home.text(R.id.tvSelectReturnDate)))
        // The clear button empties the return date.
        home.click(R.id.img_clear)
        assertEquals("", home.text(R.id.tvSelectReturnDate))
    }

    @Test
    fun withAutocompleteTheCitiesComeWhenTheSourceIsTapped() {
        // With autocomplete on, the picker lists five source cities, then four destinations once
        // Pune is chosen.
        backend.section("operator").addProperty("searchAutocomplete", true)
        val home = launch<HomeActivity>(afterSplash())
        home.click(R.id.tvSource)
        assertEquals(5, home.pickCity("", "Pune"))
        home.click(R.id.tvDestination)
        assertEquals(4, home.pickCity("", "Mangaluru"))
        assertEquals("Mangaluru", home.text(R.id.tvDestination))
    }

    @Test
    fun aGuestIsOfferedTheFirstBookingDealsAndSignUp() {
        // One deal added to the fixture's existing deal makes two rows in the guest dialog.
        backend.data.getAsJsonArray("deals").add(JsonObject().apply { addProperty("description", "FESTIVE20: 20% off any trip") })
        val home = home()
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val deals = ShadowDialog.getLatestDialog().window!!.decorView
        val list = deals.findViewById<RecyclerView>(R.id.rvDescription)
        assertEquals(2, list.adapter!!.itemCount)
        deals.findViewById<View>(R.id.btn_signup).performClick()
        val signUp = startedBy(home)
        assertEquals(MainActivity::class.java.name, signUp.component!!.className)
        assertEquals("HomeFragment", signUp.extra(R.string.SCREEN_TAG))
        // Only the two task flags are masked out, so other flags on the intent do not affect the
        // check.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK, signUp.flags and (Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    @Test
    fun theChatPopupOpensWhatsAppForTheChosenQuery() {
        val home = home()
        // The chat settings arrive asynchronously, so the test waits until they are stored before
        // tapping the chat button.
        idleUntil { ModelPreferencesManager.chatConfig != null }
        home.click(R.id.img_whatsup_chat)
        // The popup is picked out of all shown dialogs by its chat button, since other dialogs may
        // also be showing.
        val popup = ShadowDialog.getShownDialogs().single { it.findViewById<View>(R.id.btnChat) != null }.window!!.decorView
        tap(popup, "Booking help")
        popup.findViewById<View>(R.id.btnChat).performClick()
        assertEquals("https://api.whatsapp.com/send?phone=+919845012345", startedBy(home).dataString)
    }

    @Test
    fun theHireButtonsOpenTheRequestForm() {
        val home = home()
        for ((button, kind) in listOf(R.id.bus_hire_btn to R.string.bushirepackage, R.id.car_hire_btn to R.string.carhirepackage, R.id.package_btn to R.string.packagehire)) {
            home.click(button)
            val request = startedBy(home)
            assertEquals(PackageBooking::class.java.name, request.component!!.className)
            // The filter keeps only the hire kinds whose extra is true, so each button must set
            // its own flag and no other.
            assertEquals(listOf(kind), listOf(R.string.bushirepackage, R.string.carhirepackage, R.string.packagehire).filter { request.extra(it) == true })
        }
    }

    @Test
    fun anOfferWithoutALinkShowsItsPicture() {
        val home = home()
        // The carousel's first child is its ViewPager. Page 1 carries a link and opens it; page 0
        // has none and opens its picture in ZoomImageActivity.
        val pages = home.findViewById<ViewGroup>(R.id.carouselView).getChildAt(0) as ViewPager
        pages.getChildAt(1).performClick()
        assertEquals("http://sahyadritravels.example/offers/goa", startedBy(home).dataString)
        pages.getChildAt(0).performClick()
        val zoom = startedBy(home)
        assertEquals(backend.url + "images/offer-monsoon.png", zoom.extra(R.string.OFFER_IMAGE))
        val picture = launch<ZoomImageActivity>(zoom).findViewById<ImageView>(R.id.img_offer)
        // The image loads asynchronously, so the bitmap is checked only after the view turns
        // visible.
        idleUntil { picture.visibility == View.VISIBLE }
        assertNotNull((picture.drawable as BitmapDrawable).bitmap)
    }
}
