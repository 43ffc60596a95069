/*
 * Tests the travellers screen and the wallet screens on top of PayAppTest, which stores what
 * earlier screens would have left behind. The tests call things in a fixed order: startApp loads
 * operator settings, signIn runs where a customer is needed, and pickSeats stores schedule, seats,
 * fares and dates, before any screen is launched. Row, text and click helpers drive RecyclerView
 * rows, and paymentSeats reduces the SeatDetails sent to the payment screen to short strings.
 * WalletTest also does the browser's work: it posts the app's generated HTML form to the backend
 * gateway over OkHttp and reports the resulting URL to the gateway screen's WebViewClient.
 */
package com.pelvemex.mba.tsoperator

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.pelvemex.mba.tsoperator.activity.AddMoneyActivity
import com.pelvemex.mba.tsoperator.activity.CalendarActivity
import com.pelvemex.mba.tsoperator.activity.ExistingCustomerActivity
import com.pelvemex.mba.tsoperator.activity.PaymentDetailsActivity
import com.pelvemex.mba.tsoperator.activity.PaymentGatewayActivity
import com.pelvemex.mba.tsoperator.activity.TravellersActivity
import com.pelvemex.mba.tsoperator.activity.WalletInfoActivity
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.pojo.available_routes.Result
import com.pelvemex.mba.tsoperator.pojo.payment_html_response.HtmlResponse
import com.pelvemex.mba.tsoperator.pojo.pincodeDetails.PinCodeDetailsResponse
import com.pelvemex.mba.tsoperator.pojo.seats.SeatDetails
import com.pelvemex.mba.tsoperator.pojo.service_details.SeatDetail
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.setIsGSTApplicable
import com.pelvemex.mba.tsoperator.util.common.setSchedule
import com.pelvemex.mba.tsoperator.util.common.setScheduleReturn
import com.pelvemex.mba.tsoperator.util.common.setSelectedSeats
import com.pelvemex.mba.tsoperator.util.common.setSelectedSeatsReturn
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** What the earlier screens leave behind (operator settings, login, picked service and seats), and view helpers. */
abstract class PayAppTest : AppTest() {
    /**
     * This is a getter, so every use calls create on the client again.
     */
    val api: ApiInterface get() = APIClient.getClient()!!.create(ApiInterface::class.java)

    /** The launcher screen loads the operator's settings into AppData, as on every start. */
    fun startApp() = afterSplash()

    /** What the seat screen stores before it opens the travellers screen. */
    fun pickSeats(vararg seats: String, returnSeats: List<String> = listOf()) {
        // Both onward and return schedules are stored even for a one-way trip; only the empty
        // return dates below make the trip one-way.
        setSchedule(Result().apply { origin = "Bengaluru"; destination = "Mysuru"; depTime = "06:30"; arrTime = "09:45" })
        // Each onward seat costs 650 and each return seat 600. The stored total counts only onward
        // seats, so pickSeats("5", "6") stores "1300.0" whatever the return seats are.
        setSelectedSeats(seats.map { SeatDetail().apply { number = it; fare = "650" } }.toMutableList())
        setSelectedSeatsReturn(returnSeats.map { SeatDetail().apply { number = it; fare = "600" } }.toMutableList())
        setScheduleReturn(Result().apply { origin = "Mysuru"; destination = "Bengaluru"; depTime = "18:00"; arrTime = "21:15" })
        ModelPreferencesManager.putString("pref total fare", "${650.0 * seats.size}")
        ModelPreferencesManager.putString("pref journey date day", "2025-01-15")
        // With no return seats both return keys are empty; otherwise both get 2025-01-20.
        val back = if (returnSeats.isEmpty()) "" else "2025-01-20"
        ModelPreferencesManager.putString("pref return date", back)
        ModelPreferencesManager.putString("pref journey date day return", back)
        // GST starts off, and the GST test turns it on itself after pickSeats.
        setIsGSTApplicable(false)
    }

