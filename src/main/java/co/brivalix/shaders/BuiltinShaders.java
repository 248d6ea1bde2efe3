/*
 * Builds the program's fixed set of GLSL shader pairs as ShaderSpec objects, each holding a name
 * plus vertex and fragment source text. createAllShaders calls one private factory per shader and
 * returns them as a list, which the registry in ShaderSources stores under each spec's name. Four
 * factories share one vertex program that places a quad by a per-draw offset and scale. The rest
 * position geometry either directly in clip space or through a u_MVP matrix. The public constants
 * hold the same strings the factories assign as names, so a rename must change both places.
 */
package co.brivalix.shaders;

import java.util.ArrayList;
import java.util.List;

public class BuiltinShaders
{
    /**
     * Each constant is the lookup key of one spec built below and must equal the literal that
     * factory assigns to spec.name, because ShaderSources stores sources under spec.name. All ten
     * currently match, including "gazeCurosr", which the lookup needs spelled exactly as written.
     */
    public static final String copyVideo = "copy_video";
    public static final String screenFade = "screen_fade";

    public static final String volumeBar = "volumeBar";
    public static final String videoOverlay = "videoOverlay";
    public static final String videoOverlayBar = "videoOverlayBar";
    public static final String videoPlayBar = "videoPlayBar";
    public static final String doubleImageButton = "doubleImageButton";
    public static final String doubleImageButtonScaled = "doubleImageButtonScaled";
    public static final String gazeCursor = "gazeCurosr";
    public static final String distortionCorrection = "distortionCorrection";

    /**
     * Shared vertex program: it flips v with 1.0 - a_uv0.y, then scales the vertex xy by
     * u_xyPos_zw_Scale.zw and adds .xy, with no matrix. For example, vertex (1, 1) with the
     * uniform set to (0.5, -0.5, 0.25, 0.1) lands at (0.75, -0.4) in clip space.
     */
    private static final String defaultVertexSource = "" + "attribute vec3 a_position;\r\n" + "attribute vec2 a_uv0;\r\n" + "\r\n"
            + "varying vec2 v_uv;\r\n" + "\r\n" + "uniform vec4 u_xyPos_zw_Scale;\r\n" + "\r\n" + "void main() \r\n" + "{\r\n"
            + "  v_uv = vec2(a_uv0.x,(1.0 - a_uv0.y) );\r\n" + "\r\n" + "  vec3 pos = a_position;\r\n" + "\r\n"
            + "  pos.xy *= u_xyPos_zw_Scale.zw;\r\n" + "  pos.xy += u_xyPos_zw_Scale.xy;\r\n" + "\r\n" + "  gl_Position = vec4(pos,1.0);\r\n"
            + "}";

    /**
     * Builds fresh ShaderSpec objects on every call and returns them in a new list of ten. The
     * names are all distinct, so registering them in list order loses nothing. A new factory must
     * be added here as well, or it is never registered.
     */
    public static List<ShaderSpec> createAllShaders()
    {
        List<ShaderSpec> shaders = new ArrayList<ShaderSpec>();

        shaders.add(createCopyVideoShader());
        shaders.add(createScreenFadeShader());

        shaders.add(createVolumeBarShader());
        shaders.add(createVideoOverlayShader());
        shaders.add(createVideoOverlayBarShader());
        shaders.add(createVideoPlayBarShader());
        shaders.add(createDoubleImageButtonShader());
        shaders.add(createGazeCursorShader());
        shaders.add(createDoubleImageButtonScaledShader());
        shaders.add(createDistortionCorrectionShader());

        return shaders;
    }

    private static ShaderSpec createCopyVideoShader()
    {
        ShaderSpec spec = new ShaderSpec();

        spec.name = "copy_video";
        // Flips v, then passes the coordinate through the texM matrix, so the caller supplies the
        // texture transform that goes with the video frame. Positions go straight to clip space.
        spec.vertexSource = "" + "attribute vec3 a_position;\r\n" + "attribute vec2 a_uv0;\r\n" + "\r\n"
                + "uniform highp mat4 texM;\r\n" + "\r\n" + "varying vec2 v_uv0;\r\n" + "\r\n" + "void main() \r\n" + "{\r\n"
                + "\tvec2 uv = vec2(a_uv0.x, 1.0 - a_uv0.y);\r\n" + "\tv_uv0 = vec2(texM * vec4(uv,0.0,1.0));\r\n"
                + " \tgl_Position = vec4(a_position,1.0);\r\n" + "}";

        // Samples an external OES texture, which needs the extension line before any other
        // statement. u_fade scales all four channels, so 0.5 halves both the colour and the alpha.
        spec.fragmentSource = "#extension GL_OES_EGL_image_external : require\r\n" + "precision mediump float;\r\n"
                + "uniform samplerExternalOES u_tex;\r\n" + "uniform float u_fade;\r\n" + "precision mediump float;\r\n"
                + "varying vec2 v_uv0;\r\n" + "\r\n" + "void main()\r\n" + "{\r\n" + "  gl_FragColor = u_fade * texture2D( u_tex, v_uv0 );\r\n"
                + "}";

        return spec;
    }

