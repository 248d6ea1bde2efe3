/*
 * Loads, uploads, draws and frees indexed triangle meshes for GLES3, and builds LegacyMesh instead
 * when GlVersion reports no GLES3. Data comes either from a serialized stream (a header followed
 * by interleaved vertex bytes and index bytes) or from separate float arrays packed into one
 * interleaved buffer. Each constructor creates a vertex buffer, an index buffer and a vertex array
 * object that captures the attribute setup, so draw only binds the array and calls glDrawElements.
 * The CPU copies in vertexData and indexData serve getVertices, getUvs and getIndices until
 * release clears them. Every built mesh joins the static allMeshes list, which releaseAll frees at
 * once.
 */
package co.brivalix.sdk.render;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.util.Log;

import co.brivalix.localstore.ResourceStore;
import co.brivalix.sdk.BrivalixSDK;

import math.Vector2;
import math.Vector3;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class Mesh {

    /**
     * Describes one possible vertex attribute: its bit in the attribute mask, its size in bytes
     * within a vertex (stride), its component count and type, and the shader attribute slot it
     * feeds.
     */
    static class VertexAttribute {
        public final int flag;
        public final int stride;
        public final int componentCount;
        public final int attribIndex;
        public final int componentType;

        public VertexAttribute(int flag, int stride, int componentCount, int attribIndex, int componentType) {
            this.flag = flag;
            this.stride = stride;
            this.componentCount = componentCount;
            this.attribIndex = attribIndex;
            this.componentType = componentType;
        }

        /**
         * Enables and points the slot when flag is in attribFlags, returning offset advanced by
         * its byte size; otherwise disables the slot and returns offset unchanged. Must run with
         * the target vertex array and array buffer bound.
         */
        public int bindAttribute(int attribFlags, int vertexStride, int offset) {
            if ((flag & attribFlags) > 0) {
                GLES30.glEnableVertexAttribArray(attribIndex);
                GLES30.glVertexAttribPointer(attribIndex, componentCount, componentType, false, vertexStride, offset);
                offset += stride;
            } else {
                GLES30.glDisableVertexAttribArray(attribIndex);
            }
            return offset;
        }
    }

    /**
     * Counts and sizes of a mesh, either read from a stream or built from counts; indexCount holds
     * the number of triangles, not indices.
     */
    class MeshHeader {
        public short version;
        public int vertexCount;
        public int attribMask;
        public int indexCount;
        public int indexType;
        public int extraFlags;
        public int vertexBytes;
        public int headerExtra;
        public int indexBytes;

        /**
         * vertexBytes is derived as vertexCount * vertexBytesPerVertex; version, indexType and the
         * other stream-only fields stay 0, and pointSize is not touched.
         */
        public MeshHeader(int vertexCount, int attribMask, int indexCount, int vertexBytesPerVertex) {
            this.vertexCount = vertexCount;
            this.attribMask = attribMask;
            this.indexCount = indexCount;
            this.vertexBytes = vertexCount * vertexBytesPerVertex;
        }

        /**
         * Reads in the buffer's byte order (little-endian via read) a short version, int
         * vertexCount, int attribMask, int indexCount, a one-byte indexType, then ints extraFlags,
         * vertexBytes, headerExtra and indexBytes: 31 bytes, plus a 4-byte point size from version
         * 2.
         */
        public MeshHeader(ByteBuffer stream) {
            version = stream.getShort();
            vertexCount = stream.getInt();
            attribMask = stream.getInt();
            indexCount = stream.getInt();
            indexType = stream.get();
            extraFlags = stream.getInt();
            vertexBytes = stream.getInt();
            headerExtra = stream.getInt();
            indexBytes = stream.getInt();

            // vertexCount must be positive, which also keeps the later vertexBytes / vertexCount
            // stride division from dividing by zero.
            if (vertexCount <= 0 || vertexBytes < 0 || indexCount < 0 || indexBytes < 0) {
                throw new IllegalArgumentException("Invalid mesh header");
            }
            // Checked in long arithmetic so large counts cannot overflow: indexCount 10 with
            // 16-bit indices needs 10 * 3 * 2 = 60 bytes, so indexBytes below 60 is rejected.
            long indexSize = indexType == 0 ? 2L : 4L;
            if ((long) indexCount * 3L * indexSize > indexBytes) {
                throw new IllegalArgumentException("Invalid mesh header");
            }

            // The point size is only stored from version 2 on
            if (version >= 2) {
                // Writes the enclosing mesh's pointSize, so the header must be created by the mesh
                // that owns it.
                Mesh.this.pointSize = stream.getFloat();
            } else {
                Mesh.this.pointSize = 5f;
            }
        }
    }

    protected MeshHeader header;
    protected ByteBuffer vertexData;
    protected ByteBuffer indexData;

    /**
     * indexIsShort picks 16-bit (true) or 32-bit (false) index reads in draw and getIndices.
     */
    protected Boolean indexIsShort;
    /**
     * Turns true only at the end of a constructor; draw refuses to render until then.
     */
    protected Boolean valid;

    protected int triangleCount;

    /**
     * GL object names; 0 means none, which release checks before deleting.
     */
    private int vertexBuffer;
    private int indexBuffer;
    private int vertexArray;

    public Mesh() {
        valid = false;
    }

    /**
     * Fixed, ordered list of every attribute the stream format can carry; its order defines where
     * each present attribute sits within a vertex.
     */
    protected static List<VertexAttribute> attributeLayouts;

    static {
        // The ATTR_ values used by initLayouts are compile-time constants, so they are ready
        // though declared below; allMeshes has no initializer, so this assignment is not undone by
        // its later declaration.
        initLayouts();
        allMeshes = new ArrayList<Mesh>();
    }

    protected static final int ATTR_POSITION = 1;
    protected static final int ATTR_TEXCOORD = 2;
    protected static final int ATTR_NORMAL = 4;
    protected static final int ATTR_TANGENT = 8;
    protected static final int ATTR_COLOR = 16;
    protected static final int ATTR_JOINTS = 32;
    protected static final int ATTR_WEIGHTS = 64;
    protected static final int ATTR_TEXCOORD1 = 128;

    /**
     * Every successfully built mesh of either class, until releaseAll clears the list.
     */
    protected static List<Mesh> allMeshes;

    /**
     * Uploads a serialized mesh inside a vertex array object, whose bound state records the
     * attribute pointers and the element buffer that draw uses.
     */
    private Mesh(ByteBuffer stream) {
        valid = false;

        header = new MeshHeader(stream);

        vertexData = readBytes(stream, header.vertexBytes);
        vertexData.order(ByteOrder.LITTLE_ENDIAN);

        indexData = readBytes(stream, header.indexBytes);
        indexData.order(ByteOrder.LITTLE_ENDIAN);

        triangleCount = header.indexCount;
        indexIsShort = header.indexType == 0;


        int[] buffers = new int[3];
        GLES20.glGenBuffers(2, buffers, 0);
        vertexBuffer = buffers[0];
        indexBuffer = buffers[1];

        // The array name goes into the third slot of the same int array that holds the two buffer
        // names.
        GLES30.glGenVertexArrays(1, buffers, 2);
        vertexArray = buffers[2];

        GLES30.glBindVertexArray(vertexArray);

        GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, vertexBuffer);
        // Bytes per vertex; for example 2400 bytes over 100 vertices give 24, matching attribMask
        // 5 (position 12 + normal 12).
        int vertexStride = header.vertexBytes / header.vertexCount;
        // Also disables every layout slot absent from the mask, inside the bound vertex array.
        bindAttributes(header.attribMask, vertexStride);
        GLES30.glBufferData(GLES30.GL_ARRAY_BUFFER, header.vertexBytes, vertexData, GLES30.GL_STATIC_DRAW);

        GLES30.glBindBuffer(GLES30.GL_ELEMENT_ARRAY_BUFFER, indexBuffer);
        GLES30.glBufferData(GLES30.GL_ELEMENT_ARRAY_BUFFER, header.indexBytes, indexData, GLES30.GL_STATIC_DRAW);

        // Unbinding the array first keeps the following disable calls from changing this mesh's
        // recorded state.
        GLES30.glBindVertexArray(0);

        // Disables slots 0 to 2 in the default vertex array state, not in this mesh's array.
        for (int i = 0; i < 3; i++) {
            GLES30.glDisableVertexAttribArray(i);
        }

        allMeshes.add(this);
        valid = true;
    }

    /**
     * Packs separate arrays into one interleaved float buffer while recording pointers in a new
     * vertex array object. Example with all four arrays: stride is 3+2+3+4 = 12 floats (48 bytes),
     * with UVs at byte 12, normals at 20 and tangents at 32 of each vertex.
     */
    private Mesh(float[] vertexPositions, float[] vertexUVs, float[] vertexNormals, float[] vertexTangents, int[] indices) {
        valid = false;

        // Number of triangles (a third of the index count).
        triangleCount = indices.length / 3;
        // Positions must be non-null, since their length is read before any null check.
        int vertexCount = vertexPositions.length / 3;

        int stride = 0;
        if (vertexPositions != null) stride += 3;
        if (vertexUVs != null) stride += 2;
        if (vertexNormals != null) stride += 3;
        if (vertexTangents != null) stride += 4;

        int attributeOffset = 0;

        ByteBuffer vbyteBuffer = ByteBuffer.allocate(stride * vertexCount * 4); // x 4 for sizeof(float)
        vbyteBuffer.order(ByteOrder.LITTLE_ENDIAN);

        int[] vbos = new int[3];
        GLES20.glGenBuffers(2, vbos, 0);
        vertexBuffer = vbos[0];
        indexBuffer = vbos[1];

        GLES30.glGenVertexArrays(1, vbos, 2);
        vertexArray = vbos[2];

        GLES30.glBindVertexArray(vertexArray);
        GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, vertexBuffer);

        // Set while this mesh's vertex array is bound, so the array keeps the position pointer.
        GLES30.glEnableVertexAttribArray(0);
        GLES30.glVertexAttribPointer(0, 3, GLES30.GL_FLOAT, false, stride * 4, 0);
        attributeOffset = 0;

        for (int i = 0; i < vertexCount; i++) {
            // attributeOffset represents the number of (4-byte attributes).
            vbyteBuffer.putFloat((attributeOffset + 0) * 4, vertexPositions[i * 3 + 0]);
            vbyteBuffer.putFloat((attributeOffset + 1) * 4, vertexPositions[i * 3 + 1]);
            vbyteBuffer.putFloat((attributeOffset + 2) * 4, vertexPositions[i * 3 + 2]);
            attributeOffset += stride;
        }
        attributeOffset = 3; // Move to next attribute

        if (vertexUVs != null) {
            GLES30.glEnableVertexAttribArray(1);
            GLES30.glVertexAttribPointer(1, 2, GLES30.GL_FLOAT, false, stride * 4, attributeOffset * 4);
            for (int i = 0; i < vertexCount; i++) {
                vbyteBuffer.putFloat((attributeOffset + 0) * 4, vertexUVs[i * 2 + 0]);
                vbyteBuffer.putFloat((attributeOffset + 1) * 4, vertexUVs[i * 2 + 1]);
                attributeOffset += stride;
            }
            attributeOffset = 5;
        } else {
            // Absent attributes are disabled explicitly so the new vertex array holds a known
            // state for slots 1, 2 and 4.
            GLES30.glDisableVertexAttribArray(1);
        }

        if (vertexNormals != null) {
            GLES30.glEnableVertexAttribArray(2);
            GLES30.glVertexAttribPointer(2, 3, GLES30.GL_FLOAT, false, stride * 4, attributeOffset * 4);
            // offset steps through the vertices while attributeOffset stays at the normals' start
            // for the advance after the loop.
            int offset = attributeOffset;
            for (int i = 0; i < vertexCount; i++) {
                vbyteBuffer.putFloat((offset + 0) * 4, vertexNormals[i * 3 + 0]);
                vbyteBuffer.putFloat((offset + 1) * 4, vertexNormals[i * 3 + 1]);
                vbyteBuffer.putFloat((offset + 2) * 4, vertexNormals[i * 3 + 2]);
                offset += stride;
            }
            attributeOffset += 3;
        } else {
            GLES30.glDisableVertexAttribArray(2);
        }

        if (vertexTangents != null) {
            GLES30.glEnableVertexAttribArray(4);
            GLES30.glVertexAttribPointer(4, 4, GLES30.GL_FLOAT, false, stride * 4, attributeOffset * 4);
            int offset = attributeOffset;
            for (int i = 0; i < vertexCount; i++) {
                vbyteBuffer.putFloat((offset + 0) * 4, vertexTangents[i * 4 + 0]);
                vbyteBuffer.putFloat((offset + 1) * 4, vertexTangents[i * 4 + 1]);
                vbyteBuffer.putFloat((offset + 2) * 4, vertexTangents[i * 4 + 2]);
                vbyteBuffer.putFloat((offset + 3) * 4, vertexTangents[i * 4 + 3]); // Handedness
                offset += stride;
            }
            attributeOffset += 4;
        } else {
            GLES30.glDisableVertexAttribArray(4);
        }

        // Indices are always packed as 32-bit ints, hence indexIsShort false below; relative
        // putInt moves the position, which is rewound before upload.
        ByteBuffer ibyteBuffer = ByteBuffer.allocate(indices.length * 4);
        ibyteBuffer.order(ByteOrder.LITTLE_ENDIAN);

        for (int i = 0; i < indices.length; i++) {
            ibyteBuffer.putInt(indices[i]);
        }

        vbyteBuffer.position(0);
        ibyteBuffer.position(0);

        indexIsShort = false;

        // glBufferData reads from each buffer's current position, which is why both were rewound
        // above.
        GLES30.glBufferData(GLES30.GL_ARRAY_BUFFER, vertexCount * stride * 4, vbyteBuffer, GLES30.GL_STATIC_DRAW);
        GLES30.glBindBuffer(GLES30.GL_ELEMENT_ARRAY_BUFFER, indexBuffer);
        GLES30.glBufferData(GLES30.GL_ELEMENT_ARRAY_BUFFER, indices.length * 4, ibyteBuffer, GLES30.GL_STATIC_DRAW);

        // Unbinding before these disables keeps the slots enabled inside this mesh's array while
        // the default state ends with slots 0 to 4 disabled.
        GLES30.glBindVertexArray(0);
        for (int i = 0; i < 5; i++) {
            GLES30.glDisableVertexAttribArray(i);
        }

        int att = ATTR_POSITION;
        if (vertexUVs != null) att |= ATTR_TEXCOORD;
        if (vertexNormals != null) att |= ATTR_NORMAL;
        // Tangents are bound to attribute slot 4, whose layout flag is 16
        if (vertexTangents != null) att |= ATTR_COLOR;
        // indexCount here is the triangle count and attributeOffset * 4 the bytes per vertex,
        // matching the stream header so the getters can derive the stride.
        this.header = new MeshHeader(vertexPositions.length / 3, att, indices.length / 3, attributeOffset * 4);
        this.vertexData = vbyteBuffer;
        this.indexData = ibyteBuffer;
        allMeshes.add(this);

        valid = true;
    }

    /**
     * Opens path under the resource store's base path; any IOException, including invalid mesh
     * data reported by read, is logged and turned into a null return.
     */
    public static Mesh loadFile(Context context, String path) {
        Mesh mesh = null;
        try (InputStream asset = new FileInputStream(ResourceStore.getBasePath() + path)) {
            mesh = Mesh.read(asset);
        } catch (IOException e) {
            BrivalixSDK.Log.debug("Could not load mesh:" + path);
        }

        return mesh;
    }

    /**
     * Gathers the whole input into one byte array, sets little-endian order and builds the class
     * GlVersion selects. Truncated data (BufferUnderflowException) or a rejected header
     * (IllegalArgumentException) is rethrown as IOException.
     */
    public static Mesh read(InputStream inputStream) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        co.brivalix.sdk.IoUtils.copyStream(inputStream, buffer);
        ByteBuffer byteBuffer = ByteBuffer.wrap(buffer.toByteArray());
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        try {
            return GlVersion.isGles3() ? new Mesh(byteBuffer) : new LegacyMesh(byteBuffer);
        } catch (BufferUnderflowException | IllegalArgumentException e) {
            throw new IOException("Invalid mesh data", e);
        }
    }

    /**
     * Parses with the buffer's current byte order and position, and lets BufferUnderflowException
     * and IllegalArgumentException propagate, unlike read.
     */
    public static Mesh fromBuffer(ByteBuffer buffer) {
        return GlVersion.isGles3() ? new Mesh(buffer) : new LegacyMesh(buffer);
    }

    /**
     * Same GLES3 or legacy choice as read, for array-built meshes.
     */
    public static Mesh create(float[] vertexPositions, float[] vertexUVs, float[] vertexNormals, float[] vertexTangents, int[] indices) {
        return GlVersion.isGles3()
                ? new Mesh(vertexPositions, vertexUVs, vertexNormals, vertexTangents, indices)
                : new LegacyMesh(vertexPositions, vertexUVs, vertexNormals, vertexTangents, indices);
    }

    /**
     * Offsets accumulate only over attributes present in the mask, so the present attributes sit
     * back to back in attributeLayouts order.
     */
    private void bindAttributes(int vertexAttribFlags, int strideInBytes) {
        int offset = 0;
        for (VertexAttribute at : attributeLayouts) {
            offset = at.bindAttribute(vertexAttribFlags, strideInBytes, offset);
        }
    }

    /**
     * Calls each mesh's own release, then empties the list; meshes built afterwards are tracked
     * again.
     */
    public static void releaseAll() {
        for (Mesh mesh : allMeshes) {
            mesh.release();
        }
        allMeshes.clear();
    }

    /**
     * Strides are bytes per vertex: three floats take 12, four GL_BYTE components take 4.
     * Array-built meshes send their tangents to slot 4, the ATTR_COLOR entry.
     */
    private static void initLayouts() {
        attributeLayouts = new ArrayList<VertexAttribute>();

        attributeLayouts.add(new VertexAttribute(ATTR_POSITION, 12, 3, 0, GLES30.GL_FLOAT));
        attributeLayouts.add(new VertexAttribute(ATTR_TEXCOORD, 8, 2, 1, GLES30.GL_FLOAT));
        attributeLayouts.add(new VertexAttribute(ATTR_NORMAL, 12, 3, 2, GLES30.GL_FLOAT));
        attributeLayouts.add(new VertexAttribute(ATTR_TANGENT, 16, 4, 3, GLES30.GL_FLOAT));
        attributeLayouts.add(new VertexAttribute(ATTR_COLOR, 16, 4, 4, GLES30.GL_FLOAT));
        attributeLayouts.add(new VertexAttribute(ATTR_JOINTS, 4, 4, 5, GLES30.GL_BYTE));
        attributeLayouts.add(new VertexAttribute(ATTR_WEIGHTS, 4, 4, 6, GLES30.GL_BYTE));
        attributeLayouts.add(new VertexAttribute(ATTR_TEXCOORD1, 8, 2, 7, GLES30.GL_FLOAT));
    }

    /**
     * Copies byteCount bytes from the stream's position into a new buffer and advances the stream;
     * a negative or too large count throws BufferUnderflowException before any read. The result
     * starts at position 0 in big-endian order, so callers set the order.
     */
    protected ByteBuffer readBytes(ByteBuffer stream, int byteCount) {
        if (byteCount < 0 || byteCount > stream.remaining()) {
            throw new BufferUnderflowException();
        }
        byte[] bytes = new byte[byteCount];
        stream.get(bytes, 0, byteCount);
        return ByteBuffer.wrap(bytes);
    }

    /**
     * The bound vertex array supplies the attribute pointers and element buffer; triangleCount * 3
     * is the number of indices drawn.
     */
    public void draw() {
        if (!valid) {
            Log.i("Brivalix.renderer.mesh", "Trying to draw invalid mesh");
        } else {
            GLES30.glBindVertexArray(vertexArray);
            GLES30.glDrawElements(GLES30.GL_TRIANGLES, triangleCount * 3, indexIsShort ? GLES30.GL_UNSIGNED_SHORT : GLES30.GL_UNSIGNED_INT, 0);
            GLES30.glBindVertexArray(0);
        }
    }

    /**
     * Assumes position is the first attribute. strideBytes holds bytes per vertex.
     */
    public Vector3[] getVertices() {
        // Must be called before release, which nulls header and vertexData.
        Vector3[] outVerts = new Vector3[header.vertexCount];

        int strideBytes = header.vertexBytes/header.vertexCount;
        for (int i=0;i<header.vertexCount;i++) {
            // Sets an absolute position per vertex, then three relative getFloat calls read x, y
            // and z; the position is left after the last vertex read.
            vertexData.position(i*strideBytes);
            outVerts[i] = new Vector3(vertexData.getFloat(), vertexData.getFloat(), vertexData.getFloat());
        }

        return outVerts;
    }

    /**
     * Like getVertices, must run before release, and reads from byte 12 of each vertex whatever
     * the attribute mask holds.
     */
    public Vector2[] getUvs() {
        Vector2[] outUvs = new Vector2[header.vertexCount];

        int strideBytes = header.vertexBytes/header.vertexCount;
        for (int i=0;i<header.vertexCount;i++) {
            // UVs follow the three position floats (12 bytes)
            vertexData.position(i*strideBytes + 12);
            outUvs[i] = new Vector2(vertexData.getFloat(), vertexData.getFloat());
        }

        return outUvs;
    }

    /**
     * Rewinds indexData and reads triangleCount * 3 indices; 16-bit values are masked with 0xFFFF
     * so an index such as 40000 stays positive instead of turning negative.
     */
    public int[] getIndices() {
        int[] indices = new int[triangleCount * 3];

        indexData.position(0);
        for (int i=0;i<triangleCount * 3;i++) {
            if (indexIsShort) {
                indices[i] = indexData.getShort() & 0xFFFF;
            } else {
                indices[i] = indexData.getInt();
            }
        }

        return indices;
    }

    /**
     * Deletes the GL buffers and vertex array when they exist and drops the CPU copies and header,
     * which the getters need; valid is left as it was.
     */
    public void release() {
        if (vertexBuffer != 0 || indexBuffer != 0) {
            int[] values = new int[2];
            values[0] = vertexBuffer;
            values[1] = indexBuffer;
            GLES20.glDeleteBuffers(2, values, 0);
        }

        if (vertexArray != 0) {
            int[] arrays = new int[1];
            arrays[0] = vertexArray;
            GLES30.glDeleteVertexArrays(1, arrays, 0);
        }

        vertexBuffer = 0;
        indexBuffer = 0;
        vertexArray = 0;

        vertexData = null;
        indexData = null;
        header = null;
    }

    /**
     * Set by the stream header: read from version 2 on, else 5; array-built meshes leave it at 0.
     */
    public float pointSize;
}
