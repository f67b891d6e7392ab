/*
 * Sends a push message through the FCM HTTP send endpoint when a word reaches a clap milestone.
 * sendWordClapMilestoneMessage builds a nested map, which sendNotification turns into JSON and
 * posts asynchronously with the key header. The outer map holds to, priority and data, and data
 * holds the title, message text, action and extras. The text comes from getWordClapMilestone, and
 * isWordClapMilestoneReached accepts exactly the same five counts, so callers can check it first
 * and never send an empty message.
 */
package com.torvevex.devcomm.data.network.controllerimpl

import android.content.Context

import com.torvevex.devcomm.data.database.DatabaseHelper
import com.torvevex.devcomm.data.firestore.model.WordModel
import com.torvevex.devcomm.data.network.controller.FirebaseController
import com.torvevex.networklib.handler.WebRequestBuilder
import com.torvevex.networklib.json.JSONFactory
import com.torvevex.networklib.stack.AndroidNetworkingStack
import com.orhanobut.logger.Logger

class FirebaseControllerImpl : BaseControllerImpl, FirebaseController {

    override fun sendWordClapMilestoneMessage(fcmToken: String, wordModel: WordModel, count: Int) {
        sendNotification(getWordClapMilestoneData(fcmToken, wordModel, count))
    }

    /**
     * Both headers go with every send; the Authorization value is the server key after a key=
     * prefix.
     */
    private fun getHeader(): HashMap<String, Any> {
        val headers = HashMap<String, Any>()
        headers["Content-Type"] = "application/json"
        headers["Authorization"] = "key=$FCM_SERVER_KEY"
        return headers
    }

    private fun getWordClapMilestoneData(fcmToken: String, wordModel: WordModel, count: Int): Map<String, Any?> {
        val bundle: HashMap<String, Any?> = hashMapOf()
        bundle["user_id"] = wordModel.id
        bundle["word"] = wordModel.word
        // The contact lookup uses the word's id, so id must be non-null or the !! throws; a
        // missing contact leaves name null and the message without a name prefix.
        val name = DatabaseHelper.getContact(mContext, wordModel.id!!)?.fullName
        val data: HashMap<String, Any?> = hashMapOf()
        data["title"] = "Word of the Day"
        data["message"] = getWordClapMilestone(wordModel, count, name)
        data["action"] = "com.torvevex.devcomm.action.ACTION_WORD_CLAP_MILESTONE"
        data["extras"] = bundle
        val message: HashMap<String, Any?> = hashMapOf()
        message["to"] = fcmToken
        message["priority"] = "normal"
        message["data"] = data
        return message
    }

    /**
     * Error handling and the error and progress dialogs are switched off, so the send runs without
     * any UI. The response listener only logs the status and result, and nothing is reported back
     * to the caller.
     */
    private fun sendNotification(params: Map<String, Any?>) {
        val config = asyncRequestBuilder(FCM_URL)
        config.requestMethod = WebRequestBuilder.RequestMethod.POST
        config.isShowErrorDialog = false
        config.isShowProgressDialog = false
        config.handleError = false
        config.header = getHeader()
        val body = JSONFactory.getInstance().getJson(params)
        config.requestBody = body
        Logger.i("Send FCM Message: $body")
        val builder = AndroidNetworkingStack(config)
        builder.setResponseListener { responseStatus, result -> Logger.i("Send FCM Message: ResponseStatus:$responseStatus, Result:$result") }
        builder.async
    }

    companion object {

        const val FCM_SERVER_KEY = "YOUR_FCM_SERVER_KEY"
        const val FCM_URL = "https://fcm.googleapis.com/fcm/send"

        fun getWordClapMilestone(wordModel: WordModel, count: Int, name: String?
        ): String {
            // For count 50 and no name this yields "Your word 'x' is popular now!"; any count
            // other than 10, 25, 50, 75 or 100 gives an empty string.
            val prefix = if (name != null) "$name, " else ""
            return when (count) {
                10 -> "${prefix}Your word '${wordModel.word}' getting attention!"
                25 -> "${prefix}Your word '${wordModel.word}' received 25 claps!"
                50 -> "${prefix}Your word '${wordModel.word}' is popular now!"
                75 -> "${prefix}Your word '${wordModel.word}' is people's favorite."
                100 -> "${prefix}Your word '${wordModel.word}' has become legendary now."
                else -> ""
            }
        }

        fun isWordClapMilestoneReached(clap: Int): Boolean {
            return (clap == 10 || clap == 25 || clap == 50 || clap == 75 || clap == 100)
        }

    }

    constructor(context: Context) : super(context)
}
