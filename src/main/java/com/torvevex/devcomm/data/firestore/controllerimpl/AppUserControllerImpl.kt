/*
 * Writes the signed-in user's profile and device details to app-users, one document per user id,
 * and reads them back as AppUserModel objects. One-shot reads map their results with continueWith.
 * The two snapshot methods listen to the whole collection; they push each non-empty update to a
 * LiveData or a ResultListener and then post an app-user sync event. Every read path parses
 * through the parseAppUser overloads, which expect the keys that addOrUpdate writes.
 */
package com.torvevex.devcomm.data.firestore.controllerimpl

import android.content.Context
import android.os.Build
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.torvevex.devcomm.data.firestore.controller.AppUserController
import com.torvevex.devcomm.data.firestore.controller.AppUserController.Companion.COLLECTION_NAME
import com.torvevex.devcomm.data.firestore.controller.AppUserController.Fields
import com.torvevex.devcomm.data.firestore.controller.BaseController
import com.torvevex.devcomm.data.firestore.model.AppUserModel
import com.torvevex.devcomm.data.preferences.AppPref
import com.torvevex.devcomm.data.preferences.AuthPref
import com.torvevex.devcomm.data.preferences.ProfileHelper
import com.torvevex.devcomm.events.AppSyncEvent
import com.torvevex.devcomm.firebase.config.RemoteConfig
import com.torvevex.devcomm.listener.ResultListener
import com.torvevex.devcomm.services.BaseJobIntentService
import com.torvevex.devcomm.utils.calendar.CalendarUtils
import com.torvevex.devcomm.utils.getOffSet
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.QuerySnapshot
import com.orhanobut.logger.Logger
import org.greenrobot.eventbus.EventBus
import java.util.TimeZone

class AppUserControllerImpl(context: Context) : BaseController(context), AppUserController {

    private var mFirebaseCollection: CollectionReference = mFirebaseFirestore.collection(COLLECTION_NAME)


    /**
     * Builds a full field map and overwrites the document with set, so any key left out of this
     * map is removed from the stored document. A logged-out user, or a missing own contact, gets
     * no write at all.
     */
    override fun addOrUpdate() {
        if (!AuthPref.isLoggedIn(context)) {
            return
        }
        val user = ProfileHelper.getMyContact(context)
        if (user != null) {
            val data = mutableMapOf<String, Any?>()
            data[Fields.ID] = user.id
            data[Fields.FULL_NAME] = user.fullName

            // Because set replaces the document, a call with no stored token also drops any token
            // saved earlier.
            val fcmToken = AppPref.getFCMToken(context)
            if (fcmToken != null) {
                data[Fields.FCM_TOKEN] = fcmToken
            }

            data[Fields.APP_VERSION] = "77(6.8.3)"

            // For example, SDK level 33 with release "13" is stored as "33(13)". Hardware is the
            // brand and model joined by a pipe.
            data[Fields.DEVICE_HARDWARE] = Build.BRAND + "|" + Build.MODEL
            data[Fields.DEVICE_SOFTWARE] = "" + Build.VERSION.SDK_INT + "(" + Build.VERSION.RELEASE + ")"

            data[Fields.ACCESS_TIME] = CalendarUtils.format(CalendarUtils.yyyyMMddHHmmssFormat)

            data[Fields.DEVELOPER_MODE] = ProfileHelper.isDeveloperModeEnabled(context)
            data[Fields.DEVELOPMENT_PLATFORM] = "android"
            data[Fields.DEVELOPMENT_PLATFORM_TYPE] = "kotlin"

            // parseAppUser reads this value back as Long?, so the getOffSet result must be stored
            // as a whole number; Firestore returns integers as Long.
            val timeZone = TimeZone.getDefault()
            val timezoneOffset = timeZone.getOffSet()
            data[Fields.TIMEZONE_OFFSET] = timezoneOffset


            // The location fields are written only while the remote-config flag is on. Otherwise
            // set drops them and parseAppUser yields null for both. A missing district is stored
            // as an empty string.
            val remoteConfig = RemoteConfig(context)
            if (remoteConfig.isFeatureCovid19LocationActive) {
                val district = ProfileHelper.getDistrict(context)
                data[Fields.USER_LOCATION] = district ?: ""
                data[Fields.USER_GEO_POINT] = ProfileHelper.getUserGeoPoint(context)
            }

            // The document id is the user id as text, so 42 becomes "42", which is the key getById
            // looks up. The outcome of the write only reaches the log.
            mFirebaseCollection.document(user.id.toString()).set(data)
                .addOnCompleteListener {

                    Logger.d("App User Update isSuccessful : ${it.isSuccessful}")
                }

        }

    }

    /**
     * Reads the whole collection once; an empty collection gives an empty list. If the read fails,
     * task.result throws inside the continuation, so the returned Task fails as well.
     */
    override fun getAllAppUser(): Task<List<AppUserModel>> {
        return mFirebaseCollection.get().continueWith(object :
            Continuation<QuerySnapshot, List<AppUserModel>> {
            override fun then(task: Task<QuerySnapshot>): List<AppUserModel> {
                return parseAppUser(task.result)
            }
        })
    }

