/*
 * Holds one asset table record, read in order as an int asset id, a varint-length UTF-8 name and
 * an int type code.
 */
package co.brivalix.sdk.scene2;

import java.nio.ByteBuffer;

public class AssetEntry {
    public DataChunk chunk;
    public int assetId;
    public int type;
    public String name;

    public AssetEntry(ByteBuffer buffer)
    {
        this.assetId = buffer.getInt();
        this.name = SceneReader.readString(buffer);
        this.type = buffer.getInt();
    }
}
