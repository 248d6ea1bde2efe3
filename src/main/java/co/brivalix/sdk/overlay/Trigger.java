/*
 * Declares a single no-argument fire callback for implementers.
 */
package co.brivalix.sdk.overlay;

public interface Trigger {

	
	public abstract void fire();

}
