/*
 * report runs an exception through every filter and calls the onError hook only if none rejects
 * it. Subclasses override onError.
 */
package co.brivalix.errorhandling;

import co.brivalix.sdk.SDKConfig;

import java.util.ArrayList;

public class ErrorHandler {
	protected ArrayList<ErrorFilter> filters;

	protected void onError(SDKException e) {}
	
	public ErrorHandler(SDKConfig config) {
		filters = new ArrayList<ErrorFilter>();
	}
	
	public void report(SDKException e) {
		if(this.passesFilters(e)) {
			onError(e);
		}
	}
	
	protected boolean passesFilters(SDKException e) {
		// With no filters, pass stays true and every exception is handled.
		boolean pass = true;
		for(ErrorFilter filter : filters) {
			if(!filter.accept(e)) {
				pass = false;
				break;
			}
		}
		
		return pass;
	}
}
