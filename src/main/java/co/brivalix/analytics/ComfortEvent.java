package co.brivalix.analytics;

/**
 * The player's comfort rating, sent as event "ComfortWidget" with the blob "ComfortData".
 */
public class ComfortEvent extends AnalyticsEvent implements DataBlobProvider {
	private final int rating;
	private final String comment;

	public ComfortEvent(int rating, String comment) {
		eventName = "ComfortWidget";
		this.rating = rating;
		this.comment = comment;
	}

	@Override
	public DataBlob getDataBlob() {
		// Builds a new blob on each call. The component stores it under "ComfortData", replacing
		// any earlier one.
		DataBlob blob = new DataBlob();
		blob.name = "ComfortData";
		blob.values.put("Rating", rating);
		blob.values.put("Comment", comment);
		return blob;
	}
}
