/*
 * Gives each Firestore controller its context and one FirebaseFirestore instance, shared through
 * the companion object.
 */
package com.torvevex.devcomm.data.firestore.controller

import android.content.Context
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreSettings

abstract class BaseController(val context: Context) {

    companion object {
        val mFirebaseFirestore: FirebaseFirestore = FirebaseFirestore.getInstance()
    }

    /**
     * This runs every time a subclass is constructed, so offline persistence is applied to the
     * shared instance again for each new controller.
     */
    init {
        mFirebaseFirestore.firestoreSettings = FirebaseFirestoreSettings.Builder()
            .setPersistenceEnabled(true)
            .build()
    }
}
