/*
 * Keeps a process-wide registry from shader name to vertex and fragment GLSL source, filled once
 * when the class initialises. The static block first stores four hand-written pairs for spherical
 * video, then adds every spec from BuiltinShaders and then from ShaderCatalog, each under its own
 * name. Callers fetch the two halves separately by the same name. The video shaders build a view
 * ray for each pixel and turn its direction into equirectangular texture coordinates.
 */
package co.brivalix.shaders;

import java.util.HashMap;
import java.util.List;

public class ShaderSources
{
    /**
     * Both maps are written only during class initialisation in this file and only read
     * afterwards. They must be declared above the static block, because static initialisers run in
     * textual order and the block needs them non-null.
     */
    private static HashMap<String, String> vertexShaders = new HashMap<String, String>();
    private static HashMap<String, String> fragmentShaders = new HashMap<String, String>();

    /**
     * Returns null for a name that was never registered, so the caller must check before
     * compiling.
     */
    public static String getVertexShader(String shaderName)
    {
        return vertexShaders.get(shaderName);
    }

    /**
     * Any put on an existing key replaces the earlier source. Registration order therefore decides
     * precedence: a catalog spec sharing a name with a builtin or a hand-written video shader
     * replaces that entry. The first call to any static method of this class runs this block.
     */
    static
    {
        add360VideoShaders();
        add360VideoWindowShaders();
        add360VideoWrapShaders();
        add360VideoFadeShaders();
        registerShaders(BuiltinShaders.createAllShaders());
        registerShaders(ShaderCatalog.All());
    }

    private static void add360VideoShaders()
    {
        // Positions are used directly as clip space, so this expects a screen-covering quad. Each
        // vertex's clip xy, at z = -1, is unprojected through u_inverseViewProjection and divided
        // by w. The camera position is then subtracted and the result normalised into a
        // world-space view direction, which is interpolated to the fragments.
        String vs =
            "uniform mat4 u_inverseViewProjection;\r\n"
                + "uniform vec3 u_camPos;\r\n"
                + "\r\n"
                + "attribute vec3 a_position;\r\n"
                + "attribute vec2 a_uv0;\r\n"
                + "\r\n"
                + "varying vec3 v_viewVector;\r\n"
                + "\r\n"
                + "void main() \r\n"
                + "{\r\n"
                + "  gl_Position = vec4(a_position,1.0);\r\n"
                + "  \r\n"
                + "  \tvec3 forward = vec3(a_position.xy,-1.0);\r\n"
                + "  \tvec4 view = u_inverseViewProjection * vec4(forward,1.0);\r\n"
                + "\tview /= view.w;\r\n"
                + "\t\r\n"
                + "\tvec3 v3 = vec3(view.x,view.y,view.z);\r\n"
                + "\tv3 = v3 - u_camPos;\r\n"
                + "\tv3 = normalize(v3);\r\n"
                + "\r\n"
                + "  v_viewVector = v3;\r\n"
                + "}";
        
        vertexShaders.put("360Video", vs);

        // Turns the view direction into equirectangular coordinates: u = (atan(x, z) + pi) / 2pi
        // and v = acos(y) / pi. Direction (0, 0, 1) gives (0.5, 0.5), and straight up (0, 1, 0)
        // gives v = 0. u_scale_offset then picks a sub-rectangle of the texture: with (1, 0.5, 0,
        // 0.5), v = 0.5 becomes 0.75. Alpha is forced to 1.
        String fs =
            "precision highp float;\r\n" + "\r\n" + "uniform sampler2D u_tex1;\r\n" + "\r\n" + "uniform float u_alpha;\r\n"
                + "uniform vec4 u_scale_offset;\r\n" + "\r\n" + "varying vec3 v_viewVector;\r\n" + "void main() \r\n" + "{\t\r\n"
                + "\t//compute uv from view vector\r\n" + "\tvec2 uv;\r\n" + "\t\r\n" + "\tfloat pi = 3.1415926;\r\n"
                + "\tfloat hpi = pi * 0.5;\r\n" + "\t\r\n" + "\tfloat sigma = 0.0;\r\n" + "\t\r\n" + "\tvec3 v3 = normalize(v_viewVector);\r\n"
                + "\t\r\n" + "\tif(abs(v3.x) < sigma)\r\n" + "\t{\r\n" + "\t\tv3.x = sigma;\r\n" + "\t}\r\n" + "\t\r\n"
                + "\tif(abs(v3.z) < sigma)\r\n" + "\t{\r\n" + "\t\tv3.z = sigma;\r\n" + "\t}\r\n" + "\t\r\n"
                + "\tuv.x = (atan(v3.x,v3.z)+ pi) / (2.0 * pi);\r\n" + "\tuv.y = (acos(v3.y)) / (pi);\r\n" + "\t\r\n"
                + "\t//uv.y = (v3.y + 1.0) * 0.5;\r\n" + "\t//uv.y = 1.0 - uv.y;\r\n" + "\t\r\n" + "\tuv = clamp(uv,0.0,1.0);\r\n"
                + "\t\r\n" + "\t//read texture from uv\r\n" + "  uv = uv * u_scale_offset.xy;\r\n" + "  uv += u_scale_offset.zw;\r\n"
                + "  \tvec4 texColor = texture2D(u_tex1, uv);\r\n" + "  texColor.a = 1.0;\r\n" + "  gl_FragColor = texColor;\r\n" + "}";
        
        fragmentShaders.put("360Video", fs);
    }

