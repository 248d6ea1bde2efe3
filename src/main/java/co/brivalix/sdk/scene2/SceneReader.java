/*
 * Reads strings stored as a varint byte length followed by that many UTF-8 bytes.
 */
package co.brivalix.sdk.scene2;

import java.io.UnsupportedEncodingException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class SceneReader {

    public static String readString(ByteBuffer buffer)
    {
        int size = readVarInt(buffer);
        // A negative or too-large length throws before allocating.
        if(size < 0 || size > buffer.remaining())
            throw new BufferUnderflowException();
        byte[] sb = new byte[size];
        buffer.get(sb);
        String str = null;

        try {
            str = new String(sb, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Should never get here
        }

        return str;
    }

    private static int readVarInt(ByteBuffer buffer)
    {
        int value = 0;
        int shift = 0;
        byte b = 0;

        do {
            b = buffer.get();
            // Seven low bits per byte, least significant group first, while the top bit is set:
            // 0x96 0x01 gives 22 + 128 = 150.
            value |= (b & 0x7F) << shift;
            shift += 7;
        } while ((b & 0x80) != 0);
        return value;
    }

}
