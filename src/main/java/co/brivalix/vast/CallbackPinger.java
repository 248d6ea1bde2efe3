package co.brivalix.vast;

import co.brivalix.sdk.BrivalixSDK;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;

/**
 * This is a single background thread that fetches queued callback URLs and throws away the
 * response bodies. It is started lazily by ping().
 */
public class CallbackPinger extends Thread {
    private static CallbackPinger instance = null;
    private ConcurrentLinkedQueue<URL> pendingUrls = new ConcurrentLinkedQueue<URL>();
    /**
     * This field is not volatile. The countDown in shutdown() wakes the thread, which lets it see
     * the flag once the current batch is done.
     */
    private boolean finished = false;
    private volatile CountDownLatch signal = new CountDownLatch(1);

    public static synchronized void shutdown() {
        if (instance != null) {
            instance.finished = true;
            // Releasing the latch wakes run() so that it can exit. URLs still queued are fetched
            // once more before the loop ends.
            instance.signal.countDown();
        }
        instance = null;
    }

    public static synchronized void ping(String urlString) {
        BrivalixSDK.Log.debug("Pinging URL:" + urlString);
        if (urlString.trim().length() != 0) {
            if (instance == null) {
                instance = new CallbackPinger();
                instance.start();
            }
            URL url;
            try {
                url = new URL(urlString);
                instance.pendingUrls.add(url);
                // The URL is queued before the latch is released, so a woken thread always finds
                // it.
                instance.signal.countDown();
            } catch (MalformedURLException e) {
                BrivalixSDK.Log.debug("Malformed URL");
                BrivalixSDK.Log.debug(e.getMessage());
                BrivalixSDK.HandleError(new VASTException("Invalid callback url:" + urlString, e), false);
            }
        }
    }

    private void fetch(URL url) {
        byte[] bytes = new byte[1024];
        try (BufferedInputStream bis = new BufferedInputStream(url.openStream())) {
            // The body is only drained, to complete the request.
            while ((bis.read(bytes)) != -1) {
            }
        } catch (IOException e) {
            BrivalixSDK.Log.debug("IOException URL");
            BrivalixSDK.Log.debug(e.getMessage());
            BrivalixSDK.HandleError(new VASTException("IO Error on callback url:" + url, e), false);
        }
    }

    @Override
    public void run() {
        while (!finished) {
            try {
                signal.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // A fresh latch is made before draining the queue. A ping that lands during draining
            // is picked up by the drain loop or on the next wait, and a ping that counts down the
            // old latch queued its URL before the swap, so the drain loop finds it.
            signal = new CountDownLatch(1);
            while (!pendingUrls.isEmpty()) {
                fetch(pendingUrls.remove());
            }
        }
    }
}
