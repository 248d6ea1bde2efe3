/*
 * A Creative subtype whose constructor reads nothing from its node.
 */
package co.brivalix.vast.creative;

import org.w3c.dom.Node;

public class NonLinearCreative extends Creative {

	protected NonLinearCreative(Node root) {
	}

}
