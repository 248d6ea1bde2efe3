/*
 * Bound to D-pad left, it forwards any press as the named NAV_LEFT event.
 */
package co.brivalix.input;

class LeftKeyHandler implements KeyListener {

	final NavigationInput parent;
	
	LeftKeyHandler(NavigationInput parent) {
		this.parent = parent;
	}
	
	public void onKey(int code) {
		parent.fireNamed(NavigationInput.NAV_LEFT);
	}

}
