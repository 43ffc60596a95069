package com.pelvemex.mba.tsoperator

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.pelvemex.mba.tsoperator.activity.AddMoneyActivity
import com.pelvemex.mba.tsoperator.activity.BookingDetailsActivity
import com.pelvemex.mba.tsoperator.activity.PaymentDetailsActivity
import com.pelvemex.mba.tsoperator.activity.PaymentGatewayActivity
import com.pelvemex.mba.tsoperator.activity.PhoneBookingActivity
import com.pelvemex.mba.tsoperator.activity.VoucherActivity
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.pojo.seats.Contacts
import com.pelvemex.mba.tsoperator.pojo.seats.SeatDetails
import com.pelvemex.mba.tsoperator.pojo.seats.Seats
import com.pelvemex.mba.tsoperator.pojo.stage.Stage
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.setBoardingPoint
import com.pelvemex.mba.tsoperator.util.common.setBoardingPointReturn
import com.pelvemex.mba.tsoperator.util.common.setDroppingPoint
import com.pelvemex.mba.tsoperator.util.common.setDroppingPointReturn
import com.pelvemex.mba.tsoperator.util.common.setSchedule
import com.pelvemex.mba.tsoperator.util.common.setScheduleReturn
import com.pelvemex.mba.tsoperator.util.common.setSelectedSeats
import com.pelvemex.mba.tsoperator.util.common.setSelectedSeatsReturn
import com.phonepe.intent.sdk.api.PhonePePaymentActivity
import com.weipl.checkout.WLCheckoutActivity
import okhttp3.FormBody
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.json.JSONObject
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.time.LocalDate
import kotlin.math.min

/** What the screens before payment leave behind (set the way they set it), and the steps on the payment screens. */
abstract class BookingSetup : PayAppTest() {
    val date: String = LocalDate.now().plusDays(1).toString()
    var fares = listOf<Double>()
    val asha: JsonObject get() = backend.customerByToken("tok-asha-1")!!

    /** The start with the operator's settings changed first by [operator], and Asha logged in. */
    fun start(operator: JsonObject.() -> Unit = {}) {
        backend.section("operator").operator()
        startApp(); signIn()
    }

    /**
     * The search (HomeFragment) for tomorrow (and back the day after), each leg's first bus (AvailableRoutesActivity),
     * first two free seats and points (CoachActivity, BoardingDroppingActivity); the intent TravellersActivity opens payment with.
     */
    fun trip(roundTrip: Boolean = false): Intent {
        val back = LocalDate.now().plusDays(2).toString()
        listOf("pref source id" to "1", "pref source id copy" to "1", "pref dest id" to "2", "pref destination id copy" to "2",
            "pref journey date" to date, "pref return date" to if (roundTrip) back else "")
            .forEach { ModelPreferencesManager.putString(it.first, it.second) }
        val travellers = SeatDetails().apply {
            contacts = Contacts().apply { emergencyName = "test"; email = "asha@example.com"; mobileNumber = "9876543210" }
        }
        fares = leg("1", "2", date, travellers.seats, false) + if (roundTrip) leg("2", "1", back, travellers.seatsReturn, true) else emptyList()
        return Intent(app, PaymentDetailsActivity::class.java).putExtra(string(R.string.SEAT_DETAILS), travellers)
            .putExtra(string(R.string.SOURCE), "Bengaluru").putExtra(string(R.string.DESTINATION), "Mysuru")
            .putExtra(string(R.string.IS_WAKEUP_ON), false).putExtra("gst_name", "").putExtra(string(R.string.IS_WHATSAPP_ENABLED), false)
    }

