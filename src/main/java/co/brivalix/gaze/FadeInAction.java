/*
 * Per-frame fade that raises the cursor's fadeLevel by three per second, clamps it at 1, sets
 * visibility Static and stops.
 */
package co.brivalix.gaze;

import co.brivalix.events.FrameResult;
import co.brivalix.events.FrameUpdater;

class FadeInAction implements FrameUpdater {

	FadeInAction(GazeCursor owner){
		this.owner = owner;
	}
	
	final GazeCursor owner;
	
	@Override
	public FrameResult update(float seconds) {
		// For example, 0.4 with dt 0.1 gives 0.7; a full fade from 0 takes about a third of a
		// second.
		owner.fadeLevel += seconds * 3;
		if(owner.fadeLevel >= 1){
			owner.fadeLevel = 1;
			owner.visibilityState = GazeCursor.FadeState.Static;
			return FrameResult.stop();
		}

		return null;
	}

}
