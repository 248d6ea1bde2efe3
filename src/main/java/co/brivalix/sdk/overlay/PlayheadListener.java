/*
 * Turns each playhead event's Integer position into the owning ProgressBar's progress fraction,
 * and skips events while durationMs is still 0.
 */
package co.brivalix.sdk.overlay;

import co.brivalix.events.EventListener;

class PlayheadListener implements EventListener
{
	final ProgressBar owner;

	PlayheadListener(ProgressBar owner)
	{
		this.owner = owner;
	}

	@Override
	public void onEvent(Object[] args)
	{

		if (owner.durationMs == 0)
		{
			return;
		}

		// The float cast makes this a float division: 15000 over 30000 gives 0.5, where integer
		// division would give 0.
		owner.progress = (float) (Integer) args[0] / owner.durationMs;
	}

	@Override
	public boolean isFinished()
	{
		return false;
	}
}
