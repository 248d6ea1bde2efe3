/*
 * Runs the proxy's download on its own thread. Any failure marks the proxy failed, which fires its
 * failed event. SDK errors are passed to the SDK error handler; any other error is only logged.
 */
package co.brivalix.sdk.stream;

import co.brivalix.errorhandling.SDKException;
import co.brivalix.sdk.BrivalixSDK;

class DownloadTask implements Runnable {

    final ProxyStream proxy;

    DownloadTask(ProxyStream proxy) {
        this.proxy = proxy;
    }

    @Override
    public void run() {

        try {
            proxy.downloadMedia();
        } catch (SDKException ex) {
            proxy.markFailed();
            BrivalixSDK.HandleError(ex);
        } catch (Throwable th) {
            proxy.markFailed();
            BrivalixSDK.Log.error("Media download failed due to uncaught exception");
        }

    }

}
