/*
 * Reads one chunk: an int id, an int byte size, then that many payload bytes into a buffer of its
 * own.
 */
package co.brivalix.sdk.scene2;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class DataChunk {
    public int chunkId;
    public ByteBuffer data;

    public DataChunk(ByteBuffer buffer)
    {
        chunkId = buffer.getInt();
        int size = buffer.getInt();

        // A negative size, or one larger than the bytes left, throws before anything is allocated.
        if(size < 0 || size > buffer.remaining())
            throw new BufferUnderflowException();

        // Copy the chunk payload into its own little-endian buffer, 512 bytes at a time
        data = ByteBuffer.allocate(size);
        data.order(ByteOrder.LITTLE_ENDIAN);

        byte[] copyBuffer = new byte[512];
        // Example: size 1300 copies two full 512-byte blocks, then the remaining 276 bytes.
        int times = size / copyBuffer.length;
        int remaining = size % copyBuffer.length;

        for(int i = 0; i < times; i++)
        {
            buffer.get(copyBuffer);
            data.put(copyBuffer);
        }

        if(remaining > 0)
        {
            buffer.get(copyBuffer, 0, remaining);
            data.put(copyBuffer, 0, remaining);
        }

        // Rewound so readers of data start at the payload's first byte.
        data.position(0);
    }
}
