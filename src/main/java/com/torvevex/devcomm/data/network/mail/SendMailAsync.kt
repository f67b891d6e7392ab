/*
 * AsyncTask that sends one email through the auth controller from NetworkFactory while a progress
 * dialog is shown. The constructor captures recipients, subject, message and the user's own
 * contact. onPreExecute shows the dialog, and doInBackground calls sendMail. Its Boolean reaches
 * onPostExecute, which hides the dialog and passes the result to the optional listener.
 */
package com.torvevex.devcomm.data.network.mail

import android.content.Context
import android.content.DialogInterface
import android.os.AsyncTask
import com.torvevex.devcomm.data.database.entity.Contact
import com.torvevex.devcomm.data.network.NetworkFactory
import com.torvevex.devcomm.data.preferences.ProfileHelper
import com.torvevex.devcomm.listener.ResultListener
import com.torvevex.devcomm.view.dialog.DialogHelper
import com.torvevex.devcomm.view.dialogs.DialogFactory

class SendMailAsync : AsyncTask<Void, Void, Boolean>, DialogInterface.OnCancelListener {

    /**
     * Assigned only in onPreExecute, so onPostExecute and onCancel depend on it having run first.
     */
    private lateinit var mProgressHUD: DialogHelper

    val context: Context
    val listener: ResultListener<Boolean>?
    private var mContactModel: Contact?


    val emailRecipient: List<String>
    val subject: String
    val message: String


    constructor(context: Context,
                emailRecipient: List<String>,
                subject: String,
                message: String,
                listener: ResultListener<Boolean>?) {
        this.context = context
        // Read once here, so profile changes made after construction do not reach this send.
        mContactModel = ProfileHelper.getMyContact(context)
        this.emailRecipient = emailRecipient

        this.subject = subject
        this.message = message


        this.listener = listener
    }

    public override fun doInBackground(vararg params: Void?): Boolean {

        return sendMail()


    }

    override fun onPreExecute() {
        try {
            // Failures creating or showing the dialog are printed and ignored, so the send still
            // runs without a dialog.
            mProgressHUD = DialogFactory.getProgressDialog(context)
            mProgressHUD.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Exceptions from the send are printed and reported as false. With no contact, the sender email
     * and name go out empty.
     */
    fun sendMail(): Boolean {

        // Runs on the background thread when called from doInBackground.
        val mAuthController = NetworkFactory.getAuthController(context)
        try {
            mAuthController.sendMail(
                    emailRecipient,
                    mContactModel?.email ?: "",
                    mContactModel?.fullName ?: "",
                    subject,
                    message
            )

        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }

        // True only means the controller call returned without throwing.
        return true
    }

    /**
     * Runs on the UI thread, and the listener is notified even when hiding the dialog fails.
     */
    override fun onPostExecute(result: Boolean) {

        try {
            mProgressHUD.hide()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        listener?.onResult(result)

    }

    /**
     * Only hides the dialog and does not stop the background send.
     */
    override fun onCancel(dialogInterface: DialogInterface) {

        mProgressHUD.hide()
    }


}
