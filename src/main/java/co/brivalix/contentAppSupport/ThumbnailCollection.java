/*
 * Stores thumbnail URLs by key and fetches each at most once, letting other threads block until
 * those bytes arrive. AddThumbnail registers an entry and DownloadThumbnailSync fetches it;
 * DownloadThumbnailAsync runs that fetch on a new thread. AwaitThumbnail waits for the outcome,
 * and GetThumbnail reads the current bytes without waiting. Each entry has a started flag that
 * picks the one caller who downloads, and a one-count latch that releases waiters once data is
 * stored, or left null on failure.
 */
package co.brivalix.contentAppSupport;

import co.brivalix.errorhandling.SDKException;
import co.brivalix.sdk.BrivalixSDK;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

public class ThumbnailCollection
{

    private Map<String, ThumbnailEntry> entries;

    public ThumbnailCollection(){
        entries = Collections.synchronizedMap(new HashMap<String, ThumbnailEntry>());
    }

    /**
     * A key that is already present gets replaced by a fresh, unstarted entry.
     */
    public void AddThumbnail(String url, String key)
    {
        entries.put(key, new ThumbnailEntry(key, url));
    }

    /**
     * Blocks until this key's download has finished or failed, then returns its bytes or null. An
     * unknown key returns null at once. Only DownloadThumbnailSync opens the latch, so a download
     * of the key must be started or this wait does not end.
     */
    public byte[] AwaitThumbnail(String key)
    {
        byte[] result = null;
        if (!entries.containsKey(key))
        {
            result = null;
        }
        else
        {
            try
            {
                entries.get(key).ready.await();
            }
            catch (InterruptedException e)
            {
                // Restores the interrupt flag so callers can see it; the data read below may then
                // still be null.
                Thread.currentThread().interrupt();
            }

            result = entries.get(key).data;
        }
        return result;
    }

    public void DownloadThumbnailAsync(final String key, final ThumbnailDownloadCallback callback)
    {
        new Thread(new ThumbnailTask(this, key, callback)).start();
    }

    public byte[] DownloadThumbnailSync(String key)
    {
        byte[] result = null;
        if (!entries.containsKey(key))
        {
            result = null;
        }
        else
        {
            // getAndSet lets only the first caller for a key download it. Any later call, even
            // after a failed download, waits on the latch and gets the stored bytes or null.
            if (entries.get(key).started.getAndSet(true))
            {
                //if we ever get another thread asking to download a thumbnail that is in process
                //wait and return the same thing
                result = AwaitThumbnail(key);
            }
            else
            {
                final ThumbnailEntry entry = entries.get(key);
                try
                {
                    final URL url = new URL(entry.url);
                    URLConnection ucon = url.openConnection();
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    try (InputStream is = ucon.getInputStream())
                    {
                        int read;
                        final byte[] data = new byte[512];
                        while ((read = is.read(data)) != -1)
                        {
                            baos.write(data, 0, read);
                        }
                    }

                    result = baos.toByteArray();
                    // Data is stored before the latch opens, so released waiters read the finished
                    // bytes.
                    entry.data = result;
                    entry.ready.countDown();
                }
                catch (IOException e)
                {
                    StringWriter sw = new StringWriter();
                    PrintWriter pw = new PrintWriter(sw);
                    e.printStackTrace(pw);
                    BrivalixSDK.HandleError(new SDKException("Error downloading thumbnail:" + entry.url + " for notification. " + sw.toString(), e));
                    result = null;
                    // release waiting threads; they receive null data
                    entry.ready.countDown();
                }
            }
        }

        return result;
    }

    /**
     * Reads without waiting: returns null for an unknown key, a key not yet downloaded, or a
     * failed download.
     */
    public byte[] GetThumbnail(String key)
    {
        if (!entries.containsKey(key))
        {
            return null;
        }
        else
        {
            return entries.get(key).data;
        }
    }

    public Set<String> GetThumbnailSizes()
    {
        return entries.keySet();
    }

    private class ThumbnailEntry
    {

        public final AtomicBoolean started;
        public final CountDownLatch ready;
        public final String key;
        public final String url;
        public byte[] data;

        public ThumbnailEntry(String key, String url)
        {
            this.started = new AtomicBoolean(false);
            this.ready = new CountDownLatch(1);

            this.key = key;
            this.url = url;
        }

    }

}
