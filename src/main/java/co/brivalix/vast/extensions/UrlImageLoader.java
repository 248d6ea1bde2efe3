/*
 * Runnable that downloads a MetaDataNode's image URL over a URLConnection and decodes it into the
 * node's icon. When the download fails, it falls back to the default icon.
 */
package co.brivalix.vast.extensions;

import android.graphics.BitmapFactory;

import co.brivalix.errorhandling.SDKException;
import co.brivalix.sdk.BrivalixSDK;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

class UrlImageLoader implements Runnable{
final MetaDataNode action;

UrlImageLoader(MetaDataNode action) {
        this.action = action;
        }

public void run() {
        try {
                URL imageUrl = new URL(action.imageUrl);
                    URLConnection uc = imageUrl.openConnection();
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // Reads the whole response into memory in 512-byte chunks. Try-with-resources
                    // closes the stream even when reading fails.
                    try (InputStream ins = uc.getInputStream()) {
                        byte[] buffer = new byte[512];
                        int bytesRead;
                        while ((bytesRead = ins.read(buffer)) != -1) {
                                baos.write(buffer, 0, bytesRead);
                        }
                    }
                    byte[] data = baos.toByteArray();
                    // decodeByteArray returns null for data it cannot decode, which leaves icon
                    // null rather than the default.
                    action.icon = BitmapFactory.decodeByteArray(data, 0, data.length);
            } catch (IOException e) {
                    BrivalixSDK.HandleError(new SDKException("Error loading image: " + action.imageUrl + " for notification", e));
                action.icon = action.loadDefaultIcon();
            }
    }
}
