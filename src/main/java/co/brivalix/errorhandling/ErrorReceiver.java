/*
 * Sends SDK exceptions to a log handler and an analytics handler. It also owns the
 * uncaught-exception handler, which feeds crashes into the same path once install is called.
 */
package co.brivalix.errorhandling;

import co.brivalix.sdk.SDKConfig;

import java.util.ArrayList;

public class ErrorReceiver {
	private ArrayList<ErrorHandler> handlers;
	private Thread.UncaughtExceptionHandler uncaughtHandler;
	
	public ErrorReceiver(SDKConfig config) {
		initHandlers(config);
		// Built after initHandlers so crash dispatches find the handler list filled. It captures
		// whatever default handler exists at this point.
		uncaughtHandler = new UncaughtExceptionLogger(this); 
	}

	public Thread.UncaughtExceptionHandler getUncaughtExceptionHandler(){
		return uncaughtHandler;
	}
	
	public void dispatch(SDKException e) {
		for(ErrorHandler handler : handlers) {
			// Calls onError directly rather than report, so handler filters are not applied.
			handler.onError(e);
		}
	}
	
	public void initHandlers(SDKConfig config) {
		handlers = new ArrayList<ErrorHandler>();
		
		ErrorHandler logHandler = new ErrorLogHandler(config);
		ErrorHandler analyticsHandler = new AnalyticsErrorHandler(config);
		
		handlers.add(logHandler);
		handlers.add(analyticsHandler);		
	}

	public void install() {
		Thread.setDefaultUncaughtExceptionHandler(uncaughtHandler);
	}
}
