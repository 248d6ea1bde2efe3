package co.brivalix.vast;

import co.brivalix.vast.creative.Creative;
import co.brivalix.vast.extensions.VastElement;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Parses an InLine element: its ad system, error, impression, linear creatives and extensions.
 * The InLine counterpart of WrapperAd.
 */
public class AdSet extends BaseAd {

	public VastAd ad;
	public List<Creative> creatives;
	public List<VastElement> extensions;

	public AdSet(Node vastNode, VastAd ad) throws VASTException {
		super();
		// Set first: the creatives read the ad's tracker parameters while they are parsed.
		this.ad = ad;
		creatives = new ArrayList<Creative>();
		extensions = new ArrayList<VastElement>();

		NodeList children = vastNode.getChildNodes();

		for (int j = 0; j < children.getLength(); j++) {
			Node child = children.item(j);

			// Other child names, including whitespace text nodes, are ignored.
			switch (child.getNodeName()) {
			case "Error":
				// A repeated Error, Impression or AdSystem keeps only the last one.
				error = child.getTextContent();
				break;

			case "Impression":
				impression = new Impression(child, this);
				break;

			case "AdSystem":
				adSystem = child.getTextContent();
				adSystemVersion = DurationParser.getStringAttr(child, "version");
				break;

			case "Creatives":
				parseCreatives(child);
				break;

			case "Extensions":
				// Replaces the list, so only the last Extensions element counts.
				extensions = VastElement.parseExtensions(child);
				break;
			}
		}
	}

	/**
	 * Creatives without a Linear element give no creative and are left out.
	 */
	private void parseCreatives(Node creativesNode) throws VASTException {
		NodeList children = creativesNode.getChildNodes();

		for (int i = 0; i < children.getLength(); i++) {
			Node creativeNode = children.item(i);

			// Only Creative children are parsed; any other node in Creatives is skipped.
			if (creativeNode.getNodeName().equals("Creative")) {
				Creative creative = Creative.create(creativeNode, this);
				if (creative != null) {
					creatives.add(creative);
				}
			}
		}
	}

	/**
	 * The first extension of the given type: the InLine's own extensions first, then those of its
	 * creatives. Null when there is none.
	 */
	public VastElement findExtension(String type) {
		for (VastElement ext : extensions) {
			// Exact, case-sensitive match on the type.
			if (ext.getType().equals(type)) {
				return ext;
			}
		}
		for (Creative creative : creatives) {
			VastElement ext = creative.findExtension(type);
			if (ext != null) {
				return ext;
			}
		}
		return null;
	}
}
