/*
 * Requests the FCM registration token and saves it to app preferences once the asynchronous task
 * completes successfully. For a logged-in user it then sends device info to the server with a
 * blocking call. Exceptions from starting the token request or from the device call are logged and
 * swallowed. EVENT_GCM_TOKEN_SYNC is posted in every case, so listeners may hear of it before the
 * token has been saved.
 */
package com.torvevex.devcomm.services

import android.content.Context
import android.content.Intent
import androidx.core.app.JobIntentService
import com.torvevex.devcomm.data.preferences.AppPref
import com.torvevex.devcomm.data.preferences.AuthPref
import com.torvevex.devcomm.data.retrofit.manager.RetrofitClient
import com.torvevex.devcomm.events.AppSyncEvent
import com.torvevex.devcomm.utils.DeviceUtil
import com.google.firebase.messaging.FirebaseMessaging
import com.orhanobut.logger.Logger
import org.greenrobot.eventbus.EventBus

/**
 * Stores the FCM registration token and sends device info for a logged-in user.
 */
class SyncFcmTokenService : BaseJobIntentService() {

    companion object {

        /**
         * Used as the prefix of every log message here.
         */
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
            // The FCM registration token. The listener fires later, on completion, and this
            // method does not wait for it before the device info call below.
            FirebaseMessaging.getInstance().token
                .addOnCompleteListener {
                    if (it.isSuccessful) {
                        val refreshedIDToken = it.result
                        Logger.d(
                            "$TAG FCM token received",
                            *emptyArray()
                        )
                        // The result is stored through toString(). A failed task is only logged
                        // and leaves the saved token unchanged.
                        AppPref.setFCMToken(context, refreshedIDToken.toString())
                    } else {
                        Logger.d("$TAG Unable to get FCM token", *emptyArray())
                    }
                }
            if (AuthPref.isLoggedIn(context)) {
                // Retrofit's execute() throws for network failures, but an HTTP error status comes
                // back as a response that is not checked here.
                RetrofitClient.deviceInfoService.updateDeviceInfo(DeviceUtil.getDeviceInfo(context))
                    .execute()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.w("$TAG Registration error")
        }
        // This is posted outside the try, so it also follows a registration error.
        EventBus.getDefault().post(AppSyncEvent(EVENT_GCM_TOKEN_SYNC))
    }


}
