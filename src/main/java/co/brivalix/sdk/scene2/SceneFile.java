/*
 * Loads scene files. parse drains a stream into memory, parseUrl opens a URL and hands its stream
 * to parse, and parseBytes wraps the bytes little-endian for parseBuffer. parseBuffer reads the
 * leading version and passes the rest of the buffer to the matching reader's constructor.
 * Subclasses call decompress when their header marks the body as compressed, and build the
 * renderable Scene in toScene.
 */
package co.brivalix.sdk.scene2;

import SevenZip.Compression.LZMA.Decoder;
import co.brivalix.sdk.render.Scene;
import co.brivalix.sdk.uniform.UniformReader.UnknownUniformException;
import co.brivalix.vast.VASTException;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public abstract class SceneFile {

    /**
     * The five LZMA property bytes read by the latest decompress call.
     */
    protected byte[] props;

    public static SceneFile parse(InputStream stream) throws VASTException
    {
        ByteArrayOutputStream dataBuffer = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int count = 0;

        try {
            // Reads 1024 bytes at a time until read returns -1; an IOException becomes a
            // VASTException.
            while ((count = stream.read(buffer)) != -1)
                dataBuffer.write(buffer, 0, count);
        } catch (IOException e) {
            throw new VASTException("Could not read scene file", e);
        }

        byte[] bytes = dataBuffer.toByteArray();
        return SceneFile.parseBytes(bytes);
    }

    public static SceneFile parseUrl(String sceneUrl) throws VASTException
    {
        try {
            URL url = new URL(sceneUrl);
            try (InputStream stream = new BufferedInputStream(url.openStream())) {
                return parse(stream);
            }
        }
        catch(MalformedURLException e)
        {
            throw new VASTException("Invalid scene URL:" + sceneUrl, e);
        }
        catch(IOException e)
        {
            throw new VASTException("Could not load scene file:" + sceneUrl, e);
        }
    }

    public static SceneFile parseBuffer(ByteBuffer buffer) throws VASTException
    {
        // With the little-endian order parseBytes sets, bytes 03 00 give 3 and pick SceneFileV3;
        // any unlisted version throws.
        short version = buffer.getShort();

        SceneFile scene;

        switch(version)
        {
            case 1:
                scene = new SceneFileV1(buffer);
                break;
            case 2:
            case 3: // Versions 2 and 3 share a reader
                scene = new SceneFileV3(buffer);
                break;
            default:
                throw new VASTException("Invalid scene file version:" + version, null);
        }

        return scene;
    }


    public static SceneFile parseBytes(byte[] bytes) throws VASTException
    {
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        return SceneFile.parseBuffer(buffer);
    }




    /**
     * Reads five LZMA property bytes and an eight-byte size, then decodes everything after them,
     * up to the end of the backing array, into memory.
     */
    protected ByteArrayOutputStream decompress(ByteBuffer buffer) throws VASTException {
        Decoder dec = new Decoder();

        props = new byte[5];
        buffer.get(props);
        dec.SetDecoderProperties(props);

        long inSize = 0;

        // Least significant byte first: 10 27 00 00 00 00 00 00 gives 0x2710, 10000, which Code
        // takes as the output length.
        for(int i = 0; i < 8; i++)
            inSize |= ((long)(buffer.get() & 0xFF)) << (8 * i);

        ByteArrayInputStream inStream = new ByteArrayInputStream(buffer.array(), buffer.position(), buffer.capacity() - buffer.position());
        ByteArrayOutputStream decompressedStream = new ByteArrayOutputStream();
        try {
            dec.Code(inStream, decompressedStream, inSize);
            decompressedStream.flush();
        } catch (IOException e) {
            throw new VASTException("Could not decompress scene", e);
        }

        return decompressedStream;
    }

    public abstract Scene toScene() throws UnknownUniformException;

}
