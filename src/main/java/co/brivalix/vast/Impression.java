package co.brivalix.vast;

import org.w3c.dom.Node;

/**
 * An Impression element of an ad body: the URL pinged once the ad has been shown.
 */
public class Impression {
	public final String url;

	public Impression(Node impressionNode, BaseAd ad) {
		// Trimmed so whitespace around the URL in the element text is not part of the ping.
		url = impressionNode.getTextContent().trim();
	}

	public void fire() {
		CallbackPinger.ping(url);
	}
}
