/*
 * Drives the home, tab view and bottom navigation screens through their toolbars, drawers, back
 * handling and navigation items, and checks which activity or outside link each action starts.
 * Navigation items are sent by calling onNavigationItemSelected directly with a fake menu item, so
 * no drawer has to be opened. Shared assertions check the back sequence, and that switching
 * layouts starts the target screen and finishes the current one.
 */
package ro.brirerio.app

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GravityCompat
import androidx.fragment.app.Fragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationView
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowToast
import ro.brirerio.app.activity.AppSettingsActivity
import ro.brirerio.app.activity.BottomNavigationActivity
import ro.brirerio.app.activity.FullPageActivity
import ro.brirerio.app.activity.HomeActivity
import ro.brirerio.app.activity.NotificationActivity
import ro.brirerio.app.activity.SinglePageActivity
import ro.brirerio.app.activity.TabViewActivity
import ro.brirerio.app.customview.CustomDrawerLayout

@RunWith(AppTestRunner::class)
class ScreensTest {

    private fun <T : Activity> open(type: Class<T>): T = start(Intent(context, type))

    /**
     * nextStartedActivity takes the next queued intent off the queue, so repeated calls read
     * starts in order. If nothing was started, the !! on component throws.
     */
    private fun startedClass(activity: Activity) = shadowOf(activity).nextStartedActivity.component!!.className

    private fun drawer(activity: Activity) = activity.findViewById<CustomDrawerLayout>(R.id.drawer_layout)

    private fun checkedItem(activity: Activity) =
        activity.findViewById<NavigationView>(R.id.navigation_view).checkedItem!!.itemId

    /**
     * The cast requires the screen to implement the listener; any other screen throws
     * ClassCastException here.
     */
    private fun select(activity: Activity, itemId: Int) =
        (activity as NavigationView.OnNavigationItemSelectedListener).onNavigationItemSelected(RoboMenuItem(itemId))

