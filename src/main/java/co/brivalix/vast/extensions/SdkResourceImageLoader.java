/*
 * Runnable that decodes a MetaDataNode's sdkresource image from the cache's Content directory into
 * its icon field.
 */
package co.brivalix.vast.extensions;

import android.graphics.BitmapFactory;

import co.brivalix.localstore.CacheLocation;

class SdkResourceImageLoader implements Runnable{
    final MetaDataNode action;

    SdkResourceImageLoader(MetaDataNode action) {
        this.action = action;
    }

    public void run() {
        // "sdkresource:icons/a.png" yields "icons/a.png". Any text after a second colon is
        // dropped.
        String resourcePath = action.imageUrl.split(":")[1];
        String imagePath = CacheLocation.getCacheDirPath() + "/Content/" + resourcePath;
        action.icon = BitmapFactory.decodeFile(imagePath);
    }
}