    fun openTravellers(): TravellersActivity {
        val intent = Intent(app, TravellersActivity::class.java).putExtra(app.getString(R.string.SOURCE), "Majestic")
            .putExtra(app.getString(R.string.DESTINATION), "Mysuru Bus Stand")
        return launch(intent)
    }

    /** Waits while frames are drawn (lists lay out their rows on a frame). */
    fun laidOut(condition: () -> Boolean) = idleUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); condition() }

    /**
     * getChildAt counts laid-out child views, not adapter positions, so i matches a row only while
     * the whole list is on screen.
     */
    fun row(a: Activity, list: Int, i: Int): View {
        laidOut { a.findViewById<RecyclerView>(list).getChildAt(i) != null }
        return a.findViewById<RecyclerView>(list).getChildAt(i)
    }

    fun View.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    fun View.click(id: Int) = findViewById<View>(id).performClick()

    fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    /**
     * The female or male button shows up as Ms or Mr in the payment seats.
     */
    fun fillRow(row: View, first: String, last: String, age: String, female: Boolean) {
        row.type(R.id.etFirstName, first); row.type(R.id.etLastName, last); row.type(R.id.etAge, age)
        row.click(if (female) R.id.rb_female else R.id.rb_male)
    }

    /** The seats handed to the payment screen, as "seat:name:sex:age". */
    fun paymentSeats(from: Activity, next: Intent = startedBy(from)): List<String> {
        // Onward seats come before return seats, and names are trimmed, so a female Asha Rao aged
        // 34 on seat 5 reads "5:Asha Rao:Ms:34". The default argument takes the next started
        // intent, so a caller that already took it with startedBy must pass it in.
        assertEquals(PaymentDetailsActivity::class.java.name, next.component!!.className)
        val details = next.getSerializableExtra(app.getString(R.string.SEAT_DETAILS)) as SeatDetails
        return (details.seats + details.seatsReturn).map { "${it.seatNumber}:${it.name?.trim()}:${it.sex}:${it.age}" }
    }

    /**
     * One client serves every form post and gateway call in these tests.
     */
    val http = OkHttpClient()

    /** What the WebView does with the app's auto-submitting form in [request]: posts it to its action; returns the page. */
    fun postAppForm(request: Intent): String {
        val html = (request.getSerializableExtra(app.getString(R.string.HTML_BODY)) as HtmlResponse).htmlBody!!
        val form = FormBody.Builder().apply {
            // Only single-quoted name='…' value='…' pairs in that order are picked up, and each
            // becomes a form field.
            Regex("name='([^']*)' value='([^']*)'").findAll(html).forEach { add(it.groupValues[1], it.groupValues[2]) }
        }.build()
        // The first single-quoted action attribute is the target; a page without one throws on the
        // !!.
        return http.newCall(Request.Builder().url(Regex("action='([^']*)'").find(html)!!.groupValues[1]).post(form).build())
            .execute().body()!!.string()
    }
}

/**
 * Each test picks seats, with or without signing in, fills the travellers screen, then checks
 * either what it sends to the payment screen or the message it refuses with.
 */
class TravellersTest : PayAppTest() {

    @Test
    fun travellersFillRowsAndOpenPayment() {
        startApp(); signIn(); pickSeats("5", "6")
        val t = openTravellers()
        val first = row(t, R.id.rvTravellers, 0)
        // With a signed-in customer, the first row's first name and the contact email come already
        // filled.
        assertEquals("Asha", first.text(R.id.etFirstName))
        assertEquals(View.GONE, first.findViewById<View>(R.id.layoutPassport).visibility)
        assertEquals("asha@example.com", t.findViewById<TextView>(R.id.etEmail).text.toString())
        fillRow(first, "Asha", "Rao", "34", true)
        fillRow(row(t, R.id.rvTravellers, 1), "Vikram", "Rao", "38", false)
        t.click(R.id.proceed)
        val next = startedBy(t)
        assertEquals(listOf("5:Asha Rao:Ms:34", "6:Vikram Rao:Mr:38"), paymentSeats(t, next))
        val details = next.getSerializableExtra(t.getString(R.string.SEAT_DETAILS)) as SeatDetails
        assertEquals("9876543210", details.contacts!!.mobileNumber)
        assertEquals("Majestic", next.getStringExtra(t.getString(R.string.SOURCE)))
        // GST is off after pickSeats, so neither GST nor pincode extras are sent.
        assertTrue(!next.hasExtra("pin_code_info") && !next.hasExtra("gst_id"))
    }

