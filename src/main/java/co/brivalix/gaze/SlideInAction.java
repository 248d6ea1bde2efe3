/*
 * Per-frame animation that adds elapsed seconds to the cursor's slideLevel until it reaches
 * slideTarget, then sets reticleState Static and stops.
 */
package co.brivalix.gaze;

import co.brivalix.events.FrameResult;
import co.brivalix.events.FrameUpdater;

class SlideInAction implements FrameUpdater {

	SlideInAction(GazeCursor owner){
		this.owner = owner;
	}

	final GazeCursor owner;

	@Override
	public FrameResult update(float seconds) {
		owner.slideLevel += seconds;
		if(owner.slideLevel >= owner.slideTarget){
			owner.slideLevel = owner.slideTarget;
			owner.reticleState = GazeCursor.FadeState.Static;
			return FrameResult.stop();
		}

		return null;
	}

}
