/*
 * Static accessors for the preview metadata in an ad's VastCreativeSource extension: description,
 * flags, name and thumbnails. Each looks the extension up and, when it or its preview is missing,
 * returns null, except the flags accessor, which returns a new empty list.
 */
package co.brivalix.ads;

import co.brivalix.contentAppSupport.ThumbnailCollection;
import co.brivalix.vast.VastAd;
import co.brivalix.vast.extensions.VastCreativeSource;

import java.util.ArrayList;
import java.util.List;

public class UnityAdHelper {
    private UnityAdHelper() { }

    public static String GetAdDescription(VastAd ad) {
        VastCreativeSource metadataResource = (VastCreativeSource) ad.findElement(VastCreativeSource.ELEMENT_NAME);
        if (metadataResource == null  || metadataResource.getAdPreview() == null)
            return null;
        return metadataResource.getAdPreview().getDescription();
    }

    public static List<String> GetAdFlags(VastAd ad) {
        List<String> flags;
        VastCreativeSource metadataResource = (VastCreativeSource) ad.findElement(VastCreativeSource.ELEMENT_NAME);
        // Missing metadata gives an empty list, so callers can iterate without a null check in
        // that case; otherwise the preview's own list is returned.
        if (metadataResource == null || metadataResource.getAdPreview() == null)
            flags = new ArrayList<>();
        else
            flags = metadataResource.getAdPreview().getFlags();

        return flags;
    }

    public static String GetAdName(VastAd ad) {
        VastCreativeSource metadataResource = (VastCreativeSource) ad.findElement(VastCreativeSource.ELEMENT_NAME);
        if (metadataResource == null  || metadataResource.getAdPreview() == null)
            return null;
        return metadataResource.getAdPreview().getName();
    }

    public static ThumbnailCollection GetAdThumbnails(VastAd ad) {
        VastCreativeSource metadataResource = (VastCreativeSource) ad.findElement(VastCreativeSource.ELEMENT_NAME);
        if (metadataResource == null  || metadataResource.getAdPreview() == null)
            return null;
        return metadataResource.getAdPreview().getThumbnails();
    }
}
