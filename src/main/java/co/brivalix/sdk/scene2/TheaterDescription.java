/*
 * Decodes a scene object from a byte buffer: once the base class has read its part, six floats
 * follow, giving the origin vector and then the size vector.
 */
package co.brivalix.sdk.scene2;

import math.Vector3;

import java.nio.ByteBuffer;

public class TheaterDescription extends SceneObject {

    public static final String THEATER_DESCRIPTION_TYPE = "TheaterDescription";

    public Vector3 origin;
    public Vector3 size;

    public int theaterType;

    public TheaterDescription(ByteBuffer buffer) {
        super(buffer);

        origin = new Vector3(buffer.getFloat(), buffer.getFloat(), buffer.getFloat());
        size = new Vector3(buffer.getFloat(), buffer.getFloat(), buffer.getFloat());
    }

}
