/*
 * Applies the forced-visibility flag carried in the event: true shows the cursor, false hides the
 * cursor and the reticle; it never finishes.
 */
package co.brivalix.gaze;

import co.brivalix.events.EventListener;

class ForcedStateListener implements EventListener {
	
	ForcedStateListener(GazeCursor owner){
		this.owner = owner;
	}
	
	final GazeCursor owner;
	
	@Override
	public void onEvent(Object[] evt){
		// evt must hold a Boolean at index 0.
		owner.forcedVisible = (Boolean)evt[0];

		if (owner.forcedVisible)
			owner.showCursor();
		else{
			owner.hideCursor();
			owner.hideReticle();
		}
	}
	
	@Override
	public boolean isFinished(){
		return false;
	}
}
