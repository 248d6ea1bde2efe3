/*
 * Runnable used by DownloadThumbnailAsync. It downloads one key through the collection's
 * synchronous path on its own thread, then reports the outcome to the optional callback.
 */
package co.brivalix.contentAppSupport;

class ThumbnailTask implements Runnable
{
    final ThumbnailCollection collection;
    final String key;
    final ThumbnailDownloadCallback callback;

    ThumbnailTask(ThumbnailCollection collection, String key, ThumbnailDownloadCallback callback)
    {
        this.collection = collection;
        this.key = key;
        this.callback = callback;
    }

    @Override
    public void run()
    {
        byte[] result = collection.DownloadThumbnailSync(key);
        if (callback != null)
        {
            // A null result, from an unknown key or a failed fetch, is reported as downloadFailed.
            if (result != null)
            {
                callback.downloadFinished(key);
            }
            else
            {
                callback.downloadFailed(key);
            }
        }
    }
}
