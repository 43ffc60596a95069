/*
 * Tests the booking path from bus search to travellers against the backend's routes data. It
 * covers the bus list with its quick filters, the sort and filter screen and the date change, then
 * the seat layout, then the boarding and dropping points, for single and round trips.
 * RoutesSeatsBase resets the operator settings in `AppData` before each test. It offers helpers
 * that search as the home screen does, lay lists out so their rows exist, find seat views, and
 * pass an intent on to the next screen through `startedBy` and `launch`. Selections travel between
 * screens through ModelPreferencesManager keys, `AppData` fields and the shared seat list.
 */
package com.pelvemex.mba.tsoperator

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.Parcel
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.GridLayout
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import backend.markSeatsBooked
import com.pelvemex.mba.tsoperator.activity.AvailableRoutesActivity
import com.pelvemex.mba.tsoperator.activity.BoardingDroppingActivity
import com.pelvemex.mba.tsoperator.activity.BoardingDroppingPointActivity
import com.pelvemex.mba.tsoperator.activity.CancellationPoliciesActivity
import com.pelvemex.mba.tsoperator.activity.CoachActivity
import com.pelvemex.mba.tsoperator.activity.FilterActivity
import com.pelvemex.mba.tsoperator.activity.LocateMapActivity
import com.pelvemex.mba.tsoperator.activity.SearchNearPlaces
import com.pelvemex.mba.tsoperator.activity.TravellersActivity
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.fragments.ActionBottomDialogFragment
import com.pelvemex.mba.tsoperator.fragments.BoardingPointFragment
import com.pelvemex.mba.tsoperator.fragments.DroppingPointFragment
import com.pelvemex.mba.tsoperator.pojo.service_details.SeatDetail
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.getBoardingPoint
import com.pelvemex.mba.tsoperator.util.common.getBoardingPointReturn
import com.pelvemex.mba.tsoperator.util.common.getDroppingPointReturn
import com.pelvemex.mba.tsoperator.util.common.getDateMD
import com.pelvemex.mba.tsoperator.util.common.getDroppingPoint
import com.pelvemex.mba.tsoperator.util.common.getSelectedSeats
import com.pelvemex.mba.tsoperator.util.common.setSelectedSeats
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.LocalDate
import java.time.format.DateTimeFormatter

/** The bus list, seats and points against the backend replacement's routes.json. */
abstract class RoutesSeatsBase : AppTest() {

    /**
     * Tomorrow, which falls within the 30 advance booking days set below.
     */
    val day: LocalDate = LocalDate.now().plusDays(1)
    /**
     * City ids that the search helpers turn into names. Id 4 has no entry, so cities[4] is null.
     */
    private val cities = mapOf(1 to "Bengaluru", 2 to "Mysuru", 3 to "Mangaluru", 5 to "Panaji", 6 to "Pune")

    /** The operator's settings as the start screen stores them. */
    @Before
    fun operator() {
        // Runs before each test, so a test that changes maxSeats, isRoundTrip or isAllowBpDpFare
        // starts the next one from these values again.
        AppData.currencyType = "INR"
        AppData.maxSeats = 6
        AppData.advanceBookingDays = 30
        AppData.isAllowBpDpFare = false
        AppData.isRoundTrip = false
        AppData.subDomainName = ""
        AppData.isBimaEnabled = false
        AppData.showCoachLayoutInSingleView = false
        // Empties the shared seat list so that no selection carries over from an earlier test.
        setSelectedSeats(ArrayList())
    }

    fun str(id: Int): String = app.getString(id)

    /**
     * Appends the day as two-digit year, month and day to the bus number, so 1001 becomes a
     * ten-character id starting with "1001". The bus list's reservation ids are expected in this
     * form.
     */
    fun resId(base: Int, date: LocalDate = day) = "$base${date.format(DateTimeFormatter.ofPattern("yyMMdd"))}"

    /**
     * Writes the names, ids and ISO date of the search as string prefs under the keys the app
     * reads.
     */
    fun prefs(from: Int, to: Int, date: LocalDate) = listOf("pref source" to cities[from], "pref source id" to "$from",
        "pref dest" to cities[to], "pref dest id" to "$to", "pref journey date" to "$date").forEach { ModelPreferencesManager.putString(it.first, it.second) }

