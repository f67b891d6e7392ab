package com.torvevex.devcomm.view.dialog

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog

/**
 * Collects the parts of an alert dialog and shows it. The positive button reports true to the
 * result listener, the negative one false. A transparent dialog (the progress overlay) has no
 * frame and cannot be cancelled; hide() closes it.
 */
class DialogHelper(private val context: Context) {
    private var title: CharSequence? = null
    private var message: CharSequence? = null
    private var resultListener: DialogListener? = null
    private var positiveButtonText: String? = null
    private var negativeButtonText: String? = null
    @LayoutRes
    private var viewLayout = 0
    private var transparent = false
    private var dialog: AlertDialog? = null

    fun setTitleRes(@StringRes titleRes: Int) {
        title = context.getString(titleRes)
    }

    fun setMessageRes(@StringRes messageRes: Int) {
        message = context.getString(messageRes)
    }

    fun setTitle(title: String?) {
        this.title = title
    }

    fun setMessage(message: String?) {
        this.message = message
    }

    fun setResultListener(listener: DialogListener?) {
        resultListener = listener
    }

    fun setPositiveButtonText(text: String) {
        positiveButtonText = text
    }

    fun setNegativeButtonText(text: String) {
        negativeButtonText = text
    }

    fun setViewLayout(@LayoutRes layoutRes: Int) {
        viewLayout = layoutRes
    }

    fun setTransparent(transparent: Boolean) {
        this.transparent = transparent
    }

    fun show() {
        // A finished activity has no window to show a dialog in.
        if (context is Activity && (context.isFinishing || context.isDestroyed)) return
        val builder = AlertDialog.Builder(context)
        title?.let { builder.setTitle(it) }
        message?.let { builder.setMessage(it) }
        if (viewLayout != 0) builder.setView(viewLayout)
        positiveButtonText?.let { builder.setPositiveButton(it) { _, _ -> resultListener?.onClick(true) } }
        negativeButtonText?.let { builder.setNegativeButton(it) { _, _ -> resultListener?.onClick(false) } }
        builder.setCancelable(!transparent)
        val alertDialog = builder.create()
        if (transparent) {
            alertDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        alertDialog.show()
        dialog = alertDialog
    }

    fun hide() {
        try {
            dialog?.takeIf { it.isShowing }?.dismiss()
        } catch (e: IllegalArgumentException) {
            // The window was already gone with its activity.
            e.printStackTrace()
        }
        dialog = null
    }
}
