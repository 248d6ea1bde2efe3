package co.brivalix.analytics;

// this callback refreshes the network type then forces a copy.
class NetworkStateRefresher implements DataBlob.BlobListener {

	/**
	 * The blob passed to onBlobReady is ignored; the copy always goes to the min blob given at
	 * construction.
	 */
	final NetworkStateMonitor parent;

	final DataBlob blob;

	NetworkStateRefresher(NetworkStateMonitor parent, DataBlob blob) {
		this.parent = parent;
		this.blob = blob;
	}

	@Override
	public void onBlobReady(DataBlob blob) {
		parent.updateNetworkType();
		parent.copyNetworkType(this.blob);
	}

}
