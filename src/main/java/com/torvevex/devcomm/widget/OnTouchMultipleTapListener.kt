package com.torvevex.devcomm.widget

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration

/**
 * Counts quick successive taps on a view. A tap that starts later than the double-tap timeout
 * after the previous one starts a new count; onMultipleTapEvent gets every event with the count of
 * taps so far (the count includes the current tap once its finger is lifted).
 */
abstract class OnTouchMultipleTapListener : View.OnTouchListener {

    private var mTapCount = 0
    private var mLastTapUpTime = 0L

    protected abstract fun onMultipleTapEvent(event: MotionEvent?, taps: Int)

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(view: View?, event: MotionEvent?): Boolean {
        when (event?.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                if (event.eventTime - mLastTapUpTime > ViewConfiguration.getDoubleTapTimeout()) {
                    mTapCount = 0
                }
            }
            MotionEvent.ACTION_UP -> {
                mTapCount++
                mLastTapUpTime = event.eventTime
            }
        }
        onMultipleTapEvent(event, mTapCount)
        return true
    }
}
