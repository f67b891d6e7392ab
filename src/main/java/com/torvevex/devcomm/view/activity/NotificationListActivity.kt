/*
 * Lists stored push notifications in a swipe-to-refresh recycler view and calls setReadAll on the
 * repository whenever the screen pauses. The list is read from the notification repository on
 * create and again on every resume. Pulling to refresh starts SyncNotificationService. An
 * AppSyncEvent received on the main thread stops the spinner and, for a notification sync, reloads
 * the list. Swiping a row removes it through the adapter. The recycler's progress and empty views
 * are set before the adapter, so the no-notification animation shows when nothing is stored.
 */
package com.torvevex.devcomm.view.activity

import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.airbnb.lottie.LottieAnimationView
import com.torvevex.devcomm.R
import com.torvevex.devcomm.data.database.RepositoryFactory
import com.torvevex.devcomm.events.AppSyncEvent
import com.torvevex.devcomm.services.BaseJobIntentService
import com.torvevex.devcomm.services.SyncNotificationService
import com.torvevex.devcomm.view.adapter.NotificationListAdapter
import com.torvevex.devcomm.widget.recyclerview.MaterialRecyclerView
import com.torvevex.devcomm.widget.recyclerview.SwipeToDeleteCallback
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class NotificationListActivity : CoreActivity(), SwipeRefreshLayout.OnRefreshListener {
    /**
     * Created in onCreate before reloadAdapter and the swipe handler use it; being lateinit, any
     * use before onCreate throws.
     */
    private lateinit var mNotificationListAdapter: NotificationListAdapter
    
    override fun getLayoutRes(): Int {
        return R.layout.activity_notification_list
    }

    override fun onCreate() {
        mFirebaseAnalyticsManager.logEvent("view_notification_listing")
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        findViewById<AppCompatImageView>(R.id.imgToolbarUserProfile).visibility = View.GONE
        findViewById<FrameLayout>(R.id.frameNotifications).visibility = View.GONE
        setToolbarTitle(R.string.pref_title_notifications)
        findViewById<MaterialRecyclerView>(R.id.rv_basic).setProgressView(findViewById<LottieAnimationView>(R.id.progress_rv))
        findViewById<MaterialRecyclerView>(R.id.rv_basic).emptyView = findViewById<RelativeLayout>(R.id.viewEmpty)
        // The empty view's text is hidden so only the no-notification animation appears.
        findViewById<AppCompatTextView>(R.id.tvEmptyView).visibility = View.GONE
        findViewById<LottieAnimationView>(R.id.lottieEmptyView).setAnimation(getString(R.string.lottie_no_notification))
        findViewById<SwipeRefreshLayout>(R.id.lyt_swipe_refresh).setOnRefreshListener(this)
        // Starts with an empty list; reloadAdapter fills it from the repository right after the
        // adapter is attached.
        mNotificationListAdapter = NotificationListAdapter(mActivity, ArrayList())
        findViewById<MaterialRecyclerView>(R.id.rv_basic).adapter = mNotificationListAdapter
        val itemDecor = DividerItemDecoration(mActivity, DividerItemDecoration.VERTICAL)
        findViewById<MaterialRecyclerView>(R.id.rv_basic).addItemDecoration(itemDecor)
        this.reloadAdapter()
        val swipeHandler = object : SwipeToDeleteCallback(this) {
            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                // The row's current adapter position picks the item, so the right item goes even
                // after earlier removals have shifted the rows.
                mNotificationListAdapter.removeAt(viewHolder.adapterPosition)
            }
        }
        val itemTouchHelper = ItemTouchHelper(swipeHandler)
        itemTouchHelper.attachToRecyclerView(findViewById<MaterialRecyclerView>(R.id.rv_basic))
    }

    private fun reloadAdapter() {
        val fcmNotificationRespository = RepositoryFactory.getFCMNotificationRepository(mActivity)
        // A null list from the repository becomes an empty one, so the adapter always gets a list
        // and the empty view can show.
        val notifications = fcmNotificationRespository.getNotificationList().orEmpty()
        mNotificationListAdapter.refresh(notifications)
    }

    override fun onResume() {
        super.onResume()
        // Reloading on each resume picks up rows stored while the screen was in the background;
        // with the call in onCreate, the first opening reads the repository twice.
        this.reloadAdapter()
    }

    override fun onPause() {
        super.onPause()
        //this must be called when activity leave
        RepositoryFactory.getFCMNotificationRepository(mActivity).setReadAll()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: AppSyncEvent) {
        // Any sync event ends the refresh spinner, not only a notification sync.
        findViewById<SwipeRefreshLayout>(R.id.lyt_swipe_refresh).isRefreshing = false

        if (event.action == BaseJobIntentService.EVENT_NOTIFICATION_SYNC) {
            findViewById<SwipeRefreshLayout>(R.id.lyt_swipe_refresh).isRefreshing = false
            this.reloadAdapter()
        }
    }

    override fun onRefresh() {
        // The spinner keeps turning until an AppSyncEvent reaches onEvent.
        SyncNotificationService.startService(mActivity)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Respond to the action bar's Up/Home button
        if (item.itemId == android.R.id.home) {
            ActivityCompat.finishAfterTransition(this)
        }
        return super.onOptionsItemSelected(item)
    }
}
