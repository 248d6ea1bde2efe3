package co.brivalix.sdk.render;

/**
 * Quad meshes shared by the overlays, the fades and the video passes, built on first use on the GL
 * thread and dropped by clear().
 */
public class GlCache {
    private static Mesh quad;

    /**
     * Full-screen quad, -1..1 in x and y, with UVs 0..1.
     */
    public static Mesh getQuad() {
        // Built lazily with an unsynchronized check, so callers must all be on the GL thread.
        if (quad == null) {
            quad = buildQuad(-1f, -1f, 2f, 2f);
        }
        return quad;
    }

    /**
     * New quad from (x, y) to (x + width, y + height) with UVs 0..1; the caller owns it.
     */
    public static Mesh getQuad(float x, float y, float width, float height) {
        return buildQuad(x, y, width, height);
    }

    /**
     * New quad of the given size centred on the origin in the XY plane, facing +Z, with UVs 0..1.
     */
    public static Mesh createQuad(float width, float height) {
        return buildQuad(-width / 2, -height / 2, width, height);
    }

    public static void clear() {
        if (quad != null) {
            // Released before nulling, so the next getQuad builds a fresh quad; quads from the
            // other factories are never tracked here.
            quad.release();
            quad = null;
        }
    }

    private static Mesh buildQuad(float x, float y, float width, float height) {
        float[] positions = {
                x, y, 0,
                x + width, y, 0,
                x + width, y + height, 0,
                x, y + height, 0
        };
        float[] uvs = {
                0, 0,
                1, 0,
                1, 1,
                0, 1
        };
        // Two counter-clockwise triangles, 0-1-2 and 0-2-3, seen from +Z.
        int[] indices = {0, 1, 2, 0, 2, 3};
        return Mesh.create(positions, uvs, null, null, indices);
    }
}
