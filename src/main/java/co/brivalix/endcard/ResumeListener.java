/*
 * Registered by DoActionNow for OnActivityResumed. On the first resume it queues a ResumeTask on
 * the ad unit and then reports itself finished, so it runs once.
 */
package co.brivalix.endcard;

import co.brivalix.ads.AdUnit;
import co.brivalix.events.EventListener;

class ResumeListener implements EventListener {

	final EndcardJavascriptCallbacks callbacks;
	final AdUnit adUnit;
	
	ResumeListener(
			EndcardJavascriptCallbacks callbacks
	) {
		this.callbacks = callbacks;
		adUnit = callbacks._adUnit;
	}
			
 @Override
  public void onEvent(Object[] data)
  {
    callbacks._adUnit.enqueue(new ResumeTask(this));
  }
  @Override
  public boolean isFinished()
  {
    return true; //Just run once
  }

  
}
