package co.brivalix.analytics;

/**
 * An event that brings its own data blob.
 */
public interface DataBlobProvider {
	/**
	 * AnalyticsComponent stores the returned blob under its key and attaches it to the event.
	 */
	DataBlob getDataBlob();
}