    /** Searches the way HomeFragment does: the prefs, then the bus list with its extras. */
    fun search(from: Int, to: Int, date: LocalDate = day): AvailableRoutesActivity {
        prefs(from, to, date)
        // The round-trip flag is false, so this always searches the onward leg; the return-leg
        // tests build their own intent.
        val intent = Intent(app, AvailableRoutesActivity::class.java)
            .putExtra(str(R.string.SCREEN_IS_ROUND), false).putExtra(str(R.string.SOURCE), cities[from])
            .putExtra(str(R.string.DESTINATION), cities[to]).putExtra(str(R.string.SOURCE_ID), "$from")
            .putExtra(str(R.string.DESTINATION_ID), "$to").putExtra(str(R.string.JOURNEY_DATE), "$date")
        return loaded(launch(intent))
    }

    fun <T : Activity> loaded(activity: T): T {
        // Requires a progress_bar view on the activity, and returns once that bar is gone, which
        // is the sign that loading ended.
        idleUntil { activity.findViewById<View>(R.id.progress_bar).visibility == View.GONE }
        return activity
    }

    fun rows(rv: RecyclerView): List<View> {
        // Measuring and laying out stand in for a real screen and make the RecyclerView attach its
        // rows. Only rows that fit within 8000 pixels are returned.
        val most = View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.AT_MOST)
        rv.measure(most, most)
        rv.layout(0, 0, rv.measuredWidth, rv.measuredHeight)
        return (0 until rv.childCount).map { rv.getChildAt(it) }
    }

    fun text(row: View, id: Int) = row.findViewById<TextView>(id).text.toString()

    /** Lays the screen out as a device would draw it (pagers make their pages then). */
    fun layout(activity: Activity) {
        // Exactly 1920 by 1920 pixels for the whole window, so the pages inside have a real size.
        val size = View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY)
        activity.window.decorView.apply { measure(size, size); layout(0, 0, 1920, 1920) }
    }

    fun buses(routes: AvailableRoutesActivity): List<String> {
        val rv = routes.findViewById<RecyclerView>(R.id.rvSearchList)
        // Returns the second space-separated word of each bus name, its number, and throws for a
        // name without a space. An empty list stands for a hidden bus list.
        return if (rv.visibility != View.VISIBLE) emptyList() else rows(rv).map { text(it, R.id.tvBusName).split(" ")[1] }
    }

    /** Taps a bus and opens the seat screen with what the bus list sends. */
    fun coach(routes: AvailableRoutesActivity, row: Int): CoachActivity {
        rows(routes.findViewById(R.id.rvSearchList))[row].performClick()
        // The started intent is relaunched as the seat screen, so the extras checked in RoutesTest
        // are what CoachActivity receives.
        return loaded(launch(startedBy(routes)))
    }

    fun seat(coach: CoachActivity, number: String): View {
        // Looks in the lower deck first. A number found in neither deck gives index -1, so no
        // child has id 0 and first throws.
        val lower = coach.seatInfoL.indexOfFirst { it.number == number }
        val (index, deck) = if (lower >= 0) lower to R.id.layoutSeatlower else coach.seatInfoU.indexOfFirst { it.number == number } to R.id.layoutSeatUpper
        val grid = coach.findViewById<ViewGroup>(deck).getChildAt(0) as GridLayout
        // The lookup relies on each seat view's id being its 1-based position in that deck's seat
        // list; for example, the third lower seat has id 3.
        return (0 until grid.childCount).map { grid.getChildAt(it) }.first { it.id == index + 1 }
    }

    fun pick(coach: CoachActivity, vararg numbers: String) = numbers.forEach { seat(coach, it).performClick() }

    fun done(coach: CoachActivity) = coach.findViewById<View>(R.id.btnSeats).performClick()

    /** The bus list's sort and filter screen, set by [choose], applied back to the list. */
    fun filter(routes: AvailableRoutesActivity, choose: (FilterActivity) -> Unit) {
        routes.findViewById<View>(R.id.layout_sort_filter).performClick()
        // The filter screen is opened for a result, and both its request and its result are copied
        // through parcels.
        val request = shadowOf(routes).nextStartedActivityForResult.intent
        val filter = launch<FilterActivity>(parceled(request))
        choose(filter)
        filter.findViewById<View>(R.id.btnApply).performClick()
        // Hands the filter's result code and a copied result intent back, as the system would when
        // FilterActivity finishes.
        shadowOf(routes).receiveResult(request, shadowOf(filter).resultCode, parceled(shadowOf(filter).resultIntent))
    }

    /** The intent as another screen gets it on a device: its extras copied, not shared. */
    private fun parceled(intent: Intent): Intent {
        val parcel = Parcel.obtain()
        intent.writeToParcel(parcel, 0)
        // Rewinding to the start is needed before reading; otherwise createFromParcel would read
        // from the end of the written data.
        parcel.setDataPosition(0)
        return Intent.CREATOR.createFromParcel(parcel).also { parcel.recycle() }
    }

    /**
     * Chooses the sort row whose radio button text matches the given string resource.
     */
    fun sortBy(filter: FilterActivity, title: Int) =
        rows(filter.findViewById(R.id.rvSortOptions)).first { text(it, R.id.rbSortBy) == str(title) }.findViewById<View>(R.id.rbSortBy).performClick()
}

