/*
 * An SDK exception type that keeps its cause in its own public field rather than passing it to the
 * Exception constructor.
 */
package co.brivalix.errorhandling;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

public class SDKException extends Exception {

	private static final long serialVersionUID = 5554795106474417440L;
	public Throwable cause = null;
	
	public SDKException(String message) {
		super(message);
	}

	public SDKException(String message, Throwable e) {
		super(message);
		this.cause = e;
	}
	
	public String getDetail() {
		return "";
	}

	/**
	 * The writer is flushed but not closed, so the stream stays open.
	 */
	public void writeTo(OutputStream outStream) 
	{	
		// Writes only a newline. An IOException from writing or flushing is swallowed.
		OutputStreamWriter writer = new OutputStreamWriter(outStream);
		try {
			writer.write("\n");
			writer.flush();
		} catch (IOException ignore) { }
		
	}
}
