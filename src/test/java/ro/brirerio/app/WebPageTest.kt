/*
 * Drives the web screens by calling the WebView's client, chrome client and download listener
 * directly through Robolectric shadows, instead of loading real pages. Each test starts a fresh
 * full-page activity, or single-page activities from home, and then checks loaded URLs, view
 * visibility, toasts, started intents and permission requests. Results arrive through
 * onRequestPermissionsResult and receiveResult, in the order a real device would deliver them.
 */
package ro.brirerio.app

import android.Manifest
import android.app.Activity
import android.app.DownloadManager
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.daimajia.numberprogressbar.NumberProgressBar
import com.github.loadingview.LoadingView
import org.junit.Assert.assertArrayEquals
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowToast
import ro.brirerio.app.activity.FullPageActivity
import ro.brirerio.app.activity.HomeActivity
import ro.brirerio.app.activity.SinglePageActivity
import ro.brirerio.app.helper.AppHelper
import java.time.Duration

@RunWith(AppTestRunner::class)
class WebPageTest {

    /**
     * Goes through start, so the activity is resumed, visible and has an idle main looper before
     * any assertion.
     */
    private fun fullPage(): FullPageActivity = start(Intent(context, FullPageActivity::class.java))

    private fun webView(activity: Activity) = activity.findViewById<WebView>(R.id.web_view)

    /**
     * Sends the URL to the activity's WebViewClient as if the user had tapped a link; its side
     * effects are then read from the shadows.
     */
    private fun openLink(activity: Activity, url: String) =
        shadowOf(webView(activity)).webViewClient.shouldOverrideUrlLoading(webView(activity), url)

    @Test
    fun fullPageLoadsSiteFollowsPageEventsAndRefreshes() {
        val activity = fullPage()
        val web = shadowOf(webView(activity))
        // The first load happens during setup, without any page event being sent.
        assertEquals("https://app.webapp.example/", web.lastLoadedUrl)

        // A page start followed by 40% progress must show both the number bar at 40 and the
        // loading view, and finishing the page must hide both.
        web.webViewClient.onPageStarted(webView(activity), web.lastLoadedUrl, null)
        web.webChromeClient.onProgressChanged(webView(activity), 40)
        val progressBar = activity.findViewById<NumberProgressBar>(R.id.number_progress_bar)
        assertEquals(View.VISIBLE, progressBar.visibility)
        assertEquals(40, progressBar.progress)
        assertEquals(View.VISIBLE, activity.findViewById<LoadingView>(R.id.loading_view).visibility)
        web.webViewClient.onPageFinished(webView(activity), web.lastLoadedUrl)
        assertEquals(View.GONE, progressBar.visibility)
        assertEquals(View.GONE, activity.findViewById<LoadingView>(R.id.loading_view).visibility)

        val swipe = activity.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
        // SwipeRefreshLayout keeps its listener in a private field, so it is read by reflection to
        // fire a refresh as a swipe would; renaming that field in the library breaks this test.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // A refresh must reload exactly once and leave the spinner running until the next page
        // finish clears it.
        assertEquals(1, web.reloadInvocations)
        assertTrue(swipe.isRefreshing)
        web.webViewClient.onPageFinished(webView(activity), web.lastLoadedUrl)
        assertFalse(swipe.isRefreshing)
    }

    @Test
    fun backWalksHistoryThenNeedsTwoPressesWithinTwoSeconds() {
        val activity = fullPage()
        val web = shadowOf(webView(activity))
        // While history exists, back goes back in the WebView instead of counting toward exit.
        web.setCanGoBack(true)
        activity.onBackPressed()
        assertEquals(1, web.goBackInvocations)
        web.setCanGoBack(false)
        activity.onBackPressed()
        assertEquals(context.getString(R.string.app_exit_msg), ShadowToast.getTextOfLatestToast())
        // Letting 2000 ms pass ends the window, so the next press counts as a first press again
        // and only the press after it finishes the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000))
        activity.onBackPressed()
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun singlePageShowsItsExtrasAndLeavesToHomeWhenFromNotification() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // The last argument marks the page as opened from a notification, which changes where back
        // and up lead.
        AppHelper.browseUrl(home, "Sale", "https://www.webshop.example/sale", true)
        val page = next<SinglePageActivity>(home)
        assertEquals("Sale", page.findViewById<android.widget.TextView>(R.id.toolbar_title).text.toString())
        assertEquals("https://www.webshop.example/sale", shadowOf(webView(page)).lastLoadedUrl)
        // With history present, back stays on the page, while up always starts HomeActivity and
        // finishes.
        shadowOf(webView(page)).setCanGoBack(true)
        page.onBackPressed()
        assertFalse(page.isFinishing)
        page.onOptionsItemSelected(RoboMenuItem(android.R.id.home))
        assertEquals(HomeActivity::class.java.name, shadowOf(page).nextStartedActivity.component!!.className)
        assertTrue(page.isFinishing)

        // Opened without the notification flag, back simply finishes and starts nothing.
        AppHelper.browseUrl(home, "About", "https://www.webshop.example/about", false)
        val plain = next<SinglePageActivity>(home)
        plain.onBackPressed()
        assertNull(shadowOf(plain).nextStartedActivity)
        assertTrue(plain.isFinishing)
    }

