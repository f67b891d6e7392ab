/*
 * Small Activity and Context helpers for colours, short toasts and hiding the soft keyboard, each
 * with a @JvmName copy that takes the receiver as a parameter for Java callers.
 */
package com.torvevex.devcomm.utils.view

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.core.app.ActivityCompat

fun Context.getColorRes(@ColorRes color: Int) : Int =
        ActivityCompat.getColor(this, color)

@JvmName("getColorResOf") fun getColorRes(context: Context, @ColorRes color: Int): Int = context.getColorRes(color)

fun Activity.showToast(@StringRes resId: Int) {
    Toast.makeText(this, resId, Toast.LENGTH_SHORT).show()
}

fun Activity.showToast(message: String) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
}

@JvmName("showToastOf") fun showToast(activity: Activity, message: String) = activity.showToast(message)

fun Activity.hideKeyboard() {
    // Only when a view has focus:
    val view = currentFocus
    // Hiding the keyboard needs the focused view's window token, so the call does nothing when no
    // view has focus.
    if (view != null) {
        val imm: InputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
