/*
 * Full-screen launch screen that moves on to FullPageActivity after AppConstants.SPLASH_DURATION,
 * but only when a network is available. Without one, nothing is scheduled and the screen stays up.
 */
package ro.brirerio.app.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout

import ro.brirerio.app.R
import ro.brirerio.app.app.BaseActivity
import ro.brirerio.app.cache.constant.AppConstants
import ro.brirerio.app.helper.AppHelper

/**
 * Splash activity
 */

class SplashActivity : BaseActivity() {

    /***
     * OnCreate method of the activity
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        initVar()
        initView()
        initFunctionality()
    }


    /**
     * Init variables
     */
    private fun initVar() {

    }


    /**
     * Init views
     */
    private fun initView() {

        // Hide top status-bar
        window.requestFeature(Window.FEATURE_NO_TITLE)
        // Both window calls must precede setContentView; requestFeature throws if content has
        // already been added.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN)

        // Set view
        setContentView(R.layout.activity_splash_layout)
    }


    /**
     * initFunctionality
     */
    private fun initFunctionality() {

        // noInternetWarning below is called on both paths, anchored to splash_layout.
        if (AppHelper.isNetworkAvailable(mContext)) {

            //Postpone for 2 seconds
            val handler = Handler()
            // Handler() binds to the current thread's looper, which in onCreate is the main one.
            // finish() then removes the splash from the back stack.
            handler.postDelayed(object : Runnable {
                override fun run() {

                    startActivity(Intent(this@SplashActivity, FullPageActivity::class.java))
                    finish()
                }
            }, AppConstants.SPLASH_DURATION)
        }

        // Show warning if no internet connection
        AppHelper.noInternetWarning(mContext, findViewById<LinearLayout>(R.id.splash_layout))
    }
}
