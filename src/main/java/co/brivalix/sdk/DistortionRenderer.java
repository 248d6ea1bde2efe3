package co.brivalix.sdk;

import android.opengl.GLES20;
import android.opengl.Matrix;

import co.brivalix.sdk.render.Mesh;
import co.brivalix.sdk.render.RenderStates;
import co.brivalix.sdk.render.ShaderProgram;
import co.brivalix.sdk.render.ShaderProgram2;
import co.brivalix.sdk.render.Texture;
import co.brivalix.sdk.render.TextureBinding;

import com.google.vr.sdk.base.GvrView;

/**
 * Stereo pass of BrivalixActivity: both eyes are drawn side by side into an offscreen framebuffer,
 * which renderFrame then draws to the view through the "distortionCorrection" shader on a
 * barrel-distorted grid, one per eye. Must be created on the GL thread.
 */
public class DistortionRenderer {
    /**
     * Radial barrel coefficients of the lens pass, chosen to give a moderate pincushion lens a flat image.
     */
    private static final float K1 = 0.22f;
    private static final float K2 = 0.24f;
    private static final int GRID = 16;

    private final int width;
    private final int height;
    private final int framebuffer;
    private final Texture eyeTexture;
    private final Mesh mesh;
    private final ShaderProgram material;
    private final float[] mvp = new float[16];

    /**
     * Width and height are read once, so the framebuffer and texture keep the view's size at
     * construction.
     */
    public DistortionRenderer(GvrView view) {
        width = view.getWidth();
        height = view.getHeight();

        // One array for the three GL names: 0 the colour texture, 1 the depth renderbuffer, 2 the
        // framebuffer.
        int[] ids = new int[3];
        GLES20.glGenTextures(1, ids, 0);
        GLES20.glGenRenderbuffers(1, ids, 1);
        GLES20.glGenFramebuffers(1, ids, 2);
        framebuffer = ids[2];

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ids[0]);
        // Null data only allocates storage at the view's size; the eyes fill it each frame.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        // Texels sampled past the texture's edge repeat the border instead of wrapping to the
        // other side.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

        GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, ids[1]);
        // A depth attachment, so the eyes' geometry is depth-tested while drawn offscreen.
        GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, GLES20.GL_DEPTH_COMPONENT16, width, height);
        GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, 0);

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, ids[0], 0);
        GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT, GLES20.GL_RENDERBUFFER, ids[1]);
        // Unbound again, so drawing goes to the default framebuffer until bindEyeFramebuffer.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        eyeTexture = Texture.fromGlId(ids[0]);
        mesh = createMesh();
        material = ShaderProgram.create(ShaderProgram2.getOrLoad("distortionCorrection"), "distortionCorrection", RenderStates.getOpaque());
        // If the shader has no u_tex sampler, no texture is assigned.
        TextureBinding binding = material.findTextureBinding("u_tex");
        if (binding != null) {
            binding.texture = eyeTexture;
        }
        // Identity, because the grid is built directly in -1..1 clip units.
        Matrix.setIdentityM(mvp, 0);
    }

    /**
     * Two grids, the left eye on x -1..0 and the right one on 0..1. Each vertex samples its eye's
     * half of the framebuffer at the radius scaled by 1 + K1 r^2 + K2 r^4, r being the distance
     * from the eye's centre in -1..1 units.
     */
    private static Mesh createMesh() {
        // With GRID 16: 17 x 17 = 289 vertices per eye, and 16 x 16 cells x 6 = 1536 indices per
        // eye, 3072 in all.
        int side = GRID + 1;
        float[] positions = new float[2 * side * side * 3];
        float[] uvs = new float[2 * side * side * 2];
        int[] indices = new int[2 * GRID * GRID * 6];
        int v = 0;
        int t = 0;
        for (int eye = 0; eye < 2; eye++) {
            int base = eye * side * side;
            for (int j = 0; j < side; j++) {
                for (int i = 0; i < side; i++) {
                    // x and y run from -1 to 1 across the eye in steps of 2 / 16 = 0.125.
                    float x = i / (float) GRID * 2 - 1;
                    float y = j / (float) GRID * 2 - 1;
                    float r2 = x * x + y * y;
                    // Example: at an eye's corner r2 = 2, so scale = 1 + 0.44 + 0.96 = 2.4; at the
                    // centre it is 1.
                    float scale = 1 + K1 * r2 + K2 * r2 * r2;
                    // Maps -1..1 to -1..0 for the left eye and 0..1 for the right.
                    positions[v * 3] = (x + 1) / 2 + eye - 1;
                    positions[v * 3 + 1] = y;
                    positions[v * 3 + 2] = 0;
                    // Before scaling, u is 0..0.5 for the left eye and 0.5..1 for the right; the
                    // left eye's centre samples u = 0.25.
                    uvs[v * 2] = ((x * scale + 1) / 2 + eye) / 2;
                    uvs[v * 2 + 1] = (y * scale + 1) / 2;
                    v++;
                }
            }
            for (int j = 0; j < GRID; j++) {
                for (int i = 0; i < GRID; i++) {
                    // Two triangles per cell; base offsets the indices into the second eye's
                    // vertices.
                    int a = base + j * side + i;
                    indices[t++] = a;
                    indices[t++] = a + 1;
                    indices[t++] = a + side;
                    indices[t++] = a + 1;
                    indices[t++] = a + side + 1;
                    indices[t++] = a + side;
                }
            }
        }
        return Mesh.create(positions, uvs, null, null, indices);
    }

    /**
     * Draws the next eye into its half of the framebuffer.
     */
    public void setEyeViewport(boolean left) {
        // Integer halving: with an odd width, such as 1081, each eye gets 540 columns and the last
        // column is never drawn.
        GLES20.glViewport(left ? 0 : width / 2, 0, width / 2, height);
    }

    /**
     * Binds and clears the offscreen framebuffer the eyes are drawn into.
     */
    public void bindEyeFramebuffer() {
        // Call before setEyeViewport and the eye draws; the eye framebuffer is left bound
        // afterwards.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
        GLES20.glClearColor(0, 0, 0, 1);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
    }

    /**
     * Draws both eyes, distorted, into the framebuffer bound now.
     */
    public void renderFrame() {
        // The full view again, since setEyeViewport left the viewport at half width.
        GLES20.glViewport(0, 0, width, height);
        // This clears whatever framebuffer the caller bound; renderFrame binds none itself.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        material.apply();
        material.program.setMvpMatrix(mvp);
        // The grid has no vertex colours: a_color (slot 4) is white.
        GLES20.glVertexAttrib4f(4, 1f, 1f, 1f, 1f);
        mesh.draw();
    }
}