    /** Back closes an open drawer, then needs two presses within 2 s. */
    private fun assertDrawerThenDoubleBack(activity: Activity) {
        // Without animation the drawer changes state at once, so the following onBackPressed
        // already sees it open.
        drawer(activity).openDrawer(GravityCompat.START, false)
        activity.onBackPressed()
        // The first back press only closes the drawer and shows no toast.
        assertEquals(0, ShadowToast.shownToastCount())
        drawer(activity).closeDrawer(GravityCompat.START, false)
        activity.onBackPressed()
        // With the drawer closed, the first press shows app_exit_msg and leaves the screen open.
        // The clock is not moved before the next press, so that press falls inside the two-second
        // window and finishes the screen.
        assertEquals(context.getString(R.string.app_exit_msg), ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    private fun assertSwitchesTo(screen: Activity, itemId: Int, target: Class<*>) {
        select(screen, itemId)
        assertEquals(target.name, startedClass(screen))
        // Switching layouts replaces the current screen instead of stacking on top of it, so the
        // old screen must be finishing.
        assertTrue(screen.isFinishing)
    }

    @Test
    fun homeHasToolbarDrawerAndBackSequence() {
        val home = open(HomeActivity::class.java)
        val web = shadowOf(home.findViewById<WebView>(R.id.home_web_view))
        assertEquals("https://app.webapp.example/", web.lastLoadedUrl)
        assertEquals(context.getString(R.string.app_name), home.supportActionBar!!.title)
        assertEquals(R.id.nav_home, checkedItem(home))
        home.findViewById<RelativeLayout>(R.id.toolbar_menu_refresh).performClick()
        home.onOptionsItemSelected(RoboMenuItem(R.id.toolbar_refresh))
        // The toolbar's refresh view and the refresh menu item each reload once, which makes two
        // reloads.
        assertEquals(2, web.reloadInvocations)
        home.findViewById<RelativeLayout>(R.id.toolbar_menu_notification).performClick()
        assertEquals(NotificationActivity::class.java.name, startedClass(home))
        home.onOptionsItemSelected(RoboMenuItem(R.id.toolbar_settings))
        // Because each read removes its intent, the notification screen and the settings screen
        // are checked in the order they were started.
        assertEquals(AppSettingsActivity::class.java.name, startedClass(home))

        // While the WebView has history, back goes back in the page and does not touch the drawer
        // or show a toast. Setting canGoBack to false afterwards lets the drawer and exit sequence
        // run.
        web.setCanGoBack(true)
        home.onBackPressed()
        assertEquals(1, web.goBackInvocations)
        web.setCanGoBack(false)
        assertDrawerThenDoubleBack(home)
        // A new HomeActivity is opened because the double back has already finished the first one.
        assertSwitchesTo(open(HomeActivity::class.java), R.id.nav_tab_view, TabViewActivity::class.java)
    }

    @Test
    fun tabViewShowsTwoWebPagesAndSwitchesToBottomNavigation() {
        val tabView = open(TabViewActivity::class.java)
        val tabs = tabView.findViewById<TabLayout>(R.id.tab_layout)
        assertEquals(listOf(context.getString(R.string.tab_home), context.getString(R.string.tab_our_products)),
            (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        val pages = tabView.supportFragmentManager.fragments
        // Both tab fragments exist right after start. The second tab is expected to have loaded an
        // empty URL, the same value bottom navigation shows for our products.
        assertEquals(listOf("https://app.shop.example/", ""),
            pages.map { shadowOf(it.requireView().findViewById<WebView>(R.id.web_view)).lastLoadedUrl })
        assertEquals(R.id.nav_tab_view, checkedItem(tabView))
        tabView.findViewById<RelativeLayout>(R.id.toolbar_menu_notification).performClick()
        assertEquals(NotificationActivity::class.java.name, startedClass(tabView))
        assertDrawerThenDoubleBack(tabView)
        assertSwitchesTo(open(TabViewActivity::class.java), R.id.nav_bottom_navigation, BottomNavigationActivity::class.java)
    }

    @Test
    fun tabPageUploadsThroughItsFragment() {
        val tabView = open(TabViewActivity::class.java)
        val page: Fragment = tabView.supportFragmentManager.fragments[0]
        val webView = page.requireView().findViewById<WebView>(R.id.web_view)
        var answer: Array<Uri>? = null
        // Read storage is granted because PermissionHelper checks that permission for every code
        // except 406.
        shadowOf(tabView.application).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE)
        shadowOf(webView).webChromeClient.onShowFileChooser(webView, { answer = it }, null)
        val started = shadowOf(tabView).nextStartedActivityForResult
        // A request started from a fragment carries the fragment's index in the upper 16 bits, so
        // only the lower 16 bits are compared with 777.
        assertEquals(777, started.requestCode and 0xffff)
        // The result is delivered through the activity and must reach the fragment's pending
        // callback as exactly one URI, the chosen file.
        shadowOf(tabView).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("file:///sdcard/a.pdf")))
        assertEquals(Uri.parse("file:///sdcard/a.pdf"), answer!!.single())
    }

    @Test
    fun bottomNavigationLoadsItsItemsAndSwitchesToHome() {
        val screen = open(BottomNavigationActivity::class.java)
        val web = shadowOf(screen.findViewById<WebView>(R.id.web_view))
        assertEquals("https://www.webstore.example/", web.lastLoadedUrl)
        val bottom = screen.findViewById<BottomNavigationView>(R.id.bottom_navigation)
        // Setting selectedItemId fires the item listener, so the WebView loads that item's URL:
        // empty for our products, then the home URL again.
        bottom.selectedItemId = R.id.nav_our_products
        assertEquals("", web.lastLoadedUrl)
        bottom.selectedItemId = R.id.nav_home
        assertEquals("https://www.webstore.example/", web.lastLoadedUrl)
        // The drawer marks this screen's own entry as checked.
        assertEquals(R.id.nav_bottom_navigation, checkedItem(screen))
        screen.onOptionsItemSelected(RoboMenuItem(R.id.toolbar_settings))
        assertEquals(AppSettingsActivity::class.java.name, startedClass(screen))
        assertDrawerThenDoubleBack(screen)
        assertSwitchesTo(open(BottomNavigationActivity::class.java), R.id.nav_home, HomeActivity::class.java)
    }

    @Test
    fun drawerLinksOpenPagesScreensAndOtherApps() {
        val links = mapOf(
            R.id.nav_facebook to R.string.facebook_link, R.id.nav_twitter to R.string.twitter_link,
            R.id.nav_youtube to R.string.youtube_link, R.id.nav_instagram to R.string.instagram_link,
            R.id.nav_pinterest to R.string.pinterest_link, R.id.nav_more_apps to R.string.developer_apps_link)
        // The same drawer items must behave the same way on each of the three screens.
        for (type in listOf(HomeActivity::class.java, TabViewActivity::class.java, BottomNavigationActivity::class.java)) {
            val screen: AppCompatActivity = open(type)
            for ((item, link) in links) {
                select(screen, item)
                val intent = shadowOf(screen).nextStartedActivity
                assertEquals(Intent.ACTION_VIEW, intent.action)
                // Each social and more-apps item opens ACTION_VIEW with exactly the matching
                // string resource as its data.
                assertEquals(context.getString(link), intent.dataString)
            }
            select(screen, R.id.nav_rate_app)
            // The store link ends with the test app's package name, which rateThisApp appends.
            assertEquals(context.getString(R.string.play_store_link) + "ro.brirerio.app",
                shadowOf(screen).nextStartedActivity.dataString)
            select(screen, R.id.nav_about_us)
            val aboutUs = shadowOf(screen).nextStartedActivity
            // About us and our products both open SinglePageActivity, with the item's title string
            // in page_title.
            assertEquals(SinglePageActivity::class.java.name, aboutUs.component!!.className)
            assertEquals(context.getString(R.string.nav_about_us), aboutUs.getStringExtra("page_title"))
            select(screen, R.id.nav_our_products)
            assertEquals(context.getString(R.string.nav_our_products), shadowOf(screen).nextStartedActivity.getStringExtra("page_title"))
            select(screen, R.id.nav_fullscreen_page)
            assertEquals(FullPageActivity::class.java.name, startedClass(screen))
            select(screen, R.id.nav_app_settings)
            assertEquals(AppSettingsActivity::class.java.name, startedClass(screen))
            // Unlike the layout switches, none of these items finishes the screen.
            assertFalse(screen.isFinishing)
        }
    }
}