    /**
     * The spec's name is the key for both halves, so a later spec with the same name replaces both
     * of them.
     */
    private static void registerShader(ShaderSpec spec)
    {
        vertexShaders.put(spec.name, spec.vertexSource);
        fragmentShaders.put(spec.name, spec.fragmentSource);
    }

    private static void registerShaders(List<ShaderSpec> specs)
    {
        for (ShaderSpec spec : specs)
        {
            registerShader(spec);
        }
    }

    /**
     * Returns null for an unknown name, just as the vertex lookup does.
     */
    public static String getFragmentShader(String shaderName)
    {
        return fragmentShaders.get(shaderName);
    }

    private static void add360VideoWrapShaders()
    {
        // Same ray setup as the 360Video vertex program, except the clip-space point is taken at z
        // = +1 rather than -1.
        String vs =
            "uniform mat4 u_inverseViewProjection;\r\n"
                + "uniform vec3 u_camPos;\r\n"
                + "\r\n"
                + "attribute vec3 a_position;\r\n"
                + "attribute vec2 a_uv0;\r\n"
                + "\r\n"
                + "varying vec3 v_viewVector;\r\n"
                + "\r\n"
                + "void main() \r\n"
                + "{\r\n"
                + "  gl_Position = vec4(a_position,1.0);\r\n"
                + "  \r\n"
                + "  \tvec3 forward = vec3(a_position.xy,1.0);\r\n"
                + "  \tvec4 view = u_inverseViewProjection * vec4(forward,1.0);\r\n"
                + "\tview /= view.w;\r\n"
                + "\t\r\n"
                + "\tvec3 v3 = vec3(view.x,view.y,view.z);\r\n"
                + "\tv3 = v3 - u_camPos;\r\n"
                + "\tv3 = normalize(v3);\r\n"
                + "\r\n"
                + "  v_viewVector = v3;\r\n"
                + "}";
        
        vertexShaders.put("360VideoWrap", vs);

        // Draws the panorama only within a growing cap around +z. d is rescaled from the dot
        // product so that looking along +z gives 0 and along -z gives 1. Fragments with d above
        // u_alpha are discarded, so u_alpha runs from 0 (nothing visible) to 1 (everything
        // visible). Alpha is (u_alpha - d) * 64 clamped to 0..1, which gives a soft rim 1/64 wide
        // in d. With u_alpha 0.5, d = 0.49 gives alpha 0.64 and d = 0.48 gives 1.
        String fs =
            "precision highp float;\r\n"
            + "\r\n"
            + "uniform sampler2D u_tex1;\r\n"
            + "\r\n"
            + "uniform float u_alpha;\r\n"
            + "uniform vec4 u_scale_offset;\r\n"
            + "\r\n"
            + "varying vec3 v_viewVector;\r\n"
            + "void main() \r\n"
            + "{\t\r\n"
            + "\t//compute uv from view vector\r\n"
            + "\tvec2 uv;\r\n"
            + "\t\r\n"
            + "\tfloat pi = 3.1415926;\r\n"
            + "\tfloat hpi = pi * 0.5;\r\n"
            + "\t\r\n"
            + "\tfloat sigma = 0.0;\r\n"
            + "\t\r\n"
            + "\tvec3 v3 = normalize(v_viewVector);\r\n"
            + "\t\r\n"
            + "\tif(abs(v3.x) < sigma)\r\n"
            + "\t{\r\n"
            + "\t\tv3.x = sigma;\r\n"
            + "\t}\r\n"
            + "\t\r\n"
            + "\tif(abs(v3.z) < sigma)\r\n"
            + "\t{\r\n"
            + "\t\tv3.z = sigma;\r\n"
            + "\t}\r\n"
            + "\t\r\n"
            + "\tuv.x = (atan(v3.x,v3.z)+ pi) / (2.0 * pi);\r\n"
            + "\tuv.y = (acos(v3.y)) / (pi);\r\n"
            + "\t\r\n"
            + "\t//uv.y = (v3.y + 1.0) * 0.5;\r\n"
            + "\t//uv.y = 1.0 - uv.y;\r\n"
            + "\t\r\n"
            + "\tuv = clamp(uv,0.0,1.0);\r\n"
            + "\t\r\n"
            + "\t//read texture from uv\r\n"
            + "  uv = uv * u_scale_offset.xy;\r\n"
            + "  uv += u_scale_offset.zw;\r\n"
            + "  \tvec4 texColor = texture2D(u_tex1, uv);\r\n"
            + "  \r\n"
            + "   vec3 rawForward = vec3(0.0,0.0,1.0);\r\n"
            + "   float d = dot(rawForward,v3);\r\n"
            + "  \r\n"
            + "  d += 1.0;\r\n"
            + "  d *= 0.5;\r\n"
            + "  d = 1.0 - d;\r\n"
            + "  \r\n"
            + "  if(d > u_alpha)\r\n"
            + "  {\r\n"
            + "      discard;\r\n"
            + "  }\r\n"
            + "  \r\n"
            + "  float edgeDist = u_alpha - d;\r\n"
            + "  edgeDist *= 64.0;\r\n"
            + "  edgeDist = clamp(edgeDist,0.0,1.0);\r\n"
            + "  \r\n"
            + "  texColor.a = edgeDist;\r\n"
            + "  gl_FragColor = texColor;\r\n"
            + "}";
        
        fragmentShaders.put("360VideoWrap", fs);
    }

