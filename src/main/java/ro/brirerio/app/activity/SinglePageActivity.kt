/*
 * Shows a single web page in a WebView, with its title and URL taken from intent extras, plus a
 * progress bar, a loading animation and pull-to-refresh. onCreate sets up the layout and web
 * engine and then attaches listeners. Only after that does initFunctionality load pageUrl, so the
 * progress listener is in place before the first load starts. Back first walks the web history.
 * Leaving the screen, by back or by the toolbar's home arrow, also starts HomeActivity when the
 * page was opened from a notification.
 */
package ro.brirerio.app.activity

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.webkit.WebView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.daimajia.numberprogressbar.NumberProgressBar
import com.github.loadingview.LoadingView

import ro.brirerio.app.R
import ro.brirerio.app.app.BaseActivity
import ro.brirerio.app.cache.constant.AppConstants
import ro.brirerio.app.helper.AppHelper
import ro.brirerio.app.listener.WebProgressListener

/**
 * Single page activity
 */

class SinglePageActivity : BaseActivity() {


    // Data
    lateinit var pageTitle: String
    lateinit var pageUrl: String

    /**
     * Set from BUNDLE_FROM_NOTIFICATION; it stays false when the extra or the whole bundle is
     * missing.
     */
    var isfromNotification: Boolean = false

    /***
     * OnCreate method of the activity
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        initVar()
        initView()
        initListener()
        initFunctionality()
    }

    /**
     * The WebView is resumed and paused together with the activity, so its work stops while the
     * screen is not in front.
     */
    override fun onResume() {
        super.onResume()

        // Web view resume
        findViewById<WebView>(R.id.web_view).onResume()
    }

    override fun onPause() {
        super.onPause()

        // Web view pause
        findViewById<WebView>(R.id.web_view).onPause()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        val id = item.itemId

        return if (id == android.R.id.home) {

            // This follows the same exit rule as onBackPressed below, so both ways out behave
            // alike.
            if(isfromNotification){

                startActivity(Intent(this, HomeActivity::class.java))
            }

            finish()
            true

        } else {

            super.onOptionsItemSelected(item)
        }
    }

    override fun onBackPressed() {

        // Back leaves the activity only when the engine has no earlier page. In that case finish()
        // is called directly instead of the default back handling.
        if (webEngine.canLoadBackPage()) {

            webEngine.loadBackPage()

        } else {

            if(isfromNotification){

                startActivity(Intent(this, HomeActivity::class.java))
            }

            finish()
        }
    }

    /**
     * Init variables
     */
    private fun initVar() {

        // Set intent
        val bundle = intent.extras
        // Calling toString on a null String? gives the text "null", so with no extras the title
        // becomes "null" rather than leaving the lateinit unset.
        pageTitle = bundle?.getString(AppConstants.BUNDLE_PAGE_TITLE).toString()
        pageUrl = bundle?.getString(AppConstants.BUNDLE_PAGE_URL).toString()
        isfromNotification = bundle?.getBoolean(AppConstants.BUNDLE_FROM_NOTIFICATION) ?: false
    }


    /***
     * Init views
     */
    private fun initView() {

        setContentView(R.layout.activity_single_page_layout)

        // Set toolbar
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        val toolbarTitle: TextView = findViewById(R.id.toolbar_title)
        // initWebEngine receives the WebView only after setContentView, because findViewById finds
        // nothing before that.
        setToolbar(toolbar, toolbarTitle, pageTitle)

        // Load web engine
        initWebEngine(findViewById(R.id.web_view))
    }


    /***
     * Init listeners
     */
    private fun initListener() {

        // Swipe to refresh layout listener
        findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
            .setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {

                // isRefreshing is set here and cleared in the progress listener's onFinished,
                // which lets onStart tell a pull-refresh apart from a normal load.
                override fun onRefresh() {

                    // State start refresh
                    findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing = true

                    // Refresh web page
                    reloadWebPage()
                }
            })

        // Web Engine Listener
        webEngine.initListerner(object : WebProgressListener {

            override fun onStart() {

                findViewById<NumberProgressBar>(R.id.number_progress_bar).visibility = View.VISIBLE

                // During a pull-refresh the swipe spinner is already showing, so the LoadingView
                // is started only for other loads; onFinished stops it either way.
                if (!findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing) {

                    findViewById<LoadingView>(R.id.loading_view).start()
                }
            }

            override fun onProgress(value: Int) {

                // value is applied directly as the NumberProgressBar's progress.
                findViewById<NumberProgressBar>(R.id.number_progress_bar).progress = value
            }

            override fun onFinished() {

                findViewById<NumberProgressBar>(R.id.number_progress_bar).visibility = View.GONE
                findViewById<LoadingView>(R.id.loading_view).stop()

                if (findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing) {

                    findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing = false
                }
            }

            override fun onNetworkError() {

                // The warning is given the WebView as the view to attach to.
                AppHelper.noInternetWarning(mContext, findViewById<WebView>(R.id.web_view))
            }
        })
    }


    /**
     * initFunctionality
     */
    private fun initFunctionality() {

        // Load Url
        loadWebUrl(pageUrl)
    }
}
