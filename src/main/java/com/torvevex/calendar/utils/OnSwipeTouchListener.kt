/*
 * Turns raw touch events on a view into swipe and tap callbacks that subclasses override. Each
 * event goes to a GestureDetector that the init block builds with the inner GestureListener. A
 * fling that passes the distance and speed limits is mapped to one of four direction hooks.
 * Whenever the detector reports an event as handled, onTap also runs for the touched view. All
 * hooks do nothing by default.
 */
package com.torvevex.calendar.utils

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

abstract class OnSwipeTouchListener(context: Context) : View.OnTouchListener {
    private val mGestureDetector: GestureDetector
    override fun onTouch(v: View, event: MotionEvent): Boolean {

        // A recognised swipe makes the detector return true, so onTap runs after the swipe hook
        // too. Unhandled events return false, so the view's own touch handling still runs.
        return if (mGestureDetector.onTouchEvent(event)) {
            onTap(v)
            return true
        }
        else {
            false
        }
    }

    private inner class GestureListener :
        GestureDetector.SimpleOnGestureListener() {
        private val SWIPE_THRESHOLD = 100
        private val SWIPE_VELOCITY_THRESHOLD = 100
        override fun onDown(e: MotionEvent?): Boolean {
            return false
        }

        override fun onFling(
            e1: MotionEvent?,
            e2: MotionEvent?,
            velocityX: Float,
            velocityY: Float
        ): Boolean {
            var result = false
            try {
                if(e1 != null && e2 != null) {
                    val diffY = e2.y - e1.y
                    val diffX = e2.x - e1.x
                    // The larger axis wins. With diffX 150, diffY 40 and velocityX 300, both
                    // limits of 100 are passed and diffX is positive, so onSwipeRight runs. A tie
                    // in distance goes to the vertical branch.
                    if (Math.abs(diffX) > Math.abs(diffY)) {
                        if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                            if (diffX > 0) {
                                onSwipeRight()
                            } else {
                                onSwipeLeft()
                            }
                            result = true
                        }
                    } else if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                        if (diffY > 0) {
                            onSwipeBottom()
                        } else {
                            onSwipeTop()
                        }
                        result = true
                    }
                }
            } catch (exception: Exception) {
                exception.printStackTrace()
            }
            return result
        }
    }

    open fun onSwipeRight() {}
    open fun onSwipeLeft() {}
    open fun onSwipeTop() {}
    open fun onSwipeBottom() {}
    open fun onTap(view : View) {

    }

    init {
        mGestureDetector = GestureDetector(context , GestureListener())
    }
}
