/*
 * Returns a random image string for an occasion from lists loaded once from the images.json asset.
 * The first getInstance call builds the single instance, and its init block parses the asset into
 * the shared IMAGE_MAP. Each public getter passes its fixed tag to getRandomImage, which picks one
 * entry from that tag's list.
 */
package com.torvevex.devcomm.constants

import android.content.Context
import com.torvevex.devcomm.utils.FileUtil
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.orhanobut.logger.Logger
import java.util.HashMap
import java.util.Random

class ImageProvider private constructor(context: Context) {
    object ImageTag {
        val BIRTHDAY_TAG = "birthday"
        val WORK_ANNIVERSARY_TAG = "work_anniversary"
        val FESTIVAL_HOLI_TAG = "festival_holi"
    }

    companion object {
        private const val IMAGE_JSON_PATH = "images.json"
        lateinit private var mImageProvider: ImageProvider
        private val IMAGE_MAP: MutableMap<String, List<String>> = HashMap()

        /**
         * Only the first caller's context is used; later calls return that same instance.
         */
        fun getInstance(context: Context): ImageProvider {
            if (!::mImageProvider.isInitialized) {
                mImageProvider = ImageProvider(context)
            }
            return mImageProvider
        }
    }
    fun getBirthdayImage(): String = getRandomImage(ImageTag.BIRTHDAY_TAG)

    fun getWorkAnniversaryImage(): String = getRandomImage(ImageTag.WORK_ANNIVERSARY_TAG)

    fun getHoliCelebrationImage(): String = getRandomImage(ImageTag.FESTIVAL_HOLI_TAG)

    private fun getRandomImage(key: String): String {
        // A tag missing from the asset makes !! throw, and an empty list makes nextInt(0) throw.
        val images = IMAGE_MAP[key]!!
        val selectedImage = images[Random().nextInt(images.size)]
        Logger.d("Selected Image: $selectedImage")
        return selectedImage
    }

    init {
        val jsonString = FileUtil.readAssetFile(context, IMAGE_JSON_PATH)
        val imageMap: Map<String, Any> = Gson().fromJson(jsonString, object : TypeToken<Map<String, Any>>() {}.type)
        for ((key, value) in imageMap) {
            // A value that is not a JSON array fails this cast with ClassCastException; element
            // types are not checked.
            @Suppress("UNCHECKED_CAST")
            IMAGE_MAP[key] = value as List<String>
        }
    }
}