    @Test
    fun rowsAndContactAreCheckedAsTheOperatorConfigures() {
        // The ID type is made mandatory in the backend's operator settings before startApp loads
        // them.
        backend.section("operator").getAsJsonObject("passengerDetailsConfig").addProperty("idType", "Mandatory")
        startApp(); signIn(); pickSeats("7")
        val t = openTravellers()
        val r = row(t, R.id.rvTravellers, 0)
        fillRow(r, "", "Rao", "", true)
        // Each proceed stops at the first failing check, so the fields are fixed one at a time in
        // the order name, age, email, mobile, card type.
        t.click(R.id.proceed)
        assertEquals("Please enter name", r.findViewById<EditText>(R.id.etFirstName).error)
        r.type(R.id.etFirstName, "Asha"); t.click(R.id.proceed)
        assertEquals("Please enter age", r.findViewById<EditText>(R.id.etAge).error)
        r.type(R.id.etAge, "34")
        t.findViewById<EditText>(R.id.etEmail).setText("asha@"); t.click(R.id.proceed)
        assertEquals("Please enter a valid email id", toast())
        t.findViewById<EditText>(R.id.etEmail).setText("asha@example.com")
        t.findViewById<EditText>(R.id.etMobileNumber).setText("98765"); t.click(R.id.proceed)
        assertEquals(t.getString(R.string.enterCorrectNumber), toast())
        t.findViewById<EditText>(R.id.etMobileNumber).setText("9876543210")
        t.click(R.id.proceed)
        assertEquals("Please select card type", toast())
        // The card-type refusal also keeps the payment screen from starting.
        assertNull(shadowOf(t).nextStartedActivity)
        r.findViewById<Spinner>(R.id.spinnerCardType).setSelection(3)
        r.type(R.id.etCardNumber, "KA0420110012345"); t.click(R.id.proceed)
        val seat = (startedBy(t).getSerializableExtra(t.getString(R.string.SEAT_DETAILS)) as SeatDetails).seats.single()
        assertEquals("3:KA0420110012345", "${seat.idCardType}:${seat.idCardNumber}")
    }

