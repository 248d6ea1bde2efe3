/*
 * Holds a page-reported gaze rectangle as a HoverState: the visual lifecycle calls do nothing, and
 * getColor hands back the x, y, w, h bounds.
 */
package co.brivalix.endcard;

import co.brivalix.gaze.HoverState;
import math.Vector4;

class GazeTarget implements HoverState
{
	final GazeTargetListener listener;
	final Vector4 bounds;
	
	GazeTarget(GazeTargetListener listener, Vector4 bounds)
	{
		this.listener = listener;
		this.bounds = bounds;
	}

	@Override
	public void advance(float dt)
	{
		
	}

	@Override
	public void show()
	{
		
	}

	@Override
	public void hide()
	{

	}

	@Override
	public void resetState()
	{

	}

	@Override
	public Vector4 getColor()
	{
		return bounds;
	}
	
}