class RoutesTest : RoutesSeatsBase() {

    @Test
    fun busListOpensTheSeatScreen() {
        val routes = search(1, 2)
        assertEquals(getDateMD("$day"), routes.findViewById<TextView>(R.id.tvDate).text.toString())
        // Bengaluru to Mysuru has three buses, listed in this order before any sort.
        assertEquals(listOf("1001", "1002", "6001"), buses(routes))
        rows(routes.findViewById(R.id.rvSearchList))[0].performClick()
        val next = startedBy(routes)
        assertEquals(CoachActivity::class.java.name, next.component!!.className)
        assertEquals(resId(1001), next.getStringExtra(str(R.string.RESERVATION_ID)))
        assertEquals("$day", next.getStringExtra(str(R.string.JOURNEY_DATE)))
        assertEquals("101", next.getStringExtra(str(R.string.BOARDING_AT)))
        // The chosen reservation is also saved in prefs for later screens.
        assertEquals(resId(1001), ModelPreferencesManager.getString("pref reservation id"))
        // The next-date arrow reloads the list for the following day, so the second bus's id ends
        // in that day.
        routes.findViewById<View>(R.id.imgNextDate).performClick()
        loaded(routes)
        assertEquals(getDateMD("${day.plusDays(1)}"), routes.findViewById<TextView>(R.id.tvDate).text.toString())
        rows(routes.findViewById(R.id.rvSearchList))[1].performClick()
        assertEquals(resId(1002, day.plusDays(1)), startedBy(routes).getStringExtra(str(R.string.RESERVATION_ID)))
    }

    @Test
    fun quickFiltersAndTheLegThatOpensLater() {
        val routes = search(1, 2)
        routes.findViewById<View>(R.id.layout_sleeper).performClick()
        // The sleeper filter leaves only 6001, whose booking opens later. Tapping it starts
        // nothing and shows a toast beginning with bookingAvailableLabel.
        assertEquals(listOf("6001"), buses(routes))
        rows(routes.findViewById(R.id.rvSearchList))[0].performClick()
        assertNull(shadowOf(routes).nextStartedActivity)
        assert(ShadowToast.getTextOfLatestToast().startsWith(str(R.string.bookingAvailableLabel)))
        // Trace: seater gives 1001 and 1002, AC narrows that to 1001, and non-AC then gives 1002,
        // so non-AC does not add to AC.
        routes.findViewById<View>(R.id.layout_seater).performClick()
        assertEquals(listOf("1001", "1002"), buses(routes))
        routes.findViewById<View>(R.id.layout_ac).performClick()
        assertEquals(listOf("1001"), buses(routes))
        routes.findViewById<View>(R.id.layout_non_ac).performClick()
        assertEquals(listOf("1002"), buses(routes))
        rows(routes.findViewById(R.id.rvSearchList))[0].performClick()
        assertEquals(resId(1002), startedBy(routes).getStringExtra(str(R.string.RESERVATION_ID)))
    }

