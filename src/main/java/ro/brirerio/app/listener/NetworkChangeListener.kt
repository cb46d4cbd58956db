/*
 * Callback that reports a change in connectivity as a single connected flag.
 */
package ro.brirerio.app.listener

interface NetworkChangeListener {
    fun onNetworkChanged(isConnected: Boolean)
}
