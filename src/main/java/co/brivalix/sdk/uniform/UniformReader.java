/*
 * Decodes one uniform from a stream: a name, then a type byte, then the value, whose layout
 * depends on the type.
 */
package co.brivalix.sdk.uniform;

import co.brivalix.errorhandling.SDKException;
import co.brivalix.sdk.scene2.SceneReader;

import java.nio.ByteBuffer;

/**
 * Manages reading uniforms from stream
 */
public class UniformReader {
    public static Uniform read(ByteBuffer r) throws UnknownUniformException {
        Uniform uniform = null;
        String name = SceneReader.readString(r);
        // The byte is signed, so codes 128 to 255 arrive as negatives and, like any code outside 0
        // to 5, map to INVALID.
        UniformType type = UniformType.fromValue(r.get());

        switch (type) {
            case Float:
                uniform = new FloatUniform();
                break;
            case Vector2:
                uniform = new Vector2Uniform();
                break;
            case Vector3:
                uniform = new Vector3Uniform();
                break;
            case Vector4:
                uniform = new Vector4Uniform();
                break;
            case Matrix4x4:
                uniform = new MatrixUniform();
                break;
            case Texture2D:
                uniform = new IntUniform();
                break;
            // INVALID lands here, so an unknown type code throws before any value bytes are read.
            default:
                throw new UnknownUniformException("Invalid uniform type:" + type);
        }

        // load consumes the value bytes, leaving the buffer at the start of whatever follows.
        uniform.load(name, r);

        return uniform;
    }

    public static class UnknownUniformException extends SDKException {
        private static final long serialVersionUID = 4899819546960251292L;

        public UnknownUniformException(String message) {
            super(message);
        }
    }
}
