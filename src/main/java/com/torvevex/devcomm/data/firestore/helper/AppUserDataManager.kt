/*
 * Keeps an in-memory cache of app users keyed by id, filled asynchronously from getAllAppUser on
 * the controller FirestoreFactory returns. Creating the single instance starts the first sync.
 * Lookups that find the cache empty start another sync but return at once, so callers may get null
 * or an empty list until a load succeeds.
 */
package com.torvevex.devcomm.data.firestore.helper

import android.content.Context
import com.torvevex.devcomm.data.firestore.FirestoreFactory
import com.torvevex.devcomm.data.firestore.model.AppUserModel

class AppUserDataManager private constructor(val context: Context) {

    companion object {
        private var mAppUserDataManager: AppUserDataManager? = null
        fun getInstance(context: Context): AppUserDataManager {
            if (mAppUserDataManager == null) {
                // Stores the application context rather than the caller's, so an activity passed
                // in is not held by the singleton.
                mAppUserDataManager = AppUserDataManager(context.applicationContext)
            }
            return mAppUserDataManager!!
        }
    }

    private val mAppUserInfo: MutableMap<Long, AppUserModel> = HashMap()

    init {
        syncAppUserData()
    }

    fun syncAppUserData() {
        FirestoreFactory.getAppUserController(context).getAllAppUser().addOnSuccessListener {
            loadData(it)
        }
    }

    private fun loadData(appUserModelList: List<AppUserModel>) {
        // Entries are added or overwritten by id; users absent from a later result stay cached.
        appUserModelList.forEach {
            mAppUserInfo[it.id] = it
        }
    }

    fun getAppUser(id: Long): AppUserModel? {
        if (mAppUserInfo.isEmpty()) {
            syncAppUserData()
        }
        return mAppUserInfo[id]
    }

    val allAppUsers: List<AppUserModel> get() {
        if (mAppUserInfo.isEmpty()) {
            syncAppUserData()
        }
        return ArrayList(mAppUserInfo.values)
    }
}
