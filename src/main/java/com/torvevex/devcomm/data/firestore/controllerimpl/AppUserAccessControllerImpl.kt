/*
 * Reads the emails array from a user-access document by its id and returns it as a list of
 * strings.
 */
package com.torvevex.devcomm.data.firestore.controllerimpl

import android.content.Context
import com.torvevex.devcomm.data.firestore.controller.AppUserAccessController
import com.torvevex.devcomm.data.firestore.controller.AppUserAccessController.Companion.COLLECTION_NAME
import com.torvevex.devcomm.data.firestore.controller.BaseController
import com.google.android.gms.tasks.Task
import com.google.firebase.firestore.CollectionReference

class AppUserAccessControllerImpl(context: Context) : BaseController(context),
    AppUserAccessController {

    private var mFirebaseCollection: CollectionReference = mFirebaseFirestore.collection(COLLECTION_NAME)

    override fun getAppUserAccess(document: String): Task<List<String>> {
        // The continuation maps the snapshot to a list. A missing document or an absent field
        // gives a null lookup, and that becomes an empty list rather than null.
        return mFirebaseCollection.document(document).get().continueWith<List<String>> {
            val list = it.result?.get(AppUserAccessController.Fields.EMAILS) as ArrayList<String>?
            list ?: emptyList()
        }
    }
}
