/*
 * Parses a SkipButton or LikeButton element into timing values and an optional on-screen Position.
 * getType reports which of the two it was by returning the element name.
 */
package co.brivalix.vast.extensions;

import co.brivalix.vast.DurationParser;
import co.brivalix.vast.VASTException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SkipButtonEvent extends VastElement {

    public static final String SKIP_BUTTON = "SkipButton";
    public static final String LIKE_BUTTON = "LikeButton";
    public String buttonType;
    public float offset;
    public float gazeSeconds;
    public Position position;


    public SkipButtonEvent(Node node) {
        buttonType = node.getNodeName();
        // 5 and 2.5 are the fallbacks passed to the parser when offset or gazeSeconds is missing.
        offset = DurationParser.getFloatAttrOrDefault(node, "offset", 5);
        gazeSeconds = DurationParser.getFloatAttrOrDefault(node, "gazeSeconds", 2.5f);

        position = null;

        NodeList nodes = node.getChildNodes();
        for (int j=0; j<nodes.getLength(); j++) {
            Node child = nodes.item(j);
            switch (child.getNodeName()){
                case Position.ELEMENT_NAME:
                    // position stays null when there is no Position child or its attributes fail
                    // to parse. With several Position children, the last one decides.
                    try {
                        position = new Position(child);
                    } catch (VASTException e) {
                        position = null;
                    }
                    break;
            }
        }
    }

    @Override
    public String getType() { return buttonType; }
}
