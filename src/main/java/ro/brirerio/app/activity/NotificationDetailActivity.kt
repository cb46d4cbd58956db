/*
 * Shows one notification passed in by NotificationActivity: its image, title, message and, for
 * link notifications, a button that opens its web address. The model is read from the intent in
 * initVar, and everything after that depends on it, so onCreate must run initVar before initView
 * and initListener. Rendering happens once in loadNotificationView, which ends by handing the
 * notification's autoId to NotificationItemLoader.
 */
package ro.brirerio.app.activity

import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar

import com.squareup.picasso.Picasso

import ro.brirerio.app.R
import ro.brirerio.app.app.BaseActivity
import ro.brirerio.app.cache.constant.AppConstants
import ro.brirerio.app.database.loader.NotificationItemLoader
import ro.brirerio.app.helper.AppHelper
import ro.brirerio.app.model.NotificationModel

/**
 * Notification detail activity
 */

class NotificationDetailActivity : BaseActivity() {


    //Data
    lateinit var notificationModel: NotificationModel


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        initVar()
        initView()
        // initListener comes after initView because the button it looks up exists only once
        // setContentView has run.
        initListener()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        val id = item.itemId

        return if (id == android.R.id.home) {
            finish()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }


    /***
     * Init variables
     */
    fun initVar() {

        // A missing bundle or extra becomes a NullPointerException, so the screen cannot open
        // without a model. The lateinit notificationModel is assigned only here.
        notificationModel = intent.extras?.getParcelable(AppConstants.BUNDLE_NOTIFICATION_DETAIL) ?: throw NullPointerException()
    }


    /***
     * Init views
     */
    fun initView() {

        setContentView(R.layout.activity_notification_detail_layout)

        // Set toolbar
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        val toolbarTitle: TextView = findViewById(R.id.toolbar_title)
        setToolbar(toolbar, toolbarTitle, getString(R.string.toolbar_notification_detail))

        // Load notification detail
        loadNotificationView()
    }


    /***
     * Init listeners
     */
    fun initListener() {

        // Browse Url button
        findViewById<AppCompatButton>(R.id.browse_url_button)
            .setOnClickListener(object : View.OnClickListener {

                override fun onClick(v: View?) {

                    // Passes the title and webUrl, read from notificationModel at click time, plus
                    // false, to AppHelper.browseUrl.
                    AppHelper.browseUrl(
                        this@NotificationDetailActivity,
                        notificationModel.title,
                        notificationModel.webUrl,
                        false
                    )
                }
            })
    }


    /***
     * Load notification detail view
     */
    fun loadNotificationView() {

        // Get notification detail
        val title = notificationModel.title
        val message = notificationModel.message
        // An empty image string hides the ImageView entirely. Any other value is handed to
        // Picasso, which shows image_placeholder while loading and also if loading fails.
        val image = notificationModel.image
        val type = notificationModel.type
        val url = notificationModel.webUrl

        // Check image available
        if (image.isNotEmpty()) {

            // Load image
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

                //noinspection deprecation
                Picasso.get().load(image)
                    .placeholder(resources.getDrawable(R.drawable.image_placeholder))
                    .error(resources.getDrawable(R.drawable.image_placeholder))
                    .into(findViewById<ImageView>(R.id.notification_image))

            } else {

                // From Lollipop on, the two-argument getDrawable is used with a null theme; older
                // versions only have the deprecated one-argument form.
                Picasso.get().load(image)
                    .placeholder(resources.getDrawable(R.drawable.image_placeholder, null))
                    .error(resources.getDrawable(R.drawable.image_placeholder, null))
                    .into(findViewById<ImageView>(R.id.notification_image))
            }

            findViewById<ImageView>(R.id.notification_image).visibility = View.VISIBLE

        } else {

            findViewById<ImageView>(R.id.notification_image).visibility = View.GONE
        }

        // Set Title
        findViewById<TextView>(R.id.notification_title).text = title

        // Set Message
        findViewById<TextView>(R.id.notification_message).text = message

        //Set Notification type
        if (type == AppConstants.NOTIFICATION_URL && url.isNotEmpty()) {

            // The button shows only when both checks pass. A URL-type notification with an empty
            // webUrl, or a non-empty webUrl on another type, keeps it hidden.
            findViewById<AppCompatButton>(R.id.browse_url_button).visibility = View.VISIBLE

        } else {

            findViewById<AppCompatButton>(R.id.browse_url_button).visibility = View.GONE
        }

        //Update seen notification
        updateSeenNotification()
    }


    /***
     * Update seen notification
     */
    fun updateSeenNotification() {

        val notificationItemLoader = NotificationItemLoader(this)
        // This runs on each onCreate, so reopening the same notification repeats the call with 3
        // and its autoId; no result listener is attached here.
        notificationItemLoader.execute(3, notificationModel.autoId)
    }
}
