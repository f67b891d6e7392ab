/*
 * Base class for handlers that decide whether a finished web request succeeded and that show its
 * error and progress UI. The executor creates a subclass instance reflectively and hands it the
 * request builder. The builder's flags, context and progress settings drive every method here, so
 * setWebRequestBuilder has to be called first. The check hooks all default to true, so a subclass
 * can veto only the response types it cares about; handleError is the one method a subclass must
 * supply.
 */
package com.torvevex.networklib.handler;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.torvevex.networklib.R;
import com.torvevex.networklib.constants.StatusConstant;
import com.torvevex.networklib.entity.BaseEntity;
import com.torvevex.networklib.model.NetworkStackResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BaseWebResponseHandler {

    protected WebRequestBuilder mWebRequestBuilder;

    // Object so that it is not bound to one dialog type; currently holds a ProgressDialog
    protected Object mProgressDialog;

    public void setWebRequestBuilder(WebRequestBuilder webRequestBuilder) {
        this.mWebRequestBuilder = webRequestBuilder;
    }

    /**
     * The string is resolved from the builder's context, so the id must name a string resource.
     */
    public void showError(int errorResId) {
        String errorMessage = mWebRequestBuilder.getContext().getString(errorResId);
        showError(errorMessage);
    }

    /**
     * Shows the error message in an alert dialog, if enabled in the request builder.
     *
     * @param errorMessage error message
     */
    public void showError(String errorMessage) {
        // Nothing happens unless the builder enables error dialogs; if it does, a context that is
        // not an Activity raises a RuntimeException instead of showing the dialog.
        if (mWebRequestBuilder.isShowErrorDialog()) {
            Context context = mWebRequestBuilder.getContext();
            if (context instanceof Activity) {
                AlertDialog.Builder builder;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Dialog_Alert);
                } else {
                    builder = new AlertDialog.Builder(context);
                }
                // The dialog cannot be cancelled, so the OK button is the only way out, and only
                // that button runs the builder's optional click callback after closing the dialog.
                builder.setTitle(R.string.app_name)
                        .setMessage(errorMessage)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                if(mWebRequestBuilder.getErrorDialogClickListener() != null) {
                                    mWebRequestBuilder.getErrorDialogClickListener().onDialogClick();
                                }
                            }
                        })
                        .setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            } else {
                throw new RuntimeException("Require Activity Instance");
            }
        }
    }

    /**
     * The executor calls this only for responses that the network stack already marked successful;
     * returning false turns the response into an HTTP_ERROR failure.
     */
    public boolean isSuccess(final NetworkStackResponse stackResponse) {
        return true;
    }

    public static boolean isValidResponse(BaseEntity baseEntity) {
        // The status text is matched to the SUCCESS constant's name ignoring case, so "success"
        // and "Success" both pass; a null entity or a null status fails.
        return baseEntity != null && StatusConstant.SUCCESS.name().equalsIgnoreCase(baseEntity.getStatus());
    }

    public boolean handleStringResponse(final String response) {
        return true;
    }

    public boolean handleJSONObjectResponse(final JSONObject jsonObject) {
        return true;
    }

    public boolean handleJSONArrayResponse(final JSONArray jsonArray) {
        return true;
    }

    public boolean handleObjectResponse(final Object object) {
        return true;
    }

    public abstract boolean handleError(final NetworkStackResponse response);

    public void showProgressDialog() {
        if (!mWebRequestBuilder.isShowProgressDialog()) return;
        // A progress view supplied by the builder takes precedence over a dialog; the dialog
        // message falls back to the progress_dialog_message resource when the builder has none.
        if (mWebRequestBuilder.getProgressView() != null) {
            mWebRequestBuilder.getProgressView().setVisibility(View.VISIBLE);
        } else {
            // Show Progress Dialog
            String progressDialogMessage = mWebRequestBuilder.getProgressMessage();
            if (progressDialogMessage == null) {
                progressDialogMessage = mWebRequestBuilder.getContext().getString(R.string.progress_dialog_message);
            }
            ProgressDialog mProgressDialog = new ProgressDialog(mWebRequestBuilder.getContext());
            mProgressDialog.setMessage(progressDialogMessage);
            mProgressDialog.show();
            // The dialog is kept so hideProgressDialog can dismiss it later.
            this.mProgressDialog = mProgressDialog;
        }
    }

    public void hideProgressDialog() {
        // Repeats the checks in showProgressDialog, then hides the view or dismisses the last
        // dialog shown; the field is not cleared afterwards.
        if (!mWebRequestBuilder.isShowProgressDialog()) return;
        if (mWebRequestBuilder.getProgressView() != null) {
            mWebRequestBuilder.getProgressView().setVisibility(View.GONE);
        } else {
            // Hide Progress Dialog
            if (this.mProgressDialog != null) {
                ((ProgressDialog) this.mProgressDialog).dismiss();
            }
        }
    }

}
