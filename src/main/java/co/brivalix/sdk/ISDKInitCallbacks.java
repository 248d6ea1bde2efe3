/*
 * Reports the result of SDK init: OnSuccess once it completes, and OnFailure with a reason on
 * several failure paths.
 */
package co.brivalix.sdk;

public interface ISDKInitCallbacks {
	void OnSuccess();
	void OnFailure(String message);
}
