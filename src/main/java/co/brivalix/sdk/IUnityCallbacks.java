/*
 * Ad event callbacks: ready, error with a message, finished, and a thumbnail's id and URL.
 */
package co.brivalix.sdk;

public interface IUnityCallbacks {
	void OnAdReady();
	void OnAdError(String message);
	void OnAdFinished();
	void OnAdThumbnailReady(int thumbnailId, String thumbnailUrl);
}
