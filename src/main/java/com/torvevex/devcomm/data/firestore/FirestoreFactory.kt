/*
 * Hands out the Firestore controllers behind their interfaces, so callers depend only on
 * WordOfDayController and AppUserController. Each call builds a new implementation with the given
 * context, and nothing is cached between calls.
 */
package com.torvevex.devcomm.data.firestore

import android.content.Context
import com.torvevex.devcomm.data.firestore.controller.AppUserController
import com.torvevex.devcomm.data.firestore.controller.WordOfDayController
import com.torvevex.devcomm.data.firestore.controllerimpl.AppUserControllerImpl
import com.torvevex.devcomm.data.firestore.controllerimpl.WordOfDayControllerImpl

object FirestoreFactory {
    fun getWordOfTheDayController(context: Context): WordOfDayController {
        return WordOfDayControllerImpl(context)
    }

    fun getAppUserController(context: Context): AppUserController {
        return AppUserControllerImpl(context)
    }

}
