/*
 * Turns an enqueued Retrofit call into a Play services Task that succeeds only when the HTTP
 * status is 2xx and the body is a BaseEntity whose status equals
 * AppConstants.ResponseStatus.SUCCESS. Every other outcome fails the task with an exception. Most
 * such outcomes can also show an alert. The context, the handleError and showProgress flags and
 * the current progress dialog are shared across calls. Set the flags before handleCall, because it
 * reads showProgress when the call is enqueued.
 */
package com.torvevex.devcomm.data.retrofit.manager

import android.app.Activity
import android.content.Context
import android.content.DialogInterface

import androidx.appcompat.app.AlertDialog

import com.torvevex.devcomm.R
import com.torvevex.devcomm.constants.AppConstants
import com.torvevex.devcomm.data.network.entity.entity.BaseEntity
import com.torvevex.devcomm.data.preferences.AuthPref
import com.torvevex.devcomm.data.retrofit.exception.AuthException
import com.torvevex.devcomm.data.retrofit.exception.ErrorException
import com.torvevex.devcomm.data.retrofit.exception.NetworkException
import com.torvevex.devcomm.view.dialog.DialogHelper
import com.torvevex.devcomm.view.dialogs.DialogFactory
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ResponseManager {

    /**
     * Stays null with the no-arg constructor, and then no progress dialog or alert is ever shown.
     */
    private var mContext: Context? = null
    /**
     * Replaced on each handleCall, so hideProgress acts on the dialog from the most recent call.
     */
    private var mProgressDialog: DialogHelper? = null
    /**
     * Gates alerts in showError; the context constructor sets it only for an Activity.
     */
    var handleError = false
    /**
     * Forwarded the dialog and button index when the user taps Ok on an alert.
     */
    var onClickListener: DialogInterface.OnClickListener? = null
    var showProgress = false

    /**
     * Renamed on the JVM because the var above already generates a setShowProgress(Boolean) setter
     * with the same signature.
     */
    @JvmName("showProgressOf")
    fun setShowProgress(showProgress: Boolean) {
        this.showProgress = showProgress
    }

    constructor()

    constructor(context: Context) : this() {
        mContext = context
        // An Application or Service context gets neither alerts nor progress unless the flags are
        // changed afterwards.
        handleError = mContext is Activity
        showProgress = handleError
    }

    /**
     * Progress is shown before enqueueing and hidden in whichever callback runs first; the
     * returned task completes from that callback.
     */
    fun <T> handleCall(call: Call<T>): Task<T> {
        showProgress()
        val taskSource = TaskCompletionSource<T>()
        call.enqueue(object : Callback<T> {
            override fun onResponse(call: Call<T>, response: Response<T>) {
                hideProgress()
                if (response.isSuccessful) {
                    checkResponse(response, taskSource)
                } else {
                    val responseCode = response.code()
                    // Reading the error body consumes it, and the result may be null when the
                    // response has no error body.
                    val errorMessage = response.errorBody()?.string()
                    when (responseCode) {
                        // A 404 shows a fixed text, but the task still fails with the server's
                        // error body as its message.
                        404 -> showError("Something went wrong. Please contact admin if issue persist.");
                        else -> showError(errorMessage)
                    }
                    val exception = Exception(errorMessage)
                    taskSource.setException(exception)
                }
            }

            override fun onFailure(call: Call<T>, exception: Throwable) {
                exception.printStackTrace()
                hideProgress()
                var errorMessage: String?
                exception.printStackTrace()
                // Compares exact classes, so a subclass of AuthException or ErrorException falls
                // through to the last branch.
                if (exception::class.java == AuthException::class.java) {
                    // Auth failures log the user out and fail the task with AUTH_ERROR without
                    // showing an alert.
                    AuthPref.logout(mContext!!)
                    val errorException = ErrorException(NetworkException.AUTH_ERROR)
                    taskSource.setException(errorException)
                } else if (exception::class.java == ErrorException::class.java) {
                    val errorException: ErrorException = exception as ErrorException
                    val errorCode = errorException.getException()
                    // Compared by reference, so only that exact NO_CONNECTION_ERROR instance
                    // selects the network message.
                    if (errorCode === NetworkException.NO_CONNECTION_ERROR) {
                        errorMessage = mContext?.getString(R.string.error_network_error)
                    } else {
                        errorMessage = mContext?.getString(R.string.error_unknown)
                    }
                    showError(errorMessage)
                    taskSource.setException(errorException)
                } else {
                    errorMessage = exception.message
                    showError(errorMessage)
                    // Wraps the original throwable so callers keep it as the cause.
                    taskSource.setException(Exception(exception))
                }
            }
        })
        return taskSource.task
    }

    private fun <T> checkResponse(response: Response<T>, task: TaskCompletionSource<T>) {
        // T must be BaseEntity or a subtype, or this cast throws; a null body leads to
        // SERVER_ERROR with a null result.
        val entity = response.body() as BaseEntity?
        if (entity != null && entity.status == AppConstants.ResponseStatus.SUCCESS) {
            task.setResult(response.body())
            return
        }
        val errorException = ErrorException(NetworkException.SERVER_ERROR)
        // Carries the server entity so a listener on the failed task can read its fields.
        errorException.result = entity
        task.setException(errorException)
        showError(entity?.message)
    }

    private fun showError(message: String?) {

        // Used when the server or exception gives no message, such as a null entity.
        var message = message ?: "Something went wrong!"

        mContext?.run {
            if (handleError) {
                AlertDialog.Builder(this)
                    .setMessage(message)
                    .setPositiveButton("Ok") { dialog, which ->
                        if (onClickListener != null)
                            onClickListener!!.onClick(dialog, which)
                    }
                    .show()
            }
        }

    }


    private fun showProgress() {
        if (mContext != null && showProgress) {
            mProgressDialog = DialogFactory.getProgressDialog(mContext!!)
            mProgressDialog?.show()
        }
    }

    private fun hideProgress() {
        // Checks the same flag as showProgress, so a dialog is hidden only when that flag allowed
        // one.
        if (!showProgress) return
        mProgressDialog?.hide()
    }

}
