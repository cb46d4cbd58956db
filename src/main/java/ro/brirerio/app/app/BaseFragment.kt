/*
 * Shows one web page in a WebView, taking its title and URL from the fragment arguments and
 * handing loading, reloading and file uploads to a WebEngine. The lifecycle sets the order:
 * onCreate stores the activity, context and arguments, onCreateView inflates the layout, and
 * onActivityCreated builds the engine, loads the URL and only then registers listeners. Progress
 * callbacks from the engine switch the progress bar, loading animation and pull-to-refresh spinner
 * on and off. File-chooser results come back through onActivityResult and go to the engine.
 */
package ro.brirerio.app.app

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.daimajia.numberprogressbar.NumberProgressBar
import com.github.loadingview.LoadingView
import ro.brirerio.app.R
import ro.brirerio.app.cache.constant.AppConstants
import ro.brirerio.app.helper.AppHelper
import ro.brirerio.app.helper.FileChoserHelper
import ro.brirerio.app.helper.WebEngine
import ro.brirerio.app.listener.WebProgressListener

class BaseFragment : Fragment() {

    /**
     * Both are set once in initVar; a key missing from the arguments leaves the text "null" here,
     * because toString is called on a nullable value.
     */
    private lateinit var pageTitle: String
    private lateinit var pageUrl: String

    private lateinit var mActivity: Activity
    private lateinit var mContext: Context
    private lateinit var mView: View
    /**
     * Assigned only in initWebEngine, so initListener and onActivityResult rely on
     * initFunctionality having run first.
     */
    private lateinit var webEngine: WebEngine

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initVar()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_base_layout, container, false)
        return mView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // initFunctionality must come first: initListener registers on webEngine, which is
        // lateinit and only assigned there.
        initFunctionality()
        initListener()
    }

    override fun onResume() {
        super.onResume()
        // Mirrors the fragment's resume onto the WebView, paired with the pause below.
        requireView().findViewById<WebView>(R.id.web_view).onResume()
    }

    override fun onPause() {
        super.onPause()
        requireView().findViewById<WebView>(R.id.web_view).onPause()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled result cancels the pending upload whatever the request code; a successful
        // result is acted on only for FILE_CHOOSER_INTENT, and other codes are ignored.
        when (resultCode) {
            Activity.RESULT_OK -> {
                when (requestCode) {
                    AppConstants.FILE_CHOOSER_INTENT -> {
                        val chosedFilePath = FileChoserHelper.getChosedFilePath(mContext, data)

                        // An upload needs both the returned intent and a resolved path; if either
                        // is missing the user gets a failure toast instead.
                        if (data != null && chosedFilePath != null) {
                            webEngine.uploadFile(data, chosedFilePath)
                        } else {
                            AppHelper.showLongToast(mContext, getString(R.string.failed_msg))
                        }
                    }
                }
            }
            Activity.RESULT_CANCELED -> {
                webEngine.cancelUpload()
            }
        }
    }

    fun initVar() {
        mActivity = requireActivity()
        // The application context is what the toast and no-internet helpers receive.
        mContext = mActivity.applicationContext
        pageTitle = arguments?.getString(AppConstants.BUNDLE_PAGE_TITLE).toString()
        pageUrl = arguments?.getString(AppConstants.BUNDLE_PAGE_URL).toString()
    }

    fun initListener() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // Marking the spinner as refreshing before the reload lets onStart see it and skip
                // the loading animation, so only one indicator shows.
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing = true
                reloadWebPage()
            }
        })
        webEngine.initListerner(object : WebProgressListener {
            override fun onStart() {
                mView.findViewById<NumberProgressBar>(R.id.number_progress_view).visibility = View.VISIBLE
                if (!mView.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing) {
                    mView.findViewById<LoadingView>(R.id.loading_view).start()
                }
            }

            override fun onProgress(progress: Int) {
                mView.findViewById<NumberProgressBar>(R.id.number_progress_view).progress = progress
            }

            override fun onFinished() {
                // Hides the bar and stops whichever indicator was started, so neither the
                // animation nor the pull-to-refresh spinner stays on after the page finishes.
                mView.findViewById<NumberProgressBar>(R.id.number_progress_view).visibility = View.GONE
                mView.findViewById<LoadingView>(R.id.loading_view)?.stop()
                if (mView.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing) {
                    mView.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing = false
                }
            }

            //Show no internet warning
            override fun onNetworkError() {
                AppHelper.noInternetWarning(mContext, requireView().findViewById(R.id.web_view))
            }
        })
    }

    fun initFunctionality() {
        initWebEngine(requireView().findViewById(R.id.web_view))
        loadWebUrl(pageUrl)
    }

    fun initWebEngine(webView: WebView) {
        webEngine = WebEngine(mActivity, this, webView)
        webEngine.initView()
    }

    fun loadWebUrl(siteUrl: String) {
        webEngine.loadWebPage(siteUrl)
    }

    fun reloadWebPage() {
        webEngine.reloadWebPage()
    }

}