    private fun leg(from: String, to: String, day: String, seats: MutableList<Seats>, back: Boolean): List<Double> {
        val bus = api.availableRoutes(from, to, day).execute().body()!!.result!![0]
        val coach = api.serviceDetails(bus.reservationId.toString(), from, to, "false", "", "tok-asha-1").execute().body()!!
        val chosen = coach.coachDetails!!.seatDetails!!.filter { it.available == true }.take(2).toMutableList()
        val stages = coach.stageDetails!!
        val boarding = Stage().apply { stages.first { it.type == 0 }.let { id = it.id.toString(); name = it.name } }
        val dropping = Stage().apply { stages.last { it.type == 1 }.let { id = it.id.toString(); name = it.name } }
        if (back) {
            setScheduleReturn(bus); setSelectedSeatsReturn(chosen); setBoardingPointReturn(boarding); setDroppingPointReturn(dropping)
        } else {
            setSchedule(bus); setSelectedSeats(chosen); setBoardingPoint(boarding); setDroppingPoint(dropping)
        }
        ModelPreferencesManager.putString(if (back) "pref reservation id return" else "pref reservation id", bus.reservationId.toString())
        ModelPreferencesManager.putString(if (back) "pref journey date day return" else "pref journey date day", day)
        chosen.forEachIndexed { i, s ->
            seats += Seats().apply { seatNumber = s.number; fare = s.fare!!.toDouble(); name = "Traveller $i"; age = "30"; sex = "F"; isPrimary = i == 0 }
        }
        return chosen.map { it.fare!!.toDouble() }
    }

    /** Opens the payment screen for a new trip; it prices the seats 2 s after it shows. */
    fun pay(intent: Intent = trip()): PaymentDetailsActivity = launch<PaymentDetailsActivity>(intent).also { a ->
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        idleUntil { a.findViewById<RecyclerView>(R.id.rvFareBreakup).adapter != null }
    }

    /** The total shown: base - discount + GST (5%) + cancel protection (5% of base) - cash coupons. */
    fun total(discount: Double = 0.0, cash: Double = 0.0, protect: Boolean = true): String {
        val net = r(fares.sum() - discount)
        return "₹ ${maxOf(0.0, r(net + r(net * 0.05) + (if (protect) r(fares.sum() * 0.05) else 0.0) - cash))}"
    }

    fun payable() = total().removePrefix("₹ ").toDouble()

    fun r(x: Double) = Math.round(x * 100) / 100.0

    fun string(id: Int): String = app.getString(id)

    fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    fun Activity.tap(id: Int) {
        findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Waits until [actual] gives [expected], then checks it. */
    fun <T> eventually(expected: T, actual: () -> T) {
        runCatching { idleUntil(5000) { actual() == expected } }
        assertEquals(expected, actual())
    }

    /** Taps view [child] of row [position] of the list, laid out as on screen. */
    fun RecyclerView.tapRow(position: Int, child: Int) {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        layout(0, 0, 1080, measuredHeight)
        shadowOf(Looper.getMainLooper()).idle()
        findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(child).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun PaymentDetailsActivity.offerType(name: String) =
        findViewById<RecyclerView>(R.id.rvOffers).tapRow(AppData.offerDropDown.indexOfFirst { it.name == name }, R.id.rbOption)

    fun PaymentDetailsActivity.applyCoupon(list: Int, position: Int) =
        findViewById<View>(list).findViewById<RecyclerView>(R.id.rvPromotionCouponsNew).tapRow(position, R.id.btnApplyCoupon)

    fun PaymentDetailsActivity.cashCoupon(code: String) {
        if (!findViewById<android.widget.CheckBox>(R.id.chkCoupon).isChecked) tap(R.id.chkCoupon)
        type(R.id.etEmail, "asha@example.com")
        type(R.id.etCouponCode, code)
        tap(R.id.btnValidateCoupon)
    }

    /** Picks the payment method and gateway option rows given, continues and confirms: the booking goes out. */
    fun PaymentDetailsActivity.book(method: Int? = null, option: Int? = null) {
        method?.let { findViewById<RecyclerView>(R.id.rvPaymentMethod).tapRow(it, R.id.rbPaymentMethod) }
        option?.let { findViewById<RecyclerView>(R.id.rvPaymentOptions).tapRow(it, R.id.rbOption) }
        idleUntil { findViewById<View>(R.id.progress_bar).visibility != View.VISIBLE }
        tap(R.id.btnContinue)
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    }

    /** The dialog_feedback dialog on screen once it shows [text]. */
    fun feedback(text: String): AlertDialog {
        idleUntil { ShadowAlertDialog.getLatestAlertDialog()?.findViewById<TextView>(R.id.tvContent)?.text?.toString() == text }
        return ShadowAlertDialog.getLatestAlertDialog()
    }

    /** Taps VIEW TICKET and returns the intent of the ticket screen it opens. */
    fun viewTicket(screen: Activity): Intent {
        feedback(string(R.string.viewTicketMessage)).findViewById<View>(R.id.btn_okay).performClick()
        return startedBy(screen).also { assertEquals(BookingDetailsActivity::class.java.name, it.component!!.className) }
    }

    fun icon(dialog: AlertDialog) = shadowOf(dialog.findViewById<ImageView>(R.id.img_icon).drawable).createdFromResId

    fun ticket(pnr: String?): JsonObject = backend.data.getAsJsonArray("tickets").map { it.asJsonObject }.first { it["ticketNumber"].asString == pnr }

    fun lastTicket(): JsonObject = backend.data.getAsJsonArray("tickets").last().asJsonObject

    /** The last booking ended unpaid: its ticket failed (once the backend hears so) and its seats are free again. */
    fun assertLastBookingFailed() {
        val t = lastTicket()
        eventually("Payment Failed") { ticket(t["ticketNumber"].asString)["ticketStatus"].asString }
        assertTrue(freeSeats(t["reservationId"]).containsAll(t["seatNumbers"].asString.split(",")))
    }

    fun freeSeats(resId: Any?): List<String> = api.serviceDetails(resId.toString(), "1", "2", "false", "", "").execute().body()!!
        .coachDetails!!.seatDetails!!.filter { it.available == true }.map { it.number!! }

    /**
     * What the WebView does with the app's form: posts it to the gateway, follows the link [link] of the
     * gateway's page and tells the screen the address it reached. Returns the gateway screen. The page
     * never pays: with [link] "paid" the gateway reports a payment itself (done here in its place).
     */
    fun gateway(intent: Intent, link: String): PaymentGatewayActivity {
        val page = postAppForm(intent)
        assertFalse(page.contains("payment_result"))
        val url = if (link == "paid") "${backend.url}payment_result?pnr_number=${Regex("for ticket (\\w+)").find(page)!!.groupValues[1]}&status=0"
            else Regex("id='$link' href='([^']*)'").find(page)!!.groupValues[1]
        http.newCall(Request.Builder().url(url).build()).execute().close()
        return launch<PaymentGatewayActivity>(intent).also {
            val web = it.findViewById<WebView>(R.id.webView)
            shadowOf(web).webViewClient.doUpdateVisitedHistory(web, url, false)
        }
    }
}

class PaymentDetailsTest : BookingSetup() {
    /** The trip and its fare breakup show; an offer coupon re-prices it. */
    @Test
    fun showsTheTripAndRepricesForAnOfferCoupon() {
        start()
        val a = pay()
        assertEquals("Bengaluru", a.text(R.id.text_source))
        assertEquals("SHT 1001 Mysuru Express", a.text(R.id.bus_name))
        assertEquals(total(), a.text(R.id.tvTotalFare))
        a.offerType("Offer Coupons")
        a.applyCoupon(R.id.offerCouponsNew, 0)
        eventually(total(r(min(fares.sum() * 0.1, 150.0)))) { a.text(R.id.tvTotalFare) }
    }

    /** Promotion coupon (after its ID prompt), smart miles, previous PNR and privilege card each re-price; cancel protection comes off. */
    @Test
    fun eachOfferTypeReprices() {
        start()
        val a = pay()
        val base = fares.sum()
        a.offerType("Promotion Coupons")
        a.applyCoupon(R.id.promotionalCouponsNew, 0)
        ShadowAlertDialog.getLatestAlertDialog().findViewById<View>(R.id.text_save).performClick()
        eventually(total(r(min(base * 0.15, 200.0)))) { a.text(R.id.tvTotalFare) }
        a.tap(R.id.offer_clear)
        eventually(total()) { a.text(R.id.tvTotalFare) }
        a.offerType("Redeem Smart Miles points")
        a.findViewById<RecyclerView>(R.id.rvOfferCoupons).tapRow(0, R.id.btnApplyCoupon)
        eventually(total(150.0)) { a.text(R.id.tvTotalFare) }
        a.tap(R.id.offer_clear)
        a.offerType("Quote your previous PNR")
        a.type(R.id.etPnrNumber, "SAH2101")
        a.type(R.id.etMobileNumber, "9876543210")
        a.tap(R.id.btnPreviousPnr)
        eventually(total(r(min(base * 0.05, 100.0)))) { a.text(R.id.tvTotalFare) }
        a.tap(R.id.offer_clear)
        a.offerType("Have Privilege Card")
        a.type(R.id.etCardNumber, "PRV44012233")
        a.tap(R.id.btnValidateCard)
        eventually(total(r(base * 0.08))) { a.text(R.id.tvTotalFare) }
        a.tap(R.id.chkCancelProtect)
        eventually(total(r(base * 0.08), protect = false)) { a.text(R.id.tvTotalFare) }
    }

    /** Without promotion coupons the other offer types still show (the removal loops). */
    @Test
    fun offerTypesShowWithoutPromotionCoupons() {
        backend.section("offers").add("promotionCoupons", com.google.gson.JsonArray())
        start()
        val a = pay()
        assertEquals(listOf("Offer Coupons", "Redeem Smart Miles points", "Quote your previous PNR", "Have Privilege Card"),
            AppData.offerDropDown.map { it.name })
        assertEquals(4, a.findViewById<RecyclerView>(R.id.rvOffers).adapter!!.itemCount)
    }

    /** Cash coupons: an unknown code is refused; with OTPs set, a wrong OTP is refused and the right one applies it. */
    @Test
    fun cashCouponWithOtp() {
        start { addProperty("isCouponValidateWithOtp", true) }
        val a = pay()
        a.cashCoupon("NOPE10")
        eventually("Invalid coupon code NOPE10") { ShadowToast.getTextOfLatestToast() }
        a.cashCoupon("CASH100")
        idleUntil { ShadowAlertDialog.getLatestAlertDialog()?.findViewById<View>(R.id.etOtp) != null }
        val otp = backend.data.getAsJsonArray("couponOtps").last().asJsonObject["otp"].asString
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        dialog.findViewById<EditText>(R.id.etOtp).setText("12345")
        dialog.findViewById<View>(R.id.btn_right).performClick()
        eventually("Invalid OTP") { ShadowToast.getTextOfLatestToast() }
        dialog.findViewById<EditText>(R.id.etOtp).setText(otp)
        dialog.findViewById<View>(R.id.btn_right).performClick()
        eventually(total(cash = 100.0)) { a.text(R.id.tvTotalFare) }
        assertFalse(dialog.isShowing)
    }
}

class BookAndPayTest : BookingSetup() {
    /** Paying from the wallet books the seats, debits the wallet and opens the ticket. */
    @Test
    fun walletBookingOpensTheTicket() {
        start()
        val balance = asha["walletBalance"].asDouble
        val a = pay()
        a.book(method = 2)
        val pnr = viewTicket(a).getStringExtra(string(R.string.PNR_NUMBER))
        val t = ticket(pnr)
        assertEquals("Booked", t["ticketStatus"].asString)
        assertEquals(balance - payable(), asha["walletBalance"].asDouble, 0.001)
        assertTrue(freeSeats(t["reservationId"]).none { it in t["seatNumbers"].asString.split(",") })
    }

    /** A wallet too low for the fare (code 443) offers to pay online or add money; nothing is booked. */
    @Test
    fun walletTooLowOffersToAddMoney() {
        start()
        asha.addProperty("walletBalance", 100.0)
        val a = pay()
        val tickets = backend.data.getAsJsonArray("tickets").size()
        a.book(method = 2)
        idleUntil { ShadowAlertDialog.getLatestAlertDialog()?.getButton(AlertDialog.BUTTON_NEGATIVE)?.text == "ADD MONEY" }
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString().contains("less than"))
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        val next = startedBy(a)
        assertEquals(AddMoneyActivity::class.java.name, next.component!!.className)
        assertEquals(payable(), next.getDoubleExtra("amount", 0.0), 0.001)
        assertEquals(tickets, backend.data.getAsJsonArray("tickets").size())
    }

    /** A round trip books both legs under one number; a refusal (wallet too low) is shown without JSON quotes. */
    @Test
    fun roundTripBooksBothLegs() {
        start()
        asha.addProperty("walletBalance", 100.0)
        val a = pay(trip(roundTrip = true))
        assertEquals(total(), a.text(R.id.tvTotalFare))
        a.book(method = 2)
        eventually(true) { ShadowToast.getTextOfLatestToast()?.startsWith("Your wallet balance ₹100.00 is less than") }
        asha.addProperty("walletBalance", 5000.0)
        a.book()
        val t = ticket(viewTicket(a).getStringExtra(string(R.string.PNR_NUMBER)))
        assertEquals(listOf("Booked", "Booked"), t.getAsJsonArray("_legs").map { ticket(it.asString)["ticketStatus"].asString })
        assertEquals(5000.0 - payable(), asha["walletBalance"].asDouble, 0.001)
    }

    /** A cash coupon covering the fare: booked without a gateway, the ticket opens. */
    @Test
    fun zeroFareOpensTheTicket() {
        start()
        val a = pay()
        a.cashCoupon("GIFT1500")
        eventually("₹ 0.0") { a.text(R.id.tvTotalFare) }
        a.book()
        val pnr = viewTicket(a).getStringExtra(string(R.string.PNR_NUMBER))
        assertEquals("Booked", ticket(pnr)["ticketStatus"].asString)
        assertTrue(backend.data.getAsJsonArray("cashCoupons").first { it.asJsonObject["couponCode"].asString == "GIFT1500" }.asJsonObject["used"].asBoolean)
    }

    /** The HTML gateway: a payment it reports opens the ticket; cancelling on its page reports the failure and frees the seats. */
    @Test
    fun htmlGatewayPaysOrFails() {
        start { addProperty("paymentTypes", "4:Net Banking") }
        val a = pay()
        a.book()
        val paid = gateway(startedBy(a), "paid")
        val pnr = viewTicket(paid).getStringExtra(string(R.string.PNR_NUMBER))
        assertEquals("Booked", ticket(pnr)["ticketStatus"].asString)

        val b = pay()
        b.book()
        val failed = gateway(startedBy(b), "cancel")
        feedback("Booking Failed").findViewById<View>(R.id.btn_okay).performClick()
        assertTrue(startedBy(failed).component!!.className.endsWith("HomeActivity"))
        assertLastBookingFailed()
    }

    /** PhonePe's payment screen (a stand-in) returns unpaid: the status check shows the failure and the seats are freed. */
    @Test
    fun phonePeUnpaidReportsFailure() {
        start()
        val a = pay()
        a.book(option = 1)
        val request = startedBy(a)
        val phonePe = launch<PhonePePaymentActivity>(request)
        shadowOf(a).receiveResult(request, shadowOf(phonePe).resultCode, shadowOf(phonePe).resultIntent)
        eventually(string(R.string.payment_failed_please_try_again)) { toast() }
        assertLastBookingFailed()
    }

    /** Worldline's stand-in answers unpaid: the failure is shown and the seats are freed; paid (set here) opens the ticket. */
    @Test
    fun worldlineUnpaidReportsFailure() {
        start()
        val a = pay()
        a.book(option = 2)
        assertEquals(R.drawable.ic_cross, icon(feedback(string(R.string.paymentFailed))))
        assertLastBookingFailed()
        val b = pay()
        // Set to paid here: the checkout's answer reaches the screen as a "0300" (paid) reply.
        WLCheckoutActivity.Init_2.setPaymentResponseListener(object : WLCheckoutActivity.PaymentResponseListener {
            override fun wlCheckoutPaymentResponse(response: JSONObject) = Unit
            override fun wlCheckoutPaymentError(response: JSONObject) =
                b.wlCheckoutPaymentResponse(JSONObject().put("msg", "0300|success|Paid" + response.getString("msg").removePrefix("0399|failure|Checkout is not available")))
        })
        b.book(option = 2)
        val pnr = viewTicket(b).getStringExtra(string(R.string.PNR_NUMBER))
        eventually("Booked") { ticket(pnr)["ticketStatus"].asString }
    }
}

class VoucherTest : BookingSetup() {
    /** A bank-transfer booking shows the account and the countdown, polls, and opens the ticket once the bank reports the transfer. */
    @Test
    fun paidVirtualAccountOpensTheTicket() {
        start { addProperty("paymentTypes", "5:Rb Pass") }
        val a = pay()
        a.book()
        val intent = startedBy(gateway(startedBy(a), "pay"))
        val v = launch<VoucherActivity>(intent)
        val url = Uri.parse(intent.getStringExtra("URL"))
        val t = ticket(url.getQueryParameter("pnr_number"))
        assertEquals(t["_voucherId"].asString, v.text(R.id.tvVirtualAccountPaymentCode))
        assertTrue(v.text(R.id.completePaymentTimer).matches(Regex("Complete the payment within 00:(40:00|39:\\d\\d)")))
        v.tap(R.id.tvCompletePayment)
        assertEquals(R.drawable.ic_cross, icon(feedback(string(R.string.bookingIsNotConfirmed))))
        ShadowAlertDialog.getLatestAlertDialog().findViewById<View>(R.id.btn_okay).performClick()
        http.newCall(Request.Builder().url(backend.url + "virtual_account_transfer").post(FormBody.Builder()
            .add("voucherId", t["_voucherId"].asString).add("amount", url.getQueryParameter("amount")!!).build()).build()).execute().close()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15))
        val confirmed = feedback(string(R.string.bookingIsConfirmed))
        assertEquals(R.drawable.ic_right, icon(confirmed))
        confirmed.findViewById<View>(R.id.btn_okay).performClick()
        assertEquals(t["ticketNumber"].asString, startedBy(v).getStringExtra(string(R.string.PNR_NUMBER)))
        assertEquals("Booked", t["ticketStatus"].asString)
    }
}

