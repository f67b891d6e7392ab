/*
 * Runs the startup screen. It starts several sync jobs and records when the remote config sync
 * began. Once that sync reports back, it either shows a blocking update dialog or asks Google Play
 * for an immediate in-app update. When no update applies, or the user cancels one, it opens
 * MainActivity if logged in and LoginActivity otherwise. That switch happens no sooner than three
 * seconds after the sync start, and it is skipped once isFinished is set by a back press.
 */
package com.torvevex.devcomm.view.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import com.torvevex.devcomm.R
import com.torvevex.devcomm.data.firestore.helper.AppUserDataManager
import com.torvevex.devcomm.data.preferences.AuthPref
import com.torvevex.devcomm.firebase.analytics.FirebaseAnalyticsManager
import com.torvevex.devcomm.firebase.config.RemoteConfig
import com.torvevex.devcomm.listener.ResultListener
import com.torvevex.devcomm.services.SyncFcmTokenService
import com.torvevex.devcomm.tools.AlarmEventManager
import com.torvevex.devcomm.tools.AppVersionUpdateHandler
import com.torvevex.devcomm.utils.IntentManager
import com.torvevex.devcomm.view.dialog.DialogListener
import com.torvevex.devcomm.view.dialogs.DialogFactory
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import com.orhanobut.logger.Logger

class SplashActivity : CoreActivity() {
    companion object {
        private const val APP_UPDATE_REQUEST_CODE = 1001
    }

    override fun getLayoutRes(): Int {
        return R.layout.activity_splash
    }

    /**
     * Set only by onBackPressed, so that a switch posted earlier through the Handler returns
     * without starting another screen after the user has left.
     */
    var isFinished: Boolean = false

    /**
     * Receives the outcome of syncRemoteConfig. A false result skips the version gate and goes
     * straight to the Play update check.
     */
    private val mRemoteConfigListener = object : ResultListener<Boolean> {
        override fun onResult(result: Boolean) {
            if (result) {
                val remoteConfig = RemoteConfig(mActivity)
                // Above 77 the user cannot continue. Accepting opens the Play Store, declining
                // backs out, and neither branch starts the next activity.
                if (remoteConfig.lastSupportedAppVersion > 77) {
                    DialogFactory.showAppUpdateWarningDialog(mActivity, object : DialogListener {
                        override fun onClick(result: Boolean) {
                            if (result) {
                                IntentManager(mActivity).startPlayStoreIntent()
                            } else {
                                mActivity.onBackPressed()
                            }
                        }

                    })
                } else {
                    checkAppUpdate()
                }
            } else {
                checkAppUpdate()
            }
        }

    }

    override fun onCreate() {
        val firebaseAnalyticsManager = FirebaseAnalyticsManager(mActivity)
        firebaseAnalyticsManager.setUserIdentifier()

        val appVersionUpdateHandler = AppVersionUpdateHandler(mActivity)
        appVersionUpdateHandler.checkVersion()
        AppUserDataManager.getInstance(mActivity).syncAppUserData()
        AlarmEventManager.triggerAlarmOnStartup(mActivity)
        SyncFcmTokenService.startService(this)

        // Recorded before the config sync starts so that switchToNextActivityWithDelay can measure
        // the three-second minimum from this moment.
        mRemoteSyncTime = System.currentTimeMillis()

        val remoteConfig = RemoteConfig(this@SplashActivity)
        remoteConfig.syncRemoteConfig(mRemoteConfigListener)
    }

    private var mRemoteSyncTime: Long = 0

    override fun onBackPressed() {
        isFinished = true

        super.onBackPressed()
    }


    private fun switchToNextActivity() {
        if (isFinished)
            return

        // Login state alone picks the target. MainActivity is told it was not opened from the
        // login screen, while LoginActivity gets an empty Bundle.
        if (AuthPref.isLoggedIn(mActivity)) {
            val params = Bundle()
            params.putBoolean("is_opened_from_login_activity", false)
            mActivityFactory.startActivity(
                MainActivity::class.java,
                params,
                true
            )
        } else {
            mActivityFactory.startActivity(
                LoginActivity::class.java,
                Bundle(),
                true
            )
        }
    }

    private fun switchToNextActivityWithDelay() {
        // This is the time left until the three-second mark. If the sync started at 1000 and it is
        // now 2200, then dif = 1000 - 2200 + 3000 = 1800 ms of delay. If 3500 ms have already
        // passed, dif is negative and the switch runs at once.
        val dif = mRemoteSyncTime - System.currentTimeMillis() + 3000
        if (dif > 0) {
            Handler().postDelayed({
                switchToNextActivity()
            }, dif)
        } else {
            switchToNextActivity()
        }
    }

    internal fun checkAppUpdate() {
        checkPlayStoreAppUpdate()
    }


    private fun checkPlayStoreAppUpdate() {
        val appUpdateManager = AppUpdateManagerFactory.create(mActivity)

        // Returns a task that delivers the current update info.
        val appUpdateInfoTask = appUpdateManager.appUpdateInfo

        // Checks that the platform will allow the specified type of update.
        appUpdateInfoTask.addOnSuccessListener { appUpdateInfo ->
            Logger.w("Code:" + appUpdateInfo.availableVersionCode())
            Logger.w("Update:" + appUpdateInfo.updateAvailability())
            // The flow starts only when an update is available and Play allows the IMMEDIATE type.
            // Every other state moves on to the next screen after the delay.
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)
            ) {
                startAppUpdate(appUpdateInfo)
            } else {
                switchToNextActivityWithDelay()
            }
        }
    }

    /**
     * Play reports the outcome of this flow to onActivityResult under APP_UPDATE_REQUEST_CODE.
     */
    private fun startAppUpdate(appUpdateInfo: AppUpdateInfo){
        val appUpdateManager = AppUpdateManagerFactory.create(mActivity)
        appUpdateManager.startUpdateFlowForResult(
            // Pass the info that is returned by 'getAppUpdateInfo()'.
            appUpdateInfo,
            // Or 'AppUpdateType.FLEXIBLE' for flexible updates.
            AppUpdateType.IMMEDIATE,
            // The current activity making the update request.
            this,
            // Include a request code to later monitor this update request.
            APP_UPDATE_REQUEST_CODE
        )
    }

    private fun checkStallUpdate() {
        val appUpdateManager = AppUpdateManagerFactory.create(mActivity)
        // Runs on every onResume. An immediate update that Play still reports as in progress is
        // therefore started again whenever the user returns to this screen.
        appUpdateManager.appUpdateInfo.addOnSuccessListener { appUpdateInfo ->
            if (appUpdateInfo.updateAvailability()
                == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS
            ) {
                // If an in-app update is already running, resume the update.
                startAppUpdate(appUpdateInfo)
            }
        }
    }

    override fun onResume() {
        super.onResume()

        checkStallUpdate()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // RESULT_OK leaves the splash in place, and RESULT_CANCELED continues to the next screen
        // with the usual delay. Any other code is logged and repeats the Play check, which can
        // start the update flow again.
        if (requestCode == APP_UPDATE_REQUEST_CODE)
            when (resultCode) {
                RESULT_OK -> {
                }
                RESULT_CANCELED -> {
                    switchToNextActivityWithDelay();
                }
                else -> {
                    Logger.w("Update flow failed! Result code: $resultCode")
                    checkAppUpdate()
                }
            }
    }
}
