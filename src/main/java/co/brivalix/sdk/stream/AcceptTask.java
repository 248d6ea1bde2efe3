/*
 * Runs the proxy's accept loop on its own thread. If the loop throws, it closes and clears the
 * proxy's server socket, ignores any closing error and prints the trace.
 */
package co.brivalix.sdk.stream;

import java.io.IOException;

class AcceptTask implements Runnable {

    final ProxyStream proxy;

    AcceptTask(ProxyStream proxy) {
        this.proxy = proxy;
    }

    @Override
    public void run() {

        try {
            this.proxy.acceptLoop();
        } catch(Throwable th) {
            if(this.proxy.serverSocket != null) {
                try {
                    this.proxy.serverSocket.close();
                    this.proxy.serverSocket = null;
                } catch (IOException ex) { }
            }
            th.printStackTrace();
        }

    }

}
