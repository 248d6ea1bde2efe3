/*
 * Bound to D-pad up, it forwards any press as the named NAV_UP event.
 */
package co.brivalix.input;

class UpKeyHandler implements KeyListener {

	final NavigationInput parent;
	
	UpKeyHandler(NavigationInput parent) {
		this.parent = parent;
	}
	
	public void onKey(int code) {
		parent.fireNamed(NavigationInput.NAV_UP);
	}

}
