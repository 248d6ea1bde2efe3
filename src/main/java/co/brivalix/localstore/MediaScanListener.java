/*
 * Logs each finished media scan at info level as the scanned path followed by the URI the scanner
 * returned.
 */
package co.brivalix.localstore;

import android.media.MediaScannerConnection;
import android.net.Uri;

import co.brivalix.sdk.BrivalixSDK;

final class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener {
	@Override
	public void onScanCompleted(String path, Uri uri) {
		BrivalixSDK.Log.info(String.format("%s scanned - %s", path, uri));
	}
}
