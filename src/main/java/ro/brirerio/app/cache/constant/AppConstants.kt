/*
 * Gathers compile-time constants shared across the app: a document-viewer URL prefix, the
 * file-chooser request code, date patterns, delay durations, and the keys used in bundles and
 * notification extras.
 */
package ro.brirerio.app.cache.constant

//app related constant
class AppConstants {
    companion object {
        /**
         * Ends with "url=", so a document's address is appended directly after it.
         */
        const val GOOGLE_DOCS_VIEWER: String = "https://docs.google.com/viewerng/viewer?url="
        /**
         * This request code is matched in BaseActivity's and BaseFragment's onActivityResult; keep
         * it distinct from other request codes used there.
         */
        const val FILE_CHOOSER_INTENT: Int = 777
        /**
         * Date-format patterns; the quoted 'T' is output literally between the date and the time.
         */
        const val DATE_FORMAT_ISO8601: String = "yyyy-MM-dd'T'HH:mm:ss"
        const val DATE_FORMAT_YMD_SHORT: String = "yyyy-MM-dd"
        const val DATE_FORMAT_YMD_LONG: String = "yyyy-MM-dd HH:mm:ss"
        const val DATE_FORMAT_DMY_SHORT: String = "dd/MM/yyyy"
        const val DATE_FORMAT_DMY_LONG: String = "dd/MM/yyyy HH:mm:ss"
        const val DATE_FORMAT_DMY_MEDIUM: String = "dd MMM, yyyy"
        const val SPLASH_DURATION: Long = 2000
        const val BACK_PRESS_DURATION: Long = 2000
        /**
         * BaseFragment reads its title and URL from its arguments under these two keys.
         */
        const val BUNDLE_PAGE_TITLE: String = "page_title"
        const val BUNDLE_PAGE_URL: String = "page_url"
        const val BUNDLE_FROM_NOTIFICATION: String = "from_notification"
        const val BUNDLE_NOTIFICATION_DETAIL: String = "notification_detail"
        const val NOTIFICATION_URL: String = "notification_url"
        const val NOTIFICATION_MESSAGE: String = "notification_message"
    }
}
