/*
 * Keeps the end card's gazeTarget in step with the page: a null payload clears it, a Vector4
 * becomes a new GazeTarget, and isFinished stays false so every report is heard.
 */
package co.brivalix.endcard;

import co.brivalix.events.EventListener;
import math.Vector4;

class GazeTargetListener implements EventListener {

	final Endcard endcard;
	
	GazeTargetListener(
		Endcard endcard
	) {
		this.endcard = endcard;
	}
		
	@Override
	public void onEvent(Object[] data)
	{
		if(data[0] == null)
			endcard.gazeTarget = null;
		else
		{
			Vector4 bounds = (Vector4)data[0];
			endcard.gazeTarget = new GazeTarget(this,bounds);
		}
	}

	@Override
	public boolean isFinished()
	{
		return false;
	}
}
