/*
 * Replays a tap at (x, y) on a WebViewSurface as a down event then an up event, tagged so that
 * ConsumeTouchListener lets them through.
 */
package co.brivalix.sdk.render;

import android.view.MotionEvent;

class DispatchTouchTask implements Runnable {
    final WebViewSurface webView;
    final int x, y;

    DispatchTouchTask(WebViewSurface webView, int x, int y) {
        this.webView = webView;
        this.x = x;
        this.y = y;
    }

    @Override
    public void run() {
        // meta state 520173713 marks these events as synthetic
        MotionEvent down = MotionEvent.obtain(webView.lastTouchTime, webView.lastTouchTime + 100, MotionEvent.ACTION_DOWN, x, y, WebViewSurface.SENTINEL_META);
        // Both events take lastTouchTime, set by injectTouch just before posting, as down time,
        // with event time 100 ms later.
        webView.dispatchTouchEvent(down);
        MotionEvent up = MotionEvent.obtain(webView.lastTouchTime, webView.lastTouchTime + 100, MotionEvent.ACTION_UP, x, y, WebViewSurface.SENTINEL_META);
        webView.dispatchTouchEvent(up);
    }
}
