package co.brivalix.sdkthread;

/**
 * A unit of work run on the SDK thread, one after another.
 */
public interface SDKThreadCommand {
	/**
	 * Runs on the SDK thread; anything it throws is logged and the next command runs.
	 */
	public void run();
}
