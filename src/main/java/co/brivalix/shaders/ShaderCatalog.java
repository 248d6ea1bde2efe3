/*
 * Builds GLSL ES vertex and fragment source pairs for named render materials and hands them out as
 * ShaderSpec objects. All calls one private factory per material and returns a new list each time.
 * ScreenLitBasic picks its lighting formula from device checks made during each of those calls.
 * Each non-empty vertex shader flips the texture's vertical coordinate and transforms a_position
 * by u_MVP. The fragment shaders differ in which sampler uniform they read and how they blend,
 * fade or discard.
 */
package co.brivalix.shaders;

import co.brivalix.sdk.render.AdrenoDetector;
import co.brivalix.sdk.render.GlVersion;

import java.util.ArrayList;
import java.util.List;

public class ShaderCatalog
{

    /**
     * Material names stored in ShaderSpec.name; each factory below sets exactly one of them.
     */
    public static final String DIFFUSE = "Diffuse";
    public static final String CUTOUT = "Cutout";
    public static final String SCREEN_SHADER = "ScreenShader";
    public static final String SCREEN_SHADER_EXT = "ScreenShaderEXT";
    public static final String SCREEN_LIT_BASIC = "ScreenLitBasic";
    public static final String SELF_ILUM = "SelfIlum";
    public static final String TRANSPARENT = "Tranparent";

    /**
     * Returns a new list of seven specs in fixed order, Diffuse first and SelfIlum last. Because
     * ScreenLitBasic's source is rebuilt here, its device-dependent branch is re-evaluated on
     * every call.
     */
    public static List<ShaderSpec> All()
    {
        List<ShaderSpec> shaders = new ArrayList<ShaderSpec>();
        shaders.add(Diffuse());
        shaders.add(Cutout());
        shaders.add(ScreenShader());
        shaders.add(ScreenShaderEXT());
        shaders.add(ScreenLitBasic());
        shaders.add(Transparent());
        shaders.add(SelfIlum());
        return shaders;
    }

    /**
     * Plain textured material: the fragment stage outputs the texel unchanged. Its sampler uniform
     * is named _MainTex rather than u_tex, so the code that binds textures must set that name for
     * this shader.
     */
    private static ShaderSpec Diffuse()
    {
        ShaderSpec shader = new ShaderSpec();

        // The v coordinate is flipped, so an a_uv0.y of 0.2 samples the texture at 0.8.
        shader.vertexSource = "" +
                "attribute vec3 a_position;\r\n" +
                "attribute vec2 a_uv0;\r\n" +
                "\r\n" +
                "uniform mat4 u_MVP;\r\n" +
                "\r\n" +
                "//uniform sampler2D u_tex;\r\n" +
                "uniform vec4 u_tex_os;\r\n" +
                "\r\n" +
                "varying vec2 v_uv;\r\n" +
                "\r\n" +
                "void main() \r\n" +
                "{\r\n" +
                "  v_uv = vec2(a_uv0.x,(1.0 - a_uv0.y) );\r\n" +
                "  //v_uv = v_uv * u_tex_os.zw;\r\n" +
                "  //v_uv = v_uv + u_tex_os.xy;\r\n" +
                "  gl_Position = u_MVP * vec4(a_position,1.0);\r\n" +
                "}";

        shader.fragmentSource = "" +
                "precision mediump float;\r\n" +
                "uniform sampler2D _MainTex;\r\n" +
                "varying vec2 v_uv;\r\n" +
                "\r\n" +
                "void main() \r\n" +
                "{\r\n" +
                "  vec4 texColor = texture2D(_MainTex, v_uv);\r\n" +
                "  gl_FragColor = texColor;\r\n" +
                "}";

        shader.name = DIFFUSE;

        return shader;
    }

