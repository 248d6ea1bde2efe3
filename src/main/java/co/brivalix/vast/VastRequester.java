/*
 * Gets VAST ads for a placement. fetchAds first tries the local ad cache through loadCachedAds. On
 * a miss it builds an optional encrypted JSON body and a query-string URL, and requestAndCache
 * posts them, stores the raw reply when caching is on, and parses it. In both cases the ads are
 * validated and wrapped in a VastResponse, and an empty list fails with code 303. requestWithRetry
 * and main run a standalone retry loop against WRAPPER_URL.
 */
package co.brivalix.vast;

import android.net.Uri;
import android.util.JsonWriter;

import co.brivalix.ads.AdContext;
import co.brivalix.analytics.DataBlob;
import co.brivalix.errorhandling.SDKException;
import co.brivalix.events.Encryptor;
import co.brivalix.localstore.AdViewCommand;
import co.brivalix.localstore.LocalAdCache;
import co.brivalix.localstore.PlacementEntry;
import co.brivalix.sdk.BrivalixSDK;
import co.brivalix.sdk.SDKConfig;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class VastRequester {
    public static final String WRAPPER_URL = "https://files.example/vast/Wrapper3.txt";
    private static final String REQUEST_FORMAT = "%s?placeid=%s&ignoreList=%s&applicationID=%s&sessionID=%s&messageID=%d&sessionTime=%d&transactionID=%s&O1=%d&ic=%d&ie=%d";

    /**
     * The constructor leaves excludeId and errorDetail null; the fields are public.
     * requestWithRetry adds excludeId to its exclusion list before it retries.
     */
    public static class VastRequestException extends VASTException {
        private static final long serialVersionUID = -2050063322639354892L;
        public String excludeId = null;
        public String errorDetail = null;

        public VastRequestException(String message, int statusCode) {
            super(message, null, statusCode);
        }
    }

    /**
     * A POST with an octet-stream body is sent only when payload has bytes; otherwise the
     * connection keeps HttpURLConnection's default GET. The body comes back buffered and unread.
     * An HTTP error status is raised by getInputStream as an IOException, which becomes code 301
     * like every other transport failure.
     */
    static InputStream postRequest(String requestUrl, byte[] payload) throws VASTException {
        try {
            URL url = new URL(requestUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();

            if (payload != null && payload.length > 0) {
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/octet-stream");
                connection.setRequestProperty("Content-Length", String.valueOf(payload.length));
                connection.setDoOutput(true);
                connection.getOutputStream().write(payload);
            }
            return new BufferedInputStream(connection.getInputStream());
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
            throw new VASTException("Malformed VAST server URL:" + requestUrl, e1, 301);

        } catch (IOException e2) {
            e2.printStackTrace();
            throw new VASTException("VAST IOException: " + e2.getMessage() + " URL:" + requestUrl, e2, 301);
        }
    }

    /**
     * The cache is used only when the config enables it and cmd is non-null, and an empty cached
     * list counts as a miss. Network failures are reported and rethrown. The ads are validated in
     * order, and the first failure is thrown.
     */
    public static VastResponse fetchAds(String requestUrl, String placementId, List<String> excludeList, AdContext context, AdViewCommand cmd) throws VASTException {
        List<VastAd> adList = null;
        if (BrivalixSDK.GetCurrentConfiguration().isLocalAdCacheEnabled() && cmd != null) {
            adList = loadCachedAds(placementId, context, cmd);
        }
        boolean usingCachedResponse = adList != null && adList.size() != 0;
        if (usingCachedResponse) {
            // loadCachedAds set context.cachedAt when it accepted the entry.
            BrivalixSDK.Log.info("Loading cached VASTResponse. Cached at " + context.cachedAt.toString());
        } else {
            // When buildRequestBody returns null, postRequest sends a GET with no body.
            byte[] payload = buildRequestBody();
            String url = buildRequestUrl(requestUrl, placementId, excludeList, BrivalixSDK.GetAppID(), BrivalixSDK.Analytics.nextMessageId(), BrivalixSDK.GetSessionID(), BrivalixSDK.GetSessionTime(),
                    context.transactionId, BrivalixSDK.Ads.GetTrackingInfoisLimitAdTrackingEnabled(), BrivalixSDK.GetCurrentConfiguration().useCompression(), Encryptor.isInitialized());
            BrivalixSDK.Log.debug("VAST Request:" + url);
            try {
                adList = requestAndCache(url, payload, placementId, cmd);
            } catch (VASTException e) {
                e.printStackTrace();
                logError(e);
                BrivalixSDK.HandleError(e);
                throw e;
            }
        }
        if (adList.size() == 0) {
            VastRequestException ex = new VastRequestException("No Ad", 303);
            logError(ex);
            throw ex;
        } else {
            for (VastAd ad : adList) {
                try {
                    ad.validate();
                } catch (VASTException e) {
                    e.printStackTrace();
                    logError(e);
                    throw e;
                }
            }
        }
        return new VastResponse(adList, placementId, context);
    }

    /**
     * optOut carries the limit-ad-tracking flag.
     */
    private static String buildRequestUrl(String requestUrl, String placementId, List<String> excludeList, String applicationId, int messageId, String sessionId, int sessionTime, String transactionId,
                                          boolean optOut, boolean compressed, boolean encrypted) {
        // Uri.Builder keeps any query already in requestUrl and percent-encodes each value. Flags
        // are sent as 1 or 0, so optOut true, compressed false and encrypted true gives
        // optOut=1&ic=0&ie=1.
        Uri.Builder builder = Uri.parse(requestUrl).buildUpon();

        builder.appendQueryParameter("placeid", placementId)
                .appendQueryParameter("excludeAds", VastRequester.buildExclusionList(excludeList))
                .appendQueryParameter("applicationID", applicationId)
                .appendQueryParameter("sessionID", sessionId)
                .appendQueryParameter("messageID", Integer.toString(messageId))
                .appendQueryParameter("sessionTime", Integer.toString(sessionTime))
                .appendQueryParameter("transactionID", transactionId)
                .appendQueryParameter("optOut", optOut ? "1" : "0")
                .appendQueryParameter("ic", compressed ? "1" : "0")
                .appendQueryParameter("ie", encrypted ? "1" : "0")
                ;

        return builder.build().toString();
    }

    /**
     * Each id is wrapped in parentheses and the results are joined, so [a, b] gives (a)(b) and an
     * empty list gives an empty value.
     */
    private static String buildExclusionList(List<String> excludeList) {
        StringBuilder builder = new StringBuilder();
        for (String exclude : excludeList) {
            builder.append("(");
            builder.append(exclude);
            builder.append(")");
        }
        return builder.toString();
    }

    /**
     * Entries for the placement are tried one at a time until one parses and holds no ad id from
     * the config's exclude list. Each rejected or unreadable entry is deleted, so the loop depends
     * on getEntry returning a different entry after deleteEntry. It returns null when no entry
     * qualifies or the cache itself fails. An entry that parses to an empty list is accepted here,
     * but fetchAds treats it as a miss.
     */
    public static List<VastAd> loadCachedAds(String placementId, AdContext context, AdViewCommand adViewCommand) {
        List<VastAd> ads = null;
        LocalAdCache localAdCache = adViewCommand.getCache();
        InputStream stream = null;
        HashSet<String> excludeAdIds = new HashSet<String>(BrivalixSDK.GetCurrentConfiguration().getLocalAdCacheExcludeAdIds());
        try {
            PlacementEntry entry = localAdCache.getEntry(placementId);
            while (entry != null) {
                try {
                    // The stream of a discarded entry is closed before the next is opened; the last
                    // opened stream is closed in finally.
                    if (stream != null)
                        stream.close();
                    stream = localAdCache.openEntry(entry);
                    ads = VastParser.parse(stream);
                    for (VastAd ad : ads) {
                        if (excludeAdIds.contains(ad.adId)) {
                            ads = null;
                            break;
                        }
                    }
                    if (ads == null) {
                        localAdCache.deleteEntry(entry);
                        entry = localAdCache.getEntry(placementId);
                    } else {
                        context.cachedAt = entry.createdTimestamp;
                        context.loadedFromCache = true;
                        break;
                    }
                } catch (Exception e) {
                    // Drop the unreadable entry and try the next one
                    localAdCache.deleteEntry(entry);
                    entry = localAdCache.getEntry(placementId);
                }
            }
            // If the last entry parsed and then failed, ads could still hold that entry's list.
            // Clearing it ensures a deleted entry is never returned.
            if (entry == null) {
                ads = null;
            }
        } catch (Exception e) {
            BrivalixSDK.HandleError(new SDKException("Error loading ad from LocalAdCache", e));
            ads = null;
        } finally {
            if (stream != null)
                try {
                    stream.close();
                } catch (IOException e) {

                }
        }
        return ads;
    }

    /**
     * When caching is on and cmd is non-null, the whole reply is read into memory and the network
     * stream is closed. The cache and the parser each get their own stream over the same bytes, so
     * neither uses up the other's read position.
     */
    public static List<VastAd> requestAndCache(String url, byte[] payload, String placementId, AdViewCommand cmd)
            throws VASTException {
        InputStream is = postRequest(url, payload);
        if (BrivalixSDK.GetCurrentConfiguration().isLocalAdCacheEnabled() && cmd != null) {
            try {
                //Read into memory, then cache in cmd
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                int read = 0;
                while ((read = is.read(buf)) >= 0) {
                    baos.write(buf, 0, read);
                }
                byte[] data = baos.toByteArray();
                is.close();
                is = new ByteArrayInputStream(data);
                cmd.setAdFile(placementId, (new ByteArrayInputStream(data)));

            } catch (IOException e) {
                // A read failure here fails the request, as one while parsing the stream would.
                BrivalixSDK.Log.error("Error caching VASTResponse: " + e.getMessage());
                throw new VASTException("VAST IOException: " + e.getMessage() + " URL:" + url, e, 301);
            }
        }
        return VastParser.parse(is);
    }

    private static void logError(VASTException e) {
        // Intentionally does nothing
    }

    /**
     * cmd is null, so the local cache is never used. On a VastRequestException with code 303 or
     * 300 while limit is above zero, the excludeId is added to the shared list and the method
     * calls itself with limit - 1. Limit 10 therefore allows at most 11 requests, and any other
     * failure propagates.
     */
    private static void requestWithRetry(ArrayList<String> excludeIds, int limit) throws VASTException {
        VastResponse response = null;
        AdContext context = new AdContext("");
        if (excludeIds == null)
            excludeIds = new ArrayList<String>();
        try {
            response = fetchAds(VastRequester.WRAPPER_URL, "", excludeIds, context, null);
        } catch (VastRequestException e) {
            if ((e.errorCode == 303 || e.errorCode == 300) && limit > 0) {
                excludeIds.add(e.excludeId);
                requestWithRetry(excludeIds, limit - 1);
            } else {
                throw e;
            }
        }
        if (response != null)
            BrivalixSDK.Log.info("VAST Reqeust OK");
    }

    public static void main(String[] args) {
        try {
            // A null list becomes a fresh empty ArrayList inside requestWithRetry.
            VastRequester.requestWithRetry(null, 10);
        } catch (VASTException e) {
            e.printStackTrace();
        }
    }

    /**
     * A body is built only when the config names data blobs. Each known blob writes itself into a
     * single JSON array, and unknown names are reported and skipped. The UTF-8 JSON is then passed
     * to Encryptor.encrypt with the compression flag and the server public key. No blobs, or any
     * exception, gives null.
     */
    private static byte[] buildRequestBody() {
        byte[] payload = null;
        try {
            SDKConfig config = BrivalixSDK.GetCurrentConfiguration();

            List<String> blobs = config.getDataBlobs();
            if (blobs != null && blobs.size() > 0) {
                StringWriter writer = new StringWriter();
                JsonWriter jwriter = new JsonWriter(writer);
                jwriter.beginArray();
                //Add data blobs to payload
                for (String blob : blobs) {
                    DataBlob dataBlob = BrivalixSDK.Analytics.getDataBlob(blob);
                    if (dataBlob != null) {
                        dataBlob.writeTo(jwriter);
                    } else {
                        BrivalixSDK.HandleError(new SDKException("Unknown data blob: " + blob));
                    }
                }
                jwriter.endArray();
                jwriter.flush();

                payload = writer.toString().getBytes("utf-8");
                BrivalixSDK.Log.info("Encoding ad payload: "
                        + config.useCompression() + " "
                        + config.getServerPublicKey()
                );
                payload = Encryptor.encrypt(payload,
                        config.useCompression(),
                        config.getServerPublicKey());

            }
        } catch (Exception ex) {
            BrivalixSDK.HandleError(new SDKException("Error generating ad request body", ex));
            payload = null;
        }
        return payload;
    }
}
