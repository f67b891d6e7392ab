/*
 * Turns network-stack responses into user feedback. handleError maps each NetworkError kind to a
 * message, parsing the server body as BaseEntity for HTTP errors. showError presents that message
 * in a non-cancelable alert on the request's Activity. isSuccess parses the same body and compares
 * its status to CODE_SUCCESS. The progress methods toggle either a supplied view or a stored
 * dialog, and every method reads its switches and context from mWebRequestBuilder.
 */
package com.torvevex.devcomm.data.network

import android.app.Activity
import android.util.Log
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.torvevex.devcomm.R
import com.torvevex.devcomm.view.dialog.DialogHelper
import com.torvevex.devcomm.view.dialogs.DialogFactory
import com.torvevex.networklib.constants.NetworkError
import com.torvevex.networklib.entity.BaseEntity
import com.torvevex.networklib.handler.BaseWebResponseHandler
import com.torvevex.networklib.handler.WebRequestBuilder
import com.torvevex.networklib.json.JSONFactory
import com.torvevex.networklib.model.NetworkStackResponse
import com.google.gson.JsonParseException

class WebResponseHandler : BaseWebResponseHandler() {
    override fun setWebRequestBuilder(builder: WebRequestBuilder) {
        super.setWebRequestBuilder(builder)
    }

    /**
     * Every path returns false, including the recursive calls. A null response shows the generic
     * unknown-error resource message.
     */
    override fun handleError(response: NetworkStackResponse<*>?): Boolean {
        var mResponse=response
        if (mResponse == null) {
            showError(R.string.error_unknown)
        } else {
            Log.e(NetworkStackResponse::class.java.simpleName,"Response:"+mResponse.toString())
            // A response with no error kind cannot be classified, so the generic message is shown
            // and handling stops here.
            if (mResponse.error == null) {
                showError(R.string.error_unknown)
                return false
            }
            when (mResponse.error) {
                NetworkError.CONNECTION_ERROR, NetworkError.NO_NETWORK_ERROR -> showError("Please check your internet connection.")
                NetworkError.HTTP_ERROR -> {
                    // The HTTP error body is expected to be a BaseEntity JSON, and its message is
                    // what the user sees.
                    val res: BaseEntity? = try {
                        JSONFactory.getInstance().fromJson(
                            mResponse.result.toString(), BaseEntity::class.java
                        )
                    } catch (e: JsonParseException) {
                        // Re-entering with INVALID_JSON_ERROR routes to its own branch below, so
                        // an unparsable body shows the invalid-response message. The recursion
                        // ends because that branch does not parse again.
                        mResponse.error= NetworkError.INVALID_JSON_ERROR
                        return handleError(mResponse)
                    } catch (e: Exception) {
                        mResponse.error= NetworkError.UNKNOWN_ERROR
                        return handleError(mResponse)
                    }
                    if (res == null) {
                        showError("Something went wrong on server")
                        return false
                    }
                    val entityMessage = res.message
                    showError(entityMessage)
                }
                NetworkError.INVALID_JSON_ERROR -> showError("Received invalid response!!")
                NetworkError.UNKNOWN_ERROR -> showError("Something went wrong!!")
                else -> showError("Something went wrong!!")
            }
        }
        return false
    }

    override fun showError(message: String) {
        // Nothing is shown when the request turned error dialogs off. Otherwise the builder's
        // context must be an Activity, or this throws.
        if (mWebRequestBuilder.isShowErrorDialog) {
            val context = mWebRequestBuilder.context
            if (context is Activity) {
                AlertDialog.Builder(context)
                    .setTitle(R.string.app_name)
                    .setMessage(message)
                    .setPositiveButton(
                        android.R.string.ok
                    ) { di, _ ->
                        di.cancel()
                        // OK closes the dialog first and then runs the optional listener. With
                        // setCancelable(false), this button is the only way to dismiss it.
                        if (mWebRequestBuilder.errorDialogClickListener != null) {
                            mWebRequestBuilder.errorDialogClickListener
                                .onDialogClick()
                        }
                    }
                    .setCancelable(false)
                    .show()
            } else {
                throw RuntimeException("Require Activity Instance")
            }
        }
    }

    override fun isSuccess(stackResponse: NetworkStackResponse<*>?): Boolean {
        stackResponse?.result?.let {
            try {
                val baseEntity = JSONFactory.getInstance().fromJson(
                    stackResponse.result.toString(),
                    BaseEntity::class.java
                )
                // Success needs a non-null result that parses as BaseEntity with status exactly
                // "1". For example, status "0", a missing status or a parse failure (only printed)
                // all give false.
                if (baseEntity != null && baseEntity.status == CODE_SUCCESS) {
                    return true
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return false
    }

    override fun showProgressDialog() {
        if (!mWebRequestBuilder.isShowProgressDialog) {
            return
        }
        // A supplied progressView takes precedence over a dialog. The created dialog is saved in
        // mProgressDialog so hideProgressDialog can close it.
        if (mWebRequestBuilder.progressView != null) {
            mWebRequestBuilder.progressView.visibility = View.VISIBLE
        } else {
            val progressDialog = DialogFactory.getProgressDialog(mWebRequestBuilder.context)
            mProgressDialog = progressDialog
            progressDialog.show()
        }
    }

    override fun hideProgressDialog() {
        if (!mWebRequestBuilder.isShowProgressDialog) {
            return
        }
        // This mirrors showProgressDialog. The stored dialog is cast to DialogHelper, so the
        // dialog from DialogFactory must be of that type.
        if (mWebRequestBuilder.progressView != null) {
            mWebRequestBuilder.progressView.visibility = View.GONE
        } else if (mProgressDialog != null) {
            (mProgressDialog as DialogHelper).hide()
        }
    }
}
