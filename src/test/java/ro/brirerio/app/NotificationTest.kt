/*
 * Tests notifications from storage to screen: the loader's insert, mark-read and list operations;
 * messages given to NotificationRecieverService being stored and posted with the right tap
 * intents; the list and detail screens; and the unread badge on the home screen. Every loader call
 * goes through load. The database is read back with op 7, and posted notifications are read from
 * the shadow NotificationManager.
 */
package ro.brirerio.app

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import ro.brirerio.app.activity.FullPageActivity
import ro.brirerio.app.activity.HomeActivity
import ro.brirerio.app.activity.NotificationActivity
import ro.brirerio.app.activity.NotificationDetailActivity
import ro.brirerio.app.activity.SinglePageActivity
import ro.brirerio.app.database.helpers.DbLoaderInterface
import ro.brirerio.app.database.loader.NotificationItemLoader
import ro.brirerio.app.model.NotificationModel
import ro.brirerio.app.notification.NotificationRecieverService
import java.time.Duration

@RunWith(AppTestRunner::class)
class NotificationTest {

    /** Runs a loader op as the screens do: the listener is set after execute. */
    private fun load(op: Int, arg: Any? = null): Any? {
        var loaded: Any? = null
        val loader = NotificationItemLoader(context)
        // Without an argument the params hold only the code, which is all ops 7 and 10 read.
        if (arg == null) loader.execute(op) else loader.execute(op, arg)
        // Setting the listener after execute still works. The runner runs doInBackground at once,
        // but onPostExecute waits for the main looper, so it finds the listener already set.
        loader.setDbLoaderInterface(object : DbLoaderInterface {
            override fun onFinished(result: Any) { loaded = result }
        })
        // Without this idle, onPostExecute would not have run yet, and load would return null.
        idleMain()
        return loaded
    }

    @Suppress("UNCHECKED_CAST")
    private fun stored() = load(7) as ArrayList<NotificationModel>

    private fun receive(data: Map<String, String>) {
        // create runs the service's onCreate. The message is then built locally and passed
        // straight to onMessageReceived, so no messaging traffic is involved.
        val service = Robolectric.buildService(NotificationRecieverService::class.java).create().get()
        service.onMessageReceived(RemoteMessage.Builder("sender@fcm.googleapis.com").setData(data).build())
        idleMain()
    }

    private fun posted() = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications

    @Test
    fun loaderInsertsMarksReadAndListsNewestFirst() {
        // Inserts t1 to t12 in order, giving autoIds 1 to 12, so the newest-first list starts with
        // t12.
        for (i in 1..12) load(1, NotificationModel("t$i", "m$i", "", "", "notification_message", false))
        val all = stored()
        assertEquals((12 downTo 1).map { "t$it" }, all.map { it.title })
        // all[0] is t12. Marking it read leaves 11 unread rows; the limit keeps 10 of them, newest
        // first, so t11 down to t2.
        load(3, all[0].autoId)
        val unread = load(10) as List<*>
        assertEquals(10, unread.size)
        // The list is still newest first: t12 is now read and t11 is still unread.
        assertEquals(listOf(true, false), stored().take(2).map { it.isRead })
        assertEquals("t11", (unread[0] as NotificationModel).title)
    }

    @Test
    fun urlMessageIsStoredAndOpensItsPage() {
        receive(mapOf("type" to "notification_url", "title" to "Sale", "message" to "Today",
            "image" to "http://127.0.0.1:9/none.png", "web_url" to "https://www.webshop.example/sale"))
        assertEquals(listOf("Sale"), stored().map { it.title })
        val notification = posted().single()
        assertEquals(Notification.BigTextStyle::class.java.name, notification.extras.getString(Notification.EXTRA_TEMPLATE))
        // savedIntent is the Intent inside the PendingIntent, so its component and extras show
        // what tapping the notification opens.
        val intent = shadowOf(notification.contentIntent).savedIntent
        assertEquals(SinglePageActivity::class.java.name, intent.component!!.className)
        assertEquals("https://www.webshop.example/sale", intent.getStringExtra("page_url"))
        assertTrue(intent.getBooleanExtra("from_notification", false))
    }

    @Test
    fun eachNotificationOpensItsOwnScreen() {
        receive(mapOf("type" to "notification_url", "title" to "A", "web_url" to "https://www.webshop.example/a"))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        receive(mapOf("type" to "notification_url", "title" to "B", "web_url" to "https://www.webshop.example/b"))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        receive(mapOf("type" to "notification_message", "title" to "Hi", "message" to "There", "image" to ""))
        val intents = posted().map { shadowOf(it.contentIntent).savedIntent }
        // The three distinct page_url values, two URLs and one null, show that each posted
        // notification kept its own intent and none overwrote another's extras.
        assertEquals(setOf("https://www.webshop.example/a", "https://www.webshop.example/b", null),
            intents.map { it.getStringExtra("page_url") }.toSet())
        // The plain message carries no page_url, and its tap opens HomeActivity.
        assertEquals(HomeActivity::class.java.name, intents.single { !it.hasExtra("page_url") }.component!!.className)
    }

