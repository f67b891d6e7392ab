/*
 * Declares a single operation that takes an FCM token, a WordModel and a count, and returns
 * nothing.
 */
package com.torvevex.devcomm.data.network.controller

import com.torvevex.devcomm.data.firestore.model.WordModel

interface FirebaseController : BaseController {
    fun sendWordClapMilestoneMessage(fcmToken : String, wordModel: WordModel, count : Int)
}