    @Test
    fun gstPincodeFillsStateAndCity() {
        // Pincode is made mandatory for GST in the operator settings, and GST is turned on through
        // both the setter and the preference, because pickSeats turned it off.
        backend.section("operator").add("gstValidation", Gson().toJsonTree(mapOf("pinCode" to "mandatory")))
        startApp(); signIn(); pickSeats("7")
        setIsGSTApplicable(true); ModelPreferencesManager.putBoolean("pref gst applicable", true)
        val t = openTravellers()
        fillRow(row(t, R.id.rvTravellers, 0), "Asha", "Rao", "34", true)
        // Before business travel is ticked, proceed is refused for the missing pincode.
        t.click(R.id.proceed)
        assertEquals("Please enter valid pincode", toast())
        t.click(R.id.chkBusinessTravel)
        val pin = t.findViewById<EditText>(R.id.etPincode)
        // An unknown pincode only raises a toast naming it. A known one fills city and state and
        // marks that state as selected in stateList.
        pin.setText("999999"); idleUntil { toast() == "Invalid pincode 999999" }
        pin.setText("570001")
        idleUntil { t.findViewById<EditText>(R.id.etCity).text.toString() == "Mysuru" }
        assertEquals("Karnataka", t.findViewById<EditText>(R.id.etStateList).text.toString())
        assertEquals("Karnataka", t.stateList.single { it.selected }.name)
        t.click(R.id.etStateList)
        val states = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.stateRV)
        laidOut { states.childCount > 0 }
        // The state dialog's first entry, Delhi, replaces the filled state.
        states.getChildAt(0).performClick()
        assertEquals("Delhi", t.findViewById<EditText>(R.id.etStateList).text.toString())
        // A GST number registered in another state is refused with a toast naming both states. A
        // matching one sets the state back to Karnataka.
        t.findViewById<EditText>(R.id.etGst).setText("30ABCDE1234F1Z5")
        idleUntil { toast() == "The GST number is registered in Goa, not in Karnataka" }
        t.findViewById<EditText>(R.id.etGst).setText("29ABCDE1234F1Z5")
        idleUntil { t.findViewById<EditText>(R.id.etStateList).text.toString() == "Karnataka" }
        t.click(R.id.proceed)
        // A registration name is still required once the GST number passes.
        assertEquals("Please enter Registration Name", toast())
        t.findViewById<EditText>(R.id.etResistrationName).setText("Rao Textiles")
        t.click(R.id.proceed)
        val next = startedBy(t)
        // The GST number, the registration name and the pincode details as JSON go as extras, and
        // the GST number is also saved to preferences.
        assertEquals("29ABCDE1234F1Z5:Rao Textiles", "${next.getStringExtra("gst_id")}:${next.getStringExtra("gst_name")}")
        val gst = Gson().fromJson(next.getStringExtra("pin_code_info"), PinCodeDetailsResponse::class.java)
        assertEquals("570001 Karnataka Mysuru", "${gst.pinCode} ${gst.state} ${gst.city}")
        assertEquals("29ABCDE1234F1Z5", ModelPreferencesManager.getString("pref gst number"))
    }

    @Test
    fun savedTravellersFillRowsUpToTheSeatCount() {
        startApp(); signIn(); pickSeats("5", "6")
        val t = openTravellers()
        // Waiting for the second row makes sure both seats' rows exist before the saved list
        // opens.
        row(t, R.id.rvTravellers, 1)
        t.click(R.id.tvExistingCustomer)
        val request = startedBy(t)
        // The saved-travellers screen may pick no more people than there are seats, here 2.
        assertEquals(2, request.getIntExtra(t.getString(R.string.MAX_SELECTION), 0))
        val saved = launch<ExistingCustomerActivity>(request)
        // Three saved travellers are ticked against a limit of two, so Add is refused; unticking
        // Lakshmi leaves two.
        val boxes = (0 until 3).map { row(saved, R.id.rvTravellersList, it).findViewById<CheckBox>(R.id.chkExistingTraveller) }
        boxes.forEach { it.performClick() }
        saved.click(R.id.btnAdd)
        assertEquals("You can't select more than 2 passenger", toast())
        boxes.single { it.text.contains("Lakshmi") }.performClick()
        saved.click(R.id.btnAdd)
        // The saved screen was launched on its own, so its result code and intent are delivered to
        // the travellers screen by hand.
        shadowOf(t).receiveResult(request, shadowOf(saved).resultCode, shadowOf(saved).resultIntent)
        // The first row takes the saved traveller's sex, seen as the checked female button.
        assertTrue(row(t, R.id.rvTravellers, 0).findViewById<RadioButton>(R.id.rb_female).isChecked)
        t.click(R.id.proceed)
        assertEquals(listOf("5:Asha Rao:Ms:34", "6:Vikram Rao:Mr:38"), paymentSeats(t))
    }

    @Test
    fun roundTripReturnRowsKeepTheirOwnPassengers() {
        // Passport details are enabled in the operator settings, so each row shows the passport
        // layout.
        backend.section("operator").addProperty("isPassportDetailEnabled", true)
        startApp(); signIn(); pickSeats("5", returnSeats = listOf("12"))
        val t = openTravellers()
        assertEquals(View.VISIBLE, t.findViewById<View>(R.id.layout_trip_return).visibility)
        val onward = row(t, R.id.rvTravellers, 0)
        assertEquals(View.VISIBLE, onward.findViewById<View>(R.id.layoutPassport).visibility)
        fillRow(onward, "Asha", "Rao", "34", true)
        onward.findViewById<TextView>(R.id.tvIssueDate).text = "01-02-2020"
        // The return list's first row must exist before the onward passengers are copied into it.
        row(t, R.id.rvTravellersReturn, 0)
        t.click(R.id.chkCopyOnward)
        // Tapping the return row's issue date opens the calendar, and its result goes back by hand
        // with the calendar tag and a new date.
        row(t, R.id.rvTravellersReturn, 0).click(R.id.tvIssueDate)
        val calendar = startedBy(t)
        assertEquals(CalendarActivity::class.java.name, calendar.component!!.className)
        shadowOf(t).receiveResult(calendar, Activity.RESULT_OK, Intent().putExtra(t.getString(R.string.SCREEN_TAG), CalendarActivity.TAG)
            .putExtra(t.getString(R.string.CALENDER_DATE), "05-06-2021"))
        t.click(R.id.proceed)
        val next = startedBy(t)
        // The copy gives the return seat the same passenger, but the issue dates stay separate:
        // 01-02-2020 onward and 05-06-2021 on return.
        assertEquals(listOf("5:Asha Rao:Ms:34", "12:Asha Rao:Ms:34"), paymentSeats(t, next))
        val details = next.getSerializableExtra(t.getString(R.string.SEAT_DETAILS)) as SeatDetails
        assertEquals("01-02-2020 05-06-2021", "${details.seats[0].passportIssueDate} ${details.seatsReturn[0].passportIssueDate}")
    }

    @Test
    fun guestSignsUpWithOtpThenPays() {
        // With login type Auto and no signIn, proceed asks the guest to create a login.
        backend.section("operator").addProperty("loginType", "Auto")
        startApp(); pickSeats("9")
        val t = openTravellers()
        fillRow(row(t, R.id.rvTravellers, 0), "Meera", "Nair", "29", true)
        t.findViewById<EditText>(R.id.etEmail).setText("meera@example.com")
        t.findViewById<EditText>(R.id.etMobileNumber).setText("9988776655")
        t.click(R.id.proceed)
        val signup = latestDialog()
        assertEquals(t.getString(R.string.createLogin), signup.findViewById<TextView>(R.id.tvTitle).text.toString())
        signup.findViewById<View>(R.id.btn_right).performClick()
        // Identity checks tell a new dialog from the previous one, since each step opens a fresh
        // dialog.
        idleUntil { latestDialog() !== signup }
        val first = latestDialog()
        first.findViewById<View>(R.id.tvResendOtp).performClick()
        idleUntil { latestDialog() !== first }
        val otps = backend.data.getAsJsonObject("otps")
        // Two OTPs are stored for the mobile number, one from the first send and one from resend,
        // and the last stored one is typed in.
        assertEquals(2, otps.entrySet().count { it.value.asJsonObject["mobile"].asString == "9988776655" })
        val dialog = latestDialog()
        dialog.findViewById<EditText>(R.id.etOtp).setText(otps.entrySet().last().value.asJsonObject["otp"].asString)
        dialog.findViewById<View>(R.id.btn_right).performClick()
        assertEquals(listOf("9:Meera Nair:Ms:29"), paymentSeats(t))
        assertEquals("meera@example.com", ModelPreferencesManager.getLoginResponse()!!.body!!.customer!!.email)
        // The new customer's stored password differs from the mobile number.
        assertNotEquals("9988776655", customer("mobileNumber", "9988776655")!!["password"].asString)
    }
}

