/*
 * Provides the base for the app's screens: the subclass supplies a layout and a setup hook, and
 * this class sets up shared helpers, the toolbar and the fingerprint lock around them. onCreate
 * inflates the layout, builds the helpers, sets the toolbar, calls the subclass onCreate() and
 * then registers with EventBus; onDestroy unregisters. App background and foreground events share
 * the static mActivityStartTime across all instances, and a return after more than ten seconds
 * asks for fingerprint authentication when app lock is on. A failed authentication finishes the
 * activity, and every back press and finish plays the same slide animation.
 */
package com.torvevex.devcomm.view.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment

import com.torvevex.devcomm.R
import com.torvevex.devcomm.data.preferences.SettingPref
import com.torvevex.devcomm.events.AppLifeCycleAction
import com.torvevex.devcomm.events.AppLifeCycleEvent
import com.torvevex.devcomm.firebase.analytics.FirebaseAnalyticsManager
import com.torvevex.devcomm.tools.AuthenticateListener
import com.torvevex.devcomm.tools.FingerprintAuthManger
import com.torvevex.devcomm.utils.view.ActivityFactory
import com.torvevex.devcomm.utils.view.setVisibility

import io.github.inflationx.viewpump.ViewPumpContextWrapper

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

abstract class CoreActivity : AppCompatActivity(), AuthenticateListener {

    companion object {
        /**
         * Static, so every CoreActivity subclass reads and writes the same timestamp in
         * milliseconds; 0 means no time is recorded yet, and the lock check is then skipped.
         */
        var mActivityStartTime: Long = 0
        /**
         * 10,000 milliseconds, compared against the time spent between the background and
         * foreground events.
         */
        val ALLOWED_BACKGROUND_INTERVAL = 1000 * 10
    }

    /**
     * Local member variable
     */
    private lateinit var mFingerprintAuthManger: FingerprintAuthManger
    /**
     * Set to this in onCreate; being lateinit, any use before that throws.
     */
    protected lateinit var mActivity: Activity
    protected lateinit var mActivityFactory: ActivityFactory
    protected lateinit var mFirebaseAnalyticsManager: FirebaseAnalyticsManager

    protected abstract fun getLayoutRes(): Int
    protected abstract fun onCreate()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before the toolbar lookup and before the subclass hook, or their
        // findViewById calls find nothing.
        setContentView(getLayoutRes())
        mActivity = this
        mActivityFactory = ActivityFactory(this)
        mFirebaseAnalyticsManager = FirebaseAnalyticsManager(mActivity)

        // Setup fingerprint resources
        mFingerprintAuthManger = FingerprintAuthManger(mActivity)
        // This activity receives the result through onAuthenticate.
        mFingerprintAuthManger.setAuthenticateListener(this)

        // Set toolbar
        setSupportActionBar(mActivity.findViewById(R.id.toolbar_main))
        // Subclass setup runs after the toolbar is installed, so subclasses can rely on
        // supportActionBar.
        onCreate()
        // Registration comes after all setup, so events cannot reach onEvent before the helpers
        // exist.
        EventBus.getDefault().register(this)
    }

    fun setToolbarTitle(res: Int) {
        setToolbarTitle(getString(res))
    }

    fun setToolbarTitle(str: String) {
        // The safe call leaves the title unchanged on layouts without tvToolbarTitle instead of
        // throwing.
        mActivity.findViewById<AppCompatTextView>(R.id.tvToolbarTitle)?.text = str
    }

    fun showNotificationIcon(show: Boolean) {
        // Does nothing on layouts that lack frameNotifications.
        mActivity.findViewById<FrameLayout>(R.id.frameNotifications)?.setVisibility(show)
    }

    /*
       For loading fragment inside activity
    */
    fun navigateTo(fragment: Fragment, addToBackStack: Boolean = false) {
        // Replace removes any fragments already in R.id.container before adding this one.
        val fragmentTransaction = supportFragmentManager.beginTransaction().replace(R.id.container, fragment)
        if (addToBackStack) {
            // Saving the transaction lets a back press undo the replace, which restores the
            // previous fragment.
            fragmentTransaction.addToBackStack(null)
        }
        fragmentTransaction.commit()
    }

    /*
          For loading fragment inside activity with resource/container view id
       */
    fun navigateTo(fragment: Fragment, containerId: Int, addToBackStack: Boolean = false) {
        val fragmentTransaction = supportFragmentManager.beginTransaction().replace(containerId, fragment)
        if (addToBackStack) {
            fragmentTransaction.addToBackStack(null)
        }
        fragmentTransaction.commit()
    }

    override fun attachBaseContext(base: Context?) {
        // Wrapping the base context lets ViewPump intercept view inflation for this activity; a
        // null base is passed on as null.
        super.attachBaseContext(base?.let { ViewPumpContextWrapper.wrap(it) })
    }

    /**
     * Failure closes the screen through the overridden finish; success restarts the clock so the
     * next check measures from now.
     */
    override fun onAuthenticate(status: Boolean) {
        if (!status) {
            finish()
        } else {
            mActivityStartTime = System.currentTimeMillis()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is forwarded unfiltered, so the fingerprint manager sees results of all
        // requests started from this activity.
        mFingerprintAuthManger.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        backPress()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun finish() {
        // Routing finish through here gives every close, including a failed authentication, the
        // slide animation.
        finishWithTransition()
    }

    fun backPress() {
        // Calls AppCompatActivity's back handling directly; calling this.onBackPressed would loop
        // back here.
        super.onBackPressed()
        overridePendingTransition(
            R.anim.activity_slide_from_left,
            R.anim.activity_slide_to_right
        )
    }

    fun finishWithTransition() {
        // super.finish is required because finish itself is overridden to call this method.
        super.finish()
        overridePendingTransition(
            R.anim.activity_slide_from_left,
            R.anim.activity_slide_to_right
        )
    }

    fun backPressWithIntent(intent: Intent) {
        // The result is set before the back handling finishes the activity, so the caller receives
        // RESULT_OK with this intent.
        setResult(RESULT_OK, intent)
        super.onBackPressed()
        overridePendingTransition(
            R.anim.activity_slide_from_left,
            R.anim.activity_slide_to_right
        )
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(appLifeCycleEvent: AppLifeCycleEvent) {
        when (appLifeCycleEvent.action) {
            // Going to background records the time that the foreground check later compares
            // against.
            AppLifeCycleAction.BACKGROUND -> mActivityStartTime = System.currentTimeMillis()
            AppLifeCycleAction.FOREGROUND -> handleAppBackground()
            else -> { // skip
            }
        }
    }

    /**
     * Method for checking app in background/foreground with timeout for fingerprint
     */
    protected fun handleAppBackground() {
        val appLock = SettingPref.getAppLock(mActivity)
        // Example: backgrounded at 100,000 and back at 115,000 gives 15,000 > 10,000, so
        // authentication runs if app lock is on; back at 110,000 gives exactly 10,000, which is
        // not greater, so no prompt.
        if (mActivityStartTime != 0L
            && System.currentTimeMillis().minus(mActivityStartTime) > ALLOWED_BACKGROUND_INTERVAL
        ) {
            if (appLock) {
                mFingerprintAuthManger.authenticate()
            }
        }
        // Reset on every foreground event, prompted or not, so the next interval starts from this
        // return.
        mActivityStartTime = System.currentTimeMillis()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // The toolbar up button behaves like a back press, which goes through backPress
                // and its animation.
                mActivity.onBackPressed()
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }
}
