/*
 * Supplies shared preset render states and builds new ones from JSON. The four presets are created
 * together on the first getter call and the same objects are returned afterwards, which lets
 * RenderState.bind skip repeat GL calls when one preset is bound again. parse and createDefault
 * return a new object on each call, so each such state is applied in full the first time it is
 * bound after a different one.
 */
package co.brivalix.sdk.render;

import android.opengl.GLES30;
import android.util.JsonReader;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class RenderStates {

    /**
     * Built lazily by initStates; null until the first getter runs.
     */
    private static RenderState opaqueState;
    private static RenderState translucentState;
    private static RenderState overlayState;
    private static RenderState transparentState;

    private static boolean initialized = false;

    public static RenderState getOpaque() {
        if (!initialized) initStates();
        return opaqueState;
    }

    /**
     * Null or empty input gives the default state; otherwise each known key overrides a default
     * field. Example: {"BlendEnabled": true, "RenderLayer": 100} yields the default state with
     * blending on in the translucent layer. Any read error discards partial values and returns a
     * fresh default.
     */
    public static RenderState parse(String jsonSource) {
        RenderState state;

        if (jsonSource == null) {
            state = createDefault();
        } else if (jsonSource.length() == 0) {
            state = createDefault();
        } else {
            InputStream stream = new ByteArrayInputStream(jsonSource.getBytes());
            InputStreamReader reader;
            try {
                reader = new InputStreamReader(stream, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                return createDefault();
            }

            JsonReader jsonReader = new JsonReader(reader);
            state = createDefault();
            try {
                readState(state, jsonReader);
            } catch (IOException | IllegalStateException | NumberFormatException e) {
                state = createDefault();
            }
        }

        return state;
    }

    /**
     * Expects a single top-level object; integer fields take raw GL enum values, unknown keys are
     * skipped with their values, and anything after the closing brace is not read.
     */
    private static void readState(RenderState state, JsonReader jsonReader) throws IOException {
        jsonReader.beginObject();

        while (jsonReader.hasNext()) {
            String name = jsonReader.nextName();
            switch (name)
            {
                case "CullFaces":
                    state.cullFaces = jsonReader.nextBoolean();
                    break;
                case "FaceCullMode":
                    state.cullMode = jsonReader.nextInt();
                    break;

                case "DepthTest":
                    state.depthTest = jsonReader.nextBoolean();
                    break;
                case "DepthTestFunction":
                    state.depthFunc = jsonReader.nextInt();
                    break;
                case "DepthWrite":
                    state.depthWrite = jsonReader.nextBoolean();
                    break;

                case "BlendEnabled":
                    state.blendEnabled = jsonReader.nextBoolean();
                    break;
                case "BlendMode":
                    state.blendMode = jsonReader.nextInt();
                    break;
                case "BlendSrc":
                    state.blendSrc = jsonReader.nextInt();
                    break;
                case "BlendDest":
                    state.blendDest = jsonReader.nextInt();
                    break;

                case "RenderLayer":
                    state.renderLayer = jsonReader.nextInt();
                    break;

                // Skipping the value keeps the reader positioned on the next name.
                default:
                    jsonReader.skipValue();
            }
        }

        jsonReader.endObject();
    }

    public static RenderState getTranslucent() {
        if (!initialized) initStates();
        return translucentState;
    }

    public static RenderState getOverlay() {
        if (!initialized) initStates();
        return overlayState;
    }

    public static RenderState getTransparent() {
        if (!initialized) initStates();
        return transparentState;
    }

    /**
     * Opaque tests and writes depth with blending off. Translucent blends with source alpha and
     * tests depth in layer 100; transparent blends the same way but ignores depth in layer 0;
     * overlay also blends and ignores depth.
     */
    private static void initStates() {
        opaqueState = new RenderState();
        opaqueState.blendEnabled = false;
        opaqueState.cullFaces = false;
        opaqueState.cullMode = GLES30.GL_FRONT;
        opaqueState.depthTest = true;
        opaqueState.depthWrite = true;
        opaqueState.depthFunc = GLES30.GL_LEQUAL;
        opaqueState.renderLayer = RenderState.LAYER_DEFAULT;

        translucentState = new RenderState();
        translucentState.blendEnabled = true;
        translucentState.blendMode = GLES30.GL_FUNC_ADD;
        translucentState.blendSrc = GLES30.GL_SRC_ALPHA;
        translucentState.blendDest = GLES30.GL_ONE_MINUS_SRC_ALPHA;
        translucentState.cullFaces = false;
        translucentState.cullMode = GLES30.GL_BACK;
        translucentState.depthTest = true;
        translucentState.depthWrite = false;
        translucentState.depthFunc = GLES30.GL_LEQUAL;
        translucentState.renderLayer = RenderState.LAYER_TRANSLUCENT;

        // cullMode, depthFunc and renderLayer keep their field defaults (0, 0 and LAYER_DEFAULT);
        // with culling and depth testing off, applyGl never uses the first two.
        overlayState = new RenderState();
        overlayState.blendEnabled = true;
        overlayState.blendMode = GLES30.GL_FUNC_ADD;
        overlayState.blendSrc = GLES30.GL_SRC_ALPHA;
        overlayState.blendDest = GLES30.GL_ONE_MINUS_SRC_ALPHA;
        overlayState.cullFaces = false;
        overlayState.depthTest = false;
        overlayState.depthWrite = false;

        transparentState = new RenderState();
        transparentState.blendEnabled = true;
        transparentState.blendMode = GLES30.GL_FUNC_ADD;
        transparentState.blendSrc = GLES30.GL_SRC_ALPHA;
        transparentState.blendDest = GLES30.GL_ONE_MINUS_SRC_ALPHA;
        transparentState.cullFaces = false;
        transparentState.cullMode = GLES30.GL_FRONT;
        transparentState.depthTest = false;
        transparentState.depthWrite = false;
        transparentState.depthFunc = GLES30.GL_LEQUAL;
        transparentState.renderLayer = RenderState.LAYER_DEFAULT;

        // Set only after all four presets exist, so no getter sees it true with a preset still
        // null.
        initialized = true;
    }

    /**
     * renderLayer keeps its field default, LAYER_DEFAULT; the blend fields are filled so a parsed
     * state that only turns blending on gets source-alpha blending.
     */
    public static RenderState createDefault() {
        RenderState retState = new RenderState();
        retState.blendEnabled = false;
        retState.blendMode = GLES30.GL_FUNC_ADD;
        retState.blendSrc = GLES30.GL_SRC_ALPHA;
        retState.blendDest = GLES30.GL_ONE_MINUS_SRC_ALPHA;
        retState.cullFaces = false;
        retState.cullMode = GLES30.GL_BACK;
        retState.depthTest = true;
        retState.depthWrite = true;
        retState.depthFunc = GLES30.GL_LEQUAL;

        return retState;
    }
}
