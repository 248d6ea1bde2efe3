// STAND-IN for the device's OpenGL ES driver, which Robolectric does not have (a Robolectric shadow of GLES20).
package standin;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the device's GL ES driver under Robolectric, whose GLES20 draws nothing and knows no
 * shader. On top of Robolectric's ShadowGLES20 it answers GL_VERSION and reports each linked
 * program's uniforms, read from the GLSL it was given, so the SDK's uniform reflection
 * (ShaderProgram.create) finds them. Drawing stays a no-op.
 * Switched on for every Robolectric run by src/test/resources/robolectric.properties.
 */
@Implements(GLES20.class)
public class GlStandIn extends ShadowGLES20 {
    private static final Pattern UNIFORM = Pattern.compile("uniform\\s+(?:(?:highp|mediump|lowp)\\s+)?(\\w+)\\s+(\\w+)\\s*;");
    private static final Map<Integer, String> sources = new HashMap<>();
    private static final Map<Integer, List<String[]>> uniforms = new HashMap<>();

    @Implementation
    protected static String glGetString(int name) {
        return name == GLES20.GL_VERSION ? "OpenGL ES 3.0 stand-in" : "stand-in";
    }

    @Implementation
    protected static void glShaderSource(int shader, String source) {
        sources.put(shader, source);
    }

    @Implementation
    protected static void glAttachShader(int program, int shader) {
        List<String[]> found = uniforms.get(program);
        if (found == null) {
            found = new ArrayList<>();
            uniforms.put(program, found);
        }
        Matcher m = UNIFORM.matcher(sources.containsKey(shader) ? sources.get(shader) : "");
        while (m.find()) {
            if (indexOf(program, m.group(2)) < 0) {
                // Every declared uniform is listed, while a real driver drops those the shader
                // never uses.
                found.add(new String[] { m.group(1), m.group(2) });
            }
        }
    }

    @Implementation
    protected static void glGetProgramiv(int program, int pname, int[] params, int offset) {
        if (pname == GLES20.GL_ACTIVE_UNIFORMS) {
            params[offset] = uniforms.containsKey(program) ? uniforms.get(program).size() : 0;
        } else if (pname == GLES20.GL_LINK_STATUS) {
            // Always reports a successful link; a real driver gives 0 when linking fails.
            params[offset] = 1;
        }
    }

    @Implementation
    protected static String glGetActiveUniform(int program, int index, int[] size, int sizeOffset, int[] type, int typeOffset) {
        String[] u = uniforms.get(program).get(index);
        size[sizeOffset] = 1;
        type[typeOffset] = typeOf(u[0]);
        return u[1];
    }

    @Implementation
    protected static int glGetUniformLocation(int program, String name) {
        return indexOf(program, name);
    }

    private static int indexOf(int program, String name) {
        List<String[]> found = uniforms.get(program);
        for (int i = 0; found != null && i < found.size(); i++) {
            if (found.get(i)[1].equals(name)) {
                return i;
            }
        }
        return -1;
    }

    private static int typeOf(String glslType) {
        switch (glslType) {
            case "float": return GLES20.GL_FLOAT;
            case "vec2": return GLES20.GL_FLOAT_VEC2;
            case "vec3": return GLES20.GL_FLOAT_VEC3;
            case "vec4": return GLES20.GL_FLOAT_VEC4;
            case "mat4": return GLES20.GL_FLOAT_MAT4;
            case "sampler2D": return GLES20.GL_SAMPLER_2D;
            case "samplerExternalOES": return GLES11Ext.GL_SAMPLER_EXTERNAL_OES;
            default: return GLES20.GL_INT;
        }
    }
}
