/*
 * Checks, under Robolectric, three settings behaviours: the settings screen opened from the home
 * toolbar stores a language choice and restarts the app, a stored language sets the layout
 * direction of the tab screen, and stored preferences shape the web view. Each test writes
 * preferences first and then builds a fresh activity, because the activities read these values
 * while they are being set up. The helpers openSettings and fragment find the preference screen
 * that the first test works on.
 */
package ro.brirerio.app

import android.content.Intent
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebView
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import ro.brirerio.app.activity.AppSettingsActivity
import ro.brirerio.app.activity.FullPageActivity
import ro.brirerio.app.activity.HomeActivity
import ro.brirerio.app.activity.SplashActivity
import ro.brirerio.app.activity.TabViewActivity
import ro.brirerio.app.cache.preference.AppPreference

@RunWith(AppTestRunner::class)
class SettingsTest {

    /**
     * This is a getter, not a stored value, because the application context is only reachable once
     * the test runner has created the application.
     */
    private val languageKey get() = context.getString(R.string.pref_language)

    /**
     * Sets up the home activity, selects its settings toolbar item, and then starts whatever
     * activity home queued, returned as AppSettingsActivity through next's type parameter.
     */
    private fun openSettings(): AppSettingsActivity {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.onOptionsItemSelected(RoboMenuItem(R.id.toolbar_settings))
        return next(home)
    }

    /**
     * The cast throws if the settings container holds any other fragment.
     */
    private fun fragment(settings: AppSettingsActivity) =
        settings.supportFragmentManager.findFragmentById(R.id.preference_settings) as PreferenceFragmentCompat

    @Test
    fun languageChangeIsStoredAndRestartsTheApp() {
        val settings = openSettings()
        val fragment = fragment(settings)
        assertEquals("v1.1", fragment.findPreference<Preference>(context.getString(R.string.pref_app_version))!!.summary)
        val language = fragment.findPreference<ListPreference>(languageKey)!!
        assertEquals("English", language.summary)

        // Offering "0", the value the English summary stands for in these tests, makes the
        // listener return false, and no restart is queued.
        assertFalse(language.callChangeListener("0"))
        assertNull(shadowOf(settings).nextStartedActivity)

        // Choosing "1" must both store the integer 1 through AppPreference and queue a restart,
        // which the next lines check.
        language.callChangeListener("1")
        assertEquals(1, AppPreference(context).getInteger(languageKey))
        val restart = shadowOf(settings).nextStartedActivity
        assertEquals(SplashActivity::class.java.name, restart.component!!.className)
        // The clear-task flag is tested with a bitwise and, so the restart must drop the existing
        // back stack.
        assertTrue(restart.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
    }

    @Test
    fun storedArabicLaysTabViewOutRightToLeft() {
        // Stored before the activity is built so that setup reads it; 1 must give right-to-left.
        AppPreference(context).setInteger(languageKey, 1)
        val tabView = Robolectric.buildActivity(TabViewActivity::class.java).setup().get()
        assertEquals(View.LAYOUT_DIRECTION_RTL, tabView.window.decorView.layoutDirection)
        // A second activity built after resetting to 0 comes out left-to-right, which shows the
        // direction is chosen at creation time.
        AppPreference(context).setInteger(languageKey, 0)
        val english = Robolectric.buildActivity(TabViewActivity::class.java).setup().get()
        assertEquals(View.LAYOUT_DIRECTION_LTR, english.window.decorView.layoutDirection)
    }

    @Test
    fun webSettingsFollowThePreferences() {
        // This first activity is built before any preference is written, so it shows the defaults.
        val defaults = Robolectric.buildActivity(FullPageActivity::class.java).setup().get()
            .findViewById<WebView>(R.id.web_view).settings
        assertFalse(defaults.supportZoom())
        assertEquals(100, defaults.textZoom)
        assertTrue(CookieManager.getInstance().acceptCookie())

        // commit writes synchronously, so the values are in place before the next activity reads
        // them.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putBoolean(context.getString(R.string.pref_zoom), true)
            .putBoolean(context.getString(R.string.pref_cookie), false)
            .putString(context.getString(R.string.pref_text_size), context.getString(R.string.large_text)).commit()
        val webSettings = Robolectric.buildActivity(FullPageActivity::class.java).setup().get()
            .findViewById<WebView>(R.id.web_view).settings
        assertTrue(webSettings.supportZoom() && webSettings.builtInZoomControls)
        // The large_text choice is expected to map to a text zoom of 120, against the default 100.
        assertEquals(120, webSettings.textZoom)
        assertFalse(CookieManager.getInstance().acceptCookie())
    }
}
