/*
 * Shows the main web screen: a toolbar, a navigation drawer, a bottom navigation bar and
 * swipe-to-refresh around one WebView driven by the base class's web engine. onCreate builds the
 * layout, wires the listeners, then loads the start page. Drawer items open other activities,
 * leave this one for the home or tab view, or pass external links to AppHelper, while bottom-bar
 * items load URLs into the same WebView. The engine's progress callbacks drive the progress bar,
 * the loading view and the refresh spinner. Back presses close the drawer first, then step back
 * through web history, and only then need a second press within a delay to exit.
 */
package ro.brirerio.app.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.WebView
import android.widget.RelativeLayout
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.Toolbar
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.daimajia.numberprogressbar.NumberProgressBar
import com.github.loadingview.LoadingView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationView
import ro.brirerio.app.R
import ro.brirerio.app.app.BaseActivity
import ro.brirerio.app.cache.constant.AppConstants
import ro.brirerio.app.customview.CustomDrawerLayout
import ro.brirerio.app.helper.AppHelper
import ro.brirerio.app.listener.WebProgressListener

class BottomNavigationActivity : BaseActivity(), NavigationView.OnNavigationItemSelectedListener {

    /**
     * Set by the first back press when there is nothing left to go back to, and cleared again
     * after BACK_PRESS_DURATION.
     */
    private var doubleBackToExitPressedOnce = false

    /**
     * initView sets the content view, so it must run before initListener and initFunctionality,
     * which look up views in that layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initVar()
        initView()
        initListener()
        initFunctionality()
    }

    /**
     * The WebView is told about the lifecycle change. The notification counter is refreshed every
     * time the screen comes back, for example on return from NotificationActivity.
     */
    override fun onResume() {
        super.onResume()
        findViewById<WebView>(R.id.web_view).onResume()
        updateToolbarNotificationCount(findViewById(R.id.notification_counter))
    }

    override fun onPause() {
        super.onPause()
        findViewById<WebView>(R.id.web_view).onPause()
    }

