package com.torvevex.devcomm.utils.encryption

import android.util.Base64

object Base64Util {
    /**
     * Base64 of the text's UTF-8 bytes on one line (no line breaks), as HTTP Basic credentials
     * need.
     */
    fun encode(text: String): String {
        return Base64.encodeToString(text.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
    }
}