    private static ShaderSpec createScreenFadeShader()
    {
        ShaderSpec spec = new ShaderSpec();

        spec.name = "screen_fade";
        // Full-screen solid fill: positions are taken as clip space and every fragment gets
        // u_color unchanged, alpha included.
        spec.vertexSource = "" + "attribute vec3 a_position;\r\n" + "\r\n" + "void main() \r\n" + "{\r\n"
                + "  gl_Position = vec4(a_position,1.0);\r\n" + "}";

        spec.fragmentSource = "" + "precision mediump float;\r\n" + "uniform vec4 u_color;\r\n" + "\r\n" + "void main() \r\n" + "{\r\n"
                + "  gl_FragColor = u_color;\r\n" + "}";

        return spec;
    }

    private static ShaderSpec createVolumeBarShader()
    {
        ShaderSpec spec = new ShaderSpec();

        spec.name = "volumeBar";

        // The quad reads only a horizontal band 0.0625 high in v, starting at u_volOffset. With
        // u_volOffset = 0.25, a_uv0.y = 0 maps to v = 0.3125 and a_uv0.y = 1 maps to v = 0.25. The
        // caller picks the band by moving the offset.
        spec.vertexSource = "" + "attribute vec3 a_position;\r\n" + "attribute vec2 a_uv0;\r\n" + "\r\n" + "uniform mat4 u_MVP;\r\n"
                + "uniform sampler2D u_tex1;\r\n" + "uniform float u_volOffset;\r\n" + "\r\n" + "varying vec2 v_uv;\r\n" + "\r\n"
                + "void main() \r\n" + "{\r\n"
                + "  v_uv = vec2(a_uv0.x, u_volOffset + ((1.0 - a_uv0.y) * 0.0625));\r\n"
                + "  gl_Position = u_MVP * vec4(a_position,1.0);\r\n" + "}";

        spec.fragmentSource = "" + "precision mediump float;\r\n" + "uniform sampler2D u_tex;\r\n" + "varying vec2 v_uv;\r\n" + "\r\n"
                + "void main() \r\n" + "{\r\n" + "  vec4 texColor = texture2D(u_tex, v_uv);\r\n"
                + "  gl_FragColor = texColor;\r\n" + "}";

        return spec;
    }

    private static ShaderSpec createGazeCursorShader()
    {
        ShaderSpec spec = new ShaderSpec();

        spec.name = "gazeCurosr";

        spec.vertexSource = "" + "attribute vec3 a_position;\r\n" + "attribute vec2 a_uv0;\r\n" + "\r\n" + "uniform mat4 u_MVP;\r\n"
                + "\r\n" + "varying vec2 v_uv;\r\n" + "\r\n" + "void main() \r\n" + "{\r\n" + "  v_uv = (a_uv0);\r\n"
                + "  gl_Position = u_MVP * vec4(a_position,1.0);\r\n" + "}";

        // The colour is u_color times the texture, but alpha is then replaced by u_alpha times the
        // texture alpha, so u_color.a has no effect on the result.
        spec.fragmentSource = "" + "precision mediump float;\r\n" + "uniform float u_alpha;\r\n" + "uniform float u_outerRadius;\r\n"
                + "uniform vec4 u_color;\r\n" + "uniform sampler2D u_tex;\r\n" + "varying vec2 v_uv;\r\n" + "\r\n" + "void main() \r\n"
                + "{\r\n" + "vec4 texColor = texture2D(u_tex,v_uv);\r\n" + "  gl_FragColor = u_color * texColor;\r\n"
                + "  gl_FragColor.a = u_alpha * texColor.a;\r\n" + "}";

        return spec;
    }

