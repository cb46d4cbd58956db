/*
 * Builds a chooser for any openable file and turns the picked item back into a file path. File
 * URIs give their path directly; for other URIs the content resolver is asked for the DATA column
 * of the first row.
 */
package ro.brirerio.app.helper

import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.provider.MediaStore

import ro.brirerio.app.R

class FileChoserHelper {
    companion object {

        fun getFileChooserIntent(activity: Activity): Intent {
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.addCategory(Intent.CATEGORY_OPENABLE)
            intent.type = "*/*"
            return Intent.createChooser(intent, activity.getString(R.string.choose_file))
        }

        /**
         * The file path of the chosen file, or null when it has none.
         */
        fun getChosedFilePath(context: Context, data: Intent?): String? {
            val uri = data?.data ?: return null
            if (uri.scheme == ContentResolver.SCHEME_FILE) {
                return uri.path
            }
            // A null cursor or an empty result falls through to the final return null. use closes
            // the cursor, including on the early return inside it.
            context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)?.use { cursor ->
                if (cursor.moveToFirst()) {
                    return cursor.getString(0)
                }
            }
            return null
        }
    }
}
