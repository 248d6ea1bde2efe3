// STAND-IN for com.google.vr.sdk.base.GvrActivity of the Google VR SDK (com.google.vr:sdk-base), a device
// runtime no registry serves. Only the members the project calls.
package com.google.vr.sdk.base;

import android.app.Activity;

/**
 * Stand-in: an Activity that holds the GvrView it shows.
 */
public class GvrActivity extends Activity {
	private GvrView gvrView;

	public void setGvrView(GvrView gvrView) {
		this.gvrView = gvrView;
	}

	/** Called when the viewer's trigger is pressed; the runtime has no trigger here. */
	public void onCardboardTrigger() {
	}
}
