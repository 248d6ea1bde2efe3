/*
 * Parses a spherical precard element for its duration and Image URL, downloads the image on a
 * background thread, and decodes it into a Texture on demand. The loaded latch opens when the
 * download ends, or at once when there is no image. Callers should therefore call awaitLoaded
 * before getImage.
 */
package co.brivalix.vast.extensions;

import co.brivalix.sdk.render.Texture;
import co.brivalix.vast.DurationParser;

import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SphericalPreCard extends VastElement {
    public static final String ELEMENT_NAME = "SphericalPreCard";

    public float duration;
    public String imageUrl;


    byte[] imageBytes;
    private Texture decodedImage = null;
    public final CountDownLatch loaded;

    public SphericalPreCard(Node node) {
        duration = DurationParser.getFloatAttrOrDefault(node, "Duration", 5);

        loaded = new CountDownLatch(1);
        NodeList nodes = node.getChildNodes();
        for (int j=0; j<nodes.getLength(); j++) {
            Node child = nodes.item(j);
            switch (child.getNodeName()){
                case "Image":
                    imageUrl = child.getTextContent().trim();
                    break;
            }
        }
        // Without an Image child the latch is released here, so awaitLoaded never blocks for an
        // image-less card.
        if (imageUrl != null) {
            startLoading();
        } else {
            loaded.countDown();
        }
    }

    public void startLoading() {
        new Thread(new SphericalPreCardLoader(this)).start();
    }

    @Override
    public String getType() {
        return ELEMENT_NAME;
    }

    public Texture getImage() {
        // Decodes only on the first call that finds bytes. It returns null before the download
        // finishes or when no bytes were fetched.
        if (decodedImage == null && imageBytes != null) {
            decodedImage = Texture.fromImageStream(ByteBuffer.wrap(imageBytes));
        }
        return  decodedImage;
    }

    public void awaitLoaded() {
        try {
            loaded.await();
        } catch (InterruptedException e) {
            // interruption just ends the wait
        }
    }
}
