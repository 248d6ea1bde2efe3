/*
 * Builds a WebViewSurface on the thread that runs it and adds it to the activity's content at
 * 1280x720. It then publishes the view through the handle and the optional callback.
 * WebViewSurface.create posts it with runOnUiThread and returns the handle at once, so callers
 * wait with awaitView.
 */
package co.brivalix.sdk.render;

import android.app.Activity;
import android.content.Context;
import android.view.View;

final class AttachViewTask implements Runnable {
    final Context context;
    final Activity activity;
    final WebViewSurface.WebViewHandle handle;
    final co.brivalix.events.EventListener callback;

    AttachViewTask(Context context, Activity activity, WebViewSurface.WebViewHandle handle, co.brivalix.events.EventListener callback) {
        this.context = context;
        this.activity = activity;
        this.handle = handle;
        this.callback = callback;
    }

    @Override
    public void run() {
        WebViewSurface webview = new WebViewSurface(context);
        webview.activity = activity;
        activity.addContentView(webview, new android.view.ViewGroup.LayoutParams(WebViewSurface.WIDTH, WebViewSurface.HEIGHT));

        webview.setVisibility(View.VISIBLE);
        // Replaces the listener set in the WebViewSurface constructor; this one swallows every
        // touch except those carrying SENTINEL_META.
        webview.setOnTouchListener(new ConsumeTouchListener(this));

        // Published last, since awaitView returns as soon as this field is non-null.
        handle.view = webview;
        if(callback != null) {
            callback.onEvent(new Object[]{webview});
        }
    }
}
