package com.torvevex.devcomm.services

import android.content.Context
import android.content.Intent
import androidx.core.app.JobIntentService
import com.torvevex.devcomm.data.preferences.AppPref
import com.torvevex.devcomm.data.preferences.AuthPref
import com.torvevex.devcomm.data.retrofit.manager.RetrofitClient
import com.torvevex.devcomm.events.AppSyncEvent
import com.torvevex.devcomm.utils.DeviceUtil
import com.google.firebase.installations.FirebaseInstallations
import com.orhanobut.logger.Logger
import org.greenrobot.eventbus.EventBus

/**
 * Refreshes the installation token and sends device info for a logged-in user.
 */
class SyncFcmTokenService : BaseJobIntentService() {

    companion object {

        val TAG: String = SyncFcmTokenService::class.java.simpleName

        const val EXTRA_FORCE_SYNC: String = "service.force_sync"

        fun startService(context: Context) {
            JobIntentService.enqueueWork(
                context,
                SyncFcmTokenService::class.java,
                ServiceId.JOB_ID_FCM,
                Intent()
            )
        }
    }

    override fun handleWork(context: Context) {
        try {
            // Passing true forces a new token. The listener fires later, on completion, and this
            // method does not wait for it before the device info call below.
            FirebaseInstallations.getInstance().getToken(true)
                .addOnCompleteListener {
                    if (it.isSuccessful) {
                        val installationTokenResult = it.result
                        val refreshedIDToken = installationTokenResult?.token
                        Logger.d(
                            "$TAG Installation auth token received",
                            *emptyArray()
                        )
                        // A null token is stored as the string "null" by toString().
                        AppPref.setFCMToken(context, refreshedIDToken.toString())
                    } else {
                        Logger.d("$TAG Unable to get Installation auth token", *emptyArray())
                    }
                }
            // The response of this call is ignored, and failures end up in the catch below.
            if (AuthPref.isLoggedIn(context)) {
                RetrofitClient.deviceInfoService.updateDeviceInfo(DeviceUtil.getDeviceInfo(context))
                    .execute()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.w("$TAG Registration error")
        }
        // Posted on every run, independent of the token listener's outcome.
        EventBus.getDefault().post(AppSyncEvent(EVENT_GCM_TOKEN_SYNC))
    }


}