    private static void add360VideoFadeShaders()
    {
        // Unlike the other video programs, this one passes on the unprojected world point and
        // leaves the camera subtraction and normalisation to the fragment stage. That is why
        // u_camPos is declared in the fragment source.
        String vs =
            "uniform mat4 u_inverseViewProjection;\r\n"
                + "\r\n"
                + "attribute vec3 a_position;\r\n"
                + "attribute vec2 a_uv0;\r\n"
                + "\r\n"
                + "varying vec3 v_viewVector;\r\n"
                + "\r\n"
                + "void main() \r\n"
                + "{\r\n"
                + "  gl_Position = vec4(a_position,1.0);\r\n"
                + "  \r\n"
                + "  \tvec3 forward = vec3(a_position.xy,1.0);\r\n"
                + "  \tvec4 view = u_inverseViewProjection * vec4(forward,1.0);\r\n"
                + "\tview /= view.w;\r\n"
                + "\t\r\n"
                + "\r\n"
                + "  v_viewVector = view.xyz;\r\n"
                + "}";
        
        vertexShaders.put("360VideoFade", vs);

        // Forms the ray per fragment and mirrors it in x and z before the mapping. Components
        // smaller in magnitude than 0.0001 are set to +0.0001, which keeps both atan arguments
        // from being zero, a case GLSL leaves undefined. After scale and offset, u is flipped as 1
        // - u. u_alpha sets one constant alpha over the whole surface.
        String fs =
            "precision highp float;\r\n"
            + "\r\n"
            + "uniform sampler2D u_tex1;\r\n"
            + "\r\n"
            + "uniform float u_alpha;\r\n"
            + "uniform vec4 u_scale_offset;\r\n"
            + "uniform vec3 u_camPos;\r\n"
            + "\r\n"
            + "varying vec3 v_viewVector;\r\n"
            + "void main() \r\n"
            + "{\t\r\n"
            + "\t//compute uv from view vector\r\n"
            + "\tvec2 uv;\r\n"
            + "\t\r\n"
            + "\tfloat pi = 3.1415926;\r\n"
            + "\tfloat hpi = pi * 0.5;\r\n"
            + "\t\r\n"
            + "\tfloat sigma = 0.0001;\r\n"
            + "\t\r\n"
            + "\tvec3 v3 = v_viewVector - u_camPos;\r\n"
            + "\tv3 = vec3(-v3.x,v3.y,-v3.z);\r\n"
            + "\tv3 = normalize(v3);\r\n"
            + "\t\r\n"
            + "\tif(abs(v3.x) < sigma)\r\n"
            + "\t{\r\n"
            + "\t\tv3.x = sigma;\r\n"
            + "\t}\r\n"
            + "\t\r\n"
            + "\tif(abs(v3.z) < sigma)\r\n"
            + "\t{\r\n"
            + "\t\tv3.z = sigma;\r\n"
            + "\t}\r\n"
            + "\t\r\n"
            + "\tuv.x = (atan(v3.x,v3.z)+ pi) / (2.0 * pi);\r\n"
            + "\tuv.y = (acos(v3.y)) / (pi);\r\n"
            + "\t\r\n"
            + "\t\r\n"
            + "\tuv = clamp(uv,0.0,1.0);\r\n"
            + "\t\r\n"
            + "\t//read texture from uv\r\n"
            + "  uv = uv * u_scale_offset.xy;\r\n"
            + "  uv += u_scale_offset.zw;\r\n"
            + "uv.x = 1.0 - uv.x; \r\n"
            + "  \tvec4 texColor = texture2D(u_tex1, uv);\r\n"
            + "  \r\n"
            + "  texColor.a = u_alpha;\r\n"
            + "  gl_FragColor = texColor;\r\n"
            + "}";
        
        fragmentShaders.put("360VideoFade", fs);
    }

