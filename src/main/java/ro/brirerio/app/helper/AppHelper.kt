/*
 * Static helpers the screens share. They cover toasts and a snackbar for messages, a connectivity
 * check, intents for an in-app page or an outside link, an app restart and a locale change.
 * browseUrl always targets SinglePageActivity and puts the title, url and notification flag into
 * extras. The link helpers instead send ACTION_VIEW to whatever app handles the URI.
 */
package ro.brirerio.app.helper

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.net.Uri
import android.view.View
import android.widget.Toast

import com.google.android.material.snackbar.Snackbar

import java.util.Locale

import ro.brirerio.app.R
import ro.brirerio.app.activity.SinglePageActivity
import ro.brirerio.app.cache.constant.AppConstants

class AppHelper {
    companion object {

        fun showLongToast(context: Context, message: String) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show()
        }

        fun showShortToast(context: Context, message: String) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        }

        fun isNetworkAvailable(context: Context): Boolean {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // With no active network, activeNetworkInfo is null; null is not == true, so the
            // result is false.
            return connectivityManager.activeNetworkInfo?.isConnected == true
        }

        /**
         * Shows the warning on the given view only while there is no connection.
         */
        fun noInternetWarning(context: Context, view: View) {
            if (!isNetworkAvailable(context)) {
                Snackbar.make(view, context.getString(R.string.no_internet), Snackbar.LENGTH_LONG).show()
            }
        }

        fun browseUrl(context: Context, title: String, url: String, fromNotification: Boolean) {
            val intent = Intent(context, SinglePageActivity::class.java)
            intent.putExtra(AppConstants.BUNDLE_PAGE_TITLE, title)
            intent.putExtra(AppConstants.BUNDLE_PAGE_URL, url)
            intent.putExtra(AppConstants.BUNDLE_FROM_NOTIFICATION, fromNotification)
            // This intent adds no NEW_TASK flag, so the context passed here is expected to be an
            // Activity.
            context.startActivity(intent)
        }

        fun faceBookLink(context: Context) = openLink(context, context.getString(R.string.facebook_link))

        fun twitterLink(context: Context) = openLink(context, context.getString(R.string.twitter_link))

        fun youtubeLink(context: Context) = openLink(context, context.getString(R.string.youtube_link))

        fun instagramLink(context: Context) = openLink(context, context.getString(R.string.instagram_link))

        fun pinterestLink(context: Context) = openLink(context, context.getString(R.string.pinterest_link))

        /**
         * The package name is appended to the store link prefix, giving the prefix followed by
         * "ro.brirerio.app", which ScreensTest checks.
         */
        fun rateThisApp(context: Context) =
            openLink(context, context.getString(R.string.play_store_link) + context.packageName)

        fun developerMoreApps(context: Context) = openLink(context, context.getString(R.string.developer_apps_link))

        private fun openLink(context: Context, url: String) {
            // If no installed app handles the URI, startActivity throws ActivityNotFoundException,
            // and nothing here catches it.
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        }

        /**
         * Starts the app anew from its launcher screen, so that every screen picks up the new settings.
         */
        fun restartApplicaion(context: Context) {
            // Returns without doing anything when the package has no launch intent.
            val intent = context.packageManager.getLaunchIntentForPackage(context.packageName) ?: return
            // CLEAR_TASK, used together with NEW_TASK, removes the activities of the existing
            // task, so the launcher screen starts on its own.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            context.startActivity(intent)
        }

        fun setAppLocality(context: Context, languageCode: String) {
            val locale = Locale(languageCode)
            // setDefault changes the default locale for the whole process, so later formatting
            // follows the new language too.
            Locale.setDefault(locale)
            // The configuration is copied before the locale is set on it. Screens already on
            // display keep their old strings until they are recreated.
            val configuration = Configuration(context.resources.configuration)
            configuration.setLocale(locale)
            context.resources.updateConfiguration(configuration, context.resources.displayMetrics)
        }
    }
}
