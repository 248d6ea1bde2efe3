/*
 * Builds scene files byte by byte with Out, parses them with SceneFile.parseBytes, and turns them
 * into a Scene through build. v1File writes version 1 with position, scale and quaternion
 * transforms. v3File writes version 3 with 4x4 matrices and LZMA-packs the body behind a short
 * header. It also adds a material that carries its own shaders and render state. Other tests cover
 * a rejected version number, an object of an unknown type, and LocalSceneCache not keeping a
 * download that fails to parse.
 */
package co.brivalix.sdk.scene2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.os.Environment;

import SevenZip.Compression.LZMA.Encoder;
import co.brivalix.input.NavigationInput;
import co.brivalix.localstore.CacheLocation;
import co.brivalix.localstore.LocalSceneCache;
import co.brivalix.sdk.render.Scene;
import co.brivalix.sdk.render.SceneNode;
import co.brivalix.sdk.scene.ScenePassMaterial;
import co.brivalix.sdk.scene.SphereScene;
import co.brivalix.vast.VASTException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Scene files of version 1 and version 3 (LZMA body), written here in the .isf layout,
 * read by SceneFile and built into the theater scene.
 */
@RunWith(RobolectricTestRunner.class)
public class SceneFileTest {
    /**
     * These ids appear both in the name tables and as chunk headers, so each mesh or material
     * reference resolves to the chunk written with the same id.
     */
    static final int MESH = 10;
    static final int MATERIAL = 11;
    static final int SOURCE_MATERIAL = 12;

    /** Little-endian writer with .NET-style strings (varint length, UTF-8). */
    /** Writes the little-endian fields of a scene file; ShowAdTest builds its scene with it too. */
    public static class Out {
        /**
         * A fixed 4096-byte buffer; writing past it throws BufferOverflowException.
         */
        final ByteBuffer b = ByteBuffer.allocate(4096).order(ByteOrder.LITTLE_ENDIAN);

        /**
         * The length goes out as one byte, which equals a one-byte varint only when the UTF-8
         * string is under 128 bytes.
         */
        public Out s(String v) {
            byte[] bytes = v.getBytes(StandardCharsets.UTF_8);
            b.put((byte) bytes.length);
            b.put(bytes);
            return this;
        }
        public Out i(int... vs) { for (int v : vs) b.putInt(v); return this; }
        public Out f(float... vs) { for (float v : vs) b.putFloat(v); return this; }
        public Out sh(int v) { b.putShort((short) v); return this; }
        public Out by(int v) { b.put((byte) v); return this; }
        public Out bytes(byte[] v) { b.put(v); return this; }
        /**
         * A chunk is its int id, its int byte length, then the data.
         */
        public Out chunk(int id, byte[] data) { return i(id, data.length).bytes(data); }
        /**
         * flip sets the limit to the bytes written and reads from 0, so call this once, after all
         * writes.
         */
        public byte[] get() {
            byte[] r = new byte[b.position()];
            b.flip();
            b.get(r);
            return r;
        }
    }

    /** A 2 x 1 quad mesh: positions and UVs, two triangles with 16-bit indices. */
    static byte[] quadMesh() {
        // 4 * 20 equals the vertex data's size in bytes (four vertices of five floats, 20 bytes
        // each), and 12 equals the size of six 16-bit indices.
        Out m = new Out().sh(1).i(4, 3, 2).by(0).i(0, 4 * 20, 0, 12);
        // Each vertex is x, y, z, u, v; x spans -1 to 1 and y spans -0.5 to 0.5, with UVs running
        // 0 to 1 across them.
        m.f(-1, -0.5f, 0, 0, 0).f(1, -0.5f, 0, 1, 0).f(1, 0.5f, 0, 1, 1).f(-1, 0.5f, 0, 0, 1);
        // Triangles 0-1-2 and 0-2-3 split the quad along the diagonal from corner 0 to corner 2.
        for (int idx : new int[] {0, 1, 2, 0, 2, 3}) m.sh(idx);
        return m.get();
    }

    static byte[] v1File() {
        // Header: short version 1, the scene name, a byte that is 0 here and 1 in the LZMA-packed
        // v3File, then two ints.
        Out o = new Out().sh(1).s("Theater").by(0).i(2, 2);
        // Object count: Screen and Theater.
        o.i(2);
        // Screen: position, scale 2, identity rotation, then mesh and material ids.
        o.s("Screen").i(1).s("RenderObject").f(0, 1, -4).f(2).f(0, 0, 0, 1).i(MESH, MATERIAL);
        // Camera origin and look-at target.
        o.s("Theater").i(2).s("TheaterDescription").f(0, 0, 0).f(1).f(0, 0, 0, 1).f(0, 1, 0).f(0, 1, -4);
        // Name table of two entries, each an id, a name and a trailing int.
        o.i(2).i(MESH).s("quad").i(1).i(MATERIAL).s("AdFrame3").i(3);
        o.chunk(MESH, quadMesh());
        // The version 1 material chunk holds only its name and an int -1.
        o.chunk(MATERIAL, new Out().s("AdFrame3").i(-1).get());
        return o.get();
    }

