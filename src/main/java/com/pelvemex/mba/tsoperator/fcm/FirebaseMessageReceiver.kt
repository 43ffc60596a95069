/*
 * Turns each incoming Firebase Cloud Messaging message into a system notification with a custom
 * expanded layout. onMessageReceived takes title, body, "image" and "push_url" from the data
 * payload when title and body are both present, and otherwise falls back to the notification block
 * with no link. showNotification fills the layout, downloading the image while it runs, then
 * builds up to three PendingIntents: a tap that opens SplashActivity with the texts as extras, a
 * close action broadcast to ButtonReceiver carrying the notification id, and an optional action
 * that opens the link. It registers the channel before posting. The file also has an update-dialog
 * helper and a standalone bitmap downloader.
 */
package com.pelvemex.mba.tsoperator.fcm

import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.util.Log
import android.view.View
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.activity.SplashActivity
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.pojo.FirebaseCloudMessage
import com.pelvemex.mba.tsoperator.receiver.ButtonReceiver
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.firebase.perf.network.FirebasePerfUrlConnection

import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLConnection

/**
 * This class is used for receiving the customized notification
 */

class FirebaseMessageReceiver : FirebaseMessagingService() {

    @SuppressLint("PrivateResource", "LongLogTag")
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        val noti_title: String = if (remoteMessage.data["title"] == "") if (!remoteMessage.data["title"].isNullOrEmpty()) remoteMessage.data["title"].toString() else "" else remoteMessage.data["title"].toString()
        val noti_message: String = if (remoteMessage.data["body"] == "") if (!remoteMessage.data["body"].isNullOrEmpty()) remoteMessage.data["body"].toString() else "" else remoteMessage.data["body"].toString()
        val noti_image: String = if (remoteMessage.data["image_url"] == "") if (!remoteMessage.data["image_url"].isNullOrEmpty()) remoteMessage.data["image_url"].toString() else "" else remoteMessage.data["image_url"].toString()

