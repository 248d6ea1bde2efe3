/*
 * Per-frame animation that subtracts elapsed seconds from the cursor's slideLevel until it reaches
 * 0, then sets reticleState Static and stops.
 */
package co.brivalix.gaze;

import co.brivalix.events.FrameResult;
import co.brivalix.events.FrameUpdater;

class SlideOutAction implements FrameUpdater {

	SlideOutAction(GazeCursor owner){
		this.owner = owner;
	}

	final GazeCursor owner;

	@Override
	public FrameResult update(float seconds) {
		owner.slideLevel -= seconds;
		if(owner.slideLevel <= 0){
			owner.slideLevel = 0;
			owner.reticleState = GazeCursor.FadeState.Static;
			return FrameResult.stop();
		}

		return null;
	}

}
