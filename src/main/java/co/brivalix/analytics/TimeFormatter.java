package co.brivalix.analytics;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Formats timestamps for analytics as ISO-8601 in UTC, e.g. "2024-01-31T12:00:00.000Z".
 */
public final class TimeFormatter {

	private TimeFormatter() {
	}

	public static String format(Date date) {
		// SimpleDateFormat is not thread safe, so each call makes its own.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
		// The literal 'Z' in the pattern is correct only because the zone is UTC.
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(date);
	}
}