    @Test
    fun sortAndFilterScreen() {
        val routes = search(1, 2)
        filter(routes) {
            sortBy(it, R.string.earlyDeparture)
            // Picks the third departure-time row; together with layout_single_unselected, only
            // 1002 remains.
            rows(it.findViewById(R.id.rvDeparture))[2].performClick()
            it.findViewById<View>(R.id.layout_single_unselected).performClick()
        }
        assertEquals(listOf("1002"), buses(routes))
        // Clear resets the filters, so all three buses return in early-departure order.
        filter(routes) { it.findViewById<View>(R.id.btnClear).performClick(); sortBy(it, R.string.earlyDeparture) }
        assertEquals(listOf("1001", "1002", "6001"), buses(routes))
        filter(routes) { sortBy(it, R.string.lateDeparture) }
        // Late departure reverses that order, and cheapest first gives 1002, 1001, 6001.
        assertEquals(listOf("6001", "1002", "1001"), buses(routes))
        filter(routes) { sortBy(it, R.string.cheapestFirst) }
        assertEquals(listOf("1002", "1001", "6001"), buses(routes))
    }

    @Test
    fun noServiceView() {
        // Pune has no bus to Mysuru, and 31 days ahead lies beyond the 30 advanceBookingDays, so
        // both searches show the no-service layout.
        for (routes in listOf(search(6, 2), search(1, 2, LocalDate.now().plusDays(31)))) {
            assertEquals(View.VISIBLE, routes.findViewById<View>(R.id.layout_no_service_bottom).visibility)
            assertEquals(View.GONE, routes.findViewById<View>(R.id.layout_available_route).visibility)
        }
    }

    @Test
    fun returnLegSearchesTheReturnDate() {
        // The return leg reads source, destination and return date from prefs, since its intent
        // carries only the round-trip flag.
        AppData.isRoundTrip = true
        prefs(1, 2, day)
        ModelPreferencesManager.putString("pref journey date changed", "${day.plusDays(1)}")
        ModelPreferencesManager.putString("pref return date", "${day.plusDays(2)}")
        val back = loaded(launch<AvailableRoutesActivity>(Intent(app, AvailableRoutesActivity::class.java).putExtra(str(R.string.SCREEN_IS_ROUND), true)))
        // The header shows the leg reversed, destination first.
        assertEquals("Mysuru-Bengaluru", back.findViewById<TextView>(R.id.tv_back).text.toString())
        assertEquals(listOf("2001"), buses(back))
        rows(back.findViewById(R.id.rvSearchList))[0].performClick()
        // The reservation uses the return date, two days after day, not the changed journey date
        // one day after.
        assertEquals(resId(2001, day.plusDays(2)), startedBy(back).getStringExtra(str(R.string.RESERVATION_ID)))
        // The return reservation is stored under its own key, separate from the onward one.
        assertEquals(resId(2001, day.plusDays(2)), ModelPreferencesManager.getString("pref reservation id return"))
    }

    @Test
    fun cancellationPolicies() {
        val screen = loaded(launch<CancellationPoliciesActivity>())
        val rows = rows(screen.findViewById(R.id.rvCancellationPolicies))
        assertEquals(4, rows.size)
        assertEquals("More than 48 hours before departure", text(rows[0], R.id.tvTimeLimit))
        assertEquals("100%", text(rows[3], R.id.tvPercentage))
    }
}

class SeatsTest : RoutesSeatsBase() {

    @Test
    fun seatsSelectedGoOnToThePoints() {
        // Bengaluru to Mangaluru, first bus, whose reservation is 3001.
        val coach = coach(search(1, 3), 0)
        // Each deck label counts that deck's available seats: 16 each here.
        assertEquals("LOWER (16)", coach.findViewById<TextView>(R.id.lowertab).text.toString())
        assertEquals("UPPER (16)", coach.findViewById<TextView>(R.id.uppertab).text.toString())
        assertEquals(3, coach.findViewById<com.google.android.material.tabs.TabLayout>(R.id.tabs_bus).tabCount)
        // Switching the pager and laying out the screen makes the info tabs' fragments create
        // their views, which are then found by class name.
        coach.findViewById<ViewPager>(R.id.viewpager_bus).currentItem = 1
        layout(coach)
        val tabs = coach.supportFragmentManager.fragments.associateBy { it.javaClass.simpleName }
        assertEquals("WiFi", text(rows(tabs.getValue("BusAmenitiesFragment").requireView().findViewById(R.id.rvBusAmenities))[0], R.id.tv_amenities))
        assertEquals(4, rows(tabs.getValue("BusPoliciesFragment").requireView().findViewById(R.id.rvBusPolicies)).size)
        pick(coach, "L1", "L4")
        assertEquals("Seats: L1,L4", coach.findViewById<TextView>(R.id.tvSelectedSeats).text.toString())
        // Two seats totalling 2400. The label shows the currency code and two decimals, while the
        // pref keeps "2400.0".
        assertEquals("INR  2400.00", coach.findViewById<TextView>(R.id.tvTotalFare).text.toString())
        done(coach)
        val next = startedBy(coach)
        assertEquals(BoardingDroppingActivity::class.java.name, next.component!!.className)
        assertEquals(resId(3001), next.getStringExtra(str(R.string.RESERVATION_ID)))
        assertEquals("2400.0", ModelPreferencesManager.getString("pref total fare"))
        assertEquals(listOf("L1", "L4"), getSelectedSeats().map { it.number })
    }

