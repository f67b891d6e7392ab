/*
 * Subscribes the device to Firebase Cloud Messaging topics and records each successful
 * subscription in the session preferences under the topic name, so that later calls skip topics
 * already recorded. Which topics apply depends on ProfileHelper.fromBarodaOffice, and some are
 * added for every user. Results arrive asynchronously through task listeners, so a preference key
 * is written only after the platform reports success. A clap-milestone message is sent by first
 * fetching an AppUserModel through the Firestore controller and then passing that user's FCM token
 * to the network controller.
 */
package com.torvevex.devcomm.firebase.messaging

import android.content.Context
import com.torvevex.devcomm.data.firestore.FirestoreFactory
import com.torvevex.devcomm.data.firestore.model.AppUserModel
import com.torvevex.devcomm.data.firestore.model.WordModel
import com.torvevex.devcomm.data.network.NetworkFactory
import com.torvevex.devcomm.data.preferences.PreferenceFactory
import com.torvevex.devcomm.data.preferences.ProfileHelper
import com.google.firebase.messaging.FirebaseMessaging
import com.orhanobut.logger.Logger

object FirebaseMessagingHelper {
    /**
     * Only the presence of each key is checked, not its value; a failed subscription writes
     * nothing, so the next call tries that topic again.
     */
    fun subscribeToAllTopics(context: Context) {
        val sp = PreferenceFactory.getSessionInstance(context)
        // Users for whom fromBarodaOffice is true get word-of-the-day and baroda, and all others
        // get nv instead.
        if (ProfileHelper.fromBarodaOffice(context)) {
            if (!sp.contains("word-of-the-day")) {
                subscribeToTopic(context, "word-of-the-day")
            }
            if (!sp.contains("baroda")) {
                subscribeToTopic(context, "baroda")
            }
        } else {
            if (!sp.contains("nv")) {
                subscribeToTopic(context, "nv")
            }
        }
        if (!sp.contains("feedback")) {
            subscribeToTopic(context, "feedback")
        }
        if (!sp.contains("general")) {
            subscribeToTopic(context, "general")
        }
        if (!sp.contains("albums")) {
            subscribeToTopic(context, "albums")
        }
        if (!sp.contains("com.torvevex.devcomm.android")) {
            subscribeToTopic(context, "com.torvevex.devcomm.android")
        }
    }

    private fun subscribeToTopic(context: Context, topicName: String) {
        FirebaseMessaging.getInstance().subscribeToTopic(topicName)
                .addOnCompleteListener { task ->
                    var msg = "Failed to Subscribe topic $topicName"
                    if (task.isSuccessful) {
                        val sp = PreferenceFactory.getSessionInstance(context)
                        sp.put(topicName, true)
                        msg = "$topicName - Subscription successfully"
                    }
                    Logger.d(msg)
                }
    }

    /**
     * Records false under the topic key, and since subscribeToAllTopics tests only whether a key
     * is present, a topic stored here is not subscribed again by that method.
     */
    private fun unsubscribeFromTopic(context: Context, topicName: String) {
        FirebaseMessaging.getInstance().unsubscribeFromTopic(topicName)
                .addOnCompleteListener { task ->
                    var msg = "Failed to unsubscribe topic $topicName"
                    if (task.isSuccessful) {
                        val sp = PreferenceFactory.getSessionInstance(context)
                        sp.put(topicName, false)
                        msg = "$topicName - Unsubscribe successfully"
                    }
                    Logger.d(msg)
                }
    }

    /**
     * The !! throws if model.id is null, and only a success listener is attached, so a failed
     * lookup sends nothing.
     */
    fun sendClapMilestoneMessage(context: Context, model: WordModel, count: Int) {
        val controller = FirestoreFactory.getAppUserController(context)
        controller.getById(model.id!!)
                .addOnSuccessListener { appUserModel -> sendClapMessage(context, model, count, appUserModel) }
    }

    /**
     * No message is sent when the fetched user has no fcmToken.
     */
    private fun sendClapMessage(context: Context, model: WordModel, count: Int, appUserModel: AppUserModel) {
        val to = appUserModel.fcmToken
        if (to != null) {
            val firebaseController = NetworkFactory.getFirebaseController(context)
            firebaseController.sendWordClapMilestoneMessage(to, model, count)
        }
    }
}
