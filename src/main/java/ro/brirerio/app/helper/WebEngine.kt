/*
 * Wraps a WebView so it can host the app's pages. It applies settings from AppPreference, installs
 * clients that forward page progress to a WebProgressListener, and sends each URL to a native app,
 * a documents viewer or the WebView itself. It also links the page's file chooser and downloads to
 * permission checks and system intents. Construct it with an activity and view, call initView,
 * then call initListerner before any load. Two fields carry state between calls: mFilePathCallback
 * from the chooser to uploadFile or cancelUpload, and downloadUrl from the download listener to
 * downloadFile.
 */
package ro.brirerio.app.helper

import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.webkit.CookieManager
import android.webkit.DownloadListener
import android.webkit.MimeTypeMap
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.fragment.app.Fragment

import java.io.File

import ro.brirerio.app.R
import ro.brirerio.app.cache.constant.AppConstants
import ro.brirerio.app.cache.preference.AppPreference
import ro.brirerio.app.listener.WebProgressListener
import ro.brirerio.app.receiver.NetworkChangeReceiver

class WebEngine {

    /**
     * Assigned only in initListerner, so a page event or an offline loadWebPage before that call
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var mWebListener  : WebProgressListener

    private lateinit var mActivity : Activity
    /**
     * The application context serves preferences, cookies, resources, toasts and system services.
     * Starting activities and requesting permissions go through mActivity instead.
     */
    private lateinit var mContext  : Context
    /**
     * When set, the chooser is started through the fragment, so the fragment's onActivityResult
     * receives FILE_CHOOSER_INTENT rather than the activity's.
     */
    private var mFragment : Fragment? = null
    private lateinit var mWebView  : WebView

    /**
     * Written by the download listener just before downloadFile reads it. Calling downloadFile
     * before any download has started throws because this lateinit is still unset.
     */
    private lateinit var downloadUrl : String
    /**
     * Holds the chooser request from onShowFileChooser until uploadFile or cancelUpload answers it
     * and clears it.
     */
    private var mFilePathCallback : ValueCallback<Array<Uri>>? = null
    private var mUploadMessage    : ValueCallback<Uri>? = null

    constructor()

    constructor(activity : Activity,
                webView  : WebView) : this() {

        mActivity = activity
        mContext  = activity.applicationContext
        mWebView  = webView
    }

    constructor(activity  : Activity,
                fragment  : Fragment,
                webView   : WebView) : this() {

        mActivity = activity
        mContext  = activity.applicationContext
        mFragment = fragment
        mWebView  = webView
    }

    /**
     * Reads the preferences on every call, so calling it again applies changed zoom, cookie and
     * text-size choices.
     */
    fun initView() {

        val webSettings = mWebView.settings

        webSettings.javaScriptEnabled = true

        webSettings.cacheMode = WebSettings.LOAD_DEFAULT

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            webSettings.safeBrowsingEnabled = true
        }
        webSettings.loadWithOverviewMode = true
        webSettings.useWideViewPort      = true
        webSettings.domStorageEnabled    = true
        webSettings.allowContentAccess   = true
        webSettings.setGeolocationEnabled(true)
        webSettings.allowUniversalAccessFromFileURLs = false
        webSettings.allowFileAccessFromFileURLs = false
        webSettings.allowFileAccess = true
        mWebView.fitsSystemWindows = true

        val isZoomable = AppPreference(mContext).isZoomEnabled()
        // All three zoom flags follow the single zoom preference, so the controls are shown only
        // when pinch zoom is allowed.
        webSettings.setSupportZoom(isZoomable)
        webSettings.builtInZoomControls = isZoomable
        webSettings.displayZoomControls = isZoomable

