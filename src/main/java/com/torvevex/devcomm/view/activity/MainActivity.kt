/*
 * Main screen that hosts the bottom-navigation tabs, the toolbar buttons, routing for
 * launcher-shortcut intents and an optional location-to-zone lookup. onCreate prepares the
 * shortcuts and listeners, shows the dashboard, routes the launch intent, subscribes to messaging
 * topics and, when the remote flag is on, starts fetchLocation. fetchLocation always ends in
 * fetchZones, whatever happens with the permission or the location. fetchZones publishes the zone
 * list through mZoneLiveData and posts the user's zone on EventBus. The notification dot is
 * refreshed on every resume and after certain sync events, and the back key returns to the
 * dashboard before it exits.
 */
package com.torvevex.devcomm.view.activity

import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.content.Context
import android.content.Intent
import android.location.Geocoder
import android.location.LocationManager
import android.Manifest
import java.io.IOException

import androidx.core.app.ActivityOptionsCompat
import androidx.core.util.Pair
import androidx.lifecycle.MutableLiveData

import com.torvevex.customtabs.chrome.ChromeIntent
import com.torvevex.devcomm.R
import com.torvevex.devcomm.data.database.RepositoryFactory
import com.torvevex.devcomm.data.firestore.FirestoreFactory
import com.torvevex.devcomm.data.network.entity.entity.ZonesBaseEntity
import com.torvevex.devcomm.data.network.entity.model.Zones
import com.torvevex.devcomm.data.preferences.ProfileHelper
import com.torvevex.devcomm.data.preferences.SettingPref
import com.torvevex.devcomm.data.retrofit.manager.RetrofitCovidClient
import com.torvevex.devcomm.events.AppSyncEvent
import com.torvevex.devcomm.firebase.analytics.FirebaseAnalyticsManager
import com.torvevex.devcomm.firebase.config.RemoteConfig
import com.torvevex.devcomm.firebase.messaging.FirebaseMessageHandler
import com.torvevex.devcomm.firebase.messaging.FirebaseMessagingHelper
import com.torvevex.devcomm.services.BaseJobIntentService
import com.torvevex.devcomm.tools.ShortcutManager
import com.torvevex.devcomm.tools.setImageResource
import com.torvevex.devcomm.utils.view.getColorRes
import com.torvevex.devcomm.utils.view.setVisibility
import com.torvevex.devcomm.view.fragment.AlbumFragment
import com.torvevex.devcomm.view.fragment.CalendarFragment
import com.torvevex.devcomm.view.fragment.DashboardFragment
import com.torvevex.devcomm.view.fragment.EmployeesFragment
import com.torvevex.devcomm.view.fragment.SettingsFragment
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.gun0912.tedpermission.PermissionListener
import com.gun0912.tedpermission.TedPermission
import com.google.android.material.snackbar.Snackbar

