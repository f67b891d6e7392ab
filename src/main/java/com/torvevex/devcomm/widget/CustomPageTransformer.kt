/*
 * Scales and shifts each ViewPager page by how far its center sits from the pager's center, so
 * pages shrink as they move away from the middle and are pulled back toward it.
 */
package com.torvevex.devcomm.widget

import android.content.Context
import android.util.DisplayMetrics
import android.view.View
import androidx.viewpager.widget.ViewPager
import kotlin.math.abs

class CustomPageTransformer : ViewPager.PageTransformer {
    private val maxTranslateOffsetX: Int
    private var viewPager: ViewPager? = null

    constructor(context: Context) {
        maxTranslateOffsetX = dp2px(context, 180f)
    }

    override fun transformPage(page: View, position: Float) {
        if (viewPager == null) {
            viewPager = (page.parent as ViewPager)
        }
        // The pager is cached on the first call, and the offset is measured from the page's layout
        // position minus the scroll rather than from position.
        val leftInScreen: Int = page.left - viewPager!!.scrollX
        val centerXInViewPager: Int = leftInScreen + page.measuredWidth / 2
        val offsetX: Int = centerXInViewPager - viewPager!!.measuredWidth / 2
        // Example: pager 1000 px wide, page center 500 px right of middle gives rate 0.19, scale
        // 0.81 and a shift of 0.19 of the maximum offset to the left.
        val offsetRate = offsetX * 0.38f / viewPager!!.measuredWidth
        val scaleFactor = 1 - abs(offsetRate)
        if (scaleFactor > 0) {
            page.scaleX = scaleFactor
            page.scaleY = scaleFactor
            page.translationX = -maxTranslateOffsetX * offsetRate
        }
    }

    private fun dp2px(context: Context, dipValue: Float): Int {
        val metrics: DisplayMetrics = context.getResources().displayMetrics
        // Adding 0.5 rounds to nearest before truncation; 180 dp at density 2.0 gives 360 px.
        return (dipValue * metrics.density + 0.5f).toInt()
    }
}
