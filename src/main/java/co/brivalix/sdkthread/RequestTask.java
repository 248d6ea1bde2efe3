/*
 * Opens an HttpURLConnection to the stored URL, writes the payload as the request body, and reads
 * the status code. Failures are only logged, whether an HTTP status of 400 or more or an
 * IOException. The connection is then released, and the callback runs after success or a logged
 * failure alike.
 */
package co.brivalix.sdkthread;

import co.brivalix.sdk.BrivalixSDK;
import co.brivalix.sdk.SdkCallback;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * POSTs a body to a URL as application/octet-stream, then calls the optional callback.
 */
public class RequestTask implements Runnable {
	private final String requestUrl;
	private final byte[] payload;
	private final SdkCallback onComplete;

	public RequestTask(String requestUrl, byte[] payload, SdkCallback onComplete) {
		this.requestUrl = requestUrl;
		this.payload = payload;
		this.onComplete = onComplete;
	}

	@Override
	public void run() {
		HttpURLConnection connection = null;
		try {
			URL url = new URL(requestUrl);
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/octet-stream");
			connection.setRequestProperty("Content-Length", String.valueOf(payload.length));
			connection.setDoOutput(true);
			OutputStream out = connection.getOutputStream();
			out.write(payload);
			out.close();

			// Reading the status waits for the server's reply. Codes below 400, redirects
			// included, count as success and are not logged.
			int statusCode = connection.getResponseCode();
			if(statusCode >= 400)
				BrivalixSDK.Log.warn("Request to " + requestUrl + " failed with HTTP " + statusCode);
		} catch (IOException e) {
			BrivalixSDK.Log.warn("Request to " + requestUrl + " failed: " + e.getMessage());
		} finally {
			if(connection != null)
				connection.disconnect();
		}

		// Runs after disconnect. The callback learns that the request ended, not whether it
		// succeeded.
		if(onComplete != null)
			onComplete.onComplete();
	}
}
