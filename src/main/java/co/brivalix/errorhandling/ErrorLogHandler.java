/*
 * Writes each handled exception's message to the Android error log, and also prints its stack
 * trace when the SDK app ID equals the test literal.
 */
package co.brivalix.errorhandling;

import android.util.Log;

import co.brivalix.sdk.BrivalixSDK;
import co.brivalix.sdk.SDKConfig;

public class ErrorLogHandler extends ErrorHandler {
	
	public ErrorLogHandler(SDKConfig config) {
		super(config);	
	}

	@Override
	protected void onError(SDKException e) {
		Log.e("ErrorHandler", e.getMessage());
		if(BrivalixSDK.GetAppID() != null && BrivalixSDK.GetAppID().equals("test-app-id")) {
			e.printStackTrace();
		}
	}
}
