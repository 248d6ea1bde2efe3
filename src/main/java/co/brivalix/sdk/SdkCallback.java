package co.brivalix.sdk;

/**
 * Called once when a timed effect (a fade) has finished.
 */
public interface SdkCallback {
	/**
	 * RequestTask also calls this after its POST, whether or not it succeeded.
	 */
	public void onComplete();
}
