/*
 * A handler whose onError ignores every exception, used where error output is not wanted.
 */
package co.brivalix.errorhandling;

import co.brivalix.sdk.SDKConfig;

public class NoOpErrorHandler extends ErrorHandler {

	public NoOpErrorHandler(SDKConfig config) {
		super(config);	
	}

	@Override
	public void onError(SDKException e) { }
}