/** A tall screen, so that a tab's whole list is laid out. */
@Config(qualifiers = "h1600dp")
class WalletTest : PayAppTest() {

    /** The wallet screen once it has loaded its transactions twice (from onCreate and onResume; each load replaces the pages). */
    private fun wallet(intent: Intent = Intent(app, WalletInfoActivity::class.java)): WalletInfoActivity {
        // Building the activity step by step puts the listener on the pager after create and
        // before start, so no adapter change is missed. The returned screen has both loads counted
        // and a resumed page.
        val screen = Robolectric.buildActivity(WalletInfoActivity::class.java, intent).create()
        var loads = 0
        screen.get().viewPager.addOnAdapterChangeListener { _, _, _ -> loads++ }
        return screen.start().postCreate(null).resume().visible().get().also { w ->
            laidOut { loads == 2 && w.supportFragmentManager.fragments.any { it.isResumed } }
        }
    }

    private fun balance(w: Activity) = w.findViewById<TextView>(R.id.text_wallet_balance).text.toString()

    /** The transaction numbers on the shown tab. */
    private fun shown(w: WalletInfoActivity): List<String> {
        val pager = w.viewPager
        // The page of the selected tab: the adapter resumes only the current page.
        val page = { w.supportFragmentManager.fragments.single { it.isResumed } }
        // The list is read only when the pager shows the selected tab and exactly one page is
        // resumed, so it belongs to that tab.
        laidOut { pager.currentItem == w.tabLayout.selectedTabPosition && w.supportFragmentManager.fragments.count { it.isResumed } == 1 }
        val rv = page().requireView().findViewById<RecyclerView>(R.id.rvTransactions)
        val count = rv.adapter!!.itemCount
        // The read waits until every item has a laid-out child; an empty list skips the wait.
        if (count > 0) laidOut { rv.childCount == count }
        // Keeps the text after the first ": ", or the whole text when there is none, giving
        // numbers such as WT10263.
        return (0 until count).map { rv.getChildAt(it).text(R.id.transactionNumber).substringAfter(": ") }
    }

