/*
 * Declares the word-of-the-day contract: storing, looking up, listing and clap-counting words, and
 * tracking which contact ids come next in a chain. Every method returns an asynchronous Task
 * except getNextInChain, which reports through a ResultListener.
 */
package com.torvevex.devcomm.data.firestore.controller

import com.torvevex.devcomm.data.firestore.model.WordModel
import com.torvevex.devcomm.listener.ResultListener
import com.google.android.gms.tasks.Task

interface WordOfDayController {

    companion object {
        const val COLLECTION_NAME = "word-of-the-day"
    }

    object Fields {
        const val WORD = "word"
        const val USER_ID = "id"
        const val TIME = "mtime"
        const val DATE = "mdate"
        const val CONTACT_IDS = "contactIds"
        const val CLAPS = "claps"

        const val DOCUMENT_CHAIN_USERS = "chain-users"
    }

    /**
     * Numeric limits for the chain and the recent-word queries. LIMIT_OFFSET also sets the default
     * count of getLastWords.
     */
    object Config {
        const val LIMIT_CHAIN_MEMBERS = 3

        const val LIMIT_OFFSET = 2
    }

    fun getWord(word: String): Task<WordModel?>
    fun getWordDocument(word: String): Task<String>
    fun addWord(wordModel: WordModel, chainIds: List<Long>): Task<Boolean>
    fun getAllWords(): Task<List<WordModel>>
    /**
     * With no argument, count is LIMIT_OFFSET widened to Long, which is 2.
     */
    fun getLastWords(count: Long = Config.LIMIT_OFFSET.toLong()): Task<List<WordModel>>
    fun getNextInChain(resultListener: ResultListener<List<Long>>)
    fun updateNextInChain(contactIds: List<Long>): Task<Boolean>
    fun isWordExist(word: String): Task<Boolean>
    fun updateClapCount(
        wordModel: WordModel,
        change: Int
    ): Task<Int>

    fun updateWord(wordModel: WordModel): Task<Boolean>

    fun getTodayWords(): Task<List<WordModel>>
    fun getWordByUserId(userId: Long): Task<List<WordModel>>
}
