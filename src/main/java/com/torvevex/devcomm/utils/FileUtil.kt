package com.torvevex.devcomm.utils

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.nio.charset.Charset

object FileUtil {

    /**
     * Read asset file
     * create the file in //app/src/main/assets
     */
    fun readAssetFile(context: Context, path: String): String? {
        var json: String? = null
        try {
            val stream = context.assets.open(path)
            val size = stream.available()
            val buffer = ByteArray(size)
            stream.read(buffer)
            stream.close()
            json = String(buffer, Charset.forName("UTF-8"))
        } catch (ex: IOException) {
            ex.printStackTrace()
        }

        return json
    }

    /**
     * get the physical path of file from URI
     */
    fun getPath(mActivity: Activity, uri: Uri): String {
        val projection = Array(1) { MediaStore.Images.Media.DATA }
        val cursor =
            mActivity.contentResolver.query(uri, projection, null, null, null)
        // Returns the MediaStore DATA column. A null cursor, an empty one or a null column falls
        // back to uri.path, which throws if that path is null.
        return cursor?.run {
            try {
                if (!moveToFirst()) return@run null
                val column_index = getColumnIndexOrThrow(projection[0])
                getString(column_index)
            } finally {
                cursor.close()
            }
        } ?: uri.path!!
    }

    /**
     * save bitmap in created folder
     */
    fun saveBitmap(context: Context, finalBitmap: Bitmap): File? {
        // The millisecond timestamp keeps names distinct across saves.
        val fname = "Image_" + System.currentTimeMillis() + ".png"

        val dirType = Environment.DIRECTORY_DCIM
        // App-specific external storage needs no storage permission. The !! throws when external
        // storage is unavailable.
        val storageDir = context.getExternalFilesDir(dirType)!!
        return saveBitmap(storageDir, finalBitmap, fname)
    }

    /**
     * Save the bitmap
     */
    private fun saveBitmap(storageDir: File, bitmap: Bitmap, name: String): File? {
        val myImage = File(storageDir, name)
        // The directory must exist before the stream opens.
        if (!storageDir.exists()) {
            storageDir.mkdirs()
        }
        var out: FileOutputStream? = null
        try {
            out = FileOutputStream(myImage)
            // PNG is lossless, so the quality value 100 has no effect. Any failure returns null.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
            out.flush()
            out.close()
            return myImage
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            runCatching { out?.close() }
        }

        return null
    }
}
