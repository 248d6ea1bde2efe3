package co.brivalix.sdk;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;

/**
 * Stream, file and buffer helpers.
 */
public final class IoUtils {
    private static final int BUFFER_SIZE = 8192;

    private IoUtils() {
    }

    /**
     * Copies the stream to its end. Neither stream is closed.
     */
    public static long copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        long total = 0;
        int read;
        // read returns -1 only at the end of the stream; a zero-byte read just loops again.
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
            // Counted as a long, so copies over 2 GB do not overflow the total.
            total += read;
        }
        return total;
    }

    /**
     * Returns the Last-Modified time of the remote file in epoch milliseconds, or 0 when it cannot
     * be had, so that local copies are used offline.
     */
    public static long getLastModified(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // HEAD asks for the headers only, not the file's body.
            connection.setRequestMethod("HEAD");
            // This is also 0 when the server sends no Last-Modified header, the same value as a
            // failure.
            return connection.getLastModified();
        } catch (IOException e) {
            BrivalixSDK.Log.warn("Could not get last modified time of " + url);
            return 0;
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }

    /**
     * Returns the whole file, or null when it cannot be read.
     */
    public static byte[] readFileBytes(String path) {
        try {
            // A missing or unreadable file throws FileNotFoundException, an IOException, and so
            // gives null.
            InputStream in = new FileInputStream(new File(path));
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                copyStream(in, out);
                return out.toByteArray();
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Copies count bytes from the position of src, which advances, into dst.
     */
    public static void copyBuffer(ByteBuffer src, ByteBuffer dst, int count) {
        // The slice starts at src's position; a count over src.remaining() makes limit throw, and
        // src's position is then left unchanged.
        ByteBuffer slice = src.slice();
        slice.limit(count);
        dst.put(slice);
        src.position(src.position() + count);
    }
}
