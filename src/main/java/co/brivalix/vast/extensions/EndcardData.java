/*
 * Fills the end-card fields by matching direct children by name and trimming their text. A field
 * whose child is absent stays null.
 */
package co.brivalix.vast.extensions;

import co.brivalix.vast.DurationParser;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * BrivalixEndcard extension holding the end-card duration, page URL, extra script and JSON payload.
 */
public class EndcardData extends VastElement {
    public static final String ELEMENT_NAME = "BrivalixEndcard";
    public float duration;
    public String url;
    public String extraJs;
    public String jsonData;

    public EndcardData(Node node) {
        // 10 is the fallback handed to the parser for the duration attribute.
        duration = DurationParser.getFloatAttrOrDefault(node, "duration", 10);

        NodeList nodes = node.getChildNodes();
        // Children with other names fall through the switch. A repeated name keeps its last value.
        for (int j=0; j<nodes.getLength(); j++) {
            Node child = nodes.item(j);
            switch (child.getNodeName()){
                case "URL":
                    url = child.getTextContent().trim();
                    break;
                case "ExtraJS":
                    extraJs = child.getTextContent().trim();
                    break;
                case "JsonData":
                    jsonData = child.getTextContent().trim();
                    break;
            }
        }
    }

    @Override
    public String getType() {
        return ELEMENT_NAME;
    }
}