    /**
     * The browser's part: posts the app's auto-submitting form to the gateway page, then that page's form [button]. The
     * page never pays: with [button] "paid" the gateway reports the payment itself (done here in its place).
     */
    private fun gatewayPage(request: Intent, button: String): String {
        val page = postAppForm(request)
        // The gateway page must not report status=0 before any button is used.
        assertFalse(page.contains("status=0"))
        // For "paid", the transaction number in parentheses on the page, such as WT10264, goes
        // into the completion URL with status=0. Any other button name is looked up as a form id,
        // and that form's action is used.
        val next = if (button == "paid") "${backend.url}wallet_gateway/complete?txn=${Regex("\\((WT\\d+)\\)").find(page)!!.groupValues[1]}&status=0"
            else Regex("id=\"$button\" method=\"post\" action=\"([^\"]*)\"").find(page)!!.groupValues[1]
        // An empty POST goes to that URL and the response is closed unread. The URL is returned so
        // the WebView can be told about it.
        http.newCall(Request.Builder().url(next).post(FormBody.Builder().build()).build()).execute().close()
        return next
    }

    /** Tops up through the HTML gateway option and returns the gateway screen after the page reports its URL. */
    private fun topUpAtGateway(add: AddMoneyActivity, amount: String, button: String): PaymentGatewayActivity {
        add.findViewById<EditText>(R.id.edit_amount).setText(amount)
        add.click(R.id.button_add)
        val request = startedBy(add)
        // The add-money request must carry ADDMONEY under the key of the same name.
        assertEquals("ADDMONEY", request.getStringExtra("ADDMONEY"))
        val gateway = launch<PaymentGatewayActivity>(request)
        val webView = gateway.findViewById<WebView>(R.id.webView)
        // The final URL goes to the WebViewClient's doUpdateVisitedHistory, as a navigation there
        // would.
        shadowOf(webView).webViewClient.doUpdateVisitedHistory(webView, gatewayPage(request, button), false)
        return gateway
    }