    /**
     * Textured material with alpha testing. Texels with alpha below 0.25 are discarded, so an
     * alpha of 0.2 leaves the pixel untouched, while 0.3 draws the texel at full strength.
     */
    private static ShaderSpec Cutout()
    {
        ShaderSpec shader = new ShaderSpec();

        // After the flip, UVs are scaled by u_tex_os.zw and then offset by u_tex_os.xy. For
        // example, uv (0.5,0.5) with u_tex_os (0.1,0,0.5,1) becomes (0.25,0.5), then (0.35,0.5).
        shader.vertexSource = "" +
                "attribute vec3 a_position;\r\n" +
                "attribute vec2 a_uv0;\r\n" +
                "\r\n" +
                "uniform mat4 u_MVP;\r\n" +
                "\r\n" +
                "uniform sampler2D u_tex;\r\n" +
                "uniform vec4 u_tex_os;\r\n" +
                "\r\n" +
                "varying vec2 v_uv;\r\n" +
                "\r\n" +
                "void main() \r\n" +
                "{\r\n" +
                "  v_uv = vec2(a_uv0.x,(1.0 - a_uv0.y) );\r\n" +
                "  v_uv = v_uv * u_tex_os.zw;\r\n" +
                "  v_uv = v_uv + u_tex_os.xy;\r\n" +
                "  gl_Position = u_MVP * vec4(a_position,1.0);\r\n" +
                "}";

        shader.fragmentSource = "" +
                "precision mediump float;\r\n" +
                "uniform sampler2D u_tex;\r\n" +
                "varying vec2 v_uv;\r\n" +
                "\r\n" +
                "void main() \r\n" +
                "{\r\n" +
                "  vec4 texColor = texture2D(u_tex, v_uv);\r\n" +
                "  if(texColor.a < 0.25)\r\n" +
                "  {\r\n" +
                "  discard;\r\n" +
                "  }\r\n" +
                "  gl_FragColor = texColor;\r\n" +
                "}";

        shader.name = CUTOUT;

        return shader;
    }

    /**
     * Composites an overlay texture over a movie texture. The vertex stage passes two UV sets:
     * v_uv_raw, only flipped, for the overlay in u_tex, and v_uv, which is also scaled by
     * u_scale_offset.xy and shifted by .zw, for u_tex1. That layout is the reverse of Cutout's
     * u_tex_os.
     */
    private static ShaderSpec ScreenShader()
    {
        ShaderSpec shader = new ShaderSpec();

        // Example: a_uv0 (1,1) flips to (1,0). With u_scale_offset (0.5,0.5,0.25,0), v_uv becomes
        // (0.75,0) while v_uv_raw stays (1,0).
        shader.vertexSource = "" +
                "attribute vec3 a_position;\r\n" +
                "attribute vec2 a_uv0;\r\n" +
                "attribute vec3 a_normal;\r\n" +
                "\r\n" +
                "uniform mat4 u_MVP;\r\n" +
                "uniform vec4 u_scale_offset;\r\n" +
                "\r\n" +
                "varying vec4 v_color;\r\n" +
                "varying vec2 v_uv;\r\n" +
                "varying vec2 v_uv_raw;\r\n" +
                "\r\n" +
                "void main() \r\n" +
                "{\r\n" +
                "  v_color = vec4(a_normal,1.0);\r\n" +
                "\r\n" +
                "  vec2 tUV = vec2(a_uv0.x, 1.0 - a_uv0.y);\r\n" +
                "  v_uv_raw = tUV;\r\n" +
                "\r\n" +
                "  tUV = tUV * u_scale_offset.xy;\r\n" +
                "  tUV += u_scale_offset.zw;\r\n" +
                "\r\n" +
                "  v_uv = tUV;\r\n" +
                "  gl_Position = u_MVP * vec4(a_position,1.0);\r\n" +
                "}";

        // The overlay's alpha a mixes the two as movie * (1 - a) + overlay * a. So a = 0.25 gives
        // 75% movie and 25% overlay, and a = 0 shows only the movie.
        shader.fragmentSource = "" +
                "#extension GL_OES_EGL_image_external : require\r\n" +
                "precision mediump float;\r\n" +
                "uniform sampler2D u_tex;\r\n" +
                "uniform sampler2D u_tex1;\r\n" +
                "\r\n" +
                "varying vec4 v_color;\r\n" +
                "varying vec2 v_uv;\r\n" +
                "varying vec2 v_uv_raw;\r\n" +
                "void main() \r\n" +
                "{\r\n" +
                "  vec4 movieColor = texture2D(u_tex1, v_uv);\r\n" +
                "  vec4 overlayColor = texture2D(u_tex, v_uv_raw);\r\n" +
                "\r\n" +
                "  float a = overlayColor.a;\r\n" +
                "\r\n" +
                "  movieColor *= (1.0 - a);\r\n" +
                "  overlayColor *= a;\r\n" +
                "\r\n" +
                "  gl_FragColor = (movieColor + overlayColor);\r\n" +
                "}";

        shader.name = SCREEN_SHADER;

        return shader;
    }