    @Test
    fun busInfoSheetComesBackAfterARotation() {
        val routes = search(1, 3)
        rows(routes.findViewById(R.id.rvSearchList))[0].performClick()
        // A controller is built instead of using launch, so the activity can be recreated as on a
        // rotation.
        val controller = Robolectric.buildActivity(CoachActivity::class.java, startedBy(routes)).setup()
        loaded(controller.get()).findViewById<View>(R.id.bottombar).performClick()
        // Idling lets the bottom sheet's fragment transaction complete, so the sheet exists to be
        // saved and restored by recreate.
        shadowOf(Looper.getMainLooper()).idle()
        controller.recreate()
        // The restored sheet is found by its tag and still has its three tabs.
        val sheet = loaded(controller.get()).supportFragmentManager.findFragmentByTag("ActionBottomDialog") as ActionBottomDialogFragment
        assertEquals(3, sheet.requireView().findViewById<com.google.android.material.tabs.TabLayout>(R.id.tabs_bus).tabCount)
    }

    @Test
    fun bookedSeatsAndThePriceFilter() {
        // Marking L5 booked drops the lower count from 16 to 15, and tapping that seat is then
        // refused.
        backend.markSeatsBooked(resId(3001), listOf("L5"))
        val coach = coach(search(1, 3), 0)
        assertEquals("LOWER (15)", coach.findViewById<TextView>(R.id.lowertab).text.toString())
        pick(coach, "L5")
        assertEquals(str(R.string.seatIsBooked), ShadowToast.getTextOfLatestToast())
        assertEquals(str(R.string.noSeatSelected), coach.findViewById<TextView>(R.id.tvSelectedSeats).text.toString())
        val chips = coach.findViewById<ViewGroup>(R.id.layout_filter_price)
        // ALL comes first, then the four fare chips in the order shown.
        assertEquals(listOf("ALL", "INR 1200", "INR 1300", "INR 1050", "INR 1150"), (0 until chips.childCount).map { text(chips.getChildAt(it), R.id.tvFilterPrice) })
        // With chip 3, INR 1050, chosen, the upper label counts 11 and the lower deck is hidden.
        // Choosing ALL shows the decks again.
        chips.getChildAt(3).findViewById<View>(R.id.layoutFilter).performClick()
        assertEquals("UPPER (11)", coach.findViewById<TextView>(R.id.uppertab).text.toString())
        assertEquals(View.GONE, coach.findViewById<View>(R.id.layoutSeatlower).visibility)
        chips.getChildAt(0).findViewById<View>(R.id.layoutFilter).performClick()
        assertEquals(View.VISIBLE, coach.findViewById<View>(R.id.layoutSeatUpper).visibility)
    }

    @Test
    fun seatLimitAndReturnLegCount() {
        AppData.maxSeats = 2
        var coach = coach(search(1, 2), 0)
        // Three seats against maxSeats 2, so done is refused with the restriction toast and starts
        // nothing.
        pick(coach, "1", "2", "5")
        done(coach)
        assertEquals(str(R.string.selectSeatRestrictionMsg), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(coach).nextStartedActivity)

        AppData.isRoundTrip = true
        ModelPreferencesManager.putString("pref return date", "${day.plusDays(2)}")
        // Two placeholder seats stand for the onward selection that the return leg must match.
        setSelectedSeats(arrayListOf(SeatDetail(), SeatDetail()))
        val back = loaded(launch<AvailableRoutesActivity>(Intent(app, AvailableRoutesActivity::class.java).putExtra(str(R.string.SCREEN_IS_ROUND), true)))
        coach = coach(back, 0)
        // One return seat is fewer than the two onward seats, so done is refused.
        pick(coach, "1")
        done(coach)
        assertEquals(str(R.string.returnJourneySeatCountLessNote), ShadowToast.getTextOfLatestToast())
        // After seats 2 and 5 are picked, the more-note toast shows. Done then goes on, flagged as
        // the return leg.
        pick(coach, "2", "5")
        assertEquals(str(R.string.returnJourneySeatCountMoreNote), ShadowToast.getTextOfLatestToast())
        done(coach)
        assertEquals(true, startedBy(coach).getBooleanExtra(str(R.string.SCREEN_IS_ROUND), false))
    }
}