    static byte[] v3File() throws Exception {
        // The body starts with object count 3; it is written uncompressed first and packed as a
        // whole below.
        Out body = new Out().i(3);
        // Row-major matrices: a move to (0, 1, -4) in the last column.
        body.s("Screen").i(1).s("RenderObject").f(1, 0, 0, 0, 0, 1, 0, 1, 0, 0, 1, -4, 0, 0, 0, 1).i(MESH, MATERIAL);
        body.s("Seat").i(3).s("RenderObject").f(1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1).i(MESH, SOURCE_MATERIAL);
        body.s("Theater").i(2).s("TheaterDescription").f(1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1).f(0, 1, 0).f(0, 1, -4);
        // Three names this time; the source material is listed under id 12.
        body.i(3).i(MESH).s("quad").i(1).i(MATERIAL).s("ScreenMaterial").i(3).i(SOURCE_MATERIAL).s("Seats").i(4);
        body.chunk(MESH, quadMesh());
        // Material: shader name, no textures, one float uniform.
        body.chunk(MATERIAL, new Out().s("ScreenShader").i(0).i(1).s("u_alpha").by(0).f(0.5f).get());
        // Material with its own GLSL and render state, no textures or uniforms.
        body.chunk(SOURCE_MATERIAL, new Out().s("Seats").s("void main(){}").s("void main(){}").s("{\"DepthWrite\":false}").i(0).i(0).get());
        byte[] plain = body.get();

        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        Encoder encoder = new Encoder();
        encoder.WriteCoderProperties(packed);
        // Eight bytes of uncompressed length, low byte first, follow the encoder properties, as
        // the LZMA-alone stream header lays them out.
        for (int k = 0; k < 8; k++) packed.write((int) ((long) plain.length >>> (8 * k)));
        // Sizes of -1 leave the input and output lengths unbounded, and no progress callback is
        // given.
        encoder.Code(new ByteArrayInputStream(plain), packed, -1, -1, null);

        // The outer header stays uncompressed; the packed stream follows its two zero ints.
        return new Out().sh(3).s("Theater").by(1).i(0, 0).bytes(packed.toByteArray()).get();
    }

    /** Builds the scene and applies its nodes the way AdUnit.initialize does. */
    static Scene build(byte[] file) throws Exception {
        Scene scene = SceneFile.parseBytes(file).toScene();
        scene.navigationInput = new NavigationInput();
        scene.applyPendingChanges();
        return scene;
    }

    static SphereScene screenOf(Scene scene) {
        // The screen is the SphereScene node, drawn by a ScenePassMaterial over the 4-vertex quad
        // from quadMesh.
        SphereScene screen = scene.findNode(SphereScene.class);
        assertEquals("Screen", screen.name);
        assertTrue(screen.getRenderer() instanceof ScenePassMaterial);
        assertEquals(4, screen.getRenderer().mesh.getVertices().length);
        return screen;
    }

    @Test
    public void version1SceneBuildsScaledScreenAndCamera() throws Exception {
        Scene scene = build(v1File());

        float[] m = screenOf(scene).transform.elements;
        // Scale 2 is applied, and Z is flipped for the object and the camera alike.
        assertEquals(2f, m[0], 1e-6f);
        // In elements, index 0 holds the X scale 2, index 10 the Z scale flipped to -2, and index
        // 14 the Z position -4 flipped to 4.
        assertEquals(-2f, m[10], 1e-6f);
        assertEquals(4f, m[14], 1e-6f);
        assertEquals(4f, scene.camera.lookAtTarget.z, 1e-6f);
        // Screen and Theater each become a node.
        assertEquals(2, scene.nodes.size());
    }

    @Test
    public void version3LzmaSceneBuildsTheScreen() throws Exception {
        Scene scene = build(v3File());

        SceneNode screen = screenOf(scene);
        // The matrix's last column (0, 1, -4) lands in elements 12 to 14, so elements 13 and 14
        // read 1 and then 4 after the Z flip.
        assertEquals(1f, screen.transform.elements[13], 1e-6f);
        assertEquals(4f, screen.transform.elements[14], 1e-6f);
        assertEquals(1f, scene.camera.lookAtTarget.y, 1e-6f);
        // The seat keeps its embedded-source material and the render state it names.
        assertEquals(3, scene.nodes.size());
        // Node 1 is Seat, the second object written.
        assertEquals("Seats", scene.nodes.get(1).getRenderer().getMaterial().name);
        assertFalse(scene.nodes.get(1).getRenderer().getMaterial().renderState.depthWrite);
    }

    @Test
    public void unknownVersionIsRejected() {
        try {
            // Version 7 with nothing after it must raise VASTException; fail runs only if parsing
            // returns.
            SceneFile.parseBytes(new Out().sh(7).get());
            fail();
        } catch (VASTException expected) {
        }
    }

    @Test
    public void objectOfAnotherTypeIsRead() {
        // version is static and selects the matrix form of version 3; it stays set for any test
        // that runs later.
        SceneObject.version = 3;
        // Type id 4 names PointLight and is followed only by a matrix, with no mesh or material
        // ids after it.
        byte[] light = new Out().s("Lamp").i(4).s("PointLight").f(1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1).get();
        SceneObject read = SceneObject.read(ByteBuffer.wrap(light).order(ByteOrder.LITTLE_ENDIAN));
        assertEquals("PointLight", read.typeName);
        assertEquals("Lamp", read.name);
    }

    @Test
    public void downloadedBytesThatFailToParseAreNotCached() throws Exception {
        // External storage is marked mounted before CacheLocation.init runs.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        CacheLocation.init(Robolectric.buildActivity(Activity.class).setup().get());
        File bad = File.createTempFile("bad", ".isf");
        Files.write(bad.toPath(), new Out().sh(7).get());
        LocalSceneCache cache = new LocalSceneCache();
        try {
            // The file URI serves the bytes locally; the version 7 header makes parsing fail.
            cache.loadScene("bad.isf", bad.toURI().toString());
            fail();
        } catch (VASTException expected) {
        }
        // After the failure, bad.isf must not be left in the cache.
        assertFalse(cache.isCached("bad.isf"));
    }
}