    /**
     * Uses the same vertex stage and overlay blend as ScreenShader. The movie, however, is read
     * through samplerExternalOES, the sampler type that the GL_OES_EGL_image_external extension
     * declared at the top provides, and the blended colour is then multiplied by u_fade.
     */
    private static ShaderSpec ScreenShaderEXT()
    {
        ShaderSpec shader = new ShaderSpec();

        shader.vertexSource = "" +
                "attribute vec3 a_position;\r\n" +
                "attribute vec2 a_uv0;\r\n" +
                "attribute vec3 a_normal;\r\n" +
                "\r\n" +
                "uniform mat4 u_MVP;\r\n" +
                "uniform vec4 u_scale_offset;\r\n" +
                "\r\n" +
                "varying vec4 v_color;\r\n" +
                "varying vec2 v_uv;\r\n" +
                "varying vec2 v_uv_raw;\r\n" +
                "\r\n" +
                "void main() \r\n" +
                "{\r\n" +
                "  v_color = vec4(a_normal,1.0);\r\n" +
                "\r\n" +
                "  vec2 tUV = vec2(a_uv0.x, 1.0 - a_uv0.y);\r\n" +
                "  v_uv_raw = tUV;\r\n" +
                "\r\n" +
                "  tUV = tUV * u_scale_offset.xy;\r\n" +
                "  tUV += u_scale_offset.zw;\r\n" +
                "\r\n" +
                "  v_uv = tUV;\r\n" +
                "  gl_Position = u_MVP * vec4(a_position,1.0);\r\n" +
                "}";

        // u_fade scales every channel, including alpha: 1.0 leaves the blend as is, 0.5 halves it,
        // and 0.0 yields transparent black.
        shader.fragmentSource = "" +
                "#extension GL_OES_EGL_image_external : require\r\n" +
                "precision mediump float;\r\n" +
                "uniform sampler2D u_tex;\r\n" +
                "uniform samplerExternalOES u_tex1;\r\n" +
                "uniform float u_fade;\r\n" +
                "\r\n" +
                "varying vec4 v_color;\r\n" +
                "varying vec2 v_uv;\r\n" +
                "varying vec2 v_uv_raw;\r\n" +
                "void main() \r\n" +
                "{\r\n" +
                "  vec4 movieColor = texture2D(u_tex1, v_uv);\r\n" +
                "  vec4 overlayColor = texture2D(u_tex, v_uv_raw);\r\n" +
                "\r\n" +
                "  float a = overlayColor.a;\r\n" +
                "\r\n" +
                "  movieColor *= (1.0 - a);\r\n" +
                "  overlayColor *= a;\r\n" +
                "\r\n" +
                "  gl_FragColor = (movieColor + overlayColor) * u_fade;\r\n" +
                "}";

        shader.name = SCREEN_SHADER_EXT;

        return shader;
    }

