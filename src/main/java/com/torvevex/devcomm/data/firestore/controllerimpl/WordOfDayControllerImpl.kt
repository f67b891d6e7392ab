/*
 * Stores and reads word entries in the Firestore "word-of-the-day" collection, plus a
 * "chain-users" document in the same collection that holds a list of contact ids. Each call builds
 * a query and chains Task continuations that map the snapshot to a Boolean, a count or WordModel
 * objects. Words are found by their "word" field, and when several documents match, the first one
 * is used. Updates first resolve the document id through getWordDocument and then write to that
 * document.
 */
package com.torvevex.devcomm.data.firestore.controllerimpl

import android.content.Context
import com.torvevex.devcomm.data.firestore.controller.BaseController
import com.torvevex.devcomm.data.firestore.controller.WordOfDayController
import com.torvevex.devcomm.data.firestore.model.WordModel
import com.torvevex.devcomm.listener.ResultListener
import com.torvevex.devcomm.utils.calendar.CalendarUtils
import com.google.android.gms.tasks.Task
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.QuerySnapshot
import java.util.Collections

class WordOfDayControllerImpl(context: Context) : BaseController(context), WordOfDayController {
    private var mFirebaseCollection = mFirebaseFirestore.collection("word-of-the-day")

    //region Add
    override fun addWord(wordModel: WordModel, chainIds: List<Long>): Task<Boolean> {
        // The first continuation reads the result, so a failed add makes that step fail and the
        // second step returns false. The returned Task does not wait for the chain update to
        // finish.
        return mFirebaseCollection.add(wordModel)
                .continueWith { it.result?.id != null }
                .continueWith {
                    if (it.isSuccessful && it.result == true) {
                        updateNextInChain(chainIds)
                    }
                    it.isSuccessful
                }
    }

    override fun updateWord(wordModel: WordModel): Task<Boolean> {
        return getWordDocument(wordModel.word)
                .continueWithTask {
                    // If getWordDocument found nothing, reading its result rethrows that failure,
                    // so the update step fails and the caller gets false.
                    mFirebaseCollection.document(it.result!!).update("claps", wordModel.claps)
                }.continueWith { it.isSuccessful }
    }

    /**
     * First refreshes wordModel.claps from the stored entry, then changes the stored value with a
     * server-side increment. For example, stored 5 and change 1 gives a local and returned count
     * of 6. The write is not awaited, so the returned value is the local sum, not a confirmed
     * stored value.
     */
    override fun updateClapCount(wordModel: WordModel, change: Int): Task<Int> {
        return getWord(wordModel.word)
                .continueWithTask {
                    if (it.isSuccessful && it.result != null) {
                        wordModel.claps = it.result!!.claps
                    }
                    getWordDocument(wordModel.word)
                }.continueWith {
                    if (it.isSuccessful) {
                        mFirebaseCollection.document(it.result!!).update("claps",
                                FieldValue.increment(change.toLong()))
                        wordModel.claps += change
                        wordModel.claps
                    } else {
                        wordModel.claps
                    }
                }
    }
    //endregion

    //region Check
    override fun isWordExist(word: String): Task<Boolean> {
        return mFirebaseCollection.whereEqualTo("word", word)
                .get().continueWith { it.result?.documents?.isNotEmpty() }
    }
    //endregion

    //region Get
    override fun getAllWords(): Task<List<WordModel>> {
        return mFirebaseCollection
                .get().continueWith { parseWordModelList(it.result) }
    }

    override fun getTodayWords(): Task<List<WordModel>> {
        // Matches only entries whose "mdate" equals today's date formatted with
        // CalendarUtils.yyyyMMddFormat.
        return mFirebaseCollection.whereEqualTo("mdate", CalendarUtils.format(CalendarUtils.yyyyMMddFormat))
                .get().continueWith { parseWordModelList(it.result) }
    }

    override fun getLastWords(count: Long): Task<List<WordModel>> {
        // The "mdate" values are sorted as stored. If they use the yyyyMMdd form, text order
        // matches date order, so the newest entries come first.
        return mFirebaseCollection.orderBy("mdate", Query.Direction.DESCENDING).limit(count)
                .get().continueWith { parseWordModelList(it.result) }
    }

    override fun getWordByUserId(userId: Long): Task<List<WordModel>> {
        return mFirebaseCollection.whereEqualTo("id", userId)
                .get().continueWith { parseWordModelList(it.result) }
    }

    override fun getWord(word: String): Task<WordModel?> {
        return mFirebaseCollection.whereEqualTo("word", word)
                .get().continueWith { parseWordModel(it.result) }
    }

    override fun getWordDocument(word: String): Task<String> {
        return mFirebaseCollection.whereEqualTo("word", word)
                .get().continueWith {
                    if (it.result != null && !it.result!!.documents.isEmpty()) {
                        it.result!!.documents[0].id
                    } else {
                        // Throwing here fails the returned Task. updateWord and updateClapCount
                        // depend on that failure when no document matches.
                        throw RuntimeException("Failed to find Document")
                    }
                }
    }
    //endregion

    //region Convert
    private fun parseWordModelList(snapshot: QuerySnapshot?): ArrayList<WordModel> {
        val list = ArrayList<WordModel>()

        // A null or empty snapshot gives an empty list rather than null.
        if (snapshot != null && !snapshot.documents.isEmpty()) {
            snapshot.documents.forEach {
                val wordModel = it.toObject(WordModel::class.java)
                // Drops entries whose id is exactly 0 and keeps those whose id is null or any
                // other value. The unfiltered getAllWords query also reads the "chain-users"
                // document.
                if (wordModel != null && (wordModel.id == null || wordModel.id != 0L)) {
                    list.add(wordModel)
                }
            }
        }

        return list
    }

    private fun parseWordModel(snapshot: QuerySnapshot?): WordModel? {
        if (snapshot != null && !snapshot.documents.isEmpty()) {
            snapshot.documents.forEach {
                // Converts only the first matching document and returns at once, ignoring any
                // further matches.
                return it.toObject(WordModel::class.java)
            }
        }
        return null
    }
    //endregion

    //region Chain User
    override fun getNextInChain(resultListener: ResultListener<List<Long>>) {
        // The listener stays attached and fires again on every change to "chain-users". A missing
        // document or field, or an error, gives the listener an empty list.
        mFirebaseCollection.document("chain-users")
                .addSnapshotListener { snapshot, _ ->
                    if (snapshot != null && snapshot.exists() && snapshot.contains("contactIds")) {
                        resultListener.onResult(snapshot["contactIds"] as List<Long>)
                    } else {
                        resultListener.onResult(Collections.emptyList())
                    }
                }
    }

    override fun updateNextInChain(contactIds: List<Long>):  Task<Boolean> {
        val map = HashMap<String, Any>()
        map["contactIds"] = contactIds

        // set replaces the whole document, so only the "contactIds" field remains afterwards.
        return mFirebaseCollection.document("chain-users").set(map)
                .continueWith { it.isSuccessful }
    }
    //endregion
}
