package co.brivalix.codec;

import co.brivalix.sdk.IoUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Encoding of the body of a data file: encode writes the input gzip-compressed, decode reads such
 * a body to its end and writes it back out as it was.
 */
public final class StreamCodec {

	private StreamCodec() {
	}

	public static void encode(InputStream in, OutputStream out) throws IOException {
		GZIPOutputStream gzip = new GZIPOutputStream(out);
		IoUtils.copyStream(in, gzip);
		// finish writes the gzip trailer without closing out, so the caller still owns the stream.
		gzip.finish();
	}

	public static void decode(InputStream in, OutputStream out) throws IOException {
		// Input that is not gzip throws an IOException when read. Neither stream is closed here.
		IoUtils.copyStream(new GZIPInputStream(in), out);
	}
}
