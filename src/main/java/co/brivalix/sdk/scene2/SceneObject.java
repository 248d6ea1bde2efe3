/*
 * Reads the part shared by every scene object, while read picks a subclass from the object's type
 * string. The transform layout depends on the static version the scene file sets before reading
 * objects.
 */
package co.brivalix.sdk.scene2;

import math.Matrix4x4;
import math.Quaternion;
import math.Vector3;

import java.nio.ByteBuffer;

public class SceneObject {
    /**
     * Shared by every read, so it must match the file being parsed; 1 selects the position, scale
     * and rotation layout.
     */
    public static int version = 0;
    public int id;
    public String name;
    public String typeName;
    public float[] values;
    public Vector3 position;
    public float scale;
    public Quaternion rotation;
    public Matrix4x4 transform;

    protected SceneObject(ByteBuffer buffer)
    {
        if(SceneObject.version == 1) {
            // Version 1: three position floats, one uniform scale and four rotation floats,
            // combined into one matrix.
            position = new Vector3(buffer.getFloat(), buffer.getFloat(), buffer.getFloat());
            scale = buffer.getFloat();
            rotation = new Quaternion(buffer.getFloat(), buffer.getFloat(), buffer.getFloat(), buffer.getFloat());
            transform = Matrix4x4.scaled(Matrix4x4.fromRotationTranslation(rotation, position), new Vector3(scale, scale, scale));

            Matrix4x4 tm = new Matrix4x4();
            // Both branches premultiply by a matrix whose element 10, the third diagonal entry, is
            // -1.
            tm.elements[10] = -1.0f;
            transform = Matrix4x4.multiply(tm, transform);
        }
        else {
            // Other versions read sixteen floats straight into a matrix, then transpose it.
            float[] matrix = new float[16];
            for(int i = 0; i < matrix.length; i++)
                matrix[i] = buffer.getFloat();

            transform = new Matrix4x4(matrix);
            transform.transpose();

            Matrix4x4 tm = new Matrix4x4();
            tm.elements[10] = -1.0f;
            transform = Matrix4x4.multiply(tm, transform);
        }
    }

    /**
     * Reads name, int id and type string first; the chosen constructor reads the rest, and an
     * unknown type still reads a plain transform.
     */
    public static SceneObject read(ByteBuffer buffer)
    {
        String name = SceneReader.readString(buffer);
        int id = buffer.getInt();
        String type = SceneReader.readString(buffer);

        SceneObject so = null;

        switch(type)
        {
            case RenderObjectNode.RENDER_OBJECT_TYPE:
                so = new RenderObjectNode(buffer);
                break;
            case TheaterDescription.THEATER_DESCRIPTION_TYPE:
                so = new TheaterDescription(buffer);
                break;
            default:
                so = new SceneObject(buffer);
                break;
        }

        so.typeName = type;
        so.name = name;
        so.id = id;

        return so;
    }
}
