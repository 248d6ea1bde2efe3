/*
 * Maps the stream's type codes to uniform kinds; for every constant but INVALID, fromValue and the
 * stored value agree.
 */
package co.brivalix.sdk.uniform;

/**
 * Numeric representations of supported uniform data types.
 */
public enum UniformType {
    INVALID(-1), Float(0), Vector4(1), Texture2D(2), Vector2(3), Vector3(4), Matrix4x4(5);

    private int _value;

    private UniformType(int value) {
        _value = value;
    }

    /**
     * Any code outside 0 to 5, including -1, returns INVALID, which UniformReader rejects; for
     * example, 5 gives Matrix4x4 and 6 gives INVALID.
     */
    public static UniformType fromValue(int value) {
        UniformType type;
        switch (value) {
            case 0:
                type = Float;
                break;
            case 1:
                type = Vector4;
                break;
            case 2:
                type = Texture2D;
                break;
            case 3:
                type = Vector2;
                break;
            case 4:
                type = Vector3;
                break;
            case 5:
                type = Matrix4x4;
                break;
            default:
                type = INVALID;
                break;
        }
        return type;
    }

    public int getValue() {
        return _value;
    }
}
