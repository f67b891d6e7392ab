/*
 * Displays one URL passed in the launching intent in a full-screen WebView built in code, with no
 * layout file, and copies each loaded page's title into the activity title.
 */
package com.torvevex.customtabs.webview;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the page of {@link #EXTRA_URL} in a WebView; links open in the same view and Back goes
 * back through its history before closing.
 */
public class WebViewActivity extends Activity {

    public static final String EXTRA_URL = "com.torvevex.customtabs.webview.EXTRA_URL";

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebView = new WebView(this);
        mWebView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // JavaScript and DOM storage are enabled so pages that run scripts or keep local storage
        // work.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // A page with no title leaves the previous activity title in place.
                if (view.getTitle() != null) {
                    setTitle(view.getTitle());
                }
            }
        });
        setContentView(mWebView);
        String url = getIntent().getStringExtra(EXTRA_URL);
        // Without the extra there is nothing to show, so the activity closes at once.
        if (url == null) {
            finish();
            return;
        }
        mWebView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
