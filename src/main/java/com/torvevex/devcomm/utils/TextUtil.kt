package com.torvevex.devcomm.utils

import android.graphics.Typeface
import android.text.Spanned
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.StyleSpan

object TextUtil {

    /**
     * Empty input is returned unchanged. Words are split on single spaces and empty pieces
     * skipped, so "hello  world" gives "Hello World ". Only the first letter's case changes.
     */
    fun capitalize(text: String): String {
        if (TextUtils.isEmpty(text)) {
            return text
        }

        // Every word gets an upper-case first letter and a trailing space
        val words = text.trim { it <= ' ' }.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

        val builder = StringBuilder()
        for (word in words) {
            if (word.isNotEmpty()) {
                builder.append(word.substring(0, 1).uppercase() + word.substring(1) + " ")
            }
        }

        return builder.toString()
    }

    /**
     * It returns the SpannableString that highlights the search text.
     *
     * @param text  Original text to query the search text.
     * @param query The search text query text, that needed to be highlighted in the
     * original text
     * @return returns the SpannableString to bind
     */
    fun getSearchSpannable(text: String, query: String?): SpannableString {
        val content = SpannableString(text)
        // Matching ignores case, and only the first occurrence is styled. A null or empty query
        // returns the text unstyled.
        if (query != null && query.isNotEmpty() && text.contains(query, true)) {
            val startPosition = text.indexOf(query, 0, true)
            val bold_span = StyleSpan(Typeface.BOLD)
            val backgroundColor = StyleSpan(-0x1000000)
            content.setSpan(bold_span, startPosition, startPosition + query.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            content.setSpan(backgroundColor, startPosition, startPosition + query.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        return content
    }

    fun getPlainText(message: String): String {
        // Each whitespace character, including tabs and newlines, becomes one space. Runs are not
        // collapsed, so the length is unchanged.
        return message.replace("\\s".toRegex(), " ")
    }
}