class PhoneBookingPaymentTest : BookingSetup() {
    /** A held phone booking, opened as the ticket screen opens it, is paid from the wallet with cancel protection. */
    @Test
    fun paysAHeldPhoneBookingFromTheWallet() {
        start()
        val a = pay()
        a.book(method = 1)
        val pnr = viewTicket(a).getStringExtra(string(R.string.PNR_NUMBER))!!
        assertEquals("Phone Booking", ticket(pnr)["ticketStatus"].asString)
        val data = api.ticketDetails(pnr, "asha@example.com", "").execute().body()!!
        val transaction = api.getBooking("tok-asha-1", "tok-asha-1").execute().body()!!.body!!.transactions!!.first { it.pnrNumber == pnr }
        val p = launch<PhoneBookingActivity>(Intent(app, PhoneBookingActivity::class.java)
            .putExtra(string(R.string.TRANSACTION), Gson().toJson(transaction)).putExtra("DATA", Gson().toJson(data)))
        val balance = asha["walletBalance"].asDouble
        p.findViewById<RecyclerView>(R.id.confirm_payment_method).tapRow(1, R.id.rbPaymentMethod)
        p.tap(R.id.btnModifyTicketCommon)
        val paid = startedBy(p)
        assertEquals(pnr, paid.getStringExtra(string(R.string.PNR_NUMBER)))
        assertEquals("Booked", ticket(pnr)["ticketStatus"].asString)
        assertEquals(balance - data.ticketFare!! * 1.05, asha["walletBalance"].asDouble, 0.01)
        // Paid, the ticket no longer offers "Pay now".
        val shown = launch<BookingDetailsActivity>(paid)
        idleUntil { shown.text(R.id.tvName).isNotEmpty() }
        assertEquals(View.GONE, shown.findViewById<View>(R.id.layout_booking).visibility)
    }
}
