/*
 * Declares a read of the email list stored in one document of the user-access collection.
 */
package com.torvevex.devcomm.data.firestore.controller

import com.google.android.gms.tasks.Task

interface AppUserAccessController {
    companion object {
        const val COLLECTION_NAME = "user-access"
    }

    object Fields {
        const val EMAILS = "emails"
    }

    fun getAppUserAccess(document: String): Task<List<String>>
}