    private static ShaderSpec createDistortionCorrectionShader()
    {
        ShaderSpec spec = new ShaderSpec();

        spec.name = "distortionCorrection";

        // Multiplies the texture by a per-vertex colour that is interpolated across each triangle.
        // The mesh must therefore provide an a_color attribute as well as a position and uv.
        spec.vertexSource = "" + "attribute vec3 a_position;\r\n" + "attribute vec2 a_uv0;\r\n" + "attribute vec4 a_color;\r\n" + "\r\n"
                + "uniform mat4 u_MVP;\r\n" + "\r\n" + "varying vec2 v_uv;\r\n" + "varying vec4 v_color;\r\n" + "\r\n" + "void main() \r\n"
                + "{\r\n" + "  v_uv = a_uv0;\r\n" + "  v_color = a_color;\r\n" + "  gl_Position = u_MVP * vec4(a_position,1.0);\r\n" + "}";

        spec.fragmentSource = "" + "precision mediump float;\r\n" + "uniform sampler2D u_tex;\r\n" + "varying vec2 v_uv;\r\n"
                + "varying vec4 v_color;\r\n" + "\r\n" + "void main() \r\n" + "{\r\n" + "vec4 texColor = texture2D(u_tex,v_uv);\r\n"
                + "  gl_FragColor = texColor * v_color;\r\n" + "}";

        return spec;
    }

    private static ShaderSpec createVideoOverlayShader()
    {
        ShaderSpec spec = new ShaderSpec();
        spec.name = "videoOverlay";
        spec.vertexSource = defaultVertexSource;

        // The texture is tinted by u_color, and its alpha is then also multiplied by u_alpha. An
        // opaque texel with u_color.a = 0.8 and u_alpha = 0.5 ends at 0.4.
        spec.fragmentSource = ""
            + "precision mediump float;\r\n"
            + "\r\n"
            + "uniform sampler2D u_tex;\r\n"
            + "uniform float u_alpha;\r\n"
            + "uniform vec4 u_color;\r\n"
            + "\r\n"
            + "varying vec2 v_uv;\r\n"
            + "\r\n"
            + "void main() \r\n"
            + "{\r\n"
            + "  vec4 texColor = texture2D(u_tex, v_uv);\r\n"
            + "  texColor *= u_color;\r\n"
            + "  texColor.a *= u_alpha;\r\n"
            + "  gl_FragColor = texColor;\r\n"
            + "}";

        return spec;
    }

    private static ShaderSpec createVideoOverlayBarShader()
    {
        ShaderSpec spec = new ShaderSpec();
        spec.name = "videoOverlayBar";
        spec.vertexSource = defaultVertexSource;

        // Splits the bar at the uniform named plain "progress", which must be set under that name.
        // With progress = 0.4, a fragment at v_uv.x = 0.3 gets u_color_progress and one at 0.5
        // gets u_color_base. Both are multiplied with the texture before u_alpha scales alpha.
        spec.fragmentSource = ""
            + "precision mediump float;\r\n"
            + "\r\n"
            + "uniform sampler2D u_tex;\r\n"
            + "uniform float u_alpha;\r\n"
            + "\r\n"
            + "uniform vec4 u_color_base;\r\n"
            + "uniform vec4 u_color_progress;\r\n"
            + "uniform float progress;\r\n"
            + "\r\n"
            + "varying vec2 v_uv;\r\n"
            + "\r\n"
            + "void main() \r\n"
            + "{\r\n"
            + "  vec4 texColor = texture2D(u_tex, v_uv);\r\n"
            + "  if(v_uv.x < progress)\r\n"
            + "  {\r\n"
            + "  texColor *= u_color_progress;\r\n"
            + "  }\r\n"
            + "  else\r\n"
            + "  {\r\n"
            + "    texColor *= u_color_base;\r\n"
            + "  }\r\n"
            + "  texColor.a *= u_alpha;\r\n"
            + "  gl_FragColor = texColor;\r\n"
            + "}";

        return spec;
    }

