/*
 * A scene object that reads, after the base transform, two ints: the asset ids of its mesh and its
 * material.
 */
package co.brivalix.sdk.scene2;

import java.nio.ByteBuffer;

public class RenderObjectNode extends SceneObject {

    public static final String RENDER_OBJECT_TYPE = "RenderObject";

    public int meshId;
    public int materialId;


    public RenderObjectNode(ByteBuffer buffer)
    {
        super(buffer);
        meshId = buffer.getInt();
        materialId = buffer.getInt();
    }
}
