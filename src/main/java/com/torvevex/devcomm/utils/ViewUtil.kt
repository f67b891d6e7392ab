/*
 * Builds a vertical RecyclerView divider drawn with the app's grey divider drawable.
 */
package com.torvevex.devcomm.utils

import android.content.Context
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.torvevex.devcomm.R

object ViewUtil {

    fun getDividerItemDecoration(context: Context): RecyclerView.ItemDecoration {
        val itemDecoration = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)

        // The !! throws if the drawable cannot be loaded, so a missing resource fails here.
        itemDecoration.setDrawable(ContextCompat.getDrawable(context, R.drawable.recyclerview_grey_divider)!!)
        return itemDecoration
    }
}