    /**
     * The first customer record in the backend data.
     */
    private fun customer() = backend.data.getAsJsonArray("customers")[0].asJsonObject

    @Test
    fun walletShowsBalanceAndTopsUpThroughTheGatewayPage() {
        backend.section("operator").addProperty("paymentTypes", "4:Net Banking,1:Razorpay")
        startApp(); signIn()
        val w = wallet()
        // The balance of 1700 plus the 500 paid should read 2200 afterwards, with the new
        // transaction WT10264 at the top of the list.
        assertEquals("₹ 1700.00", balance(w))
        w.click(R.id.button_add_money)
        val gateway = topUpAtGateway(launch(startedBy(w)), "500", "paid")
        val done = latestDialog()
        assertEquals("Money added to wallet successfully", done.findViewById<TextView>(R.id.tvContent).text.toString())
        done.findViewById<View>(R.id.btn_okay).performClick()
        // The screen started after the success dialog is opened as a new wallet screen to read the
        // new balance.
        val again = wallet(startedBy(gateway))
        assertEquals("₹ 2200.00", balance(again))
        assertEquals("WT10264", shown(again).first())
    }

    @Test
    fun transactionsShowByTabAndSearch() {
        startApp(); signIn()
        val w = wallet()
        // The first tab lists all five transactions, highest number first, and tabs 1 to 3 each
        // hold one of them.
        assertEquals(listOf("WT10263", "WT10258", "WT10252", "WT10244", "WT10231"), shown(w))
        val tabs = w.tabLayout
        val byTab = (1..3).map { tabs.getTabAt(it)!!.select(); shown(w) }
        assertEquals(listOf(listOf("WT10244"), listOf("WT10252"), listOf("WT10258")), byTab)
        tabs.getTabAt(0)!!.select()
        // Search runs on the first tab: "1025" matches WT10258 and WT10252, and "wt9" matches
        // nothing.
        w.findViewById<EditText>(R.id.et_search).setText("1025")
        assertEquals(listOf("WT10258", "WT10252"), shown(w))
        w.findViewById<EditText>(R.id.et_search).setText("wt9")
        assertEquals(listOf<String>(), shown(w))
    }

    @Test
    fun failedTopUpsLeaveTheBalance() {
        backend.section("operator").addProperty("paymentTypes", "4:Net Banking,3:Worldline")
        startApp(); signIn()
        val add = launch<AddMoneyActivity>()
        // Add with no amount is refused with a toast.
        add.click(R.id.button_add)
        assertEquals("Enter amount", toast())
        // Cancel on the gateway page fails the top-up, and the screen started after the failure
        // dialog is used for a retry.
        val gateway = topUpAtGateway(add, "300", "cancel")
        val failed = latestDialog()
        assertEquals("Failed to add money", failed.findViewById<TextView>(R.id.tvContent).text.toString())
        failed.findViewById<View>(R.id.btn_okay).performClick()
        val retry = launch<AddMoneyActivity>(startedBy(gateway))
        // The retry picks the second payment option. The test then requires both recorded top-ups
        // to be failed and the customer's balance to stay at 1500.
        row(retry, R.id.rvPaymentOptions, 1).click(R.id.rbOption)
        retry.findViewById<EditText>(R.id.edit_amount).setText("300")
        retry.click(R.id.button_add)
        idleUntil { backend.data.getAsJsonArray("walletTopups").map { it.asJsonObject["status"].asString } == listOf("failed", "failed") }
        assertEquals(retry.getString(R.string.paymentFailed), latestDialog().findViewById<TextView>(R.id.tvContent).text.toString())
        assertEquals(1500.0, customer()["walletBalance"].asDouble, 0.001)
    }
}
