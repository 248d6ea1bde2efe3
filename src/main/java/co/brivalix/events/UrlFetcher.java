/*
 * Downloads a URL's whole content into a byte array. If the string does not parse as a URL or
 * reading fails, it reports an SDKException to the SDK error handler and returns null.
 */
package co.brivalix.events;

import co.brivalix.errorhandling.SDKException;
import co.brivalix.sdk.BrivalixSDK;
import co.brivalix.sdk.IoUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class UrlFetcher {

    public static byte[] download(String url){
        try {
            return download(new URL(url));
        } catch (MalformedURLException e) {
            BrivalixSDK.HandleError(new SDKException("Could not parse URL for file from internet:" + url, e), false);
        }

        return null;
    }

    public static byte[] download(URL url){
        // Try-with-resources closes the stream on both success and failure.
        try (InputStream in = url.openStream()) {
            // The whole body is buffered in memory before it is returned.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            IoUtils.copyStream(in, out);

            return out.toByteArray();
        } catch (IOException e) {
            BrivalixSDK.HandleError(new SDKException("Could not retreive file from internet:" + url.toString(), e), false);
        }

        return null;
    }
}
