/*
 * Maps the two request codes to storage permissions, then checks or requests them. Each request
 * passes its code along, so onRequestPermissionsResult receives 405 or 406 and can tell uploads
 * from downloads.
 */
package ro.brirerio.app.helper

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * 405 is the upload request code, 406 the download one.
 */
class PermissionHelper {
    companion object {

        private fun permissionFor(requestCode: Int): String {
            // Only 406 maps to the write permission; every other code, 405 and unknown codes
            // alike, maps to the read permission.
            return if (requestCode == 406) Manifest.permission.WRITE_EXTERNAL_STORAGE
            else Manifest.permission.READ_EXTERNAL_STORAGE
        }

        fun isPermissionGranted(context: Context, requestCode: Int): Boolean {
            return ContextCompat.checkSelfPermission(context, permissionFor(requestCode)) ==
                    PackageManager.PERMISSION_GRANTED
        }

        fun requestUploadWritePermission(activity: Activity) {
            ActivityCompat.requestPermissions(activity, arrayOf(permissionFor(405)), 405)
        }

        fun requestDownloadWritePermission(activity: Activity) {
            ActivityCompat.requestPermissions(activity, arrayOf(permissionFor(406)), 406)
        }
    }
}
