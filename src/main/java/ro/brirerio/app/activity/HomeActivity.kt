/*
 * Main screen, with a toolbar, a navigation drawer and a WebView that loads the app's start page.
 * It uses the same progress, loading-view and pull-to-refresh wiring as the full-page screen. The
 * toolbar counter is refreshed on every resume. A back press closes an open drawer first, then
 * steps back through page history, then exits only on a second press within BACK_PRESS_DURATION.
 * Drawer items open settings, the full-page view, external links or store pages. The
 * bottom-navigation and tab layouts finish this activity, so they replace it instead of stacking
 * on top of it.
 */
package ro.brirerio.app.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.WebView
import android.widget.RelativeLayout
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.daimajia.numberprogressbar.NumberProgressBar
import com.github.loadingview.LoadingView
import com.google.android.material.navigation.NavigationView
import ro.brirerio.app.R
import ro.brirerio.app.app.BaseActivity
import ro.brirerio.app.cache.constant.AppConstants
import ro.brirerio.app.customview.CustomDrawerLayout
import ro.brirerio.app.helper.AppHelper
import ro.brirerio.app.listener.WebProgressListener

class HomeActivity : BaseActivity(), NavigationView.OnNavigationItemSelectedListener {

    /**
     * Armed by the first back press when the drawer is closed and no previous page exists; it
     * clears itself after AppConstants.BACK_PRESS_DURATION.
     */
    private var doubleBackToExitPressedOnce = false

