/*
 * Callback set for a web page load covering start, progress, finish and network error.
 */
package ro.brirerio.app.listener

interface WebProgressListener {
    fun onStart()
    fun onProgress(progress:Int)
    fun onFinished()
    fun onNetworkError()
}
