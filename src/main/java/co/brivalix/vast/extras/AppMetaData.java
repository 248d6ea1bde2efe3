/*
 * Wraps an XML node as a VAST element of type AppMetaData, building a MetaDataNode from it only
 * when the node has at least one child node; otherwise getMetaData returns null.
 */
package co.brivalix.vast.extras;

import co.brivalix.vast.extensions.MetaDataNode;
import co.brivalix.vast.extensions.VastElement;
import org.w3c.dom.Node;

public class AppMetaData extends VastElement {
    public final static String NAME = "AppMetaData";

    private MetaDataNode metaData = null;

    public AppMetaData(Node node){
        if (node.getChildNodes() != null && node.getChildNodes().getLength() > 0){
            metaData = new MetaDataNode(node);
        }else{
            metaData = null;
        }

    }

    public MetaDataNode getMetaData() {
        return metaData;
    }

    @Override
    public String getType() {
        return NAME;
    }
}
