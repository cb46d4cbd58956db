/*
 * Starts the splash screen under the custom runner and moves the main looper's clock forward.
 * Online, the splash must hand over to the full-page screen after two seconds; offline, it must
 * stay open and show the no-internet text.
 */
package ro.brirerio.app

import android.app.Activity
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import ro.brirerio.app.activity.FullPageActivity
import ro.brirerio.app.activity.SplashActivity
import java.time.Duration

@RunWith(AppTestRunner::class)
class LaunchTest {

    @Test
    fun splashOpensFullPageAfterTwoSecondsWhenOnline() {
        val splash = start<SplashActivity>(launchIntent())
        // Nothing has started yet, so the hand-over waits for the delay instead of happening at
        // launch.
        assertNull(shadowOf(splash).nextStartedActivity)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000))
        val fullPage = next<Activity>(splash)
        assertEquals(FullPageActivity::class.java, fullPage.javaClass)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun splashStaysAndWarnsWhenOffline() {
        goOffline()
        val splash = start<SplashActivity>(launchIntent())
        assertTrue(texts(splash.window.decorView).contains(context.getString(R.string.no_internet)))
        // Five seconds is well past the two-second delay, so the absence of a start shows that the
        // offline splash never moves on, not merely that the timer is still pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertNull(shadowOf(splash).nextStartedActivity)
        assertFalse(splash.isFinishing)
    }
}
