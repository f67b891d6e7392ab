/*
 * Builds the app's standard dialogs on a fresh DialogHelper per call, setting a title, a message
 * or a layout, the result listener and the button labels, then showing it. The object keeps no
 * state, so calls are independent of each other. Delete and copy confirmations share one private
 * yes/no builder that differs only in its title resource. The progress dialog is the one case
 * returned unshown, so the caller decides when it appears.
 */
package com.torvevex.devcomm.view.dialogs

import android.content.Context

import androidx.annotation.StringRes

import com.torvevex.devcomm.R
import com.torvevex.devcomm.view.dialog.DialogHelper
import com.torvevex.devcomm.view.dialog.DialogListener

object DialogFactory {
    /**
     * Logout confirmation uses its own Logout and Not Now labels rather than the Yes and No of the
     * generic confirmations.
     */
    fun showLogoutDialog(context: Context, listener: DialogListener) {
        val dialogHelper = DialogHelper(context)
        dialogHelper.setTitleRes(R.string.title_logout)
        dialogHelper.setMessageRes(R.string.message_logout_confirmation)
        dialogHelper.setResultListener(listener)
        dialogHelper.setPositiveButtonText("Logout")
        dialogHelper.setNegativeButtonText("Not Now")
        dialogHelper.show()
    }

    fun showDeleteConfirmationDialog(context: Context, messageRes: Int, listener: DialogListener) {
        showConfirmationDialog(context, R.string.title_delete, messageRes, listener)
    }

    fun showCopyConfirmationDialog(context: Context, messageRes: Int, listener: DialogListener) {
        showConfirmationDialog(context, R.string.title_copy, messageRes, listener)
    }

    /**
     * messageRes goes straight to setMessageRes, so callers of both public wrappers must pass a
     * string resource id, not literal text.
     */
    private fun showConfirmationDialog(context: Context, titleRes: Int, messageRes: Int, listener: DialogListener) {
        val dialogHelper = DialogHelper(context)
        dialogHelper.setTitleRes(titleRes)
        dialogHelper.setMessageRes(messageRes)
        dialogHelper.setResultListener(listener)
        dialogHelper.setPositiveButtonText("Yes")
        dialogHelper.setNegativeButtonText("No")
        dialogHelper.show()
    }

    /**
     * Error with no title and a single Got It button; the listener is nullable for callers that
     * need no acknowledgement.
     */
    fun showErrorDialog(context: Context, messageRes: Int, listener: DialogListener?) {
        val dialogHelper = DialogHelper(context)
        dialogHelper.setMessageRes(messageRes)
        dialogHelper.setResultListener(listener)
        dialogHelper.setPositiveButtonText("Got It")
        dialogHelper.show()
    }

    fun showErrorDialog(context: Context, message: String, listener: DialogListener?) {
        val dialogHelper = DialogHelper(context)
        dialogHelper.setMessage(message)
        dialogHelper.setResultListener(listener)
        dialogHelper.setPositiveButtonText("Got It")
        dialogHelper.show()
    }

    /**
     * titleRes has a default but sits before messageRes, so the app name title is used only when
     * messageRes is passed by name. For example, a positional call with one int and a listener
     * resolves to the untitled overload above.
     */
    fun showErrorDialog(context: Context, @StringRes titleRes: Int = R.string.app_name, @StringRes messageRes: Int, listener: DialogListener? = null) {
        val dialogHelper = DialogHelper(context)
        dialogHelper.setTitle(context.getString(titleRes))
        dialogHelper.setMessageRes(messageRes)
        dialogHelper.setResultListener(listener)
        dialogHelper.setPositiveButtonText("Got It")
        dialogHelper.show()
    }

    /**
     * Follows the same title rule as the resource variant above, but sets the message as literal
     * text through setMessage.
     */
    fun showErrorDialog(context: Context, @StringRes titleRes: Int = R.string.app_name, message: String, listener: DialogListener? = null) {
        val dialogHelper = DialogHelper(context)
        dialogHelper.setTitle(context.getString(titleRes))
        dialogHelper.setMessage(message)
        dialogHelper.setResultListener(listener)
        dialogHelper.setPositiveButtonText("Got It")
        dialogHelper.show()
    }

    fun showSheetUpdateDialog(context: Context, listener: DialogListener) {
        val dialogHelper = DialogHelper(context)
        dialogHelper.setTitleRes(R.string.pref_title_google_sheet)
        dialogHelper.setMessageRes(R.string.error_google_sheet_no_attendance_yet)
        dialogHelper.setResultListener(listener)
        dialogHelper.setPositiveButtonText("Yes")
        dialogHelper.setNegativeButtonText("No")
        dialogHelper.show()
    }

    /**
     * Shows an inflated layout in place of a message, under a fixed English title.
     */
    fun showHourPickerDialog(context: Context, listener: DialogListener?) {
        val dialogHelper = DialogHelper(context)
        dialogHelper.setTitle("Select Hour")
        dialogHelper.setResultListener(listener)
        dialogHelper.setViewLayout(R.layout.fragment_settings)
        dialogHelper.setNegativeButtonText("Cancel")
        dialogHelper.setPositiveButtonText("Ok")
        dialogHelper.show()
    }

    /**
     * Returned without show being called, so the caller owns when it appears; no buttons or
     * listener are set, leaving the layout as its only content.
     */
    fun getProgressDialog(context: Context): DialogHelper {
        val dialogHelper = DialogHelper(context)
        dialogHelper.setViewLayout(R.layout.content_progress_bar)
        dialogHelper.setTransparent(true)
        return dialogHelper
    }

    fun showInfoDialog(context: Context, title: String, message: String) {
        val dialogHelper = DialogHelper(context)
        dialogHelper.setTitle(title)
        dialogHelper.setMessage(message)
        // Passes null so no caller callback is registered for the Ok press.
        dialogHelper.setResultListener(null)
        dialogHelper.setPositiveButtonText("Ok")
        dialogHelper.show()
    }

    fun showAppUpdateWarningDialog(context: Context, listener: DialogListener?) {
        // The app name is read once and reused in both the title and the message, so both follow
        // the localized resource.
        val app_name = context.getString(R.string.app_name)
        val dialogHelper = DialogHelper(context)
        dialogHelper.setTitle("Update $app_name app")
        dialogHelper.setMessage("$app_name app wont run unless you update app from Google Play Store")
        dialogHelper.setResultListener(listener)
        dialogHelper.setNegativeButtonText("Cancel")
        dialogHelper.setPositiveButtonText("Update")
        dialogHelper.show()
    }
}
