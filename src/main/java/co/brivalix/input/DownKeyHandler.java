/*
 * Bound to D-pad down, it forwards any press as the named NAV_DOWN event.
 */
package co.brivalix.input;

class DownKeyHandler implements KeyListener {

	final NavigationInput parent;
	
	DownKeyHandler(NavigationInput parent) {
		this.parent = parent;
	}
	
	public void onKey(int code) {
		parent.fireNamed(NavigationInput.NAV_DOWN);
	}

}
