package co.brivalix.sdkthread;

import co.brivalix.sdk.BrivalixSDK;
import co.brivalix.sdk.ISDKInitCallbacks;

/**
 * Runs the background part of {@link BrivalixSDK#Init} on the SDK thread.
 */
public class InitSDKCommand implements SDKThreadCommand {
	private final String applicationID;
	private final ISDKInitCallbacks callbacks;

	public InitSDKCommand(String applicationID, ISDKInitCallbacks callbacks) {
		this.applicationID = applicationID;
		this.callbacks = callbacks;
	}

	@Override
	public void run() {
		// Runs in queue order, so commands enqueued after this one start only once it returns.
		BrivalixSDK.Init_Background(applicationID, callbacks);
	}
}
