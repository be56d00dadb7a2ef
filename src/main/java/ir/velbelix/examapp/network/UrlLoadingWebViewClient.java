/*
 * A WebViewClient whose constructor ignores its context; returning false from
 * shouldOverrideUrlLoading stops link clicks from being passed to other apps.
 */
package ir.velbelix.examapp.network;

import android.content.Context;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class UrlLoadingWebViewClient extends WebViewClient {

    public UrlLoadingWebViewClient(Context context) {
    }

    // Every URL is loaded inside the WebView itself
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return false;
    }
}
