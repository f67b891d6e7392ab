/*
 * Starts WebViewActivity with the URL stored under its EXTRA_URL key.
 */
package com.torvevex.customtabs.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Opens a web page inside the app, in {@link WebViewActivity}.
 */
public class WebViewIntent {

    public static class Builder {

        private final Context mContext;

        public Builder(Context context) {
            this.mContext = context;
        }

        public void launchUrl(String url) {
            Intent intent = new Intent(mContext, WebViewActivity.class);
            intent.putExtra(WebViewActivity.EXTRA_URL, url);
            // A context that is not an Activity, such as a service or receiver, can only start an
            // activity in a new task.
            if (!(mContext instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            mContext.startActivity(intent);
        }
    }
}
