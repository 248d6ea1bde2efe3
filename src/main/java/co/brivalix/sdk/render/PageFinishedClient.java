/*
 * After each page load, evaluateJs attaches a click handler to the element with id exit that calls
 * Endcard.Exit().
 */
package co.brivalix.sdk.render;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class PageFinishedClient extends WebViewClient {
    final WebViewSurface webView;

    PageFinishedClient(WebViewSurface webView) {
        this.webView = webView;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        webView.evaluateJs(
                "document.getElementById('exit').onclick = function(){ Endcard.Exit(); };");
    }
}
