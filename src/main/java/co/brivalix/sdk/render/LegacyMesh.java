/*
 * Builds and draws indexed triangle meshes with plain GLES20 calls, without vertex array objects.
 * Each constructor uploads vertex and index data into two GL buffers. Instead of storing attribute
 * setup in GPU state, it records one AttribPointer per present attribute. draw binds the vertex
 * buffer, replays those pointers, calls glDrawElements and disables them again. It keeps its own
 * buffer names, apart from the private ones in Mesh, and overrides draw and release, so the Mesh
 * versions never touch these buffers; each finished mesh joins the shared allMeshes list used by
 * releaseAll.
 */
package co.brivalix.sdk.render;

import android.opengl.GLES20;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class LegacyMesh extends Mesh {

    /**
     * Remembers one glVertexAttribPointer setup so it can be reapplied on every draw; stride and
     * offset are in bytes within the vertex buffer.
     */
    class AttribPointer {
        private int attribIndex;
        private int componentCount;
        private int componentType;
        private int stride;
        private int offset;

        public AttribPointer(int attribIndex, int componentCount, int componentType, int stride, int offset) {
            this.attribIndex = attribIndex;
            this.componentCount = componentCount;
            this.componentType = componentType;
            this.stride = stride;
            this.offset = offset;
        }

        /**
         * Must run while the mesh's vertex buffer is bound to GL_ARRAY_BUFFER, because
         * glVertexAttribPointer takes its offset relative to whichever buffer is bound at that
         * moment.
         */
        void enable() {
            GLES20.glEnableVertexAttribArray(attribIndex);
            GLES20.glVertexAttribPointer(attribIndex, componentCount, componentType, false, stride, offset);
        }

        void disable() {
            GLES20.glDisableVertexAttribArray(attribIndex);
        }
    }

    /**
     * Filled once by a constructor in attribute order; release sets it to null together with valid
     * false, so draw then only logs.
     */
    private List<AttribPointer> attribPointers = new ArrayList<AttribPointer>();
    private int vertexBuffer;
    private int indexBuffer;

    /**
     * Reads a serialized mesh: the header, then vertexBytes of interleaved vertex data, then
     * indexBytes of indices; readBytes throws if either block runs past the end. Example:
     * vertexCount 100 with vertexBytes 3200 gives a 32-byte stride, matching attribMask 7
     * (position 12 + texcoord 8 + normal 12).
     */
    protected LegacyMesh(ByteBuffer stream) {
        valid = false;

        header = new MeshHeader(stream);

        vertexData = readBytes(stream, header.vertexBytes);
        vertexData.order(ByteOrder.LITTLE_ENDIAN);

        indexData = readBytes(stream, header.indexBytes);
        indexData.order(ByteOrder.LITTLE_ENDIAN);

        // The header's indexCount counts triangles, as its validation checks indexCount * 3
        // indices; draw multiplies by 3 again.
        triangleCount = header.indexCount;
        // indexType 0 selects 16-bit indices, any other value 32-bit.
        indexIsShort = header.indexType == 0;


        int[] buffers = new int[3];
        GLES20.glGenBuffers(2, buffers, 0);
        vertexBuffer = buffers[0];
        indexBuffer = buffers[1];

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBuffer);
        int vertexStride = header.vertexBytes / header.vertexCount;
        // Only records pointers here; they take effect in draw, so their order relative to
        // glBufferData does not matter.
        bindAttributes(header.attribMask, vertexStride);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, header.vertexBytes, vertexData, GLES20.GL_STATIC_DRAW);

        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, indexBuffer);
        GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, header.indexBytes, indexData, GLES20.GL_STATIC_DRAW);

        // An exception earlier in the constructor leaves the mesh out of allMeshes and with valid
        // false.
        allMeshes.add(this);
        valid = true;
    }

    /**
     * Packs separate arrays into one interleaved float buffer: positions always, then each
     * non-null array of UVs (2 floats), normals (3) and tangents (4), per vertex in that order.
     * Example with positions and UVs only: stride is 5 floats (20 bytes), so vertex i has its
     * position at byte i*20 and its UV at byte i*20+12.
     */
    protected LegacyMesh(float[] vertexPositions, float[] vertexUVs, float[] vertexNormals, float[] vertexTangents, int[] indices) {
        valid = false;

        // Number of triangles (a third of the index count).
        triangleCount = indices.length / 3;
        // Positions must be non-null, since their length is read here before the null checks
        // below.
        int vertexCount = vertexPositions.length / 3;

        // stride counts floats per vertex, not bytes.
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

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBuffer);

        attribPointers.add(new AttribPointer(0, 3, GLES20.GL_FLOAT, stride * 4, 0));
        attributeOffset = 0;

        // Absolute putFloat leaves the buffer's position untouched, so each loop writes to its
        // computed slots without disturbing the others.
        for (int i = 0; i < vertexCount; i++) {
            // attributeOffset represents the number of (4-byte attributes).
            vbyteBuffer.putFloat((attributeOffset + 0) * 4, vertexPositions[i * 3 + 0]);
            vbyteBuffer.putFloat((attributeOffset + 1) * 4, vertexPositions[i * 3 + 1]);
            vbyteBuffer.putFloat((attributeOffset + 2) * 4, vertexPositions[i * 3 + 2]);
            attributeOffset += stride;
        }
        attributeOffset = 3; // Move to next attribute

        if (vertexUVs != null) {
            attribPointers.add(new AttribPointer(1, 2, GLES20.GL_FLOAT, stride * 4, attributeOffset * 4));
            for (int i = 0; i < vertexCount; i++) {
                vbyteBuffer.putFloat((attributeOffset + 0) * 4, vertexUVs[i * 2 + 0]);
                vbyteBuffer.putFloat((attributeOffset + 1) * 4, vertexUVs[i * 2 + 1]);
                attributeOffset += stride;
            }
            // Positions take floats 0 to 2 and UVs 3 to 4, so the next attribute starts at float
            // 5.
            attributeOffset = 5;
        }

        if (vertexNormals != null) {
            attribPointers.add(new AttribPointer(2, 3, GLES20.GL_FLOAT, stride * 4, attributeOffset * 4));
            // A separate counter walks the vertices so attributeOffset stays at this attribute's
            // start, which the next attribute and the header size build on.
            int offset = attributeOffset;
            for (int i = 0; i < vertexCount; i++) {
                vbyteBuffer.putFloat((offset + 0) * 4, vertexNormals[i * 3 + 0]);
                vbyteBuffer.putFloat((offset + 1) * 4, vertexNormals[i * 3 + 1]);
                vbyteBuffer.putFloat((offset + 2) * 4, vertexNormals[i * 3 + 2]);
                offset += stride;
            }
            attributeOffset += 3;
        }

        if (vertexTangents != null) {
            attribPointers.add(new AttribPointer(4, 4, GLES20.GL_FLOAT, stride * 4, attributeOffset * 4));
            int offset = attributeOffset;
            for (int i = 0; i < vertexCount; i++) {
                vbyteBuffer.putFloat((offset + 0) * 4, vertexTangents[i * 4 + 0]);
                vbyteBuffer.putFloat((offset + 1) * 4, vertexTangents[i * 4 + 1]);
                vbyteBuffer.putFloat((offset + 2) * 4, vertexTangents[i * 4 + 2]);
                vbyteBuffer.putFloat((offset + 3) * 4, vertexTangents[i * 4 + 3]); // Handedness
                offset += stride;
            }
            attributeOffset += 4;
        }

        // Indices are always stored as 32-bit ints, whatever their range, so indexIsShort is false
        // and draw uses GL_UNSIGNED_INT.
        ByteBuffer ibyteBuffer = ByteBuffer.allocate(indices.length * 4);
        ibyteBuffer.order(ByteOrder.LITTLE_ENDIAN);

        // Relative putInt advances the position, which is why it is reset to 0 below; glBufferData
        // reads from the current position.
        for (int i = 0; i < indices.length; i++) {
            ibyteBuffer.putInt(indices[i]);
        }

        vbyteBuffer.position(0);
        ibyteBuffer.position(0);

        indexIsShort = false;

        // The array buffer is still bound from above; this uploads vertexCount * stride * 4 bytes.
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, vertexCount * stride * 4, vbyteBuffer, GLES20.GL_STATIC_DRAW);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, indexBuffer);
        GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, indices.length * 4, ibyteBuffer, GLES20.GL_STATIC_DRAW);

        int att = ATTR_POSITION;
        if (vertexUVs != null) att |= ATTR_TEXCOORD;
        if (vertexNormals != null) att |= ATTR_NORMAL;
        // Tangents are bound to attribute slot 4, whose layout flag is 16
        if (vertexTangents != null) att |= ATTR_COLOR;
        // The header mirrors the stream format: indexCount holds the triangle count and
        // attributeOffset * 4 is bytes per vertex, so vertexBytes / vertexCount gives the stride
        // back to getVertices and getUvs.
        this.header = new MeshHeader(vertexPositions.length / 3, att, indices.length / 3, attributeOffset * 4);
        this.vertexData = vbyteBuffer;
        this.indexData = ibyteBuffer;
        allMeshes.add(this);

        valid = true;
    }

    /**
     * Records the attribute only when its flag is in attribFlags and advances offset by its byte
     * size; absent attributes take no space in the vertex.
     */
    private int addAttribute(VertexAttribute attribute, int attribFlags, int vertexStride, int offset) {
        if ((attribute.flag & attribFlags) > 0) {
            attribPointers.add(new AttribPointer(attribute.attribIndex, attribute.componentCount, attribute.componentType, vertexStride, offset));
            offset += attribute.stride;
        }
        return offset;
    }

    /**
     * Walks Mesh.attributeLayouts in list order, so serialized vertex data must interleave the
     * present attributes in that same order.
     */
    private void bindAttributes(int attribFlags, int vertexStride) {
        int offset = 0;
        for (VertexAttribute att : Mesh.attributeLayouts) {
            offset = addAttribute(att, attribFlags, vertexStride, offset);
        }
    }

    /**
     * With no vertex array object, each draw rebinds both buffers and re-enables every recorded
     * pointer, then disables them so later draws of other meshes do not inherit enabled arrays.
     */
    @Override
    public void draw() {
        if (!valid) {
            Log.i("Brivalix.renderer.mesh", "Trying to draw invalid mesh");
        } else {
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBuffer);

            for (AttribPointer ap : attribPointers) ap.enable();

            GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, indexBuffer);
            GLES20.glDrawElements(GLES20.GL_TRIANGLES, triangleCount * 3, indexIsShort ? GLES20.GL_UNSIGNED_SHORT : GLES20.GL_UNSIGNED_INT, 0);

            for (AttribPointer ap : attribPointers) ap.disable();
        }
    }

    /**
     * Deletes the two GL buffers and drops the pointer list, so the mesh no longer draws. Mesh's
     * release is not called.
     */
    @Override
    public void release() {
        // Zero names mean nothing to delete, so a second release skips the GL call.
        if (vertexBuffer != 0 || indexBuffer != 0) {
            GLES20.glDeleteBuffers(2, new int[]{vertexBuffer, indexBuffer}, 0);
        }
        vertexBuffer = 0;
        indexBuffer = 0;
        attribPointers = null;
        valid = false;
    }
}
