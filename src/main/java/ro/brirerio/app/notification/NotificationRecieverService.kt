/*
 * Turns incoming Firebase data messages into system notifications when the user's notification
 * preference is on. onMessageReceived reads the type, title, message, image and web_url entries
 * and hands them to createNotification. That method passes a new unread NotificationModel to
 * NotificationItemLoader, picks the tap target from the type, and posts the notification under a
 * millisecond-based id. On Android O and later it first registers a high-importance channel whose
 * id is the app name. When an image entry is present, fetchBitmap downloads it synchronously, and
 * a successful decode swaps the text style for a picture style.
 */
package ro.brirerio.app.notification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.RingtoneManager
import android.os.Build

import androidx.core.app.NotificationCompat

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

import ro.brirerio.app.R
import ro.brirerio.app.activity.HomeActivity
import ro.brirerio.app.activity.SinglePageActivity
import ro.brirerio.app.cache.constant.AppConstants
import ro.brirerio.app.cache.preference.AppPreference
import ro.brirerio.app.database.loader.NotificationItemLoader
import ro.brirerio.app.model.NotificationModel

class NotificationRecieverService : FirebaseMessagingService() {


    /**
     * Runs for each incoming message; if the preference is off or the data map is empty, nothing
     * is stored or shown.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        val appPreference = AppPreference(this.applicationContext)
        if (appPreference.isNotificationOn) {
            val valueMap = remoteMessage.data
            if (valueMap.isNotEmpty()) {
                // A missing key becomes the text "null" through toString, not an empty string, so
                // later isNotEmpty checks pass for absent entries.
                val type: String = valueMap["type"].toString()
                val title: String = valueMap["title"].toString()
                val msg: String = valueMap["message"].toString()
                val imageUrl: String = valueMap["image"].toString()
                val webUrl: String = valueMap["web_url"].toString()

                createNotification(title, msg, webUrl, imageUrl, type)

            }

        }
    }


    private fun createNotification(
        title: String,
        msg: String,
        webUrl: String,
        imageUrl: String,
        type: String
    ) {
        val context: Context = this
        val loader = NotificationItemLoader(context)
        // Operation code 1, named insertOperation here, is passed with the new model, whose read
        // flag starts false.
        val insertOperation = 1
        val notificationModel = NotificationModel(title, msg, imageUrl, webUrl, type, false)
        loader.execute(insertOperation, notificationModel)
        // Type NOTIFICATION_URL opens SinglePageActivity with the title, URL and a
        // from-notification flag; NOTIFICATION_MESSAGE, any other value and a missing type all
        // open HomeActivity.
        val intent: Intent = if (type.isNotEmpty() && type == AppConstants.NOTIFICATION_MESSAGE) {
            Intent(context, HomeActivity::class.java)
        } else if (type.isNotEmpty() && type == AppConstants.NOTIFICATION_URL) {
            Intent(context, SinglePageActivity::class.java).apply {
                putExtra(AppConstants.BUNDLE_PAGE_TITLE, title)
                putExtra(AppConstants.BUNDLE_PAGE_URL, webUrl)
                putExtra(AppConstants.BUNDLE_FROM_NOTIFICATION, true)
            }
        } else {
            Intent(context, HomeActivity::class.java)
        }
        // If the target activity is already in the task, the activities above it are cleared.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // The millisecond clock truncated to Int gives each notification and its tap intent their own
        // id, so a new one does not replace earlier ones.
        val nUniqueId: Int = System.currentTimeMillis().toInt()
        // FLAG_ONE_SHOT lets this tap intent be sent only once.
        val pendingIntent = PendingIntent.getActivity(context, nUniqueId, intent, PendingIntent.FLAG_ONE_SHOT)
        val notificationManager: NotificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The app name string serves as both the channel id and, below, the channel's visible
        // name.
        val NOTIFICATION_CHANNEL_ID: String = applicationContext.getString(R.string.app_name)
        // BigTextStyle shows the full message when expanded; a picture style may replace it
        // further down.
        val notificationBuilder = NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID).apply {
            setAutoCancel(true)
            setDefaults(Notification.DEFAULT_ALL)
            setWhen(System.currentTimeMillis())
            setSmallIcon(R.drawable.ic_launcher)
            setLargeIcon(BitmapFactory.decodeResource(resources, R.drawable.ic_launcher))
            priority = NotificationCompat.PRIORITY_MAX
            setContentTitle(title)
            setContentText(msg)
            setStyle(NotificationCompat.BigTextStyle().bigText(msg))
            setContentIntent(pendingIntent)
        }
        val notificationSoundUri = RingtoneManager.getDefaultUri(
            RingtoneManager.TYPE_NOTIFICATION
        )
        notificationBuilder.setSound(notificationSoundUri)
        // Before Android O this pattern alternates wait and vibrate durations in milliseconds,
        // starting with a 100 ms wait; from O on, the channel's sound and vibration settings apply
        // instead.
        notificationBuilder.setVibrate(longArrayOf(100L,200,300,400))
        // Registering an existing channel id again does not change its importance or the settings
        // the user may have altered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel(
                NOTIFICATION_CHANNEL_ID,
                getString(R.string.app_name),
                NotificationManager.IMPORTANCE_HIGH
            )
            notificationChannel.enableLights(true)
            notificationChannel.shouldShowLights()
            notificationChannel.lightColor = Color.RED
            // Pattern is 0 ms delay, vibrate 1000 ms, pause 500 ms, vibrate 1000 ms.
            notificationChannel.vibrationPattern = longArrayOf(0L, 1000L, 500L, 1000L)
            notificationChannel.enableVibration(true)
            notificationManager.createNotificationChannel(notificationChannel)
        }
        // The download blocks this thread for up to the connect and read timeouts before posting;
        // a failed download leaves the text style in place.
        if (imageUrl.isNotEmpty()) {
            val myBitmap: Bitmap? = fetchBitmap(imageUrl)
            myBitmap?.let {
                notificationBuilder.setStyle(NotificationCompat.BigPictureStyle().bigPicture(it))
            }
        }
        // Posts under nUniqueId, the same value used as the pending intent's request code.
        notificationManager.notify(nUniqueId, notificationBuilder.build())
    }

    /**
     * Returns null for a null source, for any IOException such as a malformed or unreachable URL,
     * and when the stream does not decode as an image; a missing image entry arrives as "null",
     * which URL rejects this way.
     */
    private fun fetchBitmap(src: String?): Bitmap? {
        if (src == null) { return null }
        try {
            val url = URL(src)
            val connection: HttpURLConnection =
                url.openConnection() as HttpURLConnection
            connection.doInput = true
            // 5000 ms each for connect and read, so the message is handled within the service's time.
            connection.connectTimeout = 5000
            connection.readTimeout = 5000
            connection.connect()
            // The inner finally disconnects whether decoding returns or throws, after use has
            // closed the stream.
            try {
                val input: InputStream = connection.inputStream
                return input.use { BitmapFactory.decodeStream(it) }
            } finally {
                connection.disconnect()
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return null
    }


}
