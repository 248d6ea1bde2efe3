/*
 * Reads an AdPreview XML element in one pass over its direct children and stores what it finds in
 * four fields, which the getters then hand out as they are; nothing is parsed later.
 */
package co.brivalix.vast.extensions;

import co.brivalix.contentAppSupport.ThumbnailCollection;
import co.brivalix.vast.DurationParser;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * AdPreview part of the AdMetadata extension: the ad's name, description, flags and thumbnail
 * URLs, shown before an ad is chosen. Each Thumbnail is keyed by its size attribute (Small,
 * Medium, Large).
 */
public class AdPreview {
    private String name;
    private String description;
    private List<String> flags = new ArrayList<String>();
    private ThumbnailCollection thumbnails = new ThumbnailCollection();

    /**
     * Children with other names, including the whitespace text nodes between elements, match no
     * case and are skipped. A repeated Name or Description overwrites the earlier one, and an
     * absent one leaves its field null.
     */
    public AdPreview(Node adPreviewNode) {
        NodeList nodes = adPreviewNode.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            switch (node.getNodeName()) {
                case "Name":
                    name = node.getTextContent().trim();
                    break;
                case "Description":
                    description = node.getTextContent().trim();
                    break;
                case "Flags":
                    // Only Flag children count. Their trimmed text is appended in document order,
                    // so duplicates are kept.
                    NodeList flagNodes = node.getChildNodes();
                    for (int j = 0; j < flagNodes.getLength(); j++) {
                        if (flagNodes.item(j).getNodeName().equals("Flag")) {
                            flags.add(flagNodes.item(j).getTextContent().trim());
                        }
                    }
                    break;
                case "Thumbnails":
                    NodeList thumbNodes = node.getChildNodes();
                    for (int j = 0; j < thumbNodes.getLength(); j++) {
                        Node thumb = thumbNodes.item(j);
                        if (thumb.getNodeName().equals("Thumbnail")) {
                            // The trimmed URL is added under the thumbnail's size attribute.
                            thumbnails.AddThumbnail(thumb.getTextContent().trim(),
                                    DurationParser.getStringAttr(thumb, "size"));
                        }
                    }
                    break;
            }
        }
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returns the field itself, not a copy, so a caller that changes the list changes this
     * preview.
     */
    public List<String> getFlags() {
        return flags;
    }

    public ThumbnailCollection getThumbnails() {
        return thumbnails;
    }
}
