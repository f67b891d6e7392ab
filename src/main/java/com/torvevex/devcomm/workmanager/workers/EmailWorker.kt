/*
 * Sends one email in the background from recipients, subject and body passed in the work's input
 * data. The caller must put all three under the companion keys; if any is missing, nothing is sent
 * and the work still ends as success. sendMail is called on the worker thread and its boolean
 * result decides the outcome: true posts a local notification titled with the subject, false
 * returns retry so WorkManager reschedules the job.
 */
package com.torvevex.devcomm.workmanager.workers

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.torvevex.devcomm.data.network.mail.SendMailAsync
import com.torvevex.devcomm.tools.NotificationManager
import com.orhanobut.logger.Logger

class EmailWorker(context: Context, workerParams: WorkerParameters)
    : Worker(context, workerParams) {

    /**
     * Input-data keys a caller must use when building the work request: recipients are read as a
     * string array, subject and body as plain strings.
     */
    companion object {
        val EXTRA_EMAIL_RECIPIENTS = "extra_email_recipients"
        val EXTRA_EMAIL_SUBJECT = "extra_email_subject"
        val EXTRA_EMAIL_BODY = "extra_email_body"
    }

    override fun doWork(): Result {

        val recipients: List<String>?
        val subject: String?
        val body: String?
        recipients = inputData.getStringArray(EXTRA_EMAIL_RECIPIENTS)?.asList()
        subject = inputData.getString(EXTRA_EMAIL_SUBJECT)
        body = inputData.getString(EXTRA_EMAIL_BODY)
        // All three values must be present; the recipients list may still be empty, since only
        // null is checked.
        if(recipients != null && subject != null && body != null) {
            Logger.d("Email id: " + recipients)
            Logger.d("Subject: " + subject)
            Logger.d("Body: " + body)
            val result = SendMailAsync(
                applicationContext,
                recipients,
                subject,
                body,
                null)
                .sendMail()

            // Only a successful send shows a notification; a failed send is logged and retried.
            if (result) {
                Logger.d("Result: " + result)
                NotificationManager(applicationContext).showLocalNotification(
                    subject,
                    "Email sent successfully"
                )
            } else {
                Logger.d("Result: " + result)
                return Result.retry()
            }
        }

        // Success is returned when sending succeeded or when the input was incomplete.
        return Result.success()
    }
}