    private static ShaderSpec createVideoPlayBarShader()
    {
        ShaderSpec spec = new ShaderSpec();
        spec.name = "videoPlayBar";
        spec.vertexSource = defaultVertexSource;

        // Three zones along x, with no texture. Left of u_progress uses the progress colour, from
        // there up to u_buffer a fixed grey at alpha 0.6, and beyond that u_color_base. Within
        // 0.005 left of u_progress it draws solid white. Example with u_progress 0.5 and u_buffer
        // 0.7: x 0.498 gives white (d = 0.002), x 0.3 gives the progress colour, x 0.6 gives grey
        // and x 0.9 gives the base colour. In the progress zone, rgb dims to half at v_uv.y = 1
        // and alpha is 0.7 + v_uv.y.
        spec.fragmentSource = ""
            + "precision mediump float;\r\n"
            + "\r\n"
            + "uniform vec4 u_color_base;\r\n"
            + "uniform vec4 u_color_progress;\r\n"
            + "uniform float u_progress;\r\n"
            + "uniform float u_buffer;\r\n"
            + "\r\n"
            + "varying vec2 v_uv;\r\n"
            + "\r\n"
            + "void main() \r\n"
            + "{\r\n"
            + "  vec4 outColor;\r\n"
            + "  if(v_uv.x < u_progress)\r\n"
            + "  {\r\n"
            + "    float d = u_progress - v_uv.x;\r\n"
            + "\t    if(d < 0.005)\r\n"
            + "\t    {\r\n"
            + "\t    \toutColor = vec4(1.0,1.0,1.0,1.0);\r\n"
            + "\t    }\r\n"
            + "\t  else\r\n"
            + "\t  {\r\n"
            + "\t  \toutColor = u_color_progress;\t\r\n"
            + "\t  \toutColor.xyz *= 1.0 - (0.5 * v_uv.y);\r\n"
            + "\t  \toutColor.a = 0.7 + v_uv.y;\r\n"
            + "\t  \t}\r\n"
            + "  }\r\n"
            + "  else if(v_uv.x < u_buffer)\r\n"
            + "  {\r\n"
            + "  outColor = vec4(0.8,0.8,0.8,0.6);\r\n"
            + "  }\r\n"
            + "  else\r\n"
            + "  {\r\n"
            + "    outColor = u_color_base;\r\n"
            + "  }\r\n"
            + "  \r\n"
            + "  gl_FragColor = outColor;\r\n"
            + "}";

        return spec;
    }

    private static ShaderSpec createDoubleImageButtonShader()
    {
        ShaderSpec spec = new ShaderSpec();
        spec.name = "doubleImageButton";
        spec.vertexSource = defaultVertexSource;

        // Lays the icon over the background, weighted by the icon's alpha: iconAlpha 1 gives the
        // icon's colour and 0 gives the background. The alpha channel goes through the same
        // formula before u_alpha scales it.
        spec.fragmentSource = "" + "precision mediump float;\n" + "\n" + "uniform sampler2D t_background;\n" + "uniform sampler2D t_icon;\n"
                + "uniform float u_alpha;\n" + "\n" + "varying vec2 v_uv;\n" + "\n" + "void main() \n" + "{\n"
                + "  vec4 backColor = texture2D(t_background, v_uv);\n" + "  vec4 iconColor = texture2D(t_icon, v_uv);\n" + "\n"
                + "  vec4 outColor = (backColor * (1.0 - iconColor.a)) + (iconColor * iconColor.a);\n" + "\n" + "\n"
                + "  outColor.a *= u_alpha;\n" + "  gl_FragColor = outColor;\n" + "}";

        return spec;
    }

    private static ShaderSpec createDoubleImageButtonScaledShader()
    {
        ShaderSpec spec = new ShaderSpec();
        spec.name = "doubleImageButtonScaled";
        spec.vertexSource = defaultVertexSource;

        // The background is read at the plain v_uv, while the icon is read at v_uv *
        // b_scale_offset.xy + b_scale_offset.zw, clamped to 0..1. With scale (2, 2) and offset
        // (-0.5, -0.5), v_uv 0.25, 0.5 and 0.75 give 0, 0.5 and 1. Outside 0.25..0.75 it repeats
        // the icon's edge texels.
        spec.fragmentSource = "" + "precision mediump float;\n" + "\n" + "uniform sampler2D t_background;\n" + "uniform sampler2D t_icon;\n"
                + "uniform float u_alpha;\n" + "uniform vec4 b_scale_offset;\r\n" + "\n" + "varying vec2 v_uv;\n" + "\n"
                + "void main() \n" + "{\n" + "vec2 backUV = (v_uv * b_scale_offset.xy) + b_scale_offset.zw;\r\n"
                + "backUV = clamp(backUV,0.0,1.0);\r\n" + "  vec4 backColor = texture2D(t_background, v_uv);\n"
                + "  vec4 iconColor = texture2D(t_icon, backUV);\n" + "\n"
                + "  vec4 outColor = (backColor * (1.0 - iconColor.a)) + (iconColor * iconColor.a);\n" + "\n" + "\n"
                + "  outColor.a *= u_alpha;\n" + "  gl_FragColor = outColor;\n" + "}";

        return spec;
    }
}
