/*
 * Parses an AdMetadata element into an AdPreview and a list of MetaDataNode user actions, and
 * keeps a serialized XML copy of the element. The constructor serializes first. That step strips
 * whitespace-only text nodes from the element's subtree, so the child walk that follows, and each
 * MetaDataNode, see only the remaining nodes.
 */
package co.brivalix.vast.extensions;

import co.brivalix.errorhandling.SDKException;
import co.brivalix.sdk.BrivalixSDK;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class VastCreativeSource extends VastElement {
    public static final String ELEMENT_NAME = "AdMetadata";
    private String xml;

    private List<MetaDataNode> userActions;

    private AdPreview adPreview;

    public VastCreativeSource(Node metaDataElement){
        userActions = new ArrayList<MetaDataNode>();
        // Must stay before the walk: once indentation text is gone, a UserAction's first child is
        // not a whitespace text node, and MetaDataNode reads its fields from that first child.
        captureXml(metaDataElement,true,false);
        NodeList nodes = metaDataElement.getChildNodes();
        for (int i = 0;i<nodes.getLength();i++) {
            Node child = nodes.item(i);
            // A repeated AdPreview replaces the earlier one. Only UserAction children of
            // UserActions become user actions.
            if (child.getNodeName().equals("AdPreview")) {
                adPreview = new AdPreview(child);
            } else if (child.getNodeName().equals("UserActions")){
                NodeList userNodes = child.getChildNodes();
                for (int j = 0;j<userNodes.getLength();j++) {
                    Node userActionNode = userNodes.item(j);
                    if (userActionNode.getNodeName().equals("UserAction")){
                        userActions.add(new MetaDataNode(userActionNode));
                    }
                }
            }
        }
    }

    public AdPreview getAdPreview() {
        return adPreview;
    }

    /**
     * Serializes node into xml. It first removes the whitespace-only text nodes under node (and
     * only there), so the caller's tree is changed.
     */
    public void captureXml(final Node node, final boolean ignoreDeclaration, final boolean prettyPrint){
        if (node == null) {
            throw new IllegalArgumentException("node is null.");
        }

        try
        {
            // remove blank text nodes from this element
            XPathFactory xpathFactory = XPathFactory.newInstance();
            // XPath to find empty text nodes.
            XPathExpression xpathExp = xpathFactory.newXPath().compile(
                    ".//text()[normalize-space()='']");
            NodeList emptyTextNodes = (NodeList)
                    xpathExp.evaluate(node, XPathConstants.NODESET);

            // Remove each empty text node from document.
            for (int i = 0; i < emptyTextNodes.getLength(); i++) {
                Node emptyTextNode = emptyTextNodes.item(i);
                // Removal happens before serialization, so it stays in place even if the transform
                // below fails.
                emptyTextNode.getParentNode().removeChild(emptyTextNode);
            }

            // create string from xml tree
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");

            if(ignoreDeclaration)
                transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");

            if(prettyPrint)
            {
                transformer.setOutputProperty(OutputKeys.INDENT, "yes");
                // Sets four spaces per nesting level on transformers that honor this Apache
                // extension key.
                transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
            }

            StringWriter sw = new StringWriter();
            transformer.transform(new DOMSource(node), new StreamResult(sw));
            // Only a successful transform assigns xml. On either exception the error is reported
            // to the SDK and xml keeps its previous value, which is null when called from the
            // constructor.
            xml = sw.toString();
        }
        catch (final TransformerException ex)
        {
            BrivalixSDK.HandleError(new SDKException("Unable to save AdMetadata XML source string", ex));
        } catch (XPathExpressionException e) {
            BrivalixSDK.HandleError(new SDKException("Unable to save AdMetadata XML source string", e));
        }
    }

    @Override
    public String getType() { return ELEMENT_NAME; }

    public List<MetaDataNode> getUserActions() {
        return userActions;
    }

    public String getXml() { return xml; }
}
