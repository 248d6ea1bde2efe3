/*
 * Stores the first event argument, an Integer duration in milliseconds, in the owning
 * ProgressBar's durationMs and never reports itself finished.
 */
package co.brivalix.sdk.overlay;

import co.brivalix.events.EventListener;

class MediaStartedListener implements EventListener
{
	final ProgressBar owner;

	MediaStartedListener(ProgressBar owner)
	{
		this.owner = owner;
	}

	@Override
	public void onEvent(Object[] args)
	{
		owner.durationMs = (Integer) args[0];
	}

	@Override
	public boolean isFinished()
	{
		return false;
	}
}