        val isCookis = AppPreference(mContext).isCookieEnabled()
        CookieManager.getInstance().setAcceptCookie(isCookis)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Third-party cookies are set per WebView, and only on API 21 and up.
            CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, isCookis)
        }

        val fontSize = AppPreference(mContext).getTextSize()
        // Small maps to 80%, default to 100% and large to 120%. A stored value matching none of
        // these leaves textZoom unchanged.
        when {
            fontSize.equals(mContext.resources.getString(R.string.small_text)) -> {
                webSettings.textZoom = 80
            }
            fontSize.equals(mContext.resources.getString(R.string.default_text)) -> {
                webSettings.textZoom = 100
            }
            fontSize.equals(mContext.resources.getString(R.string.large_text)) -> {
                webSettings.textZoom = 120
            }
        }

    }

    fun initListerner(webProgressListener: WebProgressListener) {

        mWebListener = webProgressListener

        mWebView.webChromeClient = object : WebChromeClient() {

            // A request that is still pending is answered with null before it is replaced, which
            // releases it. Returning true tells the WebView that this code handles the chooser.
            override fun onShowFileChooser(webView: WebView?,
                                           filePathCallback: ValueCallback<Array<Uri>>?,
                                           fileChooserParams: FileChooserParams?): Boolean {

                if (filePathCallback != null && mFilePathCallback != null) {
                    mFilePathCallback!!.onReceiveValue(null);
                }
                mFilePathCallback = filePathCallback;
                initFileChooser()

                return true
            }

            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                mWebListener.onProgress(newProgress)
            }
        }

        mWebView.webViewClient = object : WebViewClient() {

            // Returning true cancels the WebView's own navigation, so every link click passes
            // through loadWebPage and gets its network check and routing. A null url throws here.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?) : Boolean {
                loadWebPage(url!!)
                return true;
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                mWebListener.onStart()
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                mWebListener.onFinished()
            }
        }

        mWebView.setDownloadListener(
                object : DownloadListener {

                    override fun onDownloadStart(url: String?,
                                                 userAgent: String?,
                                                 contentDisposition: String?,
                                                 mimetype: String?,
                                                 contentLength: Long) {
                        // A null url becomes the text "null" through toString.
                        downloadUrl = url.toString()
                        downloadFile()
                    }
                } )
    }

    fun loadWebPage(siteUrl : String) {

        if (NetworkChangeReceiver.isNetworkConnected()) {

            val nativeAppList = mActivity.resources.run {
                getStringArray(R.array.web_protocol).toList()
            }

            val fileTypeList = mActivity.resources.run {
                getStringArray(R.array.web_extensions).toList()
            }

            val uri = Uri.parse(siteUrl)
            val fileExtension = MimeTypeMap.getFileExtensionFromUrl(siteUrl)

            when {
                nativeAppList.contains(uri.scheme) -> {
                    openNativeApp(siteUrl)
                }
                fileTypeList.contains(fileExtension) -> {
                    mWebView.loadUrl(AppConstants.GOOGLE_DOCS_VIEWER + siteUrl)
                    // Built-in zoom stays on for later pages whatever the zoom preference says,
                    // until initView runs again.
                    mWebView.settings.builtInZoomControls = true
                }
                else -> {
                    mWebView.loadUrl(siteUrl)
                }
            }
        } else {
            // When offline nothing is loaded; only the listener is told.
            mWebListener.onNetworkError()
        }
    }

    fun reloadWebPage() {
        mWebView.reload()
    }

    fun canLoadBackPage() : Boolean {
        return mWebView.canGoBack()
    }

    fun loadBackPage() {
        mWebView.goBack()
    }

    fun pageUrl() : String {
        // url is null before any page has loaded, so this throws NullPointerException then.
        return mWebView.url!!
    }

    /**
     * If no activity can handle the intent, startActivity throws. The exception is caught and a
     * failure toast is shown instead.
     */
    fun openNativeApp(url : String) {
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            mActivity.startActivity(intent)
        } catch (e : Exception) {
            e.printStackTrace()
            AppHelper.showShortToast(mContext, mActivity.getString(R.string.failed_msg))
        }
    }

    /**
     * When permission is missing, only the request is made and no chooser opens. mFilePathCallback
     * stays pending until the next chooser request or cancelUpload.
     */
    fun initFileChooser() {

        // 405: upload permission request code
        if (PermissionHelper.isPermissionGranted(mContext, 405)) {

            val chooserIntent = FileChoserHelper.getFileChooserIntent(mActivity)
            if (mFragment == null) {
                mActivity.startActivityForResult(chooserIntent, AppConstants.FILE_CHOOSER_INTENT)
            } else {
                mFragment!!.startActivityForResult(chooserIntent, AppConstants.FILE_CHOOSER_INTENT)
            }
        } else {
            PermissionHelper.requestUploadWritePermission(mActivity)
        }
    }

    /**
     * On API 21 and up, data is ignored and filePath is wrapped as a file Uri. Clearing the
     * callback after delivery makes a second call do nothing.
     */
    fun uploadFile(data : Intent, filePath : String) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val result = arrayOf(Uri.fromFile(File(filePath)))
            if (mFilePathCallback != null) {
                mFilePathCallback!!.onReceiveValue(result);
                mFilePathCallback = null
            }
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT){
            val result = data.data
            if (mUploadMessage != null) {
                mUploadMessage!!.onReceiveValue(result);
                mUploadMessage = null
            }
        }
    }

    /**
     * Answering with null ends the pending request so the page can open the chooser again.
     */
    fun cancelUpload() {
        if (mFilePathCallback != null) {
            mFilePathCallback!!.onReceiveValue(null);
        }
        mFilePathCallback = null;
    }

    /**
     * When permission is missing, only the request is made. downloadUrl is kept, so a later call
     * can retry the same URL.
     */
    fun downloadFile() {

        // 406: download permission request code
        if (PermissionHelper.isPermissionGranted(mContext, 406)) {
            val uri = Uri.parse(downloadUrl)
            val request = DownloadManager.Request(uri)

            request.setNotificationVisibility(
                    DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)

            // Each download is saved under the same file name from R.string.downloading_file in
            // the public Downloads folder.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
                    mContext.resources.getString(R.string.downloading_file))

            val downloadManager = mContext.getSystemService(Context.DOWNLOAD_SERVICE)
                    as DownloadManager

            // The returned download id is discarded; completion is reported only through the
            // system notification set above.
            downloadManager.enqueue(request)

        } else {
            PermissionHelper.requestDownloadWritePermission(mActivity)
        }
    }
}
