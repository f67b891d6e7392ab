package com.torvevex.devcomm.utils.view

import android.content.res.ColorStateList
import android.view.View
import android.view.ViewGroup
import androidx.annotation.ColorRes
import androidx.core.view.ViewCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.torvevex.devcomm.R

fun View.setBackgroundTint(@ColorRes colorRes: Int) {
    ViewCompat.setBackgroundTintList(this, ColorStateList.valueOf(context.getColorRes(colorRes)))
}

@JvmName("setBackgroundTintOf") fun setBackgroundTint(view: View, @ColorRes colorRes: Int) = view.setBackgroundTint(colorRes)

fun View.setVisibility(visible: Boolean) {
    setVisibility(if (visible) View.VISIBLE else View.GONE)
}

@JvmName("setVisibilityOf") fun setVisibility(view: View, visible: Boolean) = view.setVisibility(visible)

/**
 * @param l new left margin in pixels
 * @param t new top margin in pixels
 * @param r new right margin in pixels
 * @param b new bottom margin in pixels
 */
fun View.setMargins(l: Int, t: Int, r: Int, b: Int) {
    val p = layoutParams
    if (p is ViewGroup.MarginLayoutParams) {
        p.setMargins(l, t, r, b)
        requestLayout()
    }

}

fun SwipeRefreshLayout.setSchemeColors() {
    setColorSchemeColors(
        context.getColorRes(R.color.colorPrimary),
        context.getColorRes(R.color.colorPrimaryDark),
        context.getColorRes(R.color.colorSecondary),
        context.getColorRes(R.color.colorSecondaryDark)
    )
}
