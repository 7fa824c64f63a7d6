/*
 * Renders an HTML fragment inside a WebView by wrapping it in a fixed page that sets the viewport,
 * body margin, font, text colour and image sizing. The constructor installs a client that sends
 * tapped links to Utils.openUrlInCustomTabs instead of navigating, so a tap never replaces the
 * loaded content.
 */
package com.qualadex.android.ui;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.Utils;

/**
 * Shows a piece of HTML content (e.g. an annotation's body) in a web view, in the app's text
 * colours on a transparent background. Links open outside the view, in a custom tab.
 */
public class ContentWebView extends WebView {

    public ContentWebView(@NonNull Context context) {
        this(context, null);
    }

    public ContentWebView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                final Uri url = request.getUrl();
                Debug.v("url: %s", url);
                Utils.openUrlInCustomTabs(getContext(), url.toString(), null);
                // Returning true tells the WebView the request was handled, so it does not load
                // the URL itself.
                return true;
            }
        });
    }

    /**
     * Shows the HTML content; null or empty shows nothing.
     *
     * @param asset the asset the content belongs to, or null.
     * @param html  the content.
     */
    public void setContent(@Nullable Object asset, @Nullable String html) {
        Debug.v("asset: %s", asset);
        final String body = TextUtils.isEmpty(html) ? "" : html;
        // An img max-width of 100% with auto height scales wide images down to the view's width
        // while keeping their aspect ratio.
        final String page = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<style>body { margin: 0; font-family: sans-serif; color: #212121; }"
                + " img { max-width: 100%; height: auto; }</style></head><body>"
                + body
                + "</body></html>";
        // With a null base URL the page loads as about:blank, so relative links and image paths in
        // the content have no base to resolve against.
        loadDataWithBaseURL(null, page, "text/html", "utf-8", null);
    }
}