    @Test
    fun linksOpenAppsDocumentsOrPagesAndWarnOffline() {
        val activity = fullPage()
        // A tel: link is handed to another app as an ACTION_VIEW intent instead of loading in the
        // WebView.
        openLink(activity, "tel:0123456789")
        val call = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, call.action)
        assertEquals(Uri.parse("tel:0123456789"), call.data)
        // A .pdf link is not loaded directly; the WebView gets a document viewer URL with the link
        // appended unencoded.
        openLink(activity, "https://www.webshop.example/terms.pdf")
        assertEquals("https://docs.google.com/viewerng/viewer?url=https://www.webshop.example/terms.pdf",
            shadowOf(webView(activity)).lastLoadedUrl)
        // The space is kept as is; ordinary links are loaded unchanged.
        openLink(activity, "https://www.webshop.example/search?q=red shoes")
        assertEquals("https://www.webshop.example/search?q=red shoes", shadowOf(webView(activity)).lastLoadedUrl)
        openLink(activity, "https://www.webshop.example/shop")
        assertEquals("https://www.webshop.example/shop", shadowOf(webView(activity)).lastLoadedUrl)

        // Offline, the link is not loaded, so the last URL stays the shop page, and after idling a
        // no-internet text appears somewhere in the view tree.
        goOffline()
        openLink(activity, "https://www.webshop.example/offline")
        idleMain()
        assertEquals("https://www.webshop.example/shop", shadowOf(webView(activity)).lastLoadedUrl)
        assertTrue(texts(activity.window.decorView).contains(context.getString(R.string.no_internet)))
    }

    @Test
    fun uploadAsksPermissionThenChoosesAFileOrCancels() {
        val activity = fullPage()
        val answers = mutableListOf<Array<Uri>?>()
        val callback = ValueCallback<Array<Uri>> { answers.add(it) }
        val chooser = shadowOf(webView(activity)).webChromeClient
        chooser.onShowFileChooser(webView(activity), callback, null)
        // The test expects the storage permission to be requested under code 405 and answers under
        // the same code; -1 is PERMISSION_DENIED, which must produce the not-granted toast.
        assertEquals(405, shadowOf(activity).lastRequestedPermission.requestCode)
        activity.onRequestPermissionsResult(405, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), intArrayOf(-1))
        assertEquals(context.getString(R.string.permission_not_granted), ShadowToast.getTextOfLatestToast())

        // The grant is also recorded on the application, so a permission check made while handling
        // the result sees it granted; 0 is PERMISSION_GRANTED.
        shadowOf(context as android.app.Application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        activity.onRequestPermissionsResult(405, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), intArrayOf(0))
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(777, started.requestCode)
        // A result carrying data must reach the web page's callback as a one-element array holding
        // that URI.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("file:///sdcard/photo.jpg")))
        assertArrayEquals(arrayOf(Uri.parse("file:///sdcard/photo.jpg")), answers.single())

        chooser.onShowFileChooser(webView(activity), callback, null)
        // An OK result with no data shows the failure toast; the cancelled result after it must
        // deliver null to the callback.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent())
        assertEquals(context.getString(R.string.failed_msg), ShadowToast.getTextOfLatestToast())
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null)
        assertNull(answers.last())
    }

    @Test
    fun downloadAsksPermissionThenEnqueuesTheFile() {
        val activity = fullPage()
        val url = "https://www.webshop.example/catalog.zip"
        // The arguments are the URL, an empty user agent, an empty content disposition, the MIME
        // type and a length of 10.
        shadowOf(webView(activity)).downloadListener.onDownloadStart(url, "", "", "application/zip", 10)
        assertEquals(406, shadowOf(activity).lastRequestedPermission.requestCode)
        val downloads = shadowOf(context.getSystemService(DownloadManager::class.java))
        // Until write permission is granted, nothing is enqueued with DownloadManager.
        assertEquals(0, downloads.requestCount)

        shadowOf(context as android.app.Application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        activity.onRequestPermissionsResult(406, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), intArrayOf(0))
        // Granting the permission enqueues exactly one request, and it targets the original URL.
        assertEquals(1, downloads.requestCount)
        assertEquals(Uri.parse(url), shadowOf(downloads.getRequest(0)).uri)
    }
}
