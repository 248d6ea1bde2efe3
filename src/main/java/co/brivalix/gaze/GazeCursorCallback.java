/*
 * Enter-key listener that resets the state of the currently hovered target, if there is one.
 */
package co.brivalix.gaze;

import co.brivalix.input.KeyListener;

class GazeCursorCallback implements KeyListener {
	GazeCursorCallback(GazeCursor owner){
		this.owner = owner;
	}
	final GazeCursor owner;

	@Override
	public void onKey(int key) {
		if(owner.hoveredTarget != null)
			owner.hoveredTarget.resetState();
	}
}
