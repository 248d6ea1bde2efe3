/*
 * Bound to D-pad right, it forwards any press as the named NAV_RIGHT event.
 */
package co.brivalix.input;

class RightKeyHandler implements KeyListener {

	final NavigationInput parent;
	
	RightKeyHandler(NavigationInput parent) {
		this.parent = parent;
	}
	
	public void onKey(int code) {
		parent.fireNamed(NavigationInput.NAV_RIGHT);
	}

}
