/*
 * A WebChromeClient that keeps its WebViewSurface and overrides no callbacks.
 */
package co.brivalix.sdk.render;

import android.webkit.WebChromeClient;

class ChromeClient extends WebChromeClient {
    final WebViewSurface webView;

    ChromeClient(WebViewSurface webView) {
        this.webView = webView;
    }
}
