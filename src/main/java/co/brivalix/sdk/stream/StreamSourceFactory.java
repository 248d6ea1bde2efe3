/*
 * Chooses a stream source for a media URL. When the video cache is enabled and already holds the
 * URL, the source is backed by the cached file. Otherwise it is a local proxy that downloads the
 * media. It also records on the ad context whether the cache was used, along with the cache's
 * current size.
 */
package co.brivalix.sdk.stream;

import co.brivalix.ads.AdContext;
import co.brivalix.sdk.BrivalixSDK;

import java.io.File;

public class StreamSourceFactory {

    private StreamSourceFactory() {

    }

    public static StreamSource create(String url, AdContext adContext) {

        StreamSource source;

        boolean cached = false;

        if(BrivalixSDK.GetCurrentConfiguration().isAdVideoCacheEnabled()) {
            BrivalixSDK.Log.debug("Constructing stream source for:" + url);
            if(BrivalixSDK.Ads.GetVideoCache().isCached(url)) {
                File file = BrivalixSDK.Ads.GetVideoCache().getCachedFile(url);
                source = new CachedStreamSource(file.getAbsolutePath(), adContext);
                cached = true;
            } else {
                source = new ProxyStream(url, adContext);
            }
        } else {
            source = new ProxyStream(url, adContext);
        }

        // The flags are recorded only when a context is given, and cacheSize is read even when
        // caching is disabled.
        if(adContext != null) {
            adContext.fromCache = cached;
            adContext.cacheSize = (int) BrivalixSDK.Ads.GetVideoCache().getCacheSize();
        }

        return source;
    }

}