    /**
     * A missing document makes the continuation throw, so callers get a failed Task rather than a
     * null model.
     */
    override fun getById(id: Long): Task<AppUserModel> {
        return mFirebaseCollection.document(id.toString()).get().continueWith(object :
            Continuation<DocumentSnapshot, AppUserModel> {
            override fun then(task: Task<DocumentSnapshot>): AppUserModel {
                if (task.result == null || task.result?.exists() == false)
                    throw RuntimeException("Failed to fetch App User")

                return parseAppUser(task.result!!)
            }
        })
    }

    /**
     * Each call creates its own LiveData, and so its own listener registration.
     */
    override fun addAppUserSnapshot(): LiveData<List<AppUserModel>> {
        val data = object : MutableLiveData<List<AppUserModel>>() {
            private var registration: ListenerRegistration? = null

            // The listener is registered while the LiveData is observed and removed when it is
            // no longer observed; it receives every change to the collection in between.
            override fun onActive() {
                super.onActive()
                registration = mFirebaseCollection
                    .addSnapshotListener(object : EventListener<QuerySnapshot> {
                        override fun onEvent(
                            snapshot: QuerySnapshot?,
                            e: FirebaseFirestoreException?
                        ) {
                            // On an error, the failure is logged and the last value is kept; no
                            // sync event is posted.
                            if (e != null) {
                                Logger.w("Listen failed.", e)
                                return
                            }

                            // An empty snapshot does not clear the LiveData. The previous list
                            // stays and only a log line is written.
                            if (snapshot != null && !snapshot.isEmpty) {
                                val result = parseAppUser(snapshot)
                                value = result
                                EventBus.getDefault().post(AppSyncEvent(BaseJobIntentService.EVENT_APP_USER_SYNC))
                            } else {
                                Logger.d("Current data: null")
                            }
                        }
                    })
            }

            override fun onInactive() {
                super.onInactive()
                registration?.remove()
                registration = null
            }
        }
        return data
    }

    /**
     * Filters snapshots the same way as the LiveData version, but every non-empty snapshot goes
     * straight to listener.onResult before the sync event is posted.
     */
    override fun addAppUserSnapshot(listener: ResultListener<List<AppUserModel>>) {
        mFirebaseCollection
            .addSnapshotListener(object : EventListener<QuerySnapshot> {
                override fun onEvent(
                    snapshot: QuerySnapshot?,
                    e: FirebaseFirestoreException?
                ) {
                    if (e != null) {
                        Logger.w("Listen failed.", e)
                        return
                    }

                    if (snapshot != null && !snapshot.isEmpty) {
                        val result = parseAppUser(snapshot)
                        listener.onResult(result)
                        EventBus.getDefault().post(AppSyncEvent(BaseJobIntentService.EVENT_APP_USER_SYNC))
                    } else {
                        Logger.d("Current data: null")
                    }
                }
            })
    }

    /**
     * A null or empty snapshot gives an empty list. Otherwise the result has one model per
     * document, in snapshot order.
     */
    fun parseAppUser(snapshot: QuerySnapshot?): List<AppUserModel> {
        val result = mutableListOf<AppUserModel>()
        if (snapshot != null && snapshot.documents.isNotEmpty()) {
            for (document in snapshot.documents) {
                result.add(parseAppUser(document))
            }
        }
        return result
    }

    /**
     * Id, name, app version, hardware, software and access time are cast to non-null types, so a
     * document lacking any of them makes the cast throw. The other fields are nullable and come
     * back as null when absent.
     */
    private fun parseAppUser(document: DocumentSnapshot): AppUserModel {
        val id = document[Fields.ID] as Long
        val fullName = document[Fields.FULL_NAME] as String
        val appVersion = document[Fields.APP_VERSION] as String
        val deviceHardware = document[Fields.DEVICE_HARDWARE] as String
        val deviceSoftware = document[Fields.DEVICE_SOFTWARE] as String
        val fcmToken = document[Fields.FCM_TOKEN] as String?
        val developerMode = document[Fields.DEVELOPER_MODE] as Boolean?
        val devPlatform = document[Fields.DEVELOPMENT_PLATFORM] as String?
        val devPlatformType = document[Fields.DEVELOPMENT_PLATFORM_TYPE] as String?

        val accessTime = document[Fields.ACCESS_TIME] as String
        val timezoneOffset = document[Fields.TIMEZONE_OFFSET] as Long?

        val userLocation = document[Fields.USER_LOCATION] as String?

        val geoPoint = document.getGeoPoint(Fields.USER_GEO_POINT)

        return AppUserModel(
            id = id,
            name = fullName,
            appInfo = appVersion,
            hardware = deviceHardware,
            software = deviceSoftware,
            fcmToken = fcmToken,
            developerMode = developerMode,
            developerPlatform = devPlatform,
            developerPlatformType = devPlatformType,
            lastAccessTime = accessTime,
            timezoneOffset = timezoneOffset,
            userLocation = userLocation,
            userGeoPoint = geoPoint
        )
    }
}
