package com.torvevex.devcomm.data.retrofit.util

import android.content.ContentResolver
import android.net.Uri
import android.provider.OpenableColumns
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink
import okio.source
import java.io.FileNotFoundException

/**
 * Request body streamed from a content Uri (e.g. a picked document), read when the request is
 * written, so the file is never copied.
 */
class InputStreamRequestBody(
    private val contentType: MediaType,
    private val contentResolver: ContentResolver,
    private val uri: Uri
) : RequestBody() {

    override fun contentType(): MediaType = contentType

    /**
     * The size the provider reports, or -1 when unknown.
     */
    override fun contentLength(): Long {
        return contentResolver.query(uri, arrayOf(OpenableColumns.SIZE), null, null, null)?.use { cursor ->
            if (cursor.moveToFirst() && !cursor.isNull(0)) cursor.getLong(0) else -1L
        } ?: -1L
    }

    override fun writeTo(sink: BufferedSink) {
        val inputStream = contentResolver.openInputStream(uri)
            ?: throw FileNotFoundException("Could not open $uri")
        inputStream.source().use { sink.writeAll(it) }
    }

    companion object {
        /**
         * The display name the provider gives the Uri, else its last path segment.
         */
        @JvmStatic
        fun getFileName(contentResolver: ContentResolver, uri: Uri): String? {
            if (uri.scheme == ContentResolver.SCHEME_CONTENT) {
                contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
                    if (cursor.moveToFirst() && !cursor.isNull(0)) {
                        return cursor.getString(0)
                    }
                }
            }
            return uri.lastPathSegment
        }
    }
}