    //---------------------------------------
    // Override functions
    //---------------------------------------

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initVar()
        initView()
        initListener()
        initFunctionality()
    }

    override fun onResume() {
        super.onResume()
        findViewById<WebView>(R.id.home_web_view).onResume()
        // Recounted on every resume, so the badge reflects changes made while another screen, such
        // as notifications, was in front.
        updateToolbarNotificationCount(findViewById(R.id.notification_counter))
    }

    override fun onPause() {
        super.onPause()
        findViewById<WebView>(R.id.home_web_view).onPause()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.home_toolbar_menu_layout, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId) {
            // Returning true marks the item as handled, so the base implementation does not also
            // process it.
            R.id.toolbar_refresh -> { reloadWebPage(); return true }
            R.id.toolbar_settings -> { startActivity(Intent(this, AppSettingsActivity::class.java)); return true}
            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onBackPressed() {
        when {
            // An open drawer consumes the back press, so no page navigation or exit happens while
            // it is visible.
            findViewById<CustomDrawerLayout>(R.id.drawer_layout).isDrawerOpen(GravityCompat.START) -> {
                findViewById<CustomDrawerLayout>(R.id.drawer_layout)?.closeDrawer(GravityCompat.START)
            }
            canLoadPreviousPage() -> { loadPreviousPage() }
            // A second press inside the window falls through to the default behaviour, which
            // closes the activity.
            doubleBackToExitPressedOnce -> { super.onBackPressed(); return }
            else -> {
                this.doubleBackToExitPressedOnce = true
                AppHelper.showShortToast(mContext, getString(R.string.app_exit_msg))
                Handler().postDelayed(
                    { doubleBackToExitPressedOnce = false },
                    AppConstants.BACK_PRESS_DURATION
                )
            }
        }
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // The drawer closes before any item is handled, including ids not matched below.
        findViewById<CustomDrawerLayout>(R.id.drawer_layout)?.closeDrawer(GravityCompat.START)

        when (item.itemId) {
            R.id.nav_about_us         -> { AppHelper.browseUrl(this, getString(R.string.nav_about_us),"", false) }
            R.id.nav_app_settings     -> { startActivity(Intent(this, AppSettingsActivity::class.java)) }
            // finish() removes this activity, so backing out of the bottom-navigation layout does
            // not return here.
            R.id.nav_bottom_navigation -> { startActivity(Intent(this, BottomNavigationActivity::class.java)); finish() }
            R.id.nav_facebook         -> { AppHelper.faceBookLink(this) }
            R.id.nav_fullscreen_page  -> { startActivity(Intent(this, FullPageActivity::class.java)) }
            R.id.nav_instagram        -> { AppHelper.instagramLink(this) }
            R.id.nav_more_apps        -> { AppHelper.developerMoreApps(this) }
            R.id.nav_our_products     -> { AppHelper.browseUrl(this, getString(R.string.nav_our_products),"", false) }
            R.id.nav_pinterest        -> { AppHelper.pinterestLink(this) }
            R.id.nav_rate_app         -> { AppHelper.rateThisApp(this) }
            // Same as the bottom-navigation item: the tab layout replaces this screen instead of
            // sitting on top of it.
            R.id.nav_tab_view         -> { startActivity(Intent(this, TabViewActivity::class.java)); finish() }
            R.id.nav_twitter          -> { AppHelper.twitterLink(this) }
            R.id.nav_youtube          -> { AppHelper.youtubeLink(this) }
        }
        // Returning true shows the tapped item as selected in the drawer.
        return true
    }

    //---------------------------------------
    // Class functions
    //---------------------------------------

    private fun initView() {
        setContentView(R.layout.activity_home_layout)
        // The toolbar is set before initDrawerLayout, which attaches its toggle to this same
        // toolbar view.
        setToolbar(findViewById(R.id.home_toolbar), getString(R.string.app_name))
        initDrawerLayout()

        initWebEngine(findViewById(R.id.home_web_view))
    }

    private fun initListener() {
        // Toolbar menu
        val toolbar = findViewById<Toolbar>(R.id.home_toolbar)
        // These are custom views inside the toolbar, separate from the inflated options menu, so
        // refresh is reachable both here and through onOptionsItemSelected.
        toolbar.findViewById<RelativeLayout>(R.id.toolbar_menu_refresh).setOnClickListener {
            reloadWebPage()
        }
        toolbar.findViewById<RelativeLayout>(R.id.toolbar_menu_notification).setOnClickListener {
            startActivity(Intent(this, NotificationActivity::class.java))
        }

        findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).setOnRefreshListener {
            // Sets the flag before reloading so onStart skips the centre loading animation during
            // pull-to-refresh.
            findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing = true
            reloadWebPage()
        }

        webEngine.initListerner(object: WebProgressListener {

            override fun onStart() {
                findViewById<NumberProgressBar>(R.id.number_progress_bar).visibility = View.VISIBLE

                // Only one busy indicator is shown at a time, as on the full-page screen.
                if (!findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing) {
                    findViewById<LoadingView>(R.id.home_loading_view).start()
                }
            }

            override fun onProgress(progress: Int) {
                findViewById<NumberProgressBar>(R.id.number_progress_bar).progress = progress
            }

            override fun onFinished() {
                findViewById<NumberProgressBar>(R.id.number_progress_bar).visibility = View.GONE
                findViewById<LoadingView>(R.id.home_loading_view).stop()

                val swipeRefreshLayout = findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
                // Clears the swipe spinner only when pull-to-refresh started this load; other
                // loads leave it untouched.
                if(swipeRefreshLayout.isRefreshing) {
                    findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing = false
                }
            }

            override fun onNetworkError() {
                // Hands the WebView to AppHelper so the offline warning is tied to it.
                AppHelper.noInternetWarning(mContext, findViewById<WebView>(R.id.home_web_view))
            }

        })
    }

    private fun initFunctionality() {
        // Called after initListener so the progress callbacks are already attached when the first
        // page starts loading.
        loadWebUrl("https://app.webapp.example/")
    }

    private fun initDrawerLayout() {
        val toggle = ActionBarDrawerToggle(
            this, findViewById(R.id.drawer_layout),
            findViewById(R.id.home_toolbar),
            R.string.navigation_open,
            R.string.navigation_close
        )
        // Registering the toggle as a drawer listener animates the toolbar's menu icon as the
        // drawer slides.
        findViewById<CustomDrawerLayout>(R.id.drawer_layout)?.addDrawerListener(toggle)
        toggle.isDrawerIndicatorEnabled = true
        // Makes the icon match the drawer's current open or closed state; without it the indicator
        // could show the wrong state at start.
        toggle.syncState()

        findViewById<NavigationView>(R.id.navigation_view)?.apply {
            // The activity itself handles drawer item taps through onNavigationItemSelected.
            this.setNavigationItemSelectedListener(this@HomeActivity)
            // Highlights the first drawer entry at start as the current screen.
            this.menu?.getItem(0)?.isChecked = true
        }
    }

    private fun initVar() {
        // Do nothing
    }

}
