/*
 * Converts dp to pixels, renders drawables or image URLs into bitmaps, and formats ordinal
 * numbers. getBitmapFromUrl uses toPixel to size its Glide request and blocks the calling thread
 * until the image loads or fails.
 */
package com.torvevex.devcomm.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.DisplayMetrics
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.orhanobut.logger.Logger

object DisplayUtil {

    fun dpToPixel(context: Context, dp: Float): Int {
        var resources = context.resources
        val metrics = resources.displayMetrics
        // DENSITY_DEFAULT is 160, so at 480 dpi 10dp becomes 30 px; fractions are truncated, so
        // 1dp at 240 dpi gives 1.
        val px = dp * (metrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)

        return px.toInt()
    }

    fun toPixel(context: Context, dp: Float) = dpToPixel(context, dp)

    fun getBitmapFromDrawable(drawable: Drawable): Bitmap {
        val bitmap: Bitmap?
        if (drawable is BitmapDrawable) {
            val bitmapDrawable = drawable
            if (bitmapDrawable.bitmap != null) {
                // The drawable's own bitmap is returned directly and stays shared with it.
                return bitmapDrawable.bitmap
            }
        }
        // Without a usable intrinsic size a 1x1 pixel bitmap is created
        bitmap = if (drawable.intrinsicWidth <= 0 || drawable.intrinsicHeight <= 0) {
            Bitmap.createBitmap(
                1,
                1,
                Bitmap.Config.ARGB_8888
            )
        } else {
            Bitmap.createBitmap(
                drawable.intrinsicWidth,
                drawable.intrinsicHeight,
                Bitmap.Config.ARGB_8888
            )
        }
        val canvas = Canvas(bitmap)
        // Bounds match the canvas so the drawable fills the whole bitmap.
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return bitmap
    }

    fun getBitmapFromUrl(context: Context, url: String, size: Int = 0, isCircle: Boolean = false): Bitmap? {
        var requestBuilder = Glide.with(context)
            .asBitmap()
            .load(url)

        if (isCircle) {
            requestBuilder = requestBuilder.apply(RequestOptions.circleCropTransform())
        }
        try {
            // A size is taken as dp and loaded as a square of that many pixels; 0 loads Glide's
            // default size.
            return if (size != 0) {
                val pixels = toPixel(context, size.toFloat())
                requestBuilder
                    .submit(pixels, pixels).get()
            } else {
                requestBuilder.submit().get()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Any load failure is logged and ends in null.
            Logger.w("Failed to download notification icon")
        }
        return null
    }

    /**
     * Get the ordinal number of any integer
     */
    fun getNumberOrdinal(number: Int): String {
        val sufixes = arrayOf("th", "st", "nd", "rd", "th", "th", "th", "th", "th", "th")
        // 11, 12 and 13 in each hundred take "th": 111 gives "111th", 22 gives "22nd" and 101
        // gives "101st".
        when (number % 100) {
            11, 12, 13 -> return number.toString() + "th"
            else -> return number.toString() + sufixes[number % 10]
        }
    }
}
