package com.torvevex.customtabs.chrome;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsIntent;

/**
 * Opens a web page in a Chrome Custom Tab (or the default browser when no browser supports
 * Custom Tabs).
 */
public class ChromeIntent {

    public static class Builder {

        private final Context mContext;

        private boolean mFromBackground;

        public Builder(Context context) {
            this.mContext = context;
        }

        /**
         * For a context that is not an activity (receiver, widget, service): the tab opens in a
         * new task.
         */
        public Builder launchFromBackground() {
            this.mFromBackground = true;
            return this;
        }

        /**
         * @throws android.content.ActivityNotFoundException when nothing can open the URL
         */
        public void launchUrl(String url) {
            CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
                    .setShowTitle(true)
                    .build();
            if (mFromBackground) {
                customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            customTabsIntent.launchUrl(mContext, Uri.parse(url));
        }
    }
}
