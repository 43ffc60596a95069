package com.pelvemex.mba.tsoperator

import android.app.Activity
import android.app.AlertDialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backend.reservationIdFor
import backend.serviceByReservationId
import com.google.gson.JsonObject
import com.pelvemex.mba.tsoperator.app_data.AppData
import org.junit.After
import com.pelvemex.mba.tsoperator.activity.SplashActivity
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.pojo.login.login_request.LoginRequest
import com.pelvemex.mba.tsoperator.pojo.login.login_request.User
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale

/** The tickets screens as the app reaches them: started from its launcher, Asha logged in (unless not). */
abstract class TicketsApp : AppTest() {

    val api: ApiInterface get() = APIClient.getClient()!!.create(ApiInterface::class.java)

    @After
    fun cityModeOff() {
        AppData.sortWithCity = false
    }

    fun startApp(loggedIn: Boolean = true) {
        if (loggedIn) ModelPreferencesManager.putLoginResponse(api.login("Android", LoginRequest().apply {
            user = User().apply { email = "asha@example.com"; password = "secret123" }
        }).execute().body()!!)
        startedBy(launch<SplashActivity>())
    }

    fun ticket(pnr: String): JsonObject =
        backend.data.getAsJsonArray("tickets").map { it.asJsonObject }.first { it["ticketNumber"].asString == pnr }

    fun customer(token: String): JsonObject = backend.customerByToken(token)!!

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

    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    fun dialogMessage(): String? = (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog?)
        ?.let { shadowOf(it).message?.toString() }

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
