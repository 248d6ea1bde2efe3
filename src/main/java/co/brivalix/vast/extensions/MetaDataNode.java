/*
 * Parses a user-action or metadata element into strings for display, store and notification use,
 * and holds an icon bitmap for the parsed image URL. The constructor fills fields in document
 * order and calls loadImage whenever it meets an image URL. loadImage either sets the default icon
 * at once or starts a background thread (URL or SDK-resource loader) that writes the
 * package-private icon field later. getTarget turns the parsed platform, store and destination
 * data into a cached IntentGroup.
 */
package co.brivalix.vast.extensions;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import co.brivalix.errorhandling.SDKException;
import co.brivalix.localstore.ResourceStore;
import co.brivalix.sdk.BrivalixSDK;
import co.brivalix.vast.extras.IntentGroup;
import co.brivalix.vast.extras.IntentSpec;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MetaDataNode {

    private String name;
    private String description;
    /**
     * Package-private so the loader threads can read it.
     */
    String imageUrl;
    private String destinationUrl;
    private String notificationTitle;
    private String notificationText;

    private Map<String, String> platformUrls = new HashMap<String, String>();
    private String store;
    private String storeData;
    private String appId;

    /**
     * Written by loader threads after construction. It can therefore still be null while a load is
     * running, or when decoding yields no bitmap.
     */
    Bitmap icon;
    private IntentGroup target;

    public MetaDataNode(Node metaDataElement){
        NodeList nodes;
        // A UserAction element's fields sit one level deeper, under its first child node.
        if (metaDataElement.getNodeName().equals("UserAction")) {
            nodes = metaDataElement.getFirstChild().getChildNodes();
        } else {
            nodes = metaDataElement.getChildNodes();
        }


        for (int i = 0;i<nodes.getLength();i++){
            Node node = nodes.item(i);
            if(node.getNodeName().equals("Name")){
                name = node.getTextContent().trim();
            } else if (node.getNodeName().equals("Description")) {
                description = node.getTextContent().trim();
            } else if (node.getNodeName().equals("ImageURL")) {
                imageUrl = node.getTextContent().trim();
                // loadImage runs right away, so each ImageURL or notification Image met starts its
                // own load, and whichever load finishes last sets icon.
                loadImage();
            } else if (node.getNodeName().equals("DestinationURL")) {
                destinationUrl = node.getTextContent().trim();
            } else if (node.getNodeName().equals("Platforms")) {
                NodeList platformsNodes = node.getChildNodes();
                for (int pi = 0;pi<platformsNodes.getLength();pi++){
                    Node platformElement = platformsNodes.item(pi);
                    // Each Platform maps its first child's node name to that child's untrimmed
                    // text. For example, an Android child gives the key "Android".
                    if(platformElement.getNodeName().equals("Platform") && platformElement.getChildNodes().getLength() > 0) {
                        Node platformDestination = platformElement.getFirstChild();
                        platformUrls.put(platformDestination.getNodeName(), platformDestination.getTextContent());
                    }
                }
            } else if (node.getNodeName().equals("Notification")) {
                NodeList notificationNodes = node.getChildNodes();
                for (int ni = 0; ni < notificationNodes.getLength(); ni++) {
                    Node notificationElement = notificationNodes.item(ni);
                    if (notificationElement.getNodeName().equals("Title")) {
                        notificationTitle = notificationElement.getTextContent().trim();
                    } else if (notificationElement.getNodeName().equals("Text")) {
                        notificationText = notificationElement.getTextContent().trim();
                    } else if (notificationElement.getNodeName().equals("Image")) {
                        imageUrl = notificationElement.getTextContent().trim();
                        loadImage();
                    }
                }
            } else if (node.getNodeName().equals("Store")) {
                store = node.getTextContent().trim();
            } else if (node.getNodeName().equals("StoreData")) {
                storeData = node.getTextContent().trim();
            } else if (node.getNodeName().equals("AppID")) {
                appId = node.getTextContent().trim();
            }
        }

        // Runs after the loop, so a non-empty StoreData replaces any Android URL from Platforms,
        // whatever their order in the document.
        if (storeData != null && storeData.length() > 0) {
            platformUrls.put("Android", storeData);
        }
    }

    private void loadImageFromUrl() {
        new Thread(new UrlImageLoader(this)).start();
    }

    private void loadImageFromResource() {
        new Thread(new SdkResourceImageLoader(this)).start();
    }

    /**
     * When DefaultIcon.png cannot be opened, it reports the error to the SDK and returns null. An
     * opened stream is closed in every case, and close errors are ignored.
     */
    final Bitmap loadDefaultIcon() {
        Bitmap result = null;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        InputStream defaultIcon = ResourceStore.openResource("DefaultIcon.png");
        if (defaultIcon != null) {
            try {
                result = BitmapFactory.decodeStream(defaultIcon);
            } finally {
                try { defaultIcon.close(); } catch(Exception ignore) { }
            }
        } else {
            BrivalixSDK.HandleError(new SDKException("Error loading default image for notification"));
        }
        return result;
    }

    public String getName(){
        return name;
    }

    public String getPlatformUrl(String platformName) {
        return platformUrls.get(platformName);
    }

    public String getDescription(){
        return description;
    }

    public String getImageUrl(){
        return imageUrl;
    }

    public String getDestinationUrl(){
        return destinationUrl;
    }

    public String getNotificationTitle(){
        return notificationTitle;
    }

    public String getNotificationText(){
        return notificationText;
    }

    public String getStore(){
        return store;
    }

    public String getStoreData(){
        return storeData;
    }

    public String getAppId(){
        return appId;
    }

    public Bitmap getIcon(){
    return icon;
    }


    public void loadImage() {
        boolean isLoading = false;
        if (imageUrl != null) {
            String[] imageUrlParts = imageUrl.split(":");
            if (imageUrlParts != null && imageUrlParts.length >= 2) {
                switch (imageUrlParts[0].toLowerCase()) {
                    case "sdkresource":
                        loadImageFromResource();
                        isLoading = true;
                        break;
                    case "http":
                    case "https":
                        loadImageFromUrl();
                        isLoading = true;
                        break;
                }
            }
        }
        if (!isLoading) {
            icon = loadDefaultIcon();
        }
    }


    /**
     * Builds the target once and caches it, taking the first non-empty source in this order: the
     * Android platform URL, storeData, store with appId, then destinationUrl. When none is set it
     * returns null, and the next call tries again.
     */
    public IntentGroup getTarget(){
        if (target == null) {
            String androidUrl = platformUrls.get("Android");
            if (androidUrl != null && androidUrl.length() > 0) {
                target = new IntentGroup(androidUrl);
            } else if (storeData != null && storeData.length() > 0) {
                target = new IntentGroup(storeData);
            } else if (store != null && store.length() > 0 && appId != null && appId.length() > 0) {
                target = new IntentGroup(new IntentSpec(store, appId));
            } else if (destinationUrl != null && destinationUrl.length() > 0) {
                target = new IntentGroup(new IntentSpec(destinationUrl));
            }
        }
        return target;
    }
}