import kotlinx.android.synthetic.main.activity_main.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivity : CoreActivity() {
    /**
     * Set by the first back press on the dashboard and cleared 2000 ms later, so only a second
     * press inside that window closes the screen.
     */
    private var mIsBackButtonPressedOnce = false
    lateinit var shortcutManager: ShortcutManager
    lateinit var mFusedLocationClient: FusedLocationProviderClient
    var mShouldSyncAllData = true
    /**
     * Filled only by fetchZones; observers get the whole list from each successful zone response.
     */
    private val mZoneLiveData = MutableLiveData<List<Zones>>()

    fun getZoneLiveData(): MutableLiveData<List<Zones>> {
        return mZoneLiveData
    }

    override fun onCreate() {
        // Set to 1 here and reset to 0 in onDestroy.
        mActivityStartTime = 1
        handleAppBackground()
        shortcutManager = ShortcutManager(this@MainActivity)
        shortcutManager.addTimeEntryShortcut()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.navigationBarColor = getColorRes(R.color.color_bottom_navigation_bar)
        }
        // The leaves shortcut is added when fromBarodaOffice is true and removed otherwise, so the
        // dynamic shortcut list follows the current answer on every launch.
        if (ProfileHelper.fromBarodaOffice(this)) {
            shortcutManager.addLeavesToDynamicShortcut()
        } else {
            shortcutManager.removeLeavesShortcut()
        }
        imgToolbarUserProfile.setOnClickListener {
            // The avatar is the shared element, paired under the transition name
            // "detail:header:image" for the profile screen.
            val options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                this,
                Pair(imgToolbarUserProfile, "detail:header:image")
            )
            ProfileActivity.startActivity(this, ProfileHelper.getUserId(this), false, options)
        }
        frameNotifications.setOnClickListener {
            mActivityFactory.startActivity(NotificationListActivity::class.java)
        }
        menuSearch.setOnClickListener {
            mActivityFactory.startActivity(SearchEmployeeActivity::class.java)
        }
        menuEom.setOnClickListener {
            mActivityFactory.startActivity(EOMActivity::class.java)
        }
        // The dashboard is the first fragment shown, before any tab is picked.
        navigateTo(DashboardFragment())
        bottomNavigationView.setOnNavigationItemSelectedListener { menuItem ->
            when (menuItem.itemId) {
                R.id.nav_albums -> {
                    navigateTo(AlbumFragment())
                }
                R.id.nav_dashboard -> {
                    navigateTo(DashboardFragment())
                }
                R.id.nav_employee -> {
                    navigateTo(EmployeesFragment())
                }
                R.id.nav_settings -> {
                    navigateTo(SettingsFragment())
                }
            }
            // Returning true lets every tapped item show as selected; ids not listed in the when
            // still highlight but change no fragment.
            true
        }
        // The launch intent is routed only after shortcutManager and the tab listener are set,
        // because the shortcut branches use both.
        handleShortcutIntents(intent)
        subscribeToTopics()
        FirestoreFactory.getAppUserController(this).addOrUpdate()
        // The location client is created only under this flag, and only fetchLocation reads it, so
        // the lateinit field must be assigned before fetchLocation is called.
        if (RemoteConfig(mActivity).isFeatureCovid19LocationActive) {
            mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
            fetchLocation()
        }
    }

    /**
     * Keeps the device's last location and its district (also on the user's app-user document),
     * then fetches the zones. Without the permission or the location on, the zones come alone.
     */
    private fun fetchLocation() {
        TedPermission.with(this).setPermissionListener(object : PermissionListener {
            override fun onPermissionGranted() {
                // With the permission but with both providers off, the location step is skipped
                // and only the zones are fetched.
                if (!isLocationEnabled) return fetchZones()
                // The location and district are saved only when the task succeeds with a non-null
                // location; fetchZones runs after the task ends either way.
                mFusedLocationClient.lastLocation.addOnCompleteListener { task ->
                    task.takeIf { it.isSuccessful }?.result?.let { location ->
                        ProfileHelper.setUserLatLong(mActivity, location)
                        try {
                            // Asks for at most one address, and its subAdminArea is stored as the
                            // district; a null list, address or subAdminArea leaves the stored
                            // district as it was.
                            Geocoder(mActivity).getFromLocation(location.latitude, location.longitude, 1)
                                ?.firstOrNull()?.subAdminArea?.let { ProfileHelper.setDistrict(mActivity, it) }
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                        // Written again here, after the coordinates and district are stored, on
                        // top of the write already made in onCreate.
                        FirestoreFactory.getAppUserController(mActivity).addOrUpdate()
                    }
                    fetchZones()
                }
            }

            override fun onPermissionDenied(deniedPermissions: List<String>) {
                // A denied permission still loads the zone list, but no district is set from a
                // location in this flow.
                fetchZones()
            }
        }).setPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION).check()
    }

    /**
     * Fills the zone list for the employee screens, and keeps the zone of the user's district for
     * the dashboard card.
     */
    private fun fetchZones() {
        RetrofitCovidClient.covidService.getZones().enqueue(object : Callback<ZonesBaseEntity> {
            override fun onResponse(call: Call<ZonesBaseEntity>, response: Response<ZonesBaseEntity>) {
                // A null body, as on an unsuccessful response, returns without touching the live
                // data; an empty list is still published.
                val zones = response.body()?.zones ?: return
                // Assigning value directly relies on Retrofit's Android callbacks running on the
                // main thread.
                mZoneLiveData.value = zones
                // The district is matched ignoring case, so "Vadodara" matches "VADODARA". Only
                // the first match is used, and with no match no zone is stored and no event is
                // posted.
                zones.find { it.district.equals(ProfileHelper.getDistrict(mActivity), true) }?.let {
                    ProfileHelper.setDistrictZone(mActivity, it.zone)
                    EventBus.getDefault().post(it)
                }
            }

            override fun onFailure(call: Call<ZonesBaseEntity>, t: Throwable) {
                t.printStackTrace()
            }
        })
    }

    /**
     * True when either the GPS or the network provider is on.
     */
    private val isLocationEnabled: Boolean
        get() {
            val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
            return (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
        }

    fun setEOMMenu(visible: Boolean) {
        menuEom.setVisibility(visible)
    }

    private fun subscribeToTopics() {
        FirebaseMessagingHelper.subscribeToAllTopics(mActivity)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleShortcutIntents(intent)
    }

    /**
     * An intent with an action is logged to analytics with that action and routed by it. An intent
     * without one brings the app back to the dashboard tab unless the dashboard is already shown.
     */
    private fun handleShortcutIntents(intent: Intent) {
        val action = intent.action
        if (action != null) {
            val bundle = Bundle()
            bundle.putString("action", action)
            FirebaseAnalyticsManager(mActivity).logEvent("action_shortcut_click", bundle)
            when (action) {
                ShortcutManager.ACTION_ADD_TIME_ENTRY -> {
                    shortcutManager.reportShortcutUsed(ShortcutManager.ShortcutId.ADD_TIME_ENTRY)
                    mActivityFactory.startActivity(AddTimeCardActivity::class.java)
                }
                ShortcutManager.ACTION_SHOW_LEAVES -> {
                    shortcutManager.reportShortcutUsed(ShortcutManager.ShortcutId.SHOW_LEAVES)
                    // Setting selectedItemId fires the tab listener, so the settings tab is opened
                    // behind whichever screen follows.
                    bottomNavigationView.selectedItemId = R.id.nav_settings
                    mFirebaseAnalyticsManager.logEvent("link_leaves_sheet")
                    // With a saved sheet account the attendance report opens; without one the
                    // remote-config leaves form link opens in a custom tab.
                    if (SettingPref.getGoogleSheetAccount(mActivity) != null) {
                        mActivityFactory.startActivity(AttendanceReportActivity::class.java)
                    } else {
                        val builder = ChromeIntent.Builder(this)
                        builder.launchUrl(RemoteConfig(mActivity).leavesFormLink)
                    }
                }
                ShortcutManager.ACTION_SHOW_MEETINGS -> {
                    mActivityFactory.startActivity(MeetingActivity::class.java)
                }
                ShortcutManager.ACTION_SHOW_CALENDAR -> {
                    shortcutManager.reportShortcutUsed(ShortcutManager.ShortcutId.SHOW_CALENDAR)
                    navigateTo(CalendarFragment(), true)
                }
                ShortcutManager.ACTION_SHOW_ALBUMS -> {
                    navigateTo(AlbumFragment())
                }
                else -> {
                    // Any other non-null action is passed, with the whole intent, to
                    // FirebaseMessageHandler.process.
                    FirebaseMessageHandler.process(mActivity, intent)
                }
            }
        } else {
            // An empty container (null fragment) counts like the dashboard and changes nothing.
            val fragment = supportFragmentManager.findFragmentById(R.id.container)
            if (fragment != null && fragment !is DashboardFragment) {
                bottomNavigationView.selectedItemId = R.id.nav_dashboard
                navigateTo(DashboardFragment(), true)
            }
        }
    }

    /**
     * Results are forwarded only when DashboardFragment is the fragment in the container; other
     * fragments get nothing through this path.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.d("HS1", "onActivityResult: resultCode $resultCode requestCode $requestCode")
        val fragmentService = supportFragmentManager.findFragmentById(R.id.container)
        if (fragmentService is DashboardFragment) {
            fragmentService.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onResume() {
        super.onResume()
        checkForNewNotification()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: AppSyncEvent) {
        when (event.action) {
            // Only these three sync actions refresh the dot and avatar; any other action is
            // ignored.
            BaseJobIntentService.EVENT_NOTIFICATION_SYNC,
            BaseJobIntentService.EVENT_MEETING_SYNC,
            BaseJobIntentService.EVENT_CALENDAR_SYNC -> {
                checkForNewNotification()
            }
        }
    }

    private fun checkForNewNotification() {
        // orEmpty treats a null result as no unread notifications, so the dot is hidden.
        val list = RepositoryFactory.getFCMNotificationRepository(this).getUnreadNotificationList().orEmpty()
        if (list.size > 0) {
            viewNotificationDot.setVisibility(View.VISIBLE)
        } else {
            // INVISIBLE rather than GONE keeps the dot's space in the toolbar layout.
            viewNotificationDot.setVisibility(View.INVISIBLE)
        }
        val myContact = ProfileHelper.getMyContact(mActivity)
        // The toolbar avatar is refreshed here too; with no stored contact a null image is passed.
        imgToolbarUserProfile.setImageResource(myContact?.image, true)
    }

    override fun onBackPressed() {
        val fragmentService = supportFragmentManager.findFragmentById(R.id.container)
        // Any non-dashboard fragment sends back to the dashboard tab instead of leaving.
        if (fragmentService != null && fragmentService !is DashboardFragment) {
            bottomNavigationView.selectedItemId = R.id.nav_dashboard
            navigateTo(DashboardFragment(), true)
        } else {
            if (mIsBackButtonPressedOnce) {
                finishWithTransition()
                return
            }
            mIsBackButtonPressedOnce = true
            Snackbar.make(
                findViewById(R.id.bottomNavigationView),
                R.string.message_press_back_to_exit, Snackbar.LENGTH_SHORT
            ).show()
            // Example: a press at 0 ms shows the snackbar, a press at 1500 ms closes the screen,
            // but a press at 2500 ms finds the flag cleared and only shows the snackbar again.
            Handler().postDelayed({ mIsBackButtonPressedOnce = false }, 2000)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mActivityStartTime = 0
    }

    override fun getLayoutRes(): Int =
        R.layout.activity_main

    companion object {
        const val EXTRAS_FROM_LOGIN = "is_opened_from_login_activity"
    }
}
