/*
 * Base type for a parsed VAST creative, with a factory that builds the concrete subtype. create
 * reads the common attributes and scans the children. A Linear child becomes a VastInlineAd, and
 * the shared attributes, ad and extensions are then copied onto it.
 */
package co.brivalix.vast.creative;

import co.brivalix.vast.AdSet;
import co.brivalix.vast.DurationParser;
import co.brivalix.vast.VASTException;
import co.brivalix.vast.extensions.VastElement;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class Creative {

	public String id;
	public int sequence;
	public String adId;
	public String apiFramework;
	public List<VastElement> extensions;
	public AdSet ad;
	
	public static Creative create(Node root, AdSet ad) throws VASTException {
		Creative result = null;
		String id = DurationParser.getStringAttr(root, "id");
		// A missing sequence is 0, and a non-numeric one throws VASTException.
		int sequence = DurationParser.getIntAttr(root, "sequence");
		String adId = DurationParser.getStringAttr(root, "AdID");
		String apiFramework = DurationParser.getStringAttr(root, 
				"apiFramework");
		List<VastElement> extensions = null;
		
		
		NodeList children = root.getChildNodes();
		
		for (int j = 0; j < children.getLength(); j++) {
			Node child = children.item(j);
			switch ( child.getNodeName() ) {
			case "Linear":
				// If several Linear children exist, the last one wins. Companion and non-linear
				// children create nothing.
				result = new VastInlineAd(child, ad);
				break;
				
			case "CompanionAds":
				break;
			case "NonLinearAds":
				break;
				
			case "CreativeExtensions":
				extensions = VastElement.parseCreativeExtensions(child);
				break;
			}
		}
		
		// Null is returned when there is no Linear child, and the attributes read above are then
		// dropped.
		if ( result != null ) {
			result.id = id;
			result.sequence = sequence;
			result.adId = adId;
			result.apiFramework = apiFramework;
			result.ad = ad;
			
			// Every creative returned by create has a non-null extensions list.
			if (extensions == null) {
				result.extensions = new ArrayList<VastElement>();
			} else {
				result.extensions = extensions;
			}
		}
		
		return result;
	}
	
	public VastElement findExtension(String type) {
		if ( extensions != null ) {
			for (VastElement ext : extensions) {
				// Returns the first extension whose type matches.
				if (ext.getType().equals(type)) {
					return ext;
				}
			}
		}
		
		return null;
	}
}
