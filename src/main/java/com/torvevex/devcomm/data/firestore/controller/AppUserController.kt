/*
 * Declares the contract for the app-users collection. Each user has one document whose keys are
 * the Fields constants; addOrUpdate writes it, and the other methods read it back as AppUserModel
 * lists or as single entries.
 */
package com.torvevex.devcomm.data.firestore.controller

import androidx.lifecycle.LiveData
import com.torvevex.devcomm.data.firestore.model.AppUserModel
import com.torvevex.devcomm.listener.ResultListener
import com.google.android.gms.tasks.Task

interface AppUserController {

    companion object {
        const val COLLECTION_NAME = "app-users"
    }

    /**
     * The writer and the parser share these keys. Renaming one changes both the documents that get
     * stored and how documents already stored are read.
     */
    object Fields {
        const val ID = "id"
        const val FULL_NAME = "full_name"
        const val FCM_TOKEN = "fcm_token"
        const val APP_VERSION = "app_version"
        const val ACCESS_TIME = "access_time"
        const val DEVICE_HARDWARE = "device_hardware"
        const val DEVICE_SOFTWARE = "device_software"
        const val DEVELOPER_MODE = "dev_mode"
        const val TIMEZONE_OFFSET = "timezone_offset"
        const val DEVELOPMENT_PLATFORM = "dev_platform"
        const val DEVELOPMENT_PLATFORM_TYPE = "dev_platform_type"
        const val USER_LOCATION = "user_location"
        const val USER_GEO_POINT = "user_geo_point"
        const val DEVICE_ID = "device_id"
    }

    fun addOrUpdate()
    fun getAllAppUser(): Task<List<AppUserModel>>
    fun getById(id: Long): Task<AppUserModel>
    @Deprecated(
        message = "API no longer used. It'exhaustingng FireStore read Limit"
    )
    /**
     * Returns live updates of the whole collection. The overload below delivers the same data
     * through a callback instead.
     */
    fun addAppUserSnapshot(): LiveData<List<AppUserModel>>

    @Deprecated(
        message = "Use Method with LiveData instead",
    )
    fun addAppUserSnapshot(listener: ResultListener<List<AppUserModel>>)
}
