/*
 * Serializable word entry whose fields all have defaults, so Kotlin also generates a no-argument
 * constructor; claps is the only mutable field.
 */
package com.torvevex.devcomm.data.firestore.model

import java.io.Serializable

data class WordModel(
    val id: Long? = 0L,
    val mdate: String = "yyyyMMdd",
    val mtime: String = "HHmmssa",
    val word: String = "word",
    val meaning: String = "a single distinct meaningful element of speech or writing",
    val adjectives:String="",
    val synonyms:String="term, name",
    val antonyms:String="",
    val example:String="argue, row",
    var claps: Int=0
):Serializable {
}
