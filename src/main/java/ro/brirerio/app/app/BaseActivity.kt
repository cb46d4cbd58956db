/*
 * Serves as the base for activities that host a WebView through a WebEngine. webEngine is
 * lateinit, and the page helpers, the back navigation and the permission and activity-result
 * handlers all use it, so initWebEngine must run first. Permission results 405 and 406 resume a
 * file chooser or a download once granted, and a file-chooser result becomes an upload or a
 * cancellation. The class also sets up toolbars, builds an empty-list view, shows a notification
 * count from the database and applies the saved language after creation.
 */
package ro.brirerio.app.app

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.webkit.WebView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import ro.brirerio.app.R
import ro.brirerio.app.cache.constant.AppConstants
import ro.brirerio.app.cache.preference.AppPreference
import ro.brirerio.app.database.helpers.DbLoaderInterface
import ro.brirerio.app.database.loader.NotificationItemLoader
import ro.brirerio.app.helper.AppHelper
import ro.brirerio.app.helper.FileChoserHelper
import ro.brirerio.app.helper.PermissionHelper
import ro.brirerio.app.helper.WebEngine

abstract class BaseActivity : AppCompatActivity() {

    lateinit var mContext: Context
    lateinit var webEngine: WebEngine

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // mContext holds the application context, not the activity, and it is used for toasts and
        // permission checks.
        mContext = applicationContext
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // The language is applied in onPostCreate, which runs after the subclass's onCreate has
        // finished.
        setAppLanguage()
    }

    // Handling Runtime Permission Response
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>,
                                            grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only request codes 405 and 406 are handled. Each one re-checks the permission through
        // PermissionHelper instead of reading grantResults, and any other code is ignored.
        when (requestCode) {
            405 -> {
                if (PermissionHelper.isPermissionGranted(mContext, 405)){
                    webEngine.initFileChooser()
                }else {
                    AppHelper.showLongToast(mContext, getString(R.string.permission_not_granted))
                }
            }
            406 -> {
                if (PermissionHelper.isPermissionGranted(mContext, 406)){
                    webEngine.downloadFile()
                }else {
                    AppHelper.showLongToast(mContext, getString(R.string.permission_not_granted))
                }
            }
        }
    }

    // Handling Intent Result
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The handler branches on resultCode first. Any cancelled result, whatever its request
        // code, calls cancelUpload, while RESULT_OK is acted on only for FILE_CHOOSER_INTENT.
        when (resultCode) {
            Activity.RESULT_OK -> {
                when (requestCode) {
                    AppConstants.FILE_CHOOSER_INTENT -> {
                        val fileChosdPath = FileChoserHelper.getChosedFilePath(this, data)
                        // If either the intent is null or the path could not be resolved, no
                        // upload is made and a failure toast is shown.
                        if (data != null && fileChosdPath != null) {
                            webEngine.uploadFile(data, fileChosdPath)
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

    /**
     * This overload uses black title and subtitle text and writes the title into a separate
     * TextView. The two-argument overload uses white text and the action bar's own title.
     */
    fun setToolbar(toolbar: Toolbar, titleView: TextView, title: CharSequence) {

        toolbar.setTitleTextColor(Color.BLACK)
        toolbar.setSubtitleTextColor(Color.BLACK)
        setSupportActionBar(toolbar)
        // The !! relies on setSupportActionBar having just installed the toolbar, which leaves
        // supportActionBar non-null.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        titleView.text = title
    }

    fun setToolbar(toolbar: Toolbar, toolbarTitle: CharSequence) {

        toolbar.setTitleTextColor(Color.WHITE)
        toolbar.setSubtitleTextColor(Color.WHITE)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.title = toolbarTitle
    }

    fun setEmptyLayout(context: Context, message: String): View {
        // The view is inflated with a null root, so the layout params of the XML root are not
        // applied until the caller attaches it.
        val view = LayoutInflater.from(context).inflate(R.layout.empty_list_primary_layout, null, false)
        val warningMessage = view.findViewById<TextView>(R.id.warning_message)
        warningMessage.text = message
        return view
    }

    fun initWebEngine(webView: WebView) {
        // Init WebEngine
        webEngine = WebEngine(this@BaseActivity, webView)
        webEngine.initView()
    }

    fun loadWebUrl(siteUrl: String) {
        webEngine.loadWebPage(siteUrl)
    }

    fun reloadWebPage() {
        webEngine.reloadWebPage()
    }

    fun canLoadPreviousPage(): Boolean {
        return webEngine.canLoadBackPage()
    }

    fun loadPreviousPage() {
        webEngine.loadBackPage()
    }

    /**
     * Runs NotificationItemLoader with the argument 10, then shows the size of the resulting list
     * in textView. For example, three rows show "3". An empty list hides textView with GONE.
     */
    fun updateToolbarNotificationCount(textView: TextView) {
        val notificationItemLoader = NotificationItemLoader(this)
        notificationItemLoader.execute(10)
        notificationItemLoader.setDbLoaderInterface(object : DbLoaderInterface{
            override fun onFinished(result: Any) {
                val notificationList = result as List<*>
                if (notificationList.isNotEmpty()){
                    textView.text = notificationList.size.toString()
                    textView.visibility = View.VISIBLE
                }else{
                    textView.visibility = View.GONE
                }
            }
        })
    }

    /**
     * The stored integer preference is used as an index into the app_locality array, so it must
     * lie between 0 and the array size minus one, or the lookup throws.
     */
    fun setAppLanguage() {
        val appPreference = AppPreference(applicationContext)
        val languagePrefKey = resources.getString(R.string.pref_language)
        val languagePosition = appPreference.getInteger(languagePrefKey)
        val languageList: Array<String> = resources.getStringArray(R.array.app_locality)
        val appLanguage = languageList[languagePosition]
        AppHelper.setAppLocality(this, appLanguage)
    }

    /**
     * Setting the direction on the window's decor view applies it to the whole activity layout.
     */
    fun setLayoutDirection(isRtl: Boolean) {
        if (isRtl) window.decorView.layoutDirection = View.LAYOUT_DIRECTION_RTL
        else window.decorView.layoutDirection = View.LAYOUT_DIRECTION_LTR
    }
}
