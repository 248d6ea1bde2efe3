/*
 * Compiles and links GLSL vertex and fragment shaders into a GL program. The source comes from the
 * ShaderSources library by name (load, getOrLoad), from strings (create) or from app assets. Each
 * path compiles both stages, binds fixed attribute locations, links, and stores the program id and
 * the u_MVP uniform location on a new instance. getOrLoad keeps one instance per name in a static
 * map until clearCache. All methods issue GL calls and need a current GL context on the calling
 * thread.
 */
package co.brivalix.sdk.render;

import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;

import co.brivalix.sdk.BrivalixSDK;
import co.brivalix.shaders.ShaderSources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * Wraps a shader program.
 * <p>
 * Calling getOrLoad() will normally return an existing program.
 */
public class ShaderProgram2
{

    /**
     * When false, compile status is not queried, so a failed compile raises an exception only if
     * glCreateShader returned 0.
     */
    public static final boolean DEBUG = true;

    private int programId;
    private static Context appContext;
    private static Map<String, ShaderProgram2> cache;

    private int mvpLocation;

    private static int compileShader(int type, String code)
    {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, code);

        // Compile the shader.
        GLES20.glCompileShader(shader);

        // Check for errors
        int[] compiled = new int[1];

        if (DEBUG) {
            GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);

            // A failed compile logs the info log, deletes the shader and leaves 0, which the check
            // below turns into a RuntimeException.
            if (compiled[0] == 0) {
                Log.e("brivalix.renderer.shader", "Error compiling shader: " + GLES20.glGetShaderInfoLog(shader));
                GLES20.glDeleteShader(shader);
                shader = 0;
            }
        }

        if (shader == 0)
            throw new RuntimeException("Error creating shader.");
        return shader;
    }

    public static ShaderProgram2 load(String vertexShader, String fragmentShader)
    {
        // Both names are library lookups; the result is null when either source is missing.
        return loadFromLibrary(vertexShader, fragmentShader);
    }

    private static String readAsset(Context context, String filename)
    {
        String result = "";
        try {
            InputStream stream = context.getAssets().open(filename);
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream));

            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null)
            {
                // readLine strips line endings, so each line gets a newline back; without it,
                // lines would run together and a line comment would swallow the rest of the
                // source.
                sb.append(line).append("\n");
            }
            reader.close();

            return sb.toString();

        } catch (IOException e) {
            e.printStackTrace();
        }

        // Reached only after an IOException, giving an empty string.
        return result;
    }

    private static void linkProgram(int vertexId, int fragmentId, ShaderProgram2 program)
    {
        int programId = GLES20.glCreateProgram();
        GLES20.glAttachShader(programId, vertexId);
        GLES20.glAttachShader(programId, fragmentId);

        // Locations must be bound before glLinkProgram to take effect, so vertex data set up at
        // index 0 reaches a_position, index 1 a_uv0, and so on.
        GLES20.glBindAttribLocation(programId, 0, "a_position");
        GLES20.glBindAttribLocation(programId, 1, "a_uv0");
        GLES20.glBindAttribLocation(programId, 2, "a_normal");
        GLES20.glBindAttribLocation(programId, 4, "a_color");

        GLES20.glLinkProgram(programId);
        program.programId = programId;

        // Looked up once, after linking; GL returns -1 if the program has no active u_MVP, and
        // setting a uniform at -1 is ignored.
        program.mvpLocation = GLES20.glGetUniformLocation(program.programId, "u_MVP");

    }

    /**
     * Must be called before any asset load, since readAsset uses this context.
     */
    public static void setContext(Context appContext)
    {
        ShaderProgram2.appContext = appContext;
    }

    /**
     * Loads the named shader, caching it for later calls.
     */
    public static ShaderProgram2 getOrLoad(String name)
    {
        if (cache == null)
            cache = new HashMap<String, ShaderProgram2>();

        ShaderProgram2 val = cache.get(name);
        // The vertex and fragment shader share the one name. A missing shader yields null, which
        // is stored, but because get returns null either way, the shader is looked up again on the
        // next call.
        if (val == null) {
            val = load(name, name);
            cache.put(name, val);
        }

        return val;
    }

    /**
     * Create shader from source code.
     */
    public static ShaderProgram2 create(String vShader, String fShader)
    {
        ShaderProgram2 result = new ShaderProgram2();
        int vertexId = compileShader(GLES20.GL_VERTEX_SHADER, vShader);
        int fragmentId = compileShader(GLES20.GL_FRAGMENT_SHADER, fShader);
        linkProgram(vertexId, fragmentId, result);
        return result;
    }

    private static ShaderProgram2 loadFromLibrary(String vertexShader, String fragmentShader){
        ShaderProgram2 result = new ShaderProgram2();

        String vertexSource = ShaderSources.getVertexShader(vertexShader);
        String fragSource = ShaderSources.getFragmentShader(fragmentShader);
        if(vertexSource == null || fragSource == null) {
            BrivalixSDK.Log.warn("Shader not found:" + vertexShader);
            return null;
        }
        int vertexId = compileShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragmentId = compileShader(GLES20.GL_FRAGMENT_SHADER, fragSource);
        linkProgram(vertexId, fragmentId, result);

        return result;
    }

    /**
     * Clear the shader cache.
     */
    public static void clearCache()
    {
        // Drops the map; the next getOrLoad compiles fresh programs.
        cache = null;
    }

    private static ShaderProgram2 loadFromAssets(String vertexPath, String fragmentPath)
    {
        ShaderProgram2 result = new ShaderProgram2();

        String vertexCode = readAsset(appContext, vertexPath);
        String fragmentCode = readAsset(appContext, fragmentPath);

        int vertexId = compileShader(GLES20.GL_VERTEX_SHADER, vertexCode);
        int fragmentId = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentCode);

        // Create the OpenGL ES program and store it
        linkProgram(vertexId, fragmentId, result);

        return result;
    }

    public int getProgramId()
    {
        return programId;
    }

    public int getUniformLocation(String name)
    {
        // Queried from GL on every call, not cached.
        return GLES20.glGetUniformLocation(programId, name);
    }


    public void setMvpMatrix(float[] mvp)
    {
        // glUniform writes to the program in use, so this program is made current first; passing
        // false means the array is read in column-major order.
        GLES20.glUseProgram(programId);
        GLES20.glUniformMatrix4fv(mvpLocation, 1, false, mvp, 0);
    }

    /**
     * Sets this program to be the active OpenGL program.
     */
    public void use()
    {
        GLES20.glUseProgram(programId);
    }
}
