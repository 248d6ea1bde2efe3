/*
 * Serves a remote media file to a local player through a small HTTP server on the loopback
 * address. start() launches a download thread. It sizes a shared buffer with a HEAD request,
 * fetches the final bytes with a ranged GET, then fills the front with a plain GET. Only at that
 * point does an accept thread begin serving clients, each on its own thread, straight from the
 * buffer, and bufferedBytes tells them how much of the front is filled. Ready fires once enough is
 * buffered and completed fires after caching; download errors fire failed. Every loop checks the
 * closed flag that stop() sets.
 */
package co.brivalix.sdk.stream;

import co.brivalix.ads.AdContext;
import co.brivalix.errorhandling.SDKException;
import co.brivalix.events.ListenerList;
import co.brivalix.sdk.BrivalixSDK;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class ProxyStream implements StreamSource {

    /**
     * A parsed client request: whether a Range header was present, and its inclusive start and end
     * byte offsets.
     */
    class RequestHeader {

        public boolean isRange;
        public int rangeStart;
        public int rangeEnd;

    }

    /**
     * An inclusive span of media bytes to download into the buffer at the same offsets.
     */
    class ByteRange {

        public int start;
        public int end;

    }

    /**
     * Ensures the ready event fires at most once per download.
     */
    private boolean bufferReady = false;

    /**
     * Volatile so that loops on the download, accept and client threads see a stop() called from
     * another thread.
     */
    private volatile boolean closed = false;
    private boolean failed = false;

    private ListenerList readyEvent;
    private ListenerList failedEvent;
    private ListenerList completedEvent;

    private String sourceUrl;
    /**
     * Holds the whole media and is sized from Content-Length. The range prefetch fills the tail,
     * and the sequential read fills the front.
     */
    private byte[] buffer;
    /**
     * Number of bytes at the front of the buffer that streaming may send. It grows during the
     * sequential read and is set to the full length when that read ends.
     */
    private int bufferedBytes;
    private int proxyPort;
    private String fileName;
    private String lastModified;
    private int prefetchSize;

    ServerSocket serverSocket;

    private AdContext adContext;

    private Thread downloadThread;
    private Thread serverThread;

    public ProxyStream(String sourceUrl, AdContext adContext) {

        this.readyEvent = new ListenerList();
        this.failedEvent = new ListenerList();
        this.completedEvent = new ListenerList();

        try {
            // Port 0 lets the system pick a free port. If binding fails, the failed event fires,
            // stop() runs, and the remaining fields stay unset.
            this.serverSocket = new ServerSocket(0, 0, InetAddress.getByAddress(new byte[]{127, 0, 0, 1}));
        } catch (UnknownHostException ex) {
            BrivalixSDK.HandleError(new SDKException("Unknown host exception", ex), false);
            failedEvent.fire();
            stop();
            return;
        } catch (IOException ex) {
            BrivalixSDK.HandleError(new SDKException("Could not create ProxyStream server socket", ex), false);
            failedEvent.fire();
            stop();
            return;
        }

        this.adContext = adContext;
        this.prefetchSize = BrivalixSDK.GetCurrentConfiguration().getVideoEndPrebufferSize();

        this.lastModified = httpDate();

        this.proxyPort = this.serverSocket.getLocalPort();
        this.sourceUrl = sourceUrl;

        // The last path segment becomes the file name in getUrl, so a source ending in
        // /media/clip.mp4 gives clip.mp4.
        String[] parts = this.sourceUrl.split("/");
        this.fileName = parts[parts.length - 1];

        this.readyEvent.addListener(new StreamReadyListener(this));

    }

    /**
     * Reads header lines up to the blank line that ends them, and returns null only when reading
     * fails. Lines without a colon, such as the request line, are skipped, and header names must
     * match exactly.
     */
    private RequestHeader parseHeader(InputStream inputStream) {

        String line;
        String[] header, range;
        RequestHeader result = new RequestHeader();

        result.isRange = false;
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

        try {

            while ((line = reader.readLine()) != null) {

                if (line.length() == 0) {
                    break;
                }

                header = line.split(":");

                if (header.length < 2) {
                    continue;
                }

                switch (header[0]) {

                    case "Range":

                        // For "Range: bytes=100-" the value becomes "100-". split drops the
                        // trailing empty string, so only one element remains and the end defaults
                        // to the last byte. For "bytes=100-199" the result is start 100 and end
                        // 199.
                        range = header[1].trim().replace("bytes=", "").split("-");

                        int rangeStart = Integer.parseInt(range[0]);
                        int rangeEnd =  range.length == 1 ? this.buffer.length - 1 : Integer.parseInt(range[1]);

                        result.isRange = true;
                        result.rangeStart = rangeStart;
                        result.rangeEnd = rangeEnd;

                        break;

                    case "User-Agent":

                        break;

                }

            }

        } catch (IOException ex) {
            return null;
        }

        return result;

    }

    /**
     * Requires a 206 reply; any other status throws. If closed is set, it returns early and leaves
     * the span partly filled.
     */
    private void fetchRange(ByteRange range) throws SDKException {

        HttpURLConnection connection = null;
        InputStream inputStream = null;
        int bufferPos = range.start;

        try {

            connection = (HttpURLConnection)new URL(this.sourceUrl).openConnection();
            connection.addRequestProperty("Range", "bytes=" + range.start + "-" + range.end);

            if(connection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                throw new SDKException("Could not download media, HTTP code:" + connection.getResponseCode());
            }

            inputStream = connection.getInputStream();

            int numRead;

            while (true) {

                // The length bound drops to 0 once bufferPos passes range.end. A read asked for
                // zero bytes returns 0, and that ends the loop.
                numRead = inputStream.read(buffer, bufferPos, Math.min(range.end + 1 - bufferPos, 512));

                if (numRead > 0) {
                    bufferPos += numRead;
                    if(closed)return;
                } else {
                    break;
                }

            }

        } catch (MalformedURLException ex) {
            throw new SDKException("Invalid media URL", ex);
        } catch (IOException ex) {
            throw new SDKException("Failed to download media", ex);
        } finally {

            if(inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ex) { }
            }

            if(connection != null) {
                connection.disconnect();
            }

        }

    }

    /**
     * For a range, Content-Length counts both ends, so bytes 100-199 give 100. The flush is needed
     * because the body is written straight to the raw stream afterwards and must not overtake the
     * headers buffered here.
     */
    private void writeHeaders(RequestHeader header, OutputStream outputStream) {

        PrintWriter printWriter = new PrintWriter(outputStream);

        if(header.isRange) {
            printWriter.print("HTTP/1.1 206 Partial Content\r\n");
        } else {
            printWriter.print("HTTP/1.1 200 OK\r\n");
        }

        printWriter.print("Date: " + httpDate() + "\r\n");
        printWriter.print("Last-Modified: " + this.lastModified + "\r\n");
        printWriter.print("Accept-Ranges: bytes\r\n");
        printWriter.print("Content-Type: application/octet-stream\r\n");

        if(header.isRange) {
            printWriter.print("Content-Length: " + (header.rangeEnd - header.rangeStart + 1) + "\r\n");
        } else {
            printWriter.print("Content-Length: " + this.buffer.length + "\r\n");
        }

        printWriter.print("Server: AmazonS3\r\n");
        printWriter.print("\r\n");
        printWriter.flush();

    }

    /**
     * Serves one request: headers first, then the body, then closing the output stream. I/O errors
     * are dropped without logging.
     */
    private void handleClient(Socket client) {

        try {

            InputStream inputStream = client.getInputStream();
            RequestHeader request = parseHeader(inputStream);

            if(request == null) {

                BrivalixSDK.Log.debug("Failed to parse header from client");
                client.close();

            } else {

                OutputStream outputStream = client.getOutputStream();

                writeHeaders(request, outputStream);

                if(request.isRange) {
                    streamRange(request, outputStream);
                } else {
                    streamFull(request, outputStream);
                }

                outputStream.close();

            }

        } catch (IOException ex) {

        }

    }

    private void streamRange(RequestHeader request, OutputStream outputStream) {

        // The local reference keeps writing the same array even if stop() clears the field
        // mid-stream.
        byte[] buffer = this.buffer;
        int streamPosition = request.rangeStart;
        int len, clippedLen;

        // A start at or before length minus prefetchSize falls in the sequentially filled part, so
        // bytes are sent as they arrive, polling every 5 ms. Otherwise the range lies inside the
        // tail, which was fetched before the server started, and it goes out in one write. With
        // length 1000 and prefetchSize 100, a start of 950 is written at once, while a start of
        // 900 waits on the download.
        if(streamPosition <= buffer.length - this.prefetchSize) {

            BrivalixSDK.Log.warn("ProxyStream end prefetch missed (needed " + (buffer.length - streamPosition) / 1024 + "K)");

            while (!closed && streamPosition <= request.rangeEnd) {
                if(this.bufferedBytes <= streamPosition) {

                    try{
                        Thread.sleep(5);
                    } catch (InterruptedException ex) {
                        return;
                    }

                } else {

                    // Each chunk stops at the buffered edge, at the range end or at 512 bytes,
                    // whichever comes first.
                    clippedLen = Math.min(Math.min(this.bufferedBytes, request.rangeEnd + 1) - streamPosition, 512);

                    try {
                        outputStream.write(buffer, streamPosition, clippedLen);
                    } catch (IOException ex) {
                        return;
                    }

                    streamPosition += clippedLen;

                    if(closed) {

                        try {
                            outputStream.close();
                        } catch (IOException ex) {
                            return;
                        }

                        return;

                    }

                }

            }

        } else {

            len = request.rangeEnd - request.rangeStart + 1;

            try {
                outputStream.write(buffer, streamPosition, len);
            } catch (IOException ex) {
            }

        }

    }

    /**
     * Sends the media from byte 0 in chunks of up to 512 bytes, polling every 25 ms. The tail only
     * goes out once the download sets bufferedBytes to the full length.
     */
    private void streamFull(RequestHeader request, OutputStream outputStream) {

        byte[] buffer = this.buffer;
        int streamPosition = 0;
        int clippedLen;

        while (!closed && streamPosition < buffer.length) {

            if(this.bufferedBytes <= streamPosition) {
                try {
                    Thread.sleep(25);
                } catch (InterruptedException ex) {
                    return;
                }
            } else {

                clippedLen = Math.min(this.bufferedBytes - streamPosition, 512);

                try {
                    outputStream.write(buffer, streamPosition, clippedLen);
                } catch (IOException ex) {
                    return;
                }

                streamPosition += clippedLen;

                if(closed) {

                    try {
                        outputStream.close();
                    } catch (IOException ex) {
                    }

                    return;

                }

            }

        }

    }

    private void startDownload() {

        if(this.downloadThread == null) {
            this.downloadThread = new Thread(new DownloadTask(this));
            this.downloadThread.start();
        }

    }

    /**
     * Called only from downloadMedia, after the tail prefetch and a 200 reply to the GET, so no
     * client is accepted before the tail is in the buffer.
     */
    private void startServer() {

        if(this.serverThread == null) {
            this.serverThread = new Thread(new AcceptTask(this));
            this.serverThread.start();
        }

    }

    /**
     * Runs on the server thread until closed is seen or accept() fails. When stop() closes the
     * socket, a blocked accept() throws, which ends the loop.
     */
    void acceptLoop() {

        Socket client;

        while (true) {

            if (this.closed) {
                break;
            }

            try {
                client = this.serverSocket.accept();
            } catch (IOException ex) {
                break;
            }

            // Each client is served on its own thread, so a second request is not held up by a
            // stream still in progress.
            final Socket accepted = client;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        handleClient(accepted);
                    } catch (Throwable th) {
                        th.printStackTrace();
                    }
                }
            }).start();

        }

    }

    /**
     * Network errors are thrown as SDKException for DownloadTask to report, while a non-200 reply
     * to the GET marks the failure directly.
     */
    void downloadMedia() throws SDKException {

        HttpURLConnection connection;
        InputStream inputStream;
        ByteRange tailRange;
        // This is compared with getBufferPercent, a whole percentage of the full length.
        int prefetchThreshold = BrivalixSDK.GetCurrentConfiguration().getAdPreloadThreshold();
        int readLen;

        fetchContentLength();
        if (this.failed) { return; }

        this.adContext.mediaSize = this.buffer.length;

        // Prefetch the tail of the media before the sequential download
        tailRange = new ByteRange();
        // The tail spans prefetchSize + 1 bytes, up to the last byte. The max clamps short files:
        // with length 50 and prefetchSize 100, the whole file is fetched here.
        tailRange.start = Math.max((this.buffer.length - 1) - this.prefetchSize, 0);
        tailRange.end = this.buffer.length - 1;

        fetchRange(tailRange);
        if (this.failed) { return; }

        try {

            connection = (HttpURLConnection) new URL(this.sourceUrl).openConnection();

            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {

                startServer();

                inputStream = connection.getInputStream();
                this.bufferedBytes = 0;

                while (true) {

                    // Reads are capped so they stop where the tail begins. At that point the cap
                    // is 0, read returns 0, and the loop ends with the rest of the response
                    // unread. In the 50-byte example the cap is 0 from the start.
                    readLen = inputStream.read(this.buffer, this.bufferedBytes, Math.max(0, Math.min((this.buffer.length - this.prefetchSize) - this.bufferedBytes, 512)));

                    if (readLen > 0) {

                        this.bufferedBytes += readLen;

                        // The front stops short of the tail, so the percentage never reaches 100.
                        // With 1000 bytes and prefetchSize 100 it peaks at 90, and any higher
                        // threshold is met by the fire after the loop.
                        if (!bufferReady && getBufferPercent() >= prefetchThreshold) {
                            this.readyEvent.fire();
                            bufferReady = true;
                        }

                        if (closed) {
                            return;
                        }

                    } else {
                        break;
                    }

                }

                if (!bufferReady) {
                    this.readyEvent.fire();
                    bufferReady = true;
                }

                // The tail is already in place, so marking the full length lets waiting streams
                // send it.
                this.bufferedBytes = this.buffer.length;
                connection.disconnect();

                cacheMedia();

            } else {
                BrivalixSDK.Log.debug("HTTP Issue, code:" + connection.getResponseCode());
                markFailed();
                return;
            }

        } catch (MalformedURLException ex) {
            throw new SDKException("Invalid media URL", ex);
        } catch (IOException ex) {
            throw new SDKException("Could not download media", ex);
        }

        BrivalixSDK.Log.info("ProxyPreload of media complete:" + this.sourceUrl);
        this.completedEvent.fire();

    }

    /**
     * A missing or non-numeric Content-Length makes parseInt throw NumberFormatException, which
     * DownloadTask catches as a Throwable.
     */
    private void fetchContentLength() throws SDKException {

        try {

            HttpURLConnection connection = (HttpURLConnection) new URL(sourceUrl).openConnection();
            connection.setRequestMethod("HEAD");

            if(connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new SDKException("Could not download media, http code:" + connection.getResponseCode());
            }

            String contentLength = connection.getHeaderField("Content-Length");
            this.buffer = new byte[Integer.parseInt(contentLength)];

            connection.disconnect();

        } catch (MalformedURLException ex) {
            throw new SDKException("Invalid media URL", ex);
        } catch (IOException ex) {
            throw new SDKException("Could not download media URL", ex);
        }

    }

    private void cacheMedia() {

        if(BrivalixSDK.GetCurrentConfiguration().isAdVideoCacheEnabled()) {

            BrivalixSDK.Ads.GetVideoCache().saveVideo(this.sourceUrl, this.buffer);

        }

    }

    /**
     * Called by DownloadTask when downloadMedia throws, and by downloadMedia on a non-200 reply.
     */
    void markFailed() {
        this.failed = true;
        this.failedEvent.fire();
    }

    @Override
    public String getUrl() {
        // Any request path on this port gets the same media, because parseHeader ignores the
        // request line.
        return "http://127.0.0.1:" + this.proxyPort + "/" + this.fileName;
    }

    @Override
    public int getBufferPercent() {
        // Returns 0 until the buffer is sized, and again after stop() clears it. Otherwise the
        // share is floored, so 455 of 1000 bytes gives 45.
        if (this.buffer == null) {
            return 0;
        } else {
            return (int) ((((float) this.bufferedBytes) / ((float) this.buffer.length)) * 100f);
        }
    }

    @Override
    public ListenerList getReadyEvent() {
        return this.readyEvent;
    }

    @Override
    public void start() {
        startDownload();
    }

    @Override
    public void stop() {

        // Only the first call acts. Client threads are not interrupted; they see closed at their
        // next loop check.
        if (!this.closed) {

            this.closed = true;

            if (this.serverSocket != null) {
                try {
                    this.serverSocket.close();
                } catch (IOException ex) { }
            }

            this.serverSocket = null;

            if (this.serverThread != null) {
                this.serverThread.interrupt();
            }

            if (this.downloadThread != null) {
                this.downloadThread.interrupt();
            }

            IdPool.release(this.proxyPort);

            this.buffer = null;
            this.serverThread = null;
            this.downloadThread = null;
        }

    }

    @Override
    public ListenerList getFailedEvent() {
        return this.failedEvent;
    }

    @Override
    public ListenerList getCompletedEvent() {
        return this.completedEvent;
    }

    /**
     * The GMT zone and US locale keep the zone and the English day and month names fixed whatever
     * the device settings are.
     */
    String httpDate() {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        return dateFormat.format(calendar.getTime()) + " GMT";
    }

}
