/*
 * Application class with multidex support that stores itself in a companion-object slot when
 * created and subscribes the device to a Firebase Messaging topic named by a string resource.
 * getInstance throws if it is called before onCreate.
 */
package ro.brirerio.app.app

import androidx.multidex.MultiDexApplication

import com.google.firebase.messaging.FirebaseMessaging

import ro.brirerio.app.R
import ro.brirerio.app.listener.NetworkChangeListener

class BaseApplication : MultiDexApplication() {

    companion object {
        lateinit var baseApplication: BaseApplication
        lateinit var networkChangeListener: NetworkChangeListener

        @Synchronized
        fun getInstance(): BaseApplication {
            return baseApplication
        }
    }

    override fun onCreate() {
        super.onCreate()
        baseApplication = this

        // Init App settings
        init()
    }

    fun setNetworkChangedListener(listener: NetworkChangeListener)
    {
        // The listener is held in the companion object, so one listener is shared app-wide and
        // each call replaces the previous one.
        networkChangeListener = listener
    }

    fun init(){
        FirebaseMessaging.getInstance().subscribeToTopic(getString(R.string.push_notification_topic))
    }
}