class PointsTest : RoutesSeatsBase() {

    private fun points(from: Int, to: Int): BoardingDroppingActivity {
        val coach = coach(search(from, to), 0)
        // Picks whichever lower seat is first available on that bus.
        pick(coach, coach.seatInfoL.first { it.available == true }.number!!)
        done(coach)
        // Laying out the screen makes the pager create the boarding and dropping fragments that
        // list looks up.
        return launch<BoardingDroppingActivity>(startedBy(coach)).also { layout(it) }
    }

    /**
     * Finds the first fragment of the given class, and throws if the pager has not created one.
     */
    private fun list(bd: BoardingDroppingActivity, fragment: Class<*>) =
        bd.supportFragmentManager.fragments.first { fragment.isInstance(it) }.requireView().findViewById<RecyclerView>(R.id.rvBoardingDroppingPoints)

    @Test
    fun boardingThenDroppingOpensTravellers() {
        val bd = points(1, 2)
        val boarding = rows(list(bd, BoardingPointFragment::class.java))
        assertEquals(listOf("Majestic", "Shanthinagar", "Kengeri"), boarding.map { text(it, R.id.tvPointName) })
        boarding[1].performClick()
        // Choosing a boarding point moves the pager to the dropping page, index 1.
        assertEquals(1, bd.findViewById<ViewPager>(R.id.viewpagerPoints).currentItem)
        assertEquals("Shanthinagar", getBoardingPoint().name)
        // The boarding point's time is saved as the departure time.
        assertEquals("06:50 AM", ModelPreferencesManager.getString("pref departure time"))
        assertEquals("$day", AppData.bpDate)
        rows(list(bd, DroppingPointFragment::class.java))[1].performClick()
        val next = startedBy(bd)
        assertEquals(TravellersActivity::class.java.name, next.component!!.className)
        assertEquals("Mysuru", next.getStringExtra(str(R.string.DESTINATION)))
        assertEquals("Mysuru Bus Stand", getDroppingPoint().name)
        // On this route, the boarding and arrival dates are both the travel day.
        assertEquals("$day", AppData.arrivalDate)
        assertEquals("$day", ModelPreferencesManager.getString("pref journey date day"))
    }

    @Test
    fun roundTripPointsGoOnToTheReturnLeg() {
        AppData.isRoundTrip = true
        // Cleared so that the assertion below shows the onward dropping pick sets it.
        AppData.arrivalDate = ""
        ModelPreferencesManager.putString("pref return date", "${day.plusDays(2)}")
        var bd = points(1, 2)
        rows(list(bd, BoardingPointFragment::class.java))[0].performClick()
        rows(list(bd, DroppingPointFragment::class.java))[1].performClick()
        // With round trips on, choosing the dropping point opens the return bus list instead of
        // travellers.
        val back = loaded(launch<AvailableRoutesActivity>(startedBy(bd)))
        assertEquals("$day", AppData.arrivalDate)
        assertEquals(str(R.string.TRUE), ModelPreferencesManager.getString("pref is return type"))
        val coach = coach(back, 0)
        pick(coach, "1")
        done(coach)
        bd = launch<BoardingDroppingActivity>(startedBy(coach)).also { layout(it) }
        // The return points screen works on the return date, two days after day.
        assertEquals("${day.plusDays(2)}", ModelPreferencesManager.getString("pref journey date day return"))
        rows(list(bd, BoardingPointFragment::class.java))[1].performClick()
        rows(list(bd, DroppingPointFragment::class.java))[1].performClick()
        assertEquals(TravellersActivity::class.java.name, startedBy(bd).component!!.className)
        assertEquals("Kuvempunagar", getBoardingPointReturn().name)
        assertEquals("Majestic", getDroppingPointReturn().name)
        assertEquals("${day.plusDays(2)}", AppData.arrivalDateR)
        // The return-leg picks leave the onward boarding point, Majestic, unchanged.
        assertEquals("Majestic", getBoardingPoint().name)
    }

