package ro.brirerio.app.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import com.google.android.material.navigation.NavigationView
import kotlinx.android.synthetic.main.activity_tabview_layout.*
import ro.brirerio.app.R
import ro.brirerio.app.adapter.viewpager.BasePagerAdapter
import ro.brirerio.app.cache.constant.AppConstants
import ro.brirerio.app.cache.preference.AppPreference
import ro.brirerio.app.database.helpers.DbLoaderInterface
import ro.brirerio.app.database.loader.NotificationItemLoader
import ro.brirerio.app.helper.AppHelper
import ro.brirerio.app.model.BasePagerModel

class TabViewActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {

    private var doubleBackToExitPressedOnce: Boolean = false
    private val mFragmentTabs = ArrayList<BasePagerModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Order matters: initView sets the locale before inflating the layout, and initListener
        // needs the toolbar views that initView creates.
        initVar()
        initView()
        initListener()
        initFunctionality()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the badge recounts after returning from NotificationActivity or
        // any other screen.
        updateToolbarNotificationCount(notification_counter)
    }


    /**
     * Handle navigation view item clicks here.
     * @param item Menu item
     * @return Boolean (Invoked to activity)
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // The drawer closes for every item, including those that only open a link or start another
        // screen.
        drawer_layout?.closeDrawer(GravityCompat.START)
        when (item.itemId) {
            R.id.nav_home -> {
                startActivity(Intent(this, HomeActivity::class.java))
                // Home and bottom navigation replace this activity, while the other screens leave
                // it on the back stack to return to.
                finish()
            }
            R.id.nav_fullscreen_page -> {
                startActivity(Intent(this, FullPageActivity::class.java))
            }
            R.id.nav_bottom_navigation -> {
                startActivity(Intent(this, BottomNavigationActivity::class.java))
                finish()
            }
            R.id.nav_our_products -> {
                AppHelper.browseUrl(this, getString(R.string.nav_our_products), "", false)
            }
            R.id.nav_rate_app -> {
                AppHelper.rateThisApp(this)
            }
            R.id.nav_more_apps -> {
                AppHelper.developerMoreApps(this)
            }
            R.id.nav_about_us -> {
                AppHelper.browseUrl(this, getString(R.string.nav_about_us), "", false)
            }
            R.id.nav_app_settings -> {
                startActivity(Intent(this, AppSettingsActivity::class.java))
            }
            R.id.nav_facebook -> {
                AppHelper.faceBookLink(this)
            }
            R.id.nav_twitter -> {
                AppHelper.twitterLink(this)
            }
            R.id.nav_youtube -> {
                AppHelper.youtubeLink(this)
            }
            R.id.nav_instagram -> {
                AppHelper.instagramLink(this)
            }
            R.id.nav_pinterest -> {
                AppHelper.pinterestLink(this)
            }
        }
        // Returning true for every item, including ids not listed here, shows the tapped item as
        // selected.
        return true
    }

    /**
     * Get menu id.
     * @param menu Menu
     * @return Boolean
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.tabview_toolbar_menu_layout, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Handle toolbar menu click (Will open AppSettingsActivity)
     * @param item MenuItem
     * @return Boolean
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.toolbar_settings -> {
                startActivity(Intent(this, AppSettingsActivity::class.java))
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }


    /**
     * This method has been overridden to check whether the drawer is opened or not.
     * If the drawer layout is open and back button is pressed then it will only close the drawer layout instead of closing it's parent activity directly
     * @return Nothing.
     */
    override fun onBackPressed() {
        if (drawer_layout.isDrawerOpen(GravityCompat.START)) {
            drawer_layout?.closeDrawer(GravityCompat.START)
        } else {
            // A second back press within 2000 ms of the first leaves the activity. A single press
            // only shows the exit toast.
            if (doubleBackToExitPressedOnce) {
                super.onBackPressed()
                return
            }
            doubleBackToExitPressedOnce = true
            AppHelper.showShortToast(this, getString(R.string.app_exit_msg))
            // Clears the flag after 2000 ms, so a later press starts the two-press cycle again.
            Handler().postDelayed({ doubleBackToExitPressedOnce = false }, AppConstants.BACK_PRESS_DURATION)
        }
    }


    /**
     * This method has been created to initialize variable to be used in the activity.
     * @return Nothing.
     */
    private fun initVar() {

    }

    /**
     * This method has been created to initialize view used in the activity.
     * @return Nothing.
     */
    private fun initView() {
        setAppLanguage() // Select app language on app startup
        // The layout is inflated only after setAppLanguage, so its strings and layout direction
        // follow the chosen language.
        setContentView(R.layout.activity_tabview_layout)
        setToolbar(tabview_toolbar, getString(R.string.app_name))
        initDrawerLayout()
        initTabLayout()
    }

    /**
     * This method has been created to initialize listener used in the activity.
     * @return Nothing.
     */
    private fun initListener() {
        // The notification icon sits inside the toolbar layout, so it is found through the toolbar
        // rather than the activity.
        tabview_toolbar.findViewById<RelativeLayout>(R.id.toolbar_menu_notification).setOnClickListener {
            startActivity(Intent(this, NotificationActivity::class.java))
        }
    }

    /**
     * This method has been created to initialize swipe drawer layout.
     * @return Nothing.
     */
    private fun initDrawerLayout() {
        val toggle = ActionBarDrawerToggle(this, drawer_layout, tabview_toolbar, R.string.navigation_open, R.string.navigation_close)
        drawer_layout?.addDrawerListener(toggle)
        toggle.isDrawerIndicatorEnabled = true
        // Syncs the toolbar icon with the drawer's current open or closed state.
        toggle.syncState()
        navigation_view?.setNavigationItemSelectedListener(this)
        navigation_view?.menu?.getItem(1)?.isChecked = true // Mark the second drawer item as checked
    }

    /**
     * This method has been created to initialize tab layout.
     * @return Nothing.
     */
    private fun initTabLayout() {
        // The tab order follows the list order, and setupWithViewPager takes each tab's title from
        // the adapter.
        mFragmentTabs.add(BasePagerModel(getString(R.string.tab_home), "https://app.shop.example/"))
        mFragmentTabs.add(BasePagerModel(getString(R.string.tab_our_products), ""))
        val basePagerAdapter = BasePagerAdapter(supportFragmentManager, mFragmentTabs)
        tabview_viewpager.adapter = basePagerAdapter
        basePagerAdapter.notifyDataSetChanged()
        tab_layout.setupWithViewPager(tabview_viewpager)
    }

    /**
     * This method has been created to initialize functionality used in the activity.
     * @return Nothing.
     */
    private fun initFunctionality() {

    }

    /**
     * This method has been created to set the Toolbar.
     * @return Nothing.
     */
    fun setToolbar(toolbar: Toolbar, toolbarTitle: CharSequence) {
        toolbar.setTitleTextColor(Color.WHITE)
        toolbar.setSubtitleTextColor(Color.WHITE)
        setSupportActionBar(toolbar)
        // The non-null assertion holds because setSupportActionBar has just installed the toolbar
        // as the action bar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.title = toolbarTitle
    }

    /**
     * This method has been created to update notification counter on toolbar.
     * @return Nothing.
     */
    fun updateToolbarNotificationCount(textView: TextView) {
        // Loads up to 10 notification items. The badge shows the size of the returned list, so it
        // never exceeds that limit.
        val notificationItemLoader = NotificationItemLoader(this)
        notificationItemLoader.execute(10)
        notificationItemLoader.setDbLoaderInterface(object : DbLoaderInterface{
            override fun onFinished(result: Any) {
                val data = result as List<*>
                // An empty result hides the badge instead of showing 0.
                if(data.size > 0){
                    textView.text = data.size.toString()
                    textView.visibility = View.VISIBLE
                } else {
                    textView.visibility = View.GONE
                }
            }

        })
    }

    /**
     * This method has been created to set the app language.
     * @return Nothing.
     */
    fun setAppLanguage() {
        val appPreference = AppPreference(applicationContext)
        val langNumber = appPreference.getInteger(resources.getString(R.string.pref_language))
        val langArr = resources.getStringArray(R.array.app_locality)
        // The stored integer is an index into app_locality, so a value outside the array's range
        // throws here.
        val langLocality = langArr[langNumber]
        AppHelper.setAppLocality(this, langLocality)
        // Only "ar" switches the window to right-to-left. Every other locale is forced back to
        // left-to-right.
        if (langLocality == "ar") {
            window.decorView.layoutDirection = View.LAYOUT_DIRECTION_RTL
        } else {
            window.decorView.layoutDirection = View.LAYOUT_DIRECTION_LTR
        }
    }

}