        // A key sent with an empty value still counts as present here, so the data path wins even
        // when both texts are empty.
        if (remoteMessage.data["title"] != null && remoteMessage.data["body"] != null) {
            showNotification(
                remoteMessage.data["title"],
                remoteMessage.data["body"]!!,
                remoteMessage.data["image"],
                remoteMessage.data["push_url"]
            )
        } else if (remoteMessage.notification != null) {
            // The fallback passes null for customURL, so notifications from this path never get
            // the link action.
            showNotification(
                remoteMessage.notification!!.title,
                remoteMessage.notification!!.body, remoteMessage.notification!!.imageUrl?.toString(),null
            )
        }
    }

    /**
     * Builds the same layout as showNotification, but without the image or the hiding of empty
     * fields.
     */
    private fun getCustomDesign(title: String, message: String): RemoteViews {
        val remoteViews =
            RemoteViews(applicationContext.packageName, R.layout.notification_layout).apply {
                setTextViewText(R.id.header_title, title)
                setTextViewText(R.id.message, message)
            }

        return remoteViews
    }

    @SuppressLint("LongLogTag")
    fun showNotification(
        title: String?,
        message: String?,
        imageUrl: String?,customURL: String?) {
        // message may be null here, for example when a notification block carries no body.
        Log.d("ShowNotification", "$message $imageUrl $title")
        val view =
            RemoteViews(applicationContext.packageName, R.layout.notification_layout).apply {
                // GONE rather than INVISIBLE lets the layout close the gap left by an empty title
                // or message.
                if (title.isNullOrEmpty() || title == "") {
                    setViewVisibility(R.id.header_title, View.GONE)
                }
                if (message.isNullOrEmpty() || message == "") {
                    setViewVisibility(R.id.message, View.GONE)
                }
                if (imageUrl.isNullOrEmpty() && imageUrl == "") {
                    setViewVisibility(R.id.notification_big_picture, View.GONE)
                } else {
                    // The download blocks the thread that called showNotification until the image
                    // arrives or fails.
                    try {
                        // A null or malformed URL throws MalformedURLException, which is an
                        // IOException and so is caught below.
                        val url: URL = URL(imageUrl)
                        val imageConnection = FirebasePerfUrlConnection.instrument(url.openConnection()) as URLConnection
                        val getImage: Bitmap? = try {
                            // decodeStream returns null for data it cannot decode, and that null
                            // goes to the view; only an IOException hides the picture.
                            imageConnection.getInputStream().use { BitmapFactory.decodeStream(it) }
                        } finally {
                            (imageConnection as? HttpURLConnection)?.disconnect()
                        }

                        setImageViewBitmap(R.id.notification_big_picture, getImage)
                    } catch (e: IOException) {
                        // Log error, and hide the ImageView
                        Log.d("TAG", "Error loading image: ${e.message}")
                        setViewVisibility(R.id.notification_big_picture, View.GONE)
                    }
                }

                setTextViewText(R.id.header_title, title)
                setTextViewText(R.id.message, message)
            }

        // The id is in 0..100 inclusive, so two notifications can draw the same id, and the later
        // one then replaces the earlier.
        val notificationID = (0..100).random()
        val intent = Intent(applicationContext, SplashActivity::class.java)
        intent.putExtra("noti_title", title)
        intent.putExtra("noti_message", message)
        intent.putExtra("noti_image", imageUrl)
        intent.putExtra("noti_id", notificationID)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // Keeps the low 8 bits of the clock, giving 0..255; for example, 1000 ms gives 232.
        // Android matches PendingIntents without comparing extras, so a differing request code
        // stops a new tap intent from reusing an older one's title and message.
        val uniqueInt = (System.currentTimeMillis() and 0xff).toInt()
        val pendingIntent = PendingIntent.getActivity(this,
            uniqueInt,
            intent,
            PendingIntent.FLAG_IMMUTABLE)

        val intent_close_button = Intent(applicationContext, ButtonReceiver::class.java)
        intent_close_button.putExtra("notificationId", notificationID)

        // Using notificationID as the request code gives each notification's close action its own
        // PendingIntent, so ButtonReceiver gets the matching id.
        val pendingSwitchIntent =
            PendingIntent.getBroadcast(
                applicationContext,
                notificationID, intent_close_button, PendingIntent.FLAG_IMMUTABLE
            )


        // With no customURL the intent has no data; it is then built but never attached.
        val urlIntent = Intent(Intent.ACTION_VIEW)

        // Check if customURL is not null
        if (!customURL.isNullOrEmpty()) {
            // Set the data only if customURL is not null
            urlIntent.data = Uri.parse(customURL)

        }

        // Request code 0 is shared, but the URI is part of intent matching, so different links
        // still give different PendingIntents.
        val pendingURLSwitchIntent =
            PendingIntent.getActivity(
                applicationContext,
                0, urlIntent, PendingIntent.FLAG_IMMUTABLE
            )


        // This channel id must match the one registered below; on Android O and later, posting to
        // an unregistered channel does not show the notification.
        val builder = NotificationCompat.Builder(applicationContext, "notification_channel")
            .setCustomBigContentView(view)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setAutoCancel(true)
            .setShowWhen(true)

        // Check if customURL is not null
        if (!customURL.isNullOrEmpty()) {
            // Add the action only if customURL is not null
            builder.addAction(R.drawable.ic_notifications_black_24dp, "VISIT LINK", pendingURLSwitchIntent)
        }

        // The later setSmallIcon(R.drawable.ic_noti) replaces the launcher icon set above. The
        // vibration pattern starts with a wait: 1 s pause, 1 s buzz, 1 s pause, 1 s buzz, 1 s
        // pause. setOnlyAlertOnce stops re-posts under the same id from alerting again.
        builder.addAction(
            R.drawable.ic_close,
            getString(R.string.closeNotification),
            pendingSwitchIntent
        )
            .setVibrate(longArrayOf(1000, 1000, 1000, 1000, 1000))
            .setOnlyAlertOnce(true)
            .setContentTitle(title)
            .setContentText(message).setStyle(NotificationCompat.DecoratedCustomViewStyle())
            .setContentIntent(pendingIntent).setSmallIcon(R.drawable.ic_noti)
        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // Creating a channel whose id already exists does not reset settings the user changed, so
        // this runs on every message.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(
                NotificationChannel("notification_channel", "web_app", NotificationManager.IMPORTANCE_HIGH))
        }
        notificationManager.notify(notificationID, builder.build())

    }

    /**
     * A critical update offers only "Update", and setCancelable(false) blocks Back. A non-critical
     * update also offers "Cancel". "Update" opens AppData.androidUrl, and a toast is shown if no
     * activity can handle it.
     */
    fun showUpdateDialog(
        isCritical: Boolean,
        url: String,
        title: String
    ) {
        val builder = android.app.AlertDialog.Builder(this)
        builder.setCancelable(false)

        builder.setTitle(title)
        if (isCritical) {
            builder.setMessage("This app will not work. App needs to update it to improve its compatibility.")
            builder.setCancelable(false)
        } else {
            builder.setMessage("A new version is available for your Device. Would you like to update?")
            builder.setNegativeButton("Cancel") { dialog, which -> dialog.dismiss() }
        }

        builder.setPositiveButton("Update") { dialog, which ->
            val uri = Uri.parse(AppData.androidUrl)
            val goToMarket = Intent(Intent.ACTION_VIEW, uri)
            try {
                startActivity(goToMarket)
            } catch (e: Exception) {
                toast("Unable to find the application")
            }
        }

        val alert = builder.create()
        alert.show()
    }

    /**
     * Any failure, including a null or bad URL or a non-HTTP connection failing the cast, is
     * logged and turns into null. The connection is disconnected whether decoding succeeds or not.
     */
    fun getBitmapfromUrl(imageUrl: String?): Bitmap? {
        return try {
            val url = URL(imageUrl)
            val connection = FirebasePerfUrlConnection.instrument(
                url.openConnection()
            ) as HttpURLConnection
            try {
                connection.setDoInput(true)
                connection.connect()
                val input: InputStream = connection.getInputStream()
                input.use { BitmapFactory.decodeStream(it) }
            } finally {
                connection.disconnect()
            }

        } catch (e: Exception) {
            Log.e("awesome", "Error in getting notification image: " + e.localizedMessage)
            null
        }
    }


    companion object {
        private var cloudMessage: FirebaseCloudMessage? = null

        private val CHANNEL_ID = "MITRA_ANDROID_random_digits"
        private val DATABASE_NAME = "db_notification"
    }
}
