/*
 * Open and close hooks whose empty bodies do nothing unless overridden.
 */
package co.brivalix.localstore;

public class LocalStoreCallbacks {
	public void onOpen() {
	}
	
	public void onClose() {
	}
}
