package co.brivalix.sdk.render;

/**
 * Evaluates the script in the page on the UI thread.
 */
class EvaluateJsTask implements Runnable {
    final WebViewSurface webView;
    final String script;

    EvaluateJsTask(WebViewSurface webView, String script) {
        this.webView = webView;
        this.script = script;
    }

    @Override
    public void run() {
        // No result callback, so the script's return value is dropped.
        webView.evaluateJavascript(script, null);
    }
}
