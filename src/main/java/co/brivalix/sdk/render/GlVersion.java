/*
 * Parses the current GL context's version string into a static float read by getVersion and
 * isGles3, which see 0 until updateVersion runs; "OpenGL ES 3.2" strips to "3.2", whose first two
 * characters "3." parse as 3.0.
 */
package co.brivalix.sdk.render;

import android.opengl.GLES20;

public class GlVersion
{
    private static float version;
    public static void updateVersion()
    {
        String versionString = GLES20.glGetString(GLES20.GL_VERSION);
        versionString = versionString.replace("OpenGL", "").replace("ES", "").trim();

        version = Float.parseFloat(versionString.substring(0, 2));
    }

    public static float getVersion()
    {
        return version;
    }

    public static boolean isGles3(){
        return version >= 3;
    }

}
