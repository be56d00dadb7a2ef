/*
 * Prepares a WebView for the app's pages by enabling JavaScript, choosing a layer type by API
 * level, registering a WebAppInterface under the name AppInterface and installing
 * UrlLoadingWebViewClient. Call configure before loading a page so the bridge is visible to that
 * page's scripts.
 */
package ir.velbelix.examapp.network;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class WebViewConfigurator {
    Context context;

    public WebViewConfigurator(Context context) {
        this.context = context;
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void configure(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // On API 19 and later the view renders on a hardware layer; older versions fall back to a
        // software layer.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // design javascript interface and connect it to app
        webView.addJavascriptInterface(new WebAppInterface(context), "AppInterface");

        // set UrlLoadingWebViewClient for it
        webView.setWebViewClient(new UrlLoadingWebViewClient(context));

    }
}
