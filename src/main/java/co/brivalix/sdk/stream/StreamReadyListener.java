/*
 * Logs a debug message when the proxy's ready event fires, and always reports itself finished
 * through isFinished.
 */
package co.brivalix.sdk.stream;

import co.brivalix.events.EventListener;
import co.brivalix.sdk.BrivalixSDK;

class StreamReadyListener implements EventListener {

    final ProxyStream proxy;

    StreamReadyListener(ProxyStream proxy) {
        this.proxy = proxy;
    }

    @Override
    public void onEvent(Object[] args) {
        BrivalixSDK.Log.debug("Media stream ready");
    }

    @Override
    public boolean isFinished() {
        return true;
    }

}
