/*
 * Runnable that registers a Java object under a JavaScript name on a WebViewSurface when run;
 * WebViewSurface.exposeJsObject posts it to the UI thread.
 */
package co.brivalix.sdk.render;

class AddJsInterfaceTask implements Runnable {
    final WebViewSurface webView;
    final Object jsObject;
    final String name;

    AddJsInterfaceTask(WebViewSurface webView, Object jsObject, String name) {
        this.webView = webView;
        this.jsObject = jsObject;
        this.name = name;
    }

    @Override
    public void run() {
        webView.addJavascriptInterface(jsObject, name);
    }
}
