/*
 * Creates GL 2D textures from app resources, image files under the ResourceStore base path, raw
 * RGBA bytes, encoded image bytes or compressed KTX data, and wraps existing GL ids. Most creators
 * follow one pattern: generate an id, bind it, pick filters by whether both sides are powers of
 * two, upload, build mipmaps when allowed, and unbind. Textures created here, except those wrapped
 * by fromGlId, go into the static allTextures list for deleteAll. Files loaded by name also go
 * into namedCache so that repeat loads reuse them. All calls need a current GL context.
 */
package co.brivalix.sdk.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import co.brivalix.localstore.ResourceStore;
import co.brivalix.sdk.BrivalixSDK;
import co.brivalix.sdk.IoUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Texture
{
    /**
     * GL texture name; 0 means none, either never created or already deleted.
     */
    protected int glId;
    protected boolean hasMipmaps;
    /**
     * Keyed by the name given to loadFromFile; it holds only textures loaded that way.
     */
    private static  Map<String, Texture> namedCache = new HashMap<>();
    private static List<Texture> allTextures = new ArrayList<>();
    /**
     * isKtxHeader compares these values, entry by entry, with the first 12 bytes of a KTX buffer.
     */
    static final short KTX_IDENTIFIER[] = {0xAB, 0x4B, 0x54, 0x58, 0x20, 0x31, 0x31, 0xBB, 0x0D, 0x0A, 0x1A, 0x0A};

    public Texture(){};

    /**
     * Loads a texture from a named resource in the application.
     */
    public static Texture fromResource(Context context, int resId)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Turns off density scaling, so the bitmap keeps the resource's pixel size and the
        // power-of-two test sees the real dimensions.
        options.inScaled = false;

        // Load as a bitmap.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId, options);
        Texture texture = fromBitmap(bitmap);
        allTextures.add(texture);
        return texture;
    }

    public static Texture loadFromFile(Context context, String name)
    {
        // A cache hit returns the shared instance, so deleting it affects every caller that loaded
        // the same name.
        Texture cached = getCached(name);
        if(cached != null){
            return cached;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        Bitmap bitmap;
        try {
            // The name is appended directly to the base path, with no separator added.
            FileInputStream stream = new FileInputStream(ResourceStore.getBasePath() + name);
            bitmap = BitmapFactory.decodeStream(stream);
            stream.close();
        }catch (IOException e){
            BrivalixSDK.Log.error("Could not find texture:" + name);
            // Failures are not cached, so the next call with this name tries the file again.
            return null;
        }
        if(bitmap == null){
            BrivalixSDK.Log.error("Could not decode texture:" + name);
            return null;
        }

        cached = fromBitmap(bitmap);
        cacheTexture(name, cached);
        allTextures.add(cached);
        return cached;
    }

    private static Texture fromBitmap(Bitmap bitmap){
        // Does this texture belong to a power-of-two?
        Texture texture = new Texture();
        int[] textureIds = new int[1];

        GLES20.glGenTextures(1, textureIds, 0);
        texture.glId = textureIds[0];

        // Bind to an OpenGL texture object.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[0]);

        // GLES 2.0 allows mipmaps only for power-of-two sizes, so other sizes get plain linear
        // filtering with no mip levels.
        if(isPowerOfTwo(bitmap.getWidth()) && isPowerOfTwo(bitmap.getHeight())){
            texture.hasMipmaps = true;
            // Some trilinear filtering magic.
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR_MIPMAP_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        } else {
            texture.hasMipmaps = false;
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        }

        // Update the texture object.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        // Mipmaps are built after level 0 is uploaded, because glGenerateMipmap derives them from
        // level 0.
        if(texture.hasMipmaps)
            GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);

        // Now that the texture is loaded we can recycle the bitmap.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        // The bitmap is recycled here, so callers must not use it after passing it in.
        bitmap.recycle();

        allTextures.add(texture);

        return texture;
    }

    /**
     * bytes must hold width * height * 4 tightly packed RGBA values; for example, a 2 x 2 texture
     * needs 16 bytes.
     */
    public static Texture fromRgbaBytes(byte[] bytes, int width, int height)
    {
        Texture texture = new Texture();
        int[] textureIds = new int[1];

        GLES20.glGenTextures(1, textureIds, 0);
        texture.glId = textureIds[0];

        // Bind to an OpenGL texture object.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[0]);

        if(isPowerOfTwo(width) && isPowerOfTwo(height)){
            // Some trilinear filtering magic.
            texture.hasMipmaps = true;
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR_MIPMAP_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        } else {
            texture.hasMipmaps = false;
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        }

        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        // Update the texture object.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);

        if(texture.hasMipmaps)
            GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

        allTextures.add(texture);

        return texture;
    }

    /**
     * Reads 12 bytes, advancing the buffer's position, and masks each with 0xFF because Java bytes
     * are signed, so a byte of -1 compares as 255. If fewer than 12 bytes remain, the get throws
     * BufferUnderflowException.
     */
    public static Boolean isKtxHeader(ByteBuffer buffer){
        byte[] identifier = new byte[12];
        buffer.get(identifier);

        for (int i = 0; i < identifier.length; i++) {
            // convert data to unsigned and compare
            if ((identifier[i] & 0xFF) != KTX_IDENTIFIER[i])
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Reads one pending GL error, logs it and throws, so a failed load stops instead of returning
     * a broken texture.
     */
    private static void checkGlError(String glOperation){
        int errorCode = GLES20.glGetError();
        if(errorCode != GLES20.GL_NO_ERROR){
            Log.e("Texture error check", glOperation + ": glError " + errorCode);
            throw new RuntimeException(glOperation + ": glError " + errorCode);
        }
    }

    private static void cacheTexture(String name, Texture texture){
        namedCache.put(name, texture);
    }

    /**
     * Wraps an existing GL name without adding it to allTextures or the name cache, so deleteAll
     * and deleteAllCached leave it alone; hasMipmaps stays false.
     */
    public static Texture fromGlId(int textureId){
        Texture texture = new Texture();
        texture.glId = textureId;
        return texture;
    }

    private static Texture getCached(String name){
        return namedCache.get(name);
    }

    public static Texture fromImageStream(ByteBuffer imageData){
        Texture texture = new Texture();
        int[] textureIds = new int[1];

        GLES20.glGenTextures(1, textureIds, 0);
        texture.glId = textureIds[0];

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        // Requires a heap buffer with an accessible backing array, and decodes from index 0 over
        // the whole capacity, regardless of position and limit.
        Bitmap bitmap =  BitmapFactory.decodeByteArray(imageData.array(), 0, imageData.capacity());
        if(bitmap == null){
            // An undecodable image returns a Texture with glId 0 rather than null, so callers
            // check getGlId().
            texture.glId = 0;
            return texture;
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // Bind to an OpenGL texture object.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[0]);


        if(isPowerOfTwo(width) && isPowerOfTwo(height)){
            texture.hasMipmaps = true;
            // Some trilinear filtering magic.
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR_MIPMAP_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        } else {
            texture.hasMipmaps = false;
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        }

        // Update the texture object.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        if(texture.hasMipmaps)
            GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);

        // Now that the texture is loaded we can recycle the bitmap.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        bitmap.recycle();
        // Throws if any GL error is pending once the upload and unbind are done.
        checkGlError("From image stream");
        allTextures.add(texture);
        return texture;
    }

    public static Texture fromKtx(ByteBuffer buffer){
        Texture texture = null;

        // Later binds land on texture unit 7, which stays active after this method returns.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE7);
        // 1. read header and validate
        if(!isKtxHeader(buffer)){
            Log.e("KTX Texture Loader", "Invalid KTX texture file");
            return texture;
        }

        byte[] temp;
        // Skip past the Endian tag
        temp = new byte[4];
        // The endianness field is read but not checked, so every getInt below uses the buffer's
        // own byte order, which the caller must set to match the file.
        buffer.get(temp);

        // 2. get texture header values
        int glType = buffer.getInt();
        // UNPACK: _UNSIGNED_BYTE (5121), _UNSIGNED_SHORT_5_6_5_EXT (33635), _UNSIGNED_SHORT_4_4_4_4_EXT (32819), _UNSIGNED_SHORT_5_5_5_1_EXT (32820)
        int glTypeSize = buffer.getInt();
        // 1 = Unpacked, otherwise FOURCC format
        int glFormat = buffer.getInt();
        // FORMAT:  RGB(6407), RGBA(6408), ALPHA(6406), LUMINANCE(6409), LUMINANCE_ALPHA(6410)
        int glInternalFormat = buffer.getInt();
        // Of the values read here, only glInternalFormat, pixelWidth, pixelHeight and
        // numMipmapLevels are used below; the others are read to move past them.
        int glBaseInternalFormat = buffer.getInt();
        // Width of base level in pixels
        int pixelWidth = buffer.getInt();
        // Height of base level in pixels
        int pixelHeight = buffer.getInt();
        //Limited to 3D textures
        int pixelDepth = buffer.getInt();
        // Always zero, no support for array textures
        int numArrayelements = buffer.getInt();
        // Number of faces should be 1 without cubemap support
        int numFaces = buffer.getInt();
        // Number of mipmap levels
        int numMipmapLevels = buffer.getInt();

        // Jump past the key value data
        int bytesOfKeyAndValueData = buffer.getInt();
        // Checked before the position moves, since position() throws on a value beyond the limit;
        // no GL texture exists yet, so returning null leaves nothing to clean up.
        if (bytesOfKeyAndValueData < 0 || bytesOfKeyAndValueData > buffer.remaining()) {
            Log.e("KTX Texture Loader", "Invalid KTX key/value data length");
            return null;
        }
        buffer.position(buffer.position() + bytesOfKeyAndValueData);

        //Create empty texture
        texture = new Texture();
        int[] textureIds = new int[1];

        GLES20.glGenTextures(1, textureIds, 0);
        texture.glId = textureIds[0];

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[0]);

        // Process each mip level
        int width = pixelWidth;
        int height = pixelHeight;
        // Each level is a 4-byte size followed by that many bytes of compressed data; zero levels
        // means nothing is uploaded.
        for (int i = 0; i < numMipmapLevels; i++) {
            //  256 x 256 then the next level is 128 x 128

            if (buffer.remaining() < 4) {
                Log.e("KTX Texture Loader", "Invalid KTX mip level data");
                // Any bad level unbinds and deletes the partly filled texture before returning
                // null.
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
                texture.delete();
                return null;
            }
            int mipImageSize = buffer.getInt();
            // Rejects a negative size or one larger than what remains, so the copy never asks for
            // more bytes than the buffer still holds.
            if (mipImageSize < 0 || mipImageSize > buffer.remaining()) {
                Log.e("KTX Texture Loader", "Invalid KTX mip image size");
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
                texture.delete();
                return null;
            }

            // Each level is copied into its own direct buffer, and the position is reset to 0 so
            // the upload reads from its first byte.
            ByteBuffer bb = ByteBuffer.allocateDirect(mipImageSize);
            IoUtils.copyBuffer(buffer, bb, mipImageSize);

            bb.position(0);

            GLES20.glCompressedTexImage2D(GLES20.GL_TEXTURE_2D, i, glInternalFormat, width, height, 0, mipImageSize, bb);

            // Each level halves both sides, with a floor of 1: 8 x 2 becomes 4 x 1, then 2 x 1,
            // then 1 x 1.
            width = Math.max(1, width / 2);
            height = Math.max(1,height / 2);

        }

        // Set mipmap and clamp attributes
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, numMipmapLevels > 1 ? GLES20.GL_LINEAR_MIPMAP_LINEAR : GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        // Throws on any GL error left by the uploads, for example a compressed format the device
        // does not support.
        checkGlError("KTX Loader");
        allTextures.add(texture);
        return texture;
    }

    private static Boolean isPowerOfTwo(int val){
        // val & (val - 1) clears the lowest set bit, leaving 0 only when exactly one bit was set:
        // 256 & 255 = 0, but 300 & 299 = 296. Zero is excluded separately because 0 & -1 is 0.
        return val != 0 && (val&(val-1)) == 0;
    }

    public static void deleteAllCached()
    {
        // Deletes the GL textures of cached entries; they stay in allTextures with glId 0, so a
        // later deleteAll skips them.
        for(String key : namedCache.keySet()){
            Texture t = namedCache.get(key);
            t.delete();
        }

        namedCache.clear();
    }

    public static void deleteAll()
    {
        // delete does nothing when glId is 0, so a texture that is already deleted, or listed more
        // than once, is not deleted twice.
        for(Texture t : allTextures){
            t.delete();
        }

        allTextures.clear();
    }

    /**
     * Binds this texture to a texture unit.
     * @param unit The texture unit to bind this texture to
     */
    public void bind(int unit)
    {
        // Relies on GL_TEXTURE0 + n naming unit n; the unit stays active after the call.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, glId);
    }

    /**
     * Returns the OpenGl ID of this texture.
     */
    public int getGlId()
    {
        return glId;
    }
    public boolean isMipmapped(){
        return hasMipmaps;
    }

    public void delete(){
        // Zeroing glId makes repeated calls do nothing and makes getGlId report 0.
        if(glId != 0) {
            GLES20.glDeleteTextures(1, new int[]{glId}, 0);
            glId = 0;
        }
    }

}
