/*
 * Base type for the extension objects built from VAST XML, and the factory that builds them.
 * parseExtensions walks the direct children of a container and picks those named Extension;
 * parseCreativeExtensions does the same for CreativeExtension. Both hand each picked child to
 * createExtension, which maps the first recognized grandchild element name to a subclass.
 * Subclasses report their kind through getType.
 */
package co.brivalix.vast.extensions;

import co.brivalix.vast.extras.AppMetaData;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class VastElement {
    public static List<VastElement> parseExtensions(Node extensionsElement){
        ArrayList<VastElement> extensions = new ArrayList<VastElement>();

        NodeList extensionNodes = extensionsElement.getChildNodes();
        for (int i = 0; i < extensionNodes.getLength(); i++) {
            Node extensionNode = extensionNodes.item(i);
            if (extensionNode.getNodeName().equals("Extension")) {
                VastElement createdExtension = createExtension(extensionNode);
                // Wrappers holding no recognized element yield null and are skipped, so the list
                // can be shorter than the wrapper count, or empty.
                if(createdExtension != null) {
                    extensions.add(createdExtension);
                }
            }
        }

        return extensions;
    }

    public static List<VastElement> parseCreativeExtensions(Node extensionsElement){
        ArrayList<VastElement> extensions = new ArrayList<VastElement>();

        NodeList extensionNodes = extensionsElement.getChildNodes();
        for (int i = 0; i < extensionNodes.getLength(); i++) {
            Node extensionNode = extensionNodes.item(i);
            if (extensionNode.getNodeName().equals("CreativeExtension")) {
                VastElement createdExtension = createExtension(extensionNode);
                if(createdExtension != null) {
                    extensions.add(createdExtension);
                }
            }
        }

        return extensions;
    }

    private static VastElement createExtension(Node extensionNode) {
        VastElement createdExtension = null;
        NodeList subNodes = extensionNode.getChildNodes();
        // Only the first recognized child counts. For example, children [whitespace text, Foo,
        // BillableEvent, BrivalixScene] skip the first two and return a TrackingEvent.
        for (int j=0; j<subNodes.getLength(); j++) {
            Node child = subNodes.item(j);

            switch(child.getNodeName()){
                case BrivalixScene.ELEMENT_NAME:
                    createdExtension = new BrivalixScene(child);
                    break;
                case TrackingEvent.ELEMENT_NAME:
                    createdExtension = new TrackingEvent(child);
                    break;
                case SkipButtonEvent.LIKE_BUTTON:
                case SkipButtonEvent.SKIP_BUTTON:
                    createdExtension = new SkipButtonEvent(child);
                    break;
                case EndcardData.ELEMENT_NAME:
                    createdExtension = new EndcardData(child);
                    break;
                case AppMetaData.NAME:
                    createdExtension = new AppMetaData(child);
                    break;
                case BrivalixPrecard.ELEMENT_NAME:
                    createdExtension = new BrivalixPrecard(child);
                    break;
                case VastCreativeSource.ELEMENT_NAME:
                    createdExtension = new VastCreativeSource(child);
                    break;
                case SphericalPreCard.ELEMENT_NAME:
                    createdExtension = new SphericalPreCard(child);
                    break;
                default:
                    // continue applies to the enclosing for loop and moves to the next child. The
                    // break after the switch ends the loop once an extension is built.
                    continue;
            }
            break;
        }
        // null when no child matches any case.
        return createdExtension;
    }

    /**
     * SkipButtonEvent returns the element name it was parsed from. The other subclasses in this
     * package return their ELEMENT_NAME constant.
     */
    public abstract String getType();
}
