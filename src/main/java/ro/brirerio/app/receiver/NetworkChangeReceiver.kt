/*
 * Reports whether a network is connected, using the application instance, for callers that have no
 * Context at hand.
 */
package ro.brirerio.app.receiver

import ro.brirerio.app.app.BaseApplication
import ro.brirerio.app.helper.AppHelper

class NetworkChangeReceiver {

    companion object {
        fun isNetworkConnected(): Boolean {
            return AppHelper.isNetworkAvailable(BaseApplication.getInstance())
        }
    }
}