    /**
     * The drawer is closed before any item is handled. The method returns true for every item,
     * unknown ones included, so the tapped item is shown as selected.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        findViewById<CustomDrawerLayout>(R.id.drawer_layout)?.closeDrawer(Gravity.START)
        when(item.itemId) {
            R.id.nav_about_us -> {
                AppHelper.browseUrl(this, getString(R.string.nav_about_us), "", false)
            }
            R.id.nav_app_settings -> {
                startActivity(Intent(this, AppSettingsActivity::class.java))
            }
            R.id.nav_facebook -> {
                AppHelper.faceBookLink(this)
            }
            R.id.nav_fullscreen_page -> {
                startActivity(Intent(this, FullPageActivity::class.java))
            }
            // Home and tab view finish this activity, so the new screen replaces it instead of
            // stacking on top of it.
            R.id.nav_home -> {
                startActivity(Intent(this, HomeActivity::class.java))
                finish()
            }
            R.id.nav_instagram -> {
                AppHelper.instagramLink(this)
            }
            R.id.nav_more_apps -> {
                AppHelper.developerMoreApps(this)
            }
            R.id.nav_our_products -> {
                AppHelper.browseUrl(this, getString(R.string.nav_our_products), "", false)
            }
            R.id.nav_pinterest -> {
                AppHelper.pinterestLink(this)
            }
            R.id.nav_rate_app -> {
                AppHelper.rateThisApp(this)
            }
            R.id.nav_tab_view -> {
                startActivity(Intent(this, TabViewActivity::class.java))
                finish()
            }
            R.id.nav_twitter -> {
                AppHelper.twitterLink(this)
            }
            R.id.nav_youtube -> {
                AppHelper.youtubeLink(this)
            }
        }
        return true
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.tabview_toolbar_menu_layout, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when(item.itemId) {
            R.id.toolbar_settings -> {
                startActivity(Intent(this, AppSettingsActivity::class.java))
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * The drawer is checked first, then web history. Only when neither applies does the exit toast
     * and double-press logic run.
     */
    override fun onBackPressed() {
        val drawerLayout = findViewById<CustomDrawerLayout>(R.id.drawer_layout)
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START)
        } else if (canLoadPreviousPage()) {
            loadPreviousPage()
        } else {
            if (doubleBackToExitPressedOnce) {
                super.onBackPressed()
                return
            }
            doubleBackToExitPressedOnce = true
            AppHelper.showShortToast(mContext, getString(R.string.app_exit_msg))
            // If the second press comes after the delay, the flag is already false, so the toast
            // shows again instead of exiting.
            Handler().postDelayed({ doubleBackToExitPressedOnce = false }, AppConstants.BACK_PRESS_DURATION)

        }
    }

    private fun initVar() {

    }

    private fun initView() {
        setContentView(R.layout.activity_bottom_navigation_layout)
        setToolbar(findViewById(R.id.tabview_toolbar), getString(R.string.app_name))
        initDrawerLayout()
        initWebEngine(findViewById(R.id.web_view))
    }

    private fun initListener() {
        // The notification icon is looked up inside the toolbar view. Tapping it opens
        // NotificationActivity.
        findViewById<Toolbar>(R.id.tabview_toolbar).findViewById<RelativeLayout>(R.id.toolbar_menu_notification).setOnClickListener {
            startActivity(Intent(this, NotificationActivity::class.java))
        }

        val swipeRefreshLayout = findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
        swipeRefreshLayout.setOnRefreshListener {
            // The refreshing state is set explicitly so that onStart can tell a pull-to-refresh
            // apart from other page loads.
            swipeRefreshLayout.isRefreshing = true
            reloadWebPage()
        }
        findViewById<BottomNavigationView>(R.id.bottom_navigation).setOnNavigationItemSelectedListener { menuItem ->
            when(menuItem.itemId) {
                R.id.nav_home -> {
                    loadWebUrl("https://www.webstore.example/")
                }
                R.id.nav_our_products -> {
                    loadWebUrl("")
                }
            }
            // Returning true marks whichever bottom item was tapped as selected.
            true
        }
        webEngine.initListerner(object : WebProgressListener {
            override fun onStart() {
                findViewById<NumberProgressBar>(R.id.number_progress_bar).visibility = View.VISIBLE
                // During a pull-to-refresh the refresh spinner is already showing, so the loading
                // view is not started as a second indicator.
                if (!swipeRefreshLayout.isRefreshing) {
                    findViewById<LoadingView>(R.id.loading_view).start()
                }
            }

            override fun onProgress(progress: Int) {
                findViewById<NumberProgressBar>(R.id.number_progress_bar).progress = progress
            }

            override fun onFinished() {
                findViewById<NumberProgressBar>(R.id.number_progress_bar).visibility = View.GONE
                findViewById<LoadingView>(R.id.loading_view).stop()
                // Clears the spinner that the refresh listener turned on.
                if (swipeRefreshLayout.isRefreshing) swipeRefreshLayout.isRefreshing = false
            }

            override fun onNetworkError() {
                AppHelper.noInternetWarning(mContext, findViewById<WebView>(R.id.web_view))
            }

        } )
    }

    private fun initFunctionality() {
        // Loads the start page once, after the listeners above are attached.
        loadWebUrl("https://www.webstore.example/")
    }

    private fun initDrawerLayout() {
        val drawerLayout = findViewById<CustomDrawerLayout>(R.id.drawer_layout)
        // The toggle links the toolbar's drawer icon to the drawer. syncState makes the icon match
        // whether the drawer is currently open.
        val toggle = ActionBarDrawerToggle(this, drawerLayout, findViewById<Toolbar>(R.id.tabview_toolbar), R.string.navigation_open, R.string.navigation_close)
        drawerLayout?.addDrawerListener(toggle)
        toggle.isDrawerIndicatorEnabled = true
        toggle.syncState()
        val navigationView = findViewById<NavigationView>(R.id.navigation_view)
        navigationView?.setNavigationItemSelectedListener(this)
        // The menu item at index 2 is marked as checked. Which entry that is depends on the order
        // of items in the drawer's menu resource.
        navigationView?.menu?.getItem(2)?.isChecked = true
    }

}
