/*
 * The send button runs one check and then does everything in order: it queues the email through
 * AppWorkManager, logs the send_feedback event, shows a thank-you toast and finishes the host
 * activity.
 */
package com.torvevex.devcomm.view.fragment

import android.os.Build
import androidx.appcompat.widget.AppCompatEditText
import com.google.android.material.button.MaterialButton
import com.torvevex.devcomm.R
import com.torvevex.devcomm.constants.AppConstants
import com.torvevex.devcomm.data.preferences.ProfileHelper
import com.torvevex.devcomm.utils.view.showToast
import com.torvevex.devcomm.workmanager.AppWorkManager

/**
 * Feedback form. The text is mailed to the app team through the email worker, together with the
 * sender and the app and device versions, and the screen closes.
 */
class SendFeedbackFragment : CoreFragment() {

    override fun getLayoutRes(): Int = R.layout.fragment_send_feedback

    override fun onCreateView() {
        rootView.findViewById<MaterialButton>(R.id.btnSendFeedback).setOnClickListener {
            sendFeedback()
        }
    }

    private fun sendFeedback() {
        val edtFeedback = rootView.findViewById<AppCompatEditText>(R.id.edtFeedback)
        val feedback = edtFeedback.text?.toString()?.trim().orEmpty()
        // Text that is empty or only whitespace is refused: trim leaves it empty, the field shows
        // an error and nothing is sent.
        if (feedback.isEmpty()) {
            edtFeedback.error = "Please write your feedback"
            return
        }
        val contact = ProfileHelper.getMyContact(mActivity)
        // Without a stored contact, the sender is the user id as text, and the email part of the
        // From line is left blank.
        val sender = contact?.fullName ?: ProfileHelper.getUserId(mActivity).toString()
        // The version is the installed package's versionName, read at the time of sending.
        val appVersion = mActivity.packageManager.getPackageInfo(mActivity.packageName, 0).versionName
        val subject = "${getString(R.string.app_name)} feedback from $sender"
        // The feedback comes first, followed by a blank line and four detail lines.
        val body = "$feedback\n\n" +
                "From: $sender ${contact?.email ?: ""}\n" +
                "App version: $appVersion\n" +
                "Android: ${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT})\n" +
                "Device: ${Build.MANUFACTURER} ${Build.MODEL}"
        AppWorkManager().sendEmail(AppConstants.Feedback.SEND_FEEDBACK_EMAILS_LIVE, subject, body)
        mFirebaseAnalyticsManager.logEvent("send_feedback")
        mActivity.showToast("Thank you for your feedback")
        mActivity.finish()
    }
}
