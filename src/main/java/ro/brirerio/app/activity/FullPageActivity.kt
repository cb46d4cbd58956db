/*
 * Hosts a single web page in a full-screen WebView. It wires the base activity's webEngine to a
 * numeric progress bar, a loading animation and pull-to-refresh, and the floating button opens the
 * notification screen. onCreate runs its setup in a fixed order: the layout must be set before
 * views are looked up, the engine is initialised before its listener is attached, and the listener
 * is attached before the first URL loads so that load reports its progress. Back presses walk the
 * page history first and close the activity only on a second press within a short window.
 */
package ro.brirerio.app.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.webkit.WebView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.daimajia.numberprogressbar.NumberProgressBar
import com.github.loadingview.LoadingView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import ro.brirerio.app.R
import ro.brirerio.app.app.BaseActivity
import ro.brirerio.app.cache.constant.AppConstants
import ro.brirerio.app.helper.AppHelper
import ro.brirerio.app.listener.WebProgressListener

class FullPageActivity : BaseActivity() {

    /**
     * Set by a back press when no page history is left and cleared after
     * AppConstants.BACK_PRESS_DURATION; while it is true, the next back press closes the activity.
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
        // Forwards the activity lifecycle to the WebView so it resumes and pauses along with the
        // screen.
        findViewById<WebView>(R.id.web_view).onResume()
    }

    override fun onPause() {
        super.onPause()
        findViewById<WebView>(R.id.web_view).onPause()
    }

    override fun onBackPressed() {
        when {
            // History takes priority, so the exit toast appears only once the first loaded page is
            // reached.
            webEngine.canLoadBackPage() -> { webEngine.loadBackPage() }
            doubleBackToExitPressedOnce -> { super.onBackPressed(); return }
            else -> {
                this.doubleBackToExitPressedOnce = true
                AppHelper.showShortToast(mContext, getString(R.string.app_exit_msg))
                // Resets the flag after the delay, so two presses further apart than
                // BACK_PRESS_DURATION each just show the toast again.
                Handler().postDelayed(
                    { doubleBackToExitPressedOnce = false },
                    AppConstants.BACK_PRESS_DURATION
                )
            }
        }
    }

    //---------------------------------------
    // Class functions
    //---------------------------------------

    private fun initView() {
        setContentView(R.layout.activity_full_page_layout)

        val webView = findViewById<WebView>(R.id.web_view)
        initWebEngine(webView)
    }

    private fun initListener() {
        findViewById<FloatingActionButton>(R.id.fab_button).setOnClickListener {
            startActivity(Intent(this, NotificationActivity::class.java))
        }

        findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).setOnRefreshListener {
            // Marks the refresh as running before the reload, so onStart sees it and skips the
            // centre loading animation, leaving only the swipe spinner.
            findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing = true
            reloadWebPage()
        }

        webEngine.initListerner(object : WebProgressListener {

            override fun onStart() {
                findViewById<NumberProgressBar>(R.id.number_progress_bar).visibility = View.VISIBLE

                // Only one busy indicator is shown: the loading view for ordinary loads, the swipe
                // spinner for pull-to-refresh.
                if (!findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing) {
                    findViewById<LoadingView>(R.id.loading_view).start()
                }
            }

            override fun onProgress(progress: Int) {
                findViewById<NumberProgressBar>(R.id.number_progress_bar).progress = progress
            }

            override fun onFinished() {
                findViewById<NumberProgressBar>(R.id.number_progress_bar).visibility = View.GONE
                findViewById<LoadingView>(R.id.loading_view).stop()

                val swipeRefreshLayout = findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
                // Stops the swipe spinner only if a pull-to-refresh started this load.
                if(swipeRefreshLayout.isRefreshing) {
                    findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing = false
                }
            }

            override fun onNetworkError() {
                // Lets AppHelper show its offline warning against the WebView.
                AppHelper.noInternetWarning(mContext, findViewById<WebView>(R.id.web_view))
            }

        })
    }

    private fun initFunctionality() {
        // Runs last in onCreate, after the progress listener is attached, so the first load drives
        // the indicators.
        loadWebUrl("https://app.webapp.example/")
    }

    private fun initVar() {
        // Do nothing
    }

}