    @Test
    fun pointsNearASearchedPlace() {
        val bd = points(1, 5)
        val fragment = bd.supportFragmentManager.fragments.first { it is BoardingPointFragment }
        // Opens the place search for a result from the boarding page.
        fragment.requireView().findViewById<View>(R.id.layout_select_drop_point).performClick()
        val request = shadowOf(bd).nextStartedActivityForResult.intent
        val places = launch<SearchNearPlaces>(request)
        places.findViewById<EditText>(R.id.autoCompleteTextView).setText("Nela")
        val listView = places.findViewById<ListView>(R.id.item_listview)
        idleUntil { (listView.adapter?.count ?: 0) > 0 }
        assertEquals("Nelamangala", listView.adapter.getItem(0))
        listView.performItemClick(null, 0, 0)
        idleUntil { places.isFinishing }
        // The result is delivered with code 1, after which the boarding list is reordered for the
        // chosen place.
        shadowOf(bd).receiveResult(request, 1, shadowOf(places).resultIntent)
        val sorted = rows(list(bd, BoardingPointFragment::class.java))
        assertEquals(listOf("Jalahalli Cross", "Majestic", "Shanthinagar"), sorted.map { text(it, R.id.tvPointName) })
        sorted[0].performClick()
        assertEquals("Jalahalli Cross", getBoardingPoint().name)
        assertEquals("Jalahalli Cross", bd.findViewById<TextView>(R.id.tvBoardingPoint).text.toString())
    }

    @Test
    fun pointsPricedByTheOperator() {
        // With operator point fares on, the seat screen lets the boarding point be chosen from its
        // source row.
        AppData.isAllowBpDpFare = true
        val routes = search(1, 2)
        rows(routes.findViewById(R.id.rvSearchList))[0].performClick()
        // A controller is used so the screen can be paused and resumed around the result, as when
        // another screen covers it.
        val controller = Robolectric.buildActivity(CoachActivity::class.java, startedBy(routes)).setup()
        val coach = loaded(controller.get())
        coach.findViewById<View>(R.id.source_layout).performClick()
        val request = shadowOf(coach).nextStartedActivityForResult.intent
        val picker = launch<BoardingDroppingPointActivity>(request)
        picker.findViewById<EditText>(R.id.et_search).setText("ken")
        // "ken" puts Kengeri first, and its id 103 is saved as the boarding id.
        rows(picker.findViewById(R.id.rvCity))[0].performClick()
        assertEquals("103", ModelPreferencesManager.getString("pref boarding id"))
        controller.pause()
        // Delivering the result while paused and then resuming follows the order in which
        // callbacks arrive on a device.
        shadowOf(coach).receiveResult(request, Activity.RESULT_OK, shadowOf(picker).resultIntent)
        controller.resume()
        loaded(coach)
        assertEquals("Kengeri,Bengaluru - 07:20 AM", coach.findViewById<TextView>(R.id.tv_source).text.toString())
        val chips = coach.findViewById<ViewGroup>(R.id.layout_filter_price)
        // With Kengeri chosen, the price chips list that point's fares, 469 and 420.
        assertEquals(listOf("ALL", "INR 469", "INR 420"), (0 until chips.childCount).map { text(chips.getChildAt(it), R.id.tvFilterPrice) })
    }

    @Test
    fun pointMapShowsThePoint() {
        val map = launch<LocateMapActivity>(Intent(app, LocateMapActivity::class.java)
            .putExtra(str(R.string.BOARDING_OR_DROPPING), str(R.string.BoardingPoint)).putExtra(str(R.string.LANDMARK), "Opp. BMTC Depot")
            .putExtra(str(R.string.BoardingPoint), "Shanthinagar").putExtra(str(R.string.LATITUDE), "12.9569").putExtra(str(R.string.LONGITUDE), "77.5963"))
        assertEquals("Shanthinagar", map.findViewById<TextView>(R.id.tvPointName).text.toString())
        // The coordinates line includes the latitude extra.
        assert(map.findViewById<TextView>(R.id.tvPointCoordinates).text.contains("12.9569"))
    }
}
