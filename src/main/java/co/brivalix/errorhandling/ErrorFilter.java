/*
 * A check an ErrorHandler makes before handling an exception; false blocks it.
 */
package co.brivalix.errorhandling;

public interface ErrorFilter {
	
	public boolean accept(SDKException e); 
}
