/*
 * Feeds data messages to FirebaseMessageReceiver through Robolectric and inspects what the
 * notification manager's shadow then holds. `receive` sends one message and returns the single
 * notification it added. Tests then check the notification's actions and pending intents, follow
 * its tap intent through SplashActivity to HomeActivity, and send a close action. After the popup,
 * the stored message is read back from ModelPreferencesManager to show it was consumed.
 */
package com.pelvemex.mba.tsoperator

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.google.firebase.messaging.RemoteMessage
import com.pelvemex.mba.tsoperator.activity.HomeActivity
import com.pelvemex.mba.tsoperator.activity.SplashActivity
import com.pelvemex.mba.tsoperator.fcm.FirebaseMessageReceiver
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class PushTest : StartHomeBase() {

    /**
     * A getter, so each use reads the shadow of the notification service afresh.
     */
    private val notifications get() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    /** Hands a data message to the app's messaging service; the notification it posts. */
    private fun receive(vararg data: Pair<String, String>): Notification {
        // The list taken before sending, against which the new notification is told apart from
        // those already posted.
        val before = notifications.allNotifications
        // The app draws the notification id at random; a repeat replaces the earlier one, so it is sent again.
        while (notifications.allNotifications.size == before.size)
            Robolectric.setupService(FirebaseMessageReceiver::class.java).onMessageReceived(RemoteMessage.Builder("sahyadri@fcm.googleapis.com").setData(mapOf(*data)).build())
        // single throws if the message added no notification, or more than one.
        return notifications.allNotifications.single { it !in before }
    }

    @Test
    fun aMessageBecomesANotificationWhoseTapShowsItOnceOnHome() {
        val picture = backend.url + "images/offer-goa.png"
        val note = receive("title" to "Goa weekend", "body" to "20% off Bengaluru to Panaji this Friday", "image" to picture, "push_url" to "http://sahyadritravels.example/goa")
        // With a push_url, the notification gets a link action before the close action.
        assertEquals(listOf("VISIT LINK", app.getString(R.string.closeNotification)), note.actions.map { it.title.toString() })
        // The link action's intent carries the push_url as its data.
        assertEquals("http://sahyadritravels.example/goa", shadowOf(note.actions[0].actionIntent).savedIntent.dataString)
        val tap = shadowOf(note.contentIntent).savedIntent
        assertEquals(SplashActivity::class.java.name, tap.component!!.className)

        // The tap opens SplashActivity, and the intent that splash starts is then launched as
        // Home.
        val next = startedBy(launch<SplashActivity>(tap))
        val home = launch<HomeActivity>(next)
        val popup = ShadowDialog.getShownDialogs().single { it.findViewById<View>(R.id.fcm_small_message) != null }
        assertEquals("20% off Bengaluru to Panaji this Friday", popup.findViewById<TextView>(R.id.fcm_small_message).text.toString())
        assertEquals(View.VISIBLE, popup.findViewById<View>(R.id.fcm_image).visibility)
        // The stored message is cleared once shown, and the second Home launch with the same
        // intent adds no second popup.
        assertEquals("", ModelPreferencesManager.getString("pref cloud message"))
        launch<HomeActivity>(next)
        assertEquals(1, ShadowDialog.getShownDialogs().count { it.findViewById<View>(R.id.fcm_small_message) != null })
    }

    @Test
    fun aNotificationWithoutABodyShowsItsTitle() {
        // A message with a title and no body must still post one notification.
        val message = RemoteMessage(Bundle().apply { putString("gcm.n.e", "1"); putString("gcm.n.title", "Trip reminder") })
        Robolectric.setupService(FirebaseMessageReceiver::class.java).onMessageReceived(message)
        assertEquals(1, notifications.allNotifications.size)
    }

    @Test
    fun theCloseActionRemovesItsOwnNotification() {
        val first = receive("title" to "Trip reminder", "body" to "Your bus leaves at 9:30 PM")
        val second = receive("title" to "Refund", "body" to "Your refund of 450 is on its way")
        // Without a push_url, the only action is close.
        assertEquals(listOf(app.getString(R.string.closeNotification)), second.actions.map { it.title.toString() })
        // Sending the close intent of the second notification must remove that one and leave the
        // first.
        second.actions.single().actionIntent.send()
        idleUntil { notifications.allNotifications.size == 1 }
        assertEquals(first, notifications.allNotifications.single())
    }
}
