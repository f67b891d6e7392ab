/*
 * Shows the album list from the local album repository in a recycler that has an empty view and a
 * loading animation. A pull to refresh marks the list as loading and starts SyncAlbumService. The
 * fragment listens on EventBus only between onStart and onStop; on an album sync event it stops
 * both indicators and rereads the repository. The repository is also read again on every onStart,
 * so the list catches up on data synced while the fragment was stopped.
 */
package com.torvevex.devcomm.view.fragment

import android.content.Context
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.airbnb.lottie.LottieAnimationView
import com.torvevex.devcomm.R
import com.torvevex.devcomm.data.database.RepositoryFactory
import com.torvevex.devcomm.data.database.repo.AlbumRepo
import com.torvevex.devcomm.events.AppSyncEvent
import com.torvevex.devcomm.services.BaseJobIntentService
import com.torvevex.devcomm.services.SyncAlbumService
import com.torvevex.devcomm.view.activity.CoreActivity
import com.torvevex.devcomm.view.adapter.AlbumAdapter
import com.torvevex.devcomm.widget.recyclerview.MaterialRecyclerView

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AlbumFragment : CoreFragment(), SwipeRefreshLayout.OnRefreshListener {
    /**
     * Assigned in onCreateView; refreshCards reads it, so a call before that assignment throws for
     * an uninitialized lateinit.
     */
    private lateinit var albumRepository: AlbumRepo
    private var albumAdapter: AlbumAdapter? = null

    override fun getLayoutRes(): Int {
        return R.layout.fragment_album
    }

    override fun onCreateView() {
        albumRepository = RepositoryFactory.getAlbumRepository(mActivity as Context)
        // Only a CoreActivity host gets the albums title; other hosts keep their own toolbar.
        if (activity is CoreActivity) {
            (activity as CoreActivity?)!!.setToolbarTitle(R.string.nav_item_albums)
        }

        rootView.findViewById<MaterialRecyclerView>(R.id.rv_basic).setEmptyView(rootView.findViewById<RelativeLayout>(R.id.viewEmpty))
        rootView.findViewById<MaterialRecyclerView>(R.id.rv_basic).setProgressView(rootView.findViewById<LottieAnimationView>(R.id.progress_rv))
        rootView.findViewById<SwipeRefreshLayout>(R.id.lyt_swipe_refresh)!!.setOnRefreshListener(this)
        albumAdapter = AlbumAdapter(mActivity as Context)
        rootView.findViewById<MaterialRecyclerView>(R.id.rv_basic).adapter = albumAdapter
        val tvEmptyView = rootView.findViewById<AppCompatTextView>(R.id.tvEmptyView)
        tvEmptyView.text = getString(R.string.no_albums_found)
        // Fills the list from local data; new data arrives through onRefresh, the sync event and
        // the reload in onStart.
        refreshCards()
        mFirebaseAnalyticsManager.logEvent("view_album_listing")
    }

    private fun refreshCards() {
        // Hands every stored album to the adapter; does nothing while the adapter is still null.
        albumAdapter?.refreshCards(albumRepository.getAll())
    }

    override fun onRefresh() {
        reload()
    }

    private fun reload() {
        // Loading stays on until the album sync event or onStop clears it.
        rootView.findViewById<MaterialRecyclerView>(R.id.rv_basic).setLoading(true)
        SyncAlbumService.startService(mActivity as Context)
    }

    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
        refreshCards()
    }

    override fun onStop() {
        super.onStop()
        // Loading and the refresh spinner are cleared here because a completion event posted
        // after unregistering will not reach this fragment.
        rootView.findViewById<MaterialRecyclerView>(R.id.rv_basic).setLoading(false)
        rootView.findViewById<SwipeRefreshLayout>(R.id.lyt_swipe_refresh)?.isRefreshing = false
        EventBus.getDefault().unregister(this)
    }

    /**
     * MAIN thread mode delivers the event on the UI thread, which the view updates below require.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: AppSyncEvent) {
        // Events with any other action leave the list untouched.
        if (event.action == BaseJobIntentService.EVENT_ALBUM_SYNC) {
            val swipeRefreshLayout = rootView!!.findViewById<SwipeRefreshLayout>(R.id.lyt_swipe_refresh)
            swipeRefreshLayout.isRefreshing = false
            rootView.findViewById<MaterialRecyclerView>(R.id.rv_basic).setLoading(false)
            refreshCards()
        }
    }
}
