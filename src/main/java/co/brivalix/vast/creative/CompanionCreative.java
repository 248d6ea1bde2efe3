/*
 * A Creative subtype whose constructor reads nothing from its node.
 */
package co.brivalix.vast.creative;

import org.w3c.dom.Node;

public class CompanionCreative extends Creative {

	protected CompanionCreative(Node root) {
	}
}
