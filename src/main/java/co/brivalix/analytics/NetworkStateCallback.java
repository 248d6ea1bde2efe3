/*
 * Refreshes the monitor's network type when a blob is ready, before merging the monitor's blob
 * into it.
 */
package co.brivalix.analytics;

class NetworkStateCallback implements DataBlob.BlobListener {

	final NetworkStateMonitor parent;

	NetworkStateCallback(NetworkStateMonitor parent) {
		this.parent = parent;
	}

	@Override
	public void onBlobReady(DataBlob blob) {
		parent.updateNetworkType();
		blob.merge(parent.blob);
	}

}
