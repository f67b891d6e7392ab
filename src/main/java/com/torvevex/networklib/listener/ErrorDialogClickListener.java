package com.torvevex.networklib.listener;

/**
 * Called when the user closes the error dialog of a request.
 */
public interface ErrorDialogClickListener {
    void onDialogClick();
}
