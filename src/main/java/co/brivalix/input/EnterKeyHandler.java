/*
 * Bound to button A, it forwards any press as the named NAV_ENTER event.
 */
package co.brivalix.input;

class EnterKeyHandler implements KeyListener {

	final NavigationInput parent;
	
	EnterKeyHandler(NavigationInput parent) {
		this.parent = parent;
	}
	
	public void onKey(int code) {
		parent.fireNamed(NavigationInput.NAV_ENTER);
	}

}
