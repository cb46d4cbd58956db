package ro.brirerio.app.database.helpers

/**
 * Receives a loader's result on the main thread.
 */
interface DbLoaderInterface {
    fun onFinished(result: Any)
}
