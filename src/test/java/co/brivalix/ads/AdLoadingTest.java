package co.brivalix.ads;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import co.brivalix.TestHost;
import co.brivalix.contentAppSupport.ThumbnailCollection;
import co.brivalix.contentAppSupport.ThumbnailDownloadCallback;
import co.brivalix.sdk.BrivalixSDK;
import co.brivalix.sdk.IUnityCallbacks;
import co.brivalix.sdk.UnityInterface;
import co.brivalix.sdk.stream.ProxyStream;
import co.brivalix.events.EventListener;
import co.brivalix.vast.VastAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.List;

import standin.AdServiceStandIn;

/**
 * Against the stand-in ad service serving the host example's folder: LoadAd, the local
 * proxy's byte ranges, FetchAd with its metadata and thumbnails, LoadAd of fetched ads, and a VAST
 * with no ad.
 */
@RunWith(RobolectricTestRunner.class)
public class AdLoadingTest {
    private static final String PLACEMENT = "1234-5678-9012";

    /**
     * Written by SDK callbacks and read by the polled lambdas; volatile makes each write visible
     * to the test thread, whichever thread makes it.
     */
    private volatile String adResult;
    private volatile List<VastAd> fetched;
    private volatile String thumbnailResult;

    @Test
    public void loadsFetchesAndProxiesAds() throws Exception {
        Path served = TestHost.copyServed();
        byte[] big = new byte[600 * 1024];
        // i * 7 + 3 modulo 256 runs through all 256 byte values before repeating, so a range
        // served from an offset shifted by anything but a multiple of 256 fails the comparison.
        for (int i = 0; i < big.length; i++) big[i] = (byte) (i * 7 + 3);
        Files.write(served.resolve("media/big.bin"), big);

        ByteArrayOutputStream log = new ByteArrayOutputStream();
        AdServiceStandIn standIn = new AdServiceStandIn(0, served.toFile(), new PrintStream(log, true)).start();
        String base = standIn.getBaseUrl();
        try {
            TestHost.initSdk(Robolectric.buildActivity(Activity.class).setup().get(), base, "test-app-id");
            UnityInterface.SetUnityCallbacks(new IUnityCallbacks() {
                public void OnAdReady() { adResult = "OnAdReady"; }
                public void OnAdError(String message) { adResult = "OnAdError"; }
                public void OnAdFinished() { }
                public void OnAdThumbnailReady(int thumbnailId, String thumbnailUrl) { }
            });

            // The VAST request carries the placement, the ad becomes ready, the media lands in the cache.
            BrivalixSDK.Ads.LoadAd(PLACEMENT);
            TestHost.waitUntil(() -> adResult != null);
            assertEquals("OnAdReady", adResult);
            assertTrue(log.toString().contains("/vast/ad.xml?") && log.toString().contains("placeid=" + PLACEMENT));
            assertEquals("ad-1001", BrivalixSDK.Ads.Preload.getMetrics().adId);
            byte[] media = Files.readAllBytes(served.resolve("media/ad.mp4"));
            // Caching can finish after OnAdReady, so the test waits for it before comparing the
            // cached file byte for byte with the served one.
            TestHost.waitUntil(() -> BrivalixSDK.Ads.GetVideoCache().isCached(base + "media/ad.mp4"));
            assertArrayEquals(media, Files.readAllBytes(BrivalixSDK.Ads.GetVideoCache().getCachedFile(base + "media/ad.mp4").toPath()));

            // The proxy serves the whole media and any byte range of it, with its last byte.
            ProxyStream proxy = new ProxyStream(base + "media/big.bin", new AdContext(PLACEMENT));
            // A one-element array lets the anonymous listener set a flag that the polled lambda
            // reads.
            final boolean[] completed = {false};
            proxy.getCompletedEvent().addListener(new EventListener() {
                public void onEvent(Object[] args) { completed[0] = true; }
                public boolean isFinished() { return true; }
            });
            proxy.start();
            TestHost.waitUntil(() -> completed[0]);
            assertArrayEquals(big, get(proxy.getUrl(), null, 200));
            // Range ends are inclusive: bytes 1000-1512 are 513 bytes, which copyOfRange matches
            // with its exclusive end of 1513.
            assertArrayEquals(Arrays.copyOfRange(big, 1000, 1513), get(proxy.getUrl(), "bytes=1000-1512", 206));
            // An open-ended range from 614390 must return the final 10 bytes, up to and including
            // the last one.
            assertArrayEquals(Arrays.copyOfRange(big, big.length - 10, big.length), get(proxy.getUrl(), "bytes=" + (big.length - 10) + "-", 206));
            // A second connection is served while a first one is still sending its request.
            try (Socket first = new Socket("127.0.0.1", new URL(proxy.getUrl()).getPort())) {
                // The first socket sends a request line with no terminating blank line, so its
                // request stays incomplete. If the proxy waited on it before serving the second
                // connection, the 5 s read timeout would throw and fail the test.
                first.getOutputStream().write("GET /big.bin HTTP/1.1\r\n".getBytes("UTF-8"));
                HttpURLConnection second = (HttpURLConnection) new URL(proxy.getUrl()).openConnection();
                second.setRequestProperty("Range", "bytes=0-99");
                second.setReadTimeout(5000);
                assertEquals(206, second.getResponseCode());
            }
            proxy.stop();

            // Fetched ads give their name, description and flags, and their thumbnails download as served.
            BrivalixSDK.Ads.FetchAd(PLACEMENT, 1, ads -> fetched = ads);
            TestHost.waitUntil(() -> fetched != null);
            VastAd ad = fetched.get(0);
            assertEquals("Sample Game", UnityAdHelper.GetAdName(ad));
            assertEquals("A short sample ad served by the stand-in.", UnityAdHelper.GetAdDescription(ad));
            assertEquals(Arrays.asList("sample"), UnityAdHelper.GetAdFlags(ad));
            ThumbnailCollection thumbnails = UnityAdHelper.GetAdThumbnails(ad);
            // Small matches a Thumbnail size attribute from the AdPreview metadata; the callback
            // reports which key finished or failed.
            thumbnails.DownloadThumbnailAsync("Small", new ThumbnailDownloadCallback() {
                public void downloadFinished(String key) { thumbnailResult = "finished " + key; }
                public void downloadFailed(String key) { thumbnailResult = "failed " + key; }
            });
            TestHost.waitUntil(() -> thumbnailResult != null);
            assertEquals("finished Small", thumbnailResult);
            assertArrayEquals(Files.readAllBytes(served.resolve("media/thumb-small.png")), thumbnails.GetThumbnail("Small"));

            // Fetched ads load from the list as well.
            adResult = null;
            BrivalixSDK.Ads.LoadAd(fetched);
            TestHost.waitUntil(() -> adResult != null);
            assertEquals("OnAdReady", adResult);

            // A request left stale and then failing leaves the next load alone.
            BackgroundAdRequest stale = BrivalixSDK.Ads.Preload;
            // stale still points at the request that was current before this step. Reporting it as
            // failed after the new LoadAd must neither raise OnAdError nor clear Preload for the
            // new request.
            BrivalixSDK.Ads.StopAdFromBecomingStale();
            adResult = null;
            BrivalixSDK.Ads.LoadAd(fetched);
            BrivalixSDK.Ads.OnAdFailedToLoad(stale, null);
            TestHost.waitUntil(() -> adResult != null);
            assertEquals("OnAdReady", adResult);
            assertNotNull(BrivalixSDK.Ads.Preload);

            // A VAST with no ad ends in OnAdError.
            Files.copy(served.resolve("vast/noad.xml"), served.resolve("vast/ad.xml"), StandardCopyOption.REPLACE_EXISTING);
            adResult = null;
            // ad.xml in the copied folder now holds the no-ad VAST, so this request gets no ad.
            BrivalixSDK.Ads.LoadAd(PLACEMENT);
            TestHost.waitUntil(() -> adResult != null);
            assertEquals("OnAdError", adResult);
        } finally {
            standIn.stop();
        }
    }

    private static byte[] get(String url, String range, int expectedCode) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (range != null) connection.setRequestProperty("Range", range);
        assertEquals(expectedCode, connection.getResponseCode());
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) body.write(buffer, 0, n);
        }
        // getContentLength is -1 without a Content-Length header, so this also requires the server
        // to send one that matches the body it delivered.
        assertEquals(body.size(), connection.getContentLength());
        return body.toByteArray();
    }
}
