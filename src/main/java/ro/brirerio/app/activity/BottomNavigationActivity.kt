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
import android.widget.TextView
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

    private var doubleBackToExitPressedOnce = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initVar()
        // initView must run first. It calls setContentView, and the later steps look up views and
        // the web engine it sets up.
        initView()
        initListener()
        initFunctionality()
    }

    override fun onResume() {
        super.onResume()
        // The WebView follows the activity lifecycle, so the page pauses its work while the screen
        // is hidden.
        findViewById<WebView>(R.id.web_view).onResume()
        val notificationCounter = findViewById<TextView>(R.id.notification_counter)
        // The counter is refreshed on every resume, so returning from another screen shows the
        // current count.
        updateToolbarNotificationCount(notificationCounter)
    }

    override fun onPause() {
        super.onPause()
        findViewById<WebView>(R.id.web_view).onPause()
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        findViewById<CustomDrawerLayout>(R.id.drawer_layout)?.closeDrawer(Gravity.START)
        when(item.itemId) {
            R.id.nav_about_us -> {
                val url = this.getString(R.string.nav_about_us)
                AppHelper.browseUrl(this, url, "", false)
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
            R.id.nav_home -> {
                startActivity(Intent(this, HomeActivity::class.java))
                // Home and tab view replace this screen and finish it. Settings and full page
                // stack on top and come back here on back.
                finish()
            }
            R.id.nav_instagram -> {
                AppHelper.instagramLink(this)
            }
            R.id.nav_more_apps -> {
                AppHelper.developerMoreApps(this)
            }
            R.id.nav_our_products -> {
                val url = this.getString(R.string.nav_our_products)
                AppHelper.browseUrl(this, url, "", false)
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
        // Returning true marks the tapped drawer item as selected.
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
                return true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Back is handled in this order: an open drawer is closed, then web history is walked back,
     * and only then does the double-press exit apply.
     */
    override fun onBackPressed() {
        val drawerLayout = findViewById<CustomDrawerLayout>(R.id.drawer_layout)
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            findViewById<CustomDrawerLayout>(R.id.drawer_layout)?.closeDrawer(Gravity.START)
        } else if (canLoadPreviousPage()) {
            loadPreviousPage()
        } else {
            if (doubleBackToExitPressedOnce) {
                super.onBackPressed()
                return
            }
            doubleBackToExitPressedOnce = true
            val msg = this.getString(R.string.app_exit_msg)
            AppHelper.showShortToast(mContext,msg)
            // The second press must land within 2000 ms to exit. For example, presses at 0 ms and
            // 1500 ms exit, but presses at 0 ms and 2500 ms only show the toast again.
            Handler().postDelayed({ doubleBackToExitPressedOnce = false }, AppConstants.BACK_PRESS_DURATION)

        }
    }

    private fun initVar() {

    }

    private fun initView() {
        setContentView(R.layout.activity_bottom_navigation_layout)
        val tabView_toolbar = findViewById<Toolbar>(R.id.tabview_toolbar)
        val title = this.getString(R.string.app_name)
        setToolbar(tabView_toolbar,title)
        initDrawerLayout()
        val webEngine = findViewById<WebView>(R.id.web_view)
        initWebEngine(webEngine)
    }

    private fun initListener() {
        val tabView_toolbar = findViewById<Toolbar>(R.id.tabview_toolbar)
        val toolbar_menu_notification = tabView_toolbar
            .findViewById<RelativeLayout>(R.id.toolbar_menu_notification)
        toolbar_menu_notification.setOnClickListener {
            startActivity(Intent(this, NotificationActivity::class.java))
        }

        val swipe_refresh_layout = findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
        swipe_refresh_layout.setOnRefreshListener {
            // The refreshing flag is set before the reload so that onStart sees it and skips the
            // loading view. onFinished then clears it.
            swipe_refresh_layout.isRefreshing = true
            reloadWebPage()
        }
        val bottom_navigation  = findViewById<BottomNavigationView>(R.id.bottom_navigation)
        bottom_navigation.setOnNavigationItemSelectedListener { menuItem ->
            when(menuItem.itemId) {
                R.id.nav_home -> {
                    val pageUrl = "https://www.webstore.example/"
                    loadWebUrl(pageUrl)
                }
                R.id.nav_our_products -> {
                    val pageUrl = ""
                    loadWebUrl(pageUrl)
                }
            }
            // true is returned for every id, so any tapped tab becomes selected even if it loads
            // nothing.
            true
        }
        webEngine.initListerner(object : WebProgressListener {
            override fun onStart() {
                val progress_bar = findViewById<NumberProgressBar>(R.id.number_progress_bar)
                progress_bar.visibility = View.VISIBLE
                val swipe_refresh_layout = findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
                // The loading view only starts when the swipe spinner is not already showing, so
                // two indicators never show at once.
                if (!swipe_refresh_layout.isRefreshing) {
                    findViewById<LoadingView>(R.id.loading_view).start()
                }
            }

            override fun onProgress(progress: Int) {
                val progress_bar = findViewById<NumberProgressBar>(R.id.number_progress_bar)
                progress_bar.progress = progress
            }

            override fun onFinished() {
                val progress_bar = findViewById<NumberProgressBar>(R.id.number_progress_bar)
                progress_bar.visibility = View.GONE
                findViewById<LoadingView>(R.id.loading_view).stop()
                val swipe_refresh_layout = findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
                // Both indicators are cleared on finish, whichever of them was started.
                if (swipe_refresh_layout.isRefreshing) swipe_refresh_layout.isRefreshing = false
            }

            override fun onNetworkError() {
                val context = mContext
                val webView = findViewById<WebView>(R.id.web_view)
                AppHelper.noInternetWarning(context,webView)
            }

        } )
    }

    private fun initFunctionality() {
        val pageUrl = "https://www.webstore.example/"
        loadWebUrl(pageUrl)
    }

    private fun initDrawerLayout() {
        val drawerLayout = findViewById<CustomDrawerLayout>(R.id.drawer_layout)
        val toggle = ActionBarDrawerToggle(this, drawerLayout, findViewById<Toolbar>(R.id.tabview_toolbar), R.string.navigation_open, R.string.navigation_close)
        drawerLayout?.addDrawerListener(toggle)
        toggle.isDrawerIndicatorEnabled = true
        // syncState aligns the toolbar indicator with the drawer's current open or closed state.
        toggle.syncState()
        val navigationView = findViewById<NavigationView>(R.id.navigation_view)
        navigationView?.setNavigationItemSelectedListener(this)
        // This checks the third drawer item by position, so it depends on the item order in the
        // menu resource.
        navigationView?.menu?.getItem(2)?.isChecked = true
    }

}
