/*
 * Wraps an SDK exception as an analytics event named "Error". Its data blob carries the
 * exception's class name, message and printed stack trace.
 */
package co.brivalix.errorhandling;

import co.brivalix.analytics.AnalyticsEvent;
import co.brivalix.analytics.DataBlob;
import co.brivalix.analytics.DataBlobProvider;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ErrorEvent extends AnalyticsEvent implements DataBlobProvider {
	
	private static final String EVENT_NAME = "Error";
	private SDKException exception;

	public ErrorEvent(SDKException e) {
		super();
		exception = e;
		this.eventName = EVENT_NAME;
	}

	@Override
	public DataBlob getDataBlob() {
		DataBlob dataBlob = new DataBlob();
		dataBlob.name = "ErrorEventData";
	    dataBlob.values.put("Exception", exception.getClass().getSimpleName());
	    dataBlob.values.put("Message", exception.getMessage());
	    
	    // printStackTrace fills the StringWriter through the PrintWriter, so the whole trace
	    // becomes one string value.
	    StringWriter sw = new StringWriter();
	    PrintWriter pw = new PrintWriter(sw);
	    exception.printStackTrace(pw);
	    dataBlob.values.put("Stack trace", sw.toString());
	    
		return dataBlob;
	}
}
