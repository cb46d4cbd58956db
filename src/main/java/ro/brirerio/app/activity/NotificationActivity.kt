/*
 * Lists stored notifications in a RecyclerView and opens a detail screen for the one tapped. The
 * activity owns one ArrayList that is handed to NotificationListAdapter once. loadNotifications
 * refills that same list in place from NotificationItemLoader and then notifies the adapter, so
 * the adapter is never replaced. Loading happens in onResume rather than onCreate, so the list is
 * read again each time the user comes back, for example from NotificationDetailActivity. When the
 * loader returns nothing, the RecyclerView is hidden and an empty-state view is shown instead.
 */
package ro.brirerio.app.activity

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.ads.InterstitialAd

import ro.brirerio.app.R
import ro.brirerio.app.adapter.recycler.NotificationListAdapter
import ro.brirerio.app.app.BaseActivity
import ro.brirerio.app.cache.constant.AppConstants
import ro.brirerio.app.database.helpers.DbLoaderInterface
import ro.brirerio.app.database.loader.NotificationItemLoader
import ro.brirerio.app.listener.ItemViewClickListener
import ro.brirerio.app.model.NotificationModel

/**
 * Notification list activity
 */

class NotificationActivity : BaseActivity() {

    // Inits
    private var mInterstitialAd: InterstitialAd? = null

    // Adapter
    private lateinit var notificationAdapter: NotificationListAdapter

    // List
    private var notificationList = ArrayList<NotificationModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Order matters here. initView creates notificationAdapter through initRecyclerView, and
        // initListener reads that lateinit field, so swapping them would throw
        // UninitializedPropertyAccessException.
        initVar()
        initView()
        initListener()
    }

    override fun onResume() {
        super.onResume()

        // This also runs on first start, since onResume follows onCreate, so there is no separate
        // initial load.
        loadNotifications()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        val id = item.itemId

        // The toolbar's up arrow arrives as android.R.id.home and simply closes this screen; every
        // other item goes to the default handling.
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

    }


    /***
     * Init views
     */
    fun initView() {

        setContentView(R.layout.activity_notification_layout)

        // Set toolbar
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        val toolbarTitle: TextView = findViewById(R.id.toolbar_title)
        setToolbar(toolbar, toolbarTitle, getString(R.string.toolbar_notification))

        // Init notification recyclerview
        initRecyclerView()
    }


    /***
     * Init listeners
     */
    fun initListener() {

        notificationAdapter.setOnItemClickListener(object : ItemViewClickListener {
            // position is used directly as an index into notificationList, the same list object
            // the adapter was built with.
            override fun onItemClick(position: Int, view: View?) {

                // Get item
                val notificationModel = notificationList[position]

                // View notification detail
                val bundle = Bundle()
                // The whole model travels as a Parcelable under BUNDLE_NOTIFICATION_DETAIL, and
                // NotificationDetailActivity throws if that extra is absent.
                bundle.putParcelable(AppConstants.BUNDLE_NOTIFICATION_DETAIL, notificationModel)
                startActivity(Intent(this@NotificationActivity, NotificationDetailActivity::class.java).putExtras(bundle))
            }
        })
    }


    /***
     * Init recyclerView
     */
    fun initRecyclerView() {

        // Define recyclerView adapter
        notificationAdapter = NotificationListAdapter(mContext, notificationList)

        // Set layout manager
        findViewById<RecyclerView>(R.id.recycler_view)?.layoutManager = LinearLayoutManager(mContext)

        // Add adapter to recyclerView
        findViewById<RecyclerView>(R.id.recycler_view)?.adapter = notificationAdapter
    }


    /**
     * Fetch notifications from database
     */
    fun loadNotifications() {

        // Load notification list
        val notificationListLoader = NotificationItemLoader(applicationContext)
        notificationListLoader.setDbLoaderInterface(object : DbLoaderInterface {

            override fun onFinished(result: Any) {

                // The loader's result is untyped; it is cast to ArrayList<NotificationModel>, and
                // a result of any other type raises ClassCastException here.
                result as ArrayList<NotificationModel>

                if (result.size > 0) {

                    // Clear then addAll keeps the same list object that was passed to the adapter,
                    // so notifyDataSetChanged below refers to the refreshed contents.
                    notificationList.clear()
                    notificationList.addAll(result)

                    notificationAdapter.notifyDataSetChanged()

                    findViewById<LinearLayout>(R.id.empty_list_layout).visibility = View.GONE
                    findViewById<RecyclerView>(R.id.recycler_view).visibility = View.VISIBLE

                } else {

                    // removeAllViews comes first because this branch can run on every onResume,
                    // and addView alone would stack one more empty-state view per visit.
                    findViewById<LinearLayout>(R.id.empty_list_layout).removeAllViews()
                    findViewById<LinearLayout>(R.id.empty_list_layout).addView(setEmptyLayout(applicationContext, getString(R.string.no_notification)))

                    findViewById<RecyclerView>(R.id.recycler_view).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.empty_list_layout).visibility = View.VISIBLE
                }
            }
        })
        // A new loader is created for each call and started with the argument 7; its result comes
        // back through onFinished above.
        notificationListLoader.execute(7)
    }
}