    /**
     * Tints the textured scene by light taken from u_tex1. The vertex stage samples u_tex1 at its
     * centre with an explicit level of detail of 16, which selects a very coarse mip level, and
     * passes that colour on as v_color.
     */
    private static ShaderSpec ScreenLitBasic()
    {
        ShaderSpec shader = new ShaderSpec();

        shader.vertexSource = "" +
                "precision highp float;\n" +
                "attribute vec3 a_position;\r\n" +
                "attribute vec2 a_uv0;\r\n" +
                "attribute vec3 a_normal;\r\n" +
                "\r\n" +
                "uniform mat4 u_MVP;\r\n" +
                "uniform sampler2D u_tex1;\r\n" +
                "\r\n" +
                "varying vec4 v_color;\r\n" +
                "varying vec2 v_uv;\r\n" +
                "\r\n" +
                "void main() \r\n" +
                "{\r\n" +
                "  v_color = texture2DLod(u_tex1,vec2(0.5,0.5),16.0);\r\n" +
                "  v_uv = vec2(a_uv0.x, 1.0 - a_uv0.y);\r\n" +
                "  gl_Position = u_MVP * vec4(a_position,1.0);\r\n" +
                "}";

        // The fragment source is left open here and completed below; the gl_FragColor line and
        // then the closing brace must be appended in that order.
        shader.fragmentSource = "" +
                "precision mediump float;\r\n" +
                "uniform sampler2D u_tex;\r\n" +
                "varying vec4 v_color;\r\n" +
                "varying vec2 v_uv;\r\n" +
                "\r\n" +
                "void main() \r\n" +
                "{\r\n" +
                "  vec4 scene = texture2D(u_tex, v_uv);\r\n";

        // On a GPU that is not Adreno and runs GLES 3, the light is an ambient 0.1 plus v_color,
        // so a v_color of (0.5,0.5,0.5) scales the scene's RGB by 0.6. Otherwise v_color is
        // ignored and RGB is scaled by a fixed 0.65.
        if(!AdrenoDetector.isAdreno() && GlVersion.isGles3())
        {
            shader.fragmentSource += "  gl_FragColor = scene * (vec4(0.1,0.1,0.1,1.0) + v_color);\r\n";
        }
        else
        {
            shader.fragmentSource += "  gl_FragColor = scene * (vec4(0.65,0.65,0.65,1.0));\r\n";
        }

        shader.fragmentSource += "}";

        shader.name = SCREEN_LIT_BASIC;

        return shader;
    }

    /**
     * Textured material whose alpha is multiplied by u_alpha while its colour stays unchanged: a
     * texel alpha of 0.8 with u_alpha 0.5 outputs 0.4.
     */
    private static ShaderSpec Transparent()
    {
        ShaderSpec shader = new ShaderSpec();

        shader.vertexSource = "" +
                "attribute vec3 a_position;\r\n" +
                "attribute vec2 a_uv0;\r\n" +
                "uniform mat4 u_MVP;\r\n" +
                "uniform vec4 u_tex_os;\r\n" +
                "varying vec2 v_uv;\r\n" +
                "\r\n" +
                "void main() \r\n" +
                "{\r\n" +
                "  v_uv = vec2(a_uv0.x,(1.0 - a_uv0.y) );\r\n" +
                "  gl_Position = u_MVP * vec4(a_position,1.0);\r\n" +
                "}";

        shader.fragmentSource = "" +
                "precision mediump float;\r\n" +
                "uniform sampler2D u_tex;\r\n" +
                "uniform float u_alpha; \r\n" +
                "varying vec2 v_uv;\r\n" +
                "\r\n" +
                "void main() \r\n" +
                "{\r\n" +
                "  vec4 texColor = texture2D(u_tex, v_uv);\r\n" +
                "texColor.a *= u_alpha; \r\n" +
                "  gl_FragColor = texColor;\r\n" +
                "}";

        shader.name =TRANSPARENT;

        return shader;
    }

    private static ShaderSpec SelfIlum()
    {
        ShaderSpec shader = new ShaderSpec();

        shader.vertexSource = "";

        shader.fragmentSource = "";

        shader.name = SELF_ILUM;

        return shader;
    }

}
