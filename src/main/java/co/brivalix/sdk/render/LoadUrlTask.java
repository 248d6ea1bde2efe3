/*
 * Runnable that loads a URL into a WebViewSurface; loadPage posts it to the UI thread.
 */
package co.brivalix.sdk.render;

class LoadUrlTask implements Runnable {
    final WebViewSurface webView;
    final String url;

    LoadUrlTask(WebViewSurface webView, String url) {
        this.webView = webView;
        this.url = url;
    }

    @Override
    public void run() {
        webView.loadUrl(url);
    }
}