    private static void add360VideoWindowShaders()
    {
        // Geometry is placed by u_MVP rather than used as clip space. Each vertex's position is
        // divided by w so its normalised xy can be unprojected at z = 1, giving a view direction
        // from the camera.
        String vs =
            "uniform mat4 u_inverseViewProjection;\r\n"
                + "uniform vec3 u_camPos;\r\n"
                + "\r\n"
                + "attribute vec3 a_position;\r\n"
                + "attribute vec2 a_uv0;\r\n"
                + "\r\n"
                + "uniform mat4 u_MVP;\r\n"
                + "\r\n"
                + "varying vec3 v_viewVector;\r\n"
                + "\r\n"
                + "void main() \r\n"
                + "{\r\n"
                + "  vec4 pos = u_MVP * vec4(a_position,1.0);\r\n"
                + "  gl_Position = pos;\r\n"
                + "  \r\n"
                + "  \r\n"
                + "  pos /= pos.w;\r\n"
                + "  \r\n"
                + "  \tvec3 forward = vec3(pos.xy,1.0);\r\n"
                + "\tvec4 view = u_inverseViewProjection * vec4(forward,1.0);\r\n"
                + "\tview /= view.w;\r\n"
                + "\t\r\n"
                + "\tvec3 v3 = vec3(view.x,view.y,view.z);\r\n"
                + "\tv3 = v3 - u_camPos;\r\n"
                + "\tv3 = normalize(v3);\r\n"
                + "  v_viewVector = v3;\r\n"
                + "}";
        
        vertexShaders.put("360VideoWindow", vs);

        // Rebuilds the ray for each pixel from gl_FragCoord and u_viewport. With viewport (0, 0,
        // 800, 600), pixel (400, 300) gives ss = (0, 0) and pixel (0, 0) gives (-1, -1). That
        // point is unprojected at depth 1, and its direction from u_camPos is mapped with the same
        // equirectangular formula. No clamp or scale/offset is applied, and the texture's own
        // alpha is kept.
        String fs =
            "precision highp float;\r\n"
                + "uniform mat4 u_inverseViewProjection;\r\n"
                + "\r\n"
                + "uniform sampler2D u_tex1;\r\n"
                + "uniform vec3 u_camPos;\r\n"
                + "uniform vec4 u_viewport; \r\n"
                + "\r\n"
                + "varying vec3 v_viewVector;\r\n"
                + "\r\n"
                + "void main() \r\n"
                + "{\r\n"
                + "\t//unproject forward vector\r\n"
                + "\r\n"
                + " vec2 ss = ((gl_FragCoord.xy * 2.0) - u_viewport.xy ) / u_viewport.zw ; \r\n"
                + "ss = ss - vec2(1.0,1.0);\r\n"
                + "\tvec4 view = u_inverseViewProjection * vec4(ss , 1.0 ,1.0);\r\n"
                + "\tview /= view.w;\r\n"
                + "\tvec3 v3 = normalize(view.xyz - u_camPos);\r\n"
                + "\r\n"
                + "\t//compute uv from view vector\r\n" + "\tvec2 uv;\r\n" + "\t\r\n" + "\tfloat pi = 3.1415926;\r\n"
                + "\tfloat hpi = pi * 0.5;\r\n" + "\t\r\n" + "\tuv.x = (atan(v3.x,v3.z)+ pi) / (2.0 * pi);\r\n"
                + "\tuv.y = (acos(v3.y)) / (pi);\r\n" + "\t\r\n" + "\t//uv.y = (v3.y + 1.0) * 0.5;\r\n" + "\t//uv.y = 1.0 - uv.y;\r\n"
                + "\t\r\n" + "\t//read texture from uv\r\n" + "    vec4 texColor = texture2D(u_tex1, uv);\r\n" + "\r\n"
                + "  \r\n" + "  gl_FragColor = texColor;\r\n" + "}";
        
        fragmentShaders.put("360VideoWindow", fs);
    }
}
