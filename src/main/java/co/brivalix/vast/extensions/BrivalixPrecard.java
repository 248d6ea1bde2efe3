/*
 * Builds a precard extension from a DOM element by keeping the trimmed text of its URL child. It
 * then classifies that URL by its file extension through isHtml and its negation.
 */
package co.brivalix.vast.extensions;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BrivalixPrecard extends VastElement {
    public static final String ELEMENT_NAME = "BrivalixPrecard";

    public String url;

    public BrivalixPrecard(Node brivalixPrecardNode) {
        NodeList nodes = brivalixPrecardNode.getChildNodes();
        // When several URL children exist, the last one wins. Every other child, including
        // whitespace text, is ignored.
        for (int j=0; j<nodes.getLength(); j++) {
            Node child = nodes.item(j);
            switch (child.getNodeName()){
                case "URL":
                    url = child.getTextContent().trim();
                    break;
            }
        }

        validate();
    }


    private void validate() {
        if (isHtml()) {
        }
    }

    public boolean isHtml() {
        // Example: "Cards/Intro.HTML" lowercases to "cards/intro.html" and splits on dots into
        // three chunks. The last chunk, "html", matches. A URL with no dot forms one chunk, which
        // is compared whole.
        String lowerCaseUrl = url.toLowerCase();
        String[] chunks = lowerCaseUrl.split("\\.");
        String extension = chunks[chunks.length - 1];
        return extension.equals("html");
    }
    @Override
    public String getType() {
        return ELEMENT_NAME;
    }

    public boolean isNotHtml() {
        return !isHtml();
    }
}
