/*
 * Runnable that calls onDraw(null); onDraw ignores the canvas and paints into the surface's own
 * Surface.
 */
package co.brivalix.sdk.render;

class RedrawTask implements Runnable {
    final WebViewSurface webView;

    RedrawTask(WebViewSurface webView) {
        this.webView = webView;
    }

    @Override
    public void run() {
        webView.onDraw(null);
    }
}
