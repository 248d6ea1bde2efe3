package co.brivalix.vast;

import org.w3c.dom.Node;

/**
 * A MediaFile element of a linear creative: the mime type and the URL of one encoding of the
 * video. A missing type reads as "", so the file is never chosen.
 */
public class MediaFile {
	public final String mimeType;
	public final String url;

	public MediaFile(Node mediaFileNode) {
		String type = DurationParser.getStringAttr(mediaFileNode, "type");
		mimeType = type == null ? "" : type;
		// Trimmed so whitespace or line breaks around the URL in the element text do not end up in
		// the URL.
		url = mediaFileNode.getTextContent().trim();
	}
}
