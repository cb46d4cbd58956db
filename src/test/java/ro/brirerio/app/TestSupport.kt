/*
 * Shared test helpers: the application context, main-looper idling, a way to simulate having no
 * network, and activity starting that resolves an intent the way the platform would. The helpers
 * start and next chain together, so a test can follow one screen to the next.
 */
package ro.brirerio.app

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * Read again on each access, so it always returns the current test's application.
 */
val context: Context get() = ApplicationProvider.getApplicationContext()

fun idleMain() = shadowOf(Looper.getMainLooper()).idle()

fun goOffline() {
    // With no active network info, connectivity checks made by the app report offline.
    shadowOf(context.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
}

/** Starts the activity the intent resolves to, as Android does, and returns it resumed. */
fun <T : Activity> start(intent: Intent): T {
    // The non-null assertion fails the test if no activity in the manifest matches the intent.
    val name = context.packageManager.resolveActivity(intent, 0)!!.activityInfo.name
    @Suppress("UNCHECKED_CAST")
    val activity = Robolectric.buildActivity(Class.forName(name) as Class<T>, intent).setup().visible().get()
    idleMain()
    return activity
}

fun launchIntent(): Intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!

/** The next screen the activity started, itself started. */
fun <T : Activity> next(activity: Activity): T = start(shadowOf(activity).nextStartedActivity)

/**
 * Depth-first: a TextView gives its own text, a group gives its children's texts in order, and any
 * other view gives nothing.
 */
fun texts(view: View): List<String> = when (view) {
    is TextView -> listOf(view.text.toString())
    is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}
