package com.pelvemex.mba.tsoperator

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backend.reservationIdFor
import backend.serviceByReservationId
import com.google.gson.JsonObject
import com.pelvemex.mba.tsoperator.activity.HomeActivity
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * What the account and tickets tests share: the app started from its launcher, a stored login,
 * typing, tapping, toasts and dialogs, OTPs the backend made, its customers and tickets.
 */
abstract class AccountCase : AppTest() {

    /** A device always has an ANDROID_ID; Robolectric's is null unless set. */
    @Before
    fun deviceId() {
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "5f2e8a41c07b93d6")
    }

    @After
    fun resetMode() {
        AppData.loginType = ""
        AppData.nationalityList = listOf()
        AppData.sortWithCity = false
        System.clearProperty("robolectric.useRealSpinnerSelection")
    }

    /** Starts the app from its launcher, Asha logged in (unless not). */
    fun startApp(loggedIn: Boolean = true) {
        if (loggedIn) signIn()
        afterSplash()
    }

    fun Activity.type(id: Int, text: String) = findViewById<TextView>(id).setText(text)

    fun Activity.tap(id: Int) = findViewById<View>(id).performClick()

    fun Activity.shows(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    fun toastAfter(action: () -> Unit): String {
        ShadowToast.reset()
        action()
        idleUntil { toast() != null }
        return toast()!!
    }

    fun dialogMessage(): String? = (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog?)
        ?.let { shadowOf(it).message?.toString() }

    /** The latest OTP the backend "sent by SMS" to this number. */
    fun otpFor(mobile: String): String = backend.data.getAsJsonObject("otps").entrySet()
        .map { it.value.asJsonObject }.last { it["mobile"].asString == mobile }["otp"].asString

    fun wrongOtp(mobile: String) = if (otpFor(mobile) == "111111") "222222" else "111111"

    fun customer(token: String): JsonObject = backend.customerByToken(token)!!

    fun storedToken() = ModelPreferencesManager.getLoginResponse()?.body?.customer?.authenticationToken

    inline fun <reified T : Activity> launchFrom(intent: Intent): T {
        assertEquals(T::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(T::class.java, intent).setup().get()
    }

    fun assertOpensHome(from: Activity) = assertEquals(HomeActivity::class.java.name, startedBy(from).component!!.className)

    fun ticket(pnr: String): JsonObject =
        backend.data.getAsJsonArray("tickets").map { it.asJsonObject }.first { it["ticketNumber"].asString == pnr }

    /** The ticket's journey date as the calendar gives it (dd-MM-yyyy). */
    fun dateOf(pnr: String): String = ticket(pnr)["travelDate"].asString.replace('/', '-')

    /** Moves the ticket's bus so that it leaves in this many hours. */
    fun departIn(pnr: String, hours: Long) {
        val at = LocalDateTime.now().plusHours(hours)
        val t = ticket(pnr)
        val service = backend.serviceByReservationId(t["reservationId"])!!
        service.addProperty("depTime", at.format(DateTimeFormatter.ofPattern("hh:mm a", Locale.ENGLISH)))
        t.addProperty("reservationId", reservationIdFor(service, at.toLocalDate()))
        t.addProperty("travelDate", at.format(DateTimeFormatter.ofPattern("dd/MM/yyyy")))
    }

    /** Lets queued work and layout passes run. */
    fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    /** The texts shown under a view (laid out on a phone-sized screen first). */
    fun texts(view: View): List<String> {
        view.rootView.apply {
            measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
            layout(0, 0, 1080, 4000)
        }
        return shown(view)
    }

    private fun shown(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { shown(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }

    fun texts(activity: Activity) = texts(activity.window.decorView)

    /** Fills the PNR look-up form of the modify-ticket screens (date as the calendar returns it) and sends it. */
    fun lookUp(screen: Activity, pnr: String, email: String = "asha@example.com", date: String = dateOf(pnr)) {
        screen.findViewById<TextView>(R.id.etPnrNumber).text = pnr
        screen.findViewById<TextView>(R.id.etEmail).text = email
        screen.findViewById<TextView>(R.id.tvJourneyDate).text = date
        screen.findViewById<View>(R.id.btnModifyTicketCommon).performClick()
    }
}