    @Test
    fun nothingIsStoredOrPostedWhenNotificationsAreOffOrDataIsEmpty() {
        // The empty map is received while notifications are still switched on, so it has to be
        // ignored because of its content.
        receive(emptyMap())
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putBoolean(context.getString(R.string.pref_notification), false).commit()
        receive(mapOf("type" to "notification_message", "title" to "Hi", "message" to "There"))
        // Both receipts are checked at once: neither the empty message nor the message sent with
        // the switch off may leave a row or a posted notification.
        assertTrue(stored().isEmpty())
        assertTrue(posted().isEmpty())
    }

    @Test
    fun listShowsStoredNotificationsAndTapOpensDetail() {
        // Old is inserted first and already read; New comes second and is unread, so New is listed
        // first.
        load(1, NotificationModel("Old", "read one", "", "", "notification_message", true))
        load(1, NotificationModel("New", "unread one", "", "https://www.webshop.example/new", "notification_url", false))
        val fullPage = start<FullPageActivity>(Intent(context, FullPageActivity::class.java))
        fullPage.findViewById<FloatingActionButton>(R.id.fab_button).performClick()
        val list = next<NotificationActivity>(fullPage)
        val recycler = list.findViewById<RecyclerView>(R.id.recycler_view)
        assertEquals(2, recycler.adapter!!.itemCount)
        val rows = (0 until 2).map { recycler.findViewHolderForAdapterPosition(it)!!.itemView }
        assertEquals(listOf("New", "Old"), rows.map { it.findViewById<TextView>(R.id.notification_title).text.toString() })
        val colors = rows.map { (it.findViewById<View>(R.id.notification_layout).background as ColorDrawable).color }
        // Colors follow the row order New, Old: the unread row gets grayExtraLight and the read
        // row gets white.
        assertEquals(listOf(ContextCompat.getColor(context, R.color.grayExtraLight), ContextCompat.getColor(context, R.color.colorWhite)), colors)

        rows[0].performClick()
        val detail = next<NotificationDetailActivity>(list)
        assertEquals("New", detail.findViewById<TextView>(R.id.notification_title).text.toString())
        assertEquals("unread one", detail.findViewById<TextView>(R.id.notification_message).text.toString())
        // New was stored with an empty image, so the detail hides the image view.
        assertEquals(View.GONE, detail.findViewById<ImageView>(R.id.notification_image).visibility)
        detail.findViewById<AppCompatButton>(R.id.browse_url_button).performClick()
        val page = shadowOf(detail).nextStartedActivity
        assertEquals("https://www.webshop.example/new", page.getStringExtra("page_url"))
        // Old was stored read, so for every row to be read, New must have been marked read by
        // opening or browsing its detail. Idling first delivers any pending loader results.
        idleMain()
        assertTrue(stored().all { it.isRead })
    }

    @Test
    fun emptyListShowsOneMessage() {
        val controller = Robolectric.buildActivity(NotificationActivity::class.java).setup()
        idleMain()
        // The pause and resume cycle runs the screen's resume path a second time. The empty layout
        // must still hold exactly one text, the no_notification string.
        controller.pause().resume()
        idleMain()
        val empty = controller.get().findViewById<LinearLayout>(R.id.empty_list_layout)
        assertEquals(View.VISIBLE, empty.visibility)
        assertEquals(listOf(context.getString(R.string.no_notification)), texts(empty))
    }

    @Test
    fun detailWithImageShowsItAndHidesBrowseWithoutUrl() {
        // The image is a file URI to a missing path and web_url is empty. The image view must show
        // anyway, while the browse button hides.
        val model = NotificationModel("Pic", "with image", "file:///nowhere/none.png", "", "notification_url", false)
        val detail = Robolectric.buildActivity(NotificationDetailActivity::class.java,
            Intent(context, NotificationDetailActivity::class.java).putExtra("notification_detail", model)).setup().get()
        assertEquals(View.VISIBLE, detail.findViewById<ImageView>(R.id.notification_image).visibility)
        assertEquals(View.GONE, detail.findViewById<AppCompatButton>(R.id.browse_url_button).visibility)
    }

    @Test
    fun badgeCountsUnreadAndDropsAfterDetailIsOpened() {
        load(1, NotificationModel("A", "a", "", "", "notification_message", false))
        load(1, NotificationModel("B", "b", "", "", "notification_message", false))
        val controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        idleMain()
        val badge = controller.get().findViewById<TextView>(R.id.notification_counter)
        assertEquals(View.VISIBLE, badge.visibility)
        // Two unread rows make the badge visible with the text "2".
        assertEquals("2", badge.text.toString())
        val first = stored()[0]
        // Only the detail screen is opened here, with no browse click, so opening it alone is
        // expected to mark the row read.
        Robolectric.buildActivity(NotificationDetailActivity::class.java,
            Intent(context, NotificationDetailActivity::class.java).putExtra("notification_detail", first)).setup()
        // The same badge view is checked after resume, so the resume path has to refresh the count
        // in place, from 2 to 1.
        controller.pause().resume()
        idleMain()
        assertEquals("1", badge.text.toString())
    }
}
