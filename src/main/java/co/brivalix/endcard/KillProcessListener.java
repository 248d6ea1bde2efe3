/*
 * Runs once the headset is taken off after an install-now choice. It clears the ad unit's result,
 * reports the ad as finished, starts the chosen action's store intents, then kills the app
 * process. isFinished returns true, so it is a one-shot listener.
 */
package co.brivalix.endcard;

import co.brivalix.ads.AdExitReason;
import co.brivalix.ads.AdViewResult;
import co.brivalix.events.EventListener;
import co.brivalix.sdk.BrivalixSDK;
import co.brivalix.sdk.PlatformType;

class KillProcessListener implements EventListener 
{
	final EndcardJavascriptCallbacks callbacks;
	final EndcardNotifier notifier;
	
	KillProcessListener(EndcardJavascriptCallbacks callbacks, EndcardNotifier notifier)
	{
		this.callbacks = callbacks;
		this.notifier = notifier;
	}

	@Override
	public void onEvent(Object[] data)
	{
		callbacks._adUnit.clearResult();
		
		BrivalixSDK.Ads.OnAdFinished(new AdViewResult(true, AdExitReason.AD_FINISHED));
		
		// Uses the index stored by the first DoActionNow.
		notifier.runCreativeAction(callbacks._downloadNowIndex);
		
		// Both branches end the current process, so nothing after this call runs.
		if(BrivalixSDK.GetVRPlatform().getVRRenderer() == PlatformType.Cardboard)
		{
			//Hard kill
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		else
		{
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		
	}

	@Override
	public boolean isFinished()
	{
		return true;
	}
}
