/*
 * Wraps a scene extension element: it reads the name and version attributes through DurationParser
 * and keeps the element's trimmed text as content.
 */
package co.brivalix.vast.extensions;

import co.brivalix.vast.DurationParser;

import org.w3c.dom.Node;

public class BrivalixScene extends VastElement {
    public static final String ELEMENT_NAME = "BrivalixScene";
    public String name;
    public String version;
    public String content;

    public BrivalixScene(Node brivalixSceneNode) {
        name = DurationParser.getStringAttr(brivalixSceneNode, "name");
        version = DurationParser.getStringAttr(brivalixSceneNode,"version");
        // getTextContent joins the text of all descendants, so nested markup is flattened into one
        // string.
        content = brivalixSceneNode.getTextContent().trim();
    }

    @Override
    public String getType() {
        return ELEMENT_NAME;
    }
}
