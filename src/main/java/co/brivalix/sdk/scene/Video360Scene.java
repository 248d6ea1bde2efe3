/*
 * Draws a 360 video on a node that fades in after a delay and can fade out on request, firing
 * onStart and onEnd when those fades complete. There are two render paths: a textured sphere mesh,
 * and a quad whose shader gets the inverse view-projection and the camera position. The quad path
 * is used only when the configuration asks for the fast player and GLES 3 is present. update
 * drives the timeline, render feeds per-eye uniforms on the quad path, and setScene anchors the
 * node at the camera.
 */
package co.brivalix.sdk.scene;

import co.brivalix.ads.AdUnit;
import co.brivalix.events.EventType;
import co.brivalix.events.ListenerList;
import co.brivalix.sdk.BrivalixSDK;
import co.brivalix.sdk.render.GlCache;
import co.brivalix.sdk.render.GlVersion;
import co.brivalix.sdk.render.Mesh;
import co.brivalix.sdk.render.MeshNode;
import co.brivalix.sdk.render.RenderStates;
import co.brivalix.sdk.render.Scene;
import co.brivalix.sdk.render.SceneNode;
import co.brivalix.sdk.render.ShaderProgram;
import co.brivalix.sdk.render.ShaderProgram2;
import co.brivalix.sdk.render.TextureBinding;
import co.brivalix.sdk.render.Texture;
import co.brivalix.sdk.render.TransformState;
import co.brivalix.sdk.uniform.FloatUniform;
import co.brivalix.sdk.uniform.MatrixUniform;
import co.brivalix.sdk.uniform.Vector3Uniform;
import co.brivalix.sdk.uniform.Vector4Uniform;

import math.Matrix4x4;
import math.Quaternion;
import math.Vector3;

public class Video360Scene extends SceneNode {
    public ListenerList onStart;
    public ListenerList onEnd;

    private boolean transparentMode;
    private final AdUnit adUnit;
    private boolean finished = false;
    /**
     * Seconds left before the fade-in starts; during this time the media is told to pause on every
     * update.
     */
    private float countdown = 4f;
    private boolean fading = false;

    private FloatUniform alphaUniform;
    private Vector3Uniform camPosUniform;
    private Vector4Uniform scaleOffsetUniform;
    private MatrixUniform invViewProjUniform;
    private TextureBinding videoSampler;
    private Mesh mesh;
    private MeshNode meshNode;
    private ShaderProgram material;
    /**
     * Whether the source frame holds two views; only the quad path reads it.
     */
    private boolean stereo = true;
    private boolean started = false;

    public Video360Scene(AdUnit adUnit) {
        this.adUnit = adUnit;

        this.transparentMode = !BrivalixSDK.GetCurrentConfiguration().isUseFast360Player();

        if (!GlVersion.isGles3()) {
            this.transparentMode = true;
        }

        if (transparentMode) {
            material = ShaderProgram.create(ShaderProgram2.getOrLoad("Tranparent"), "360Video",
                    RenderStates.getOverlay());
            alphaUniform = (FloatUniform) material.findUniform("u_alpha");
            videoSampler = material.findTextureBinding("u_tex");
            mesh = Mesh.loadFile(BrivalixSDK.GetAdContext(), "Sphere.imf");
        } else {
            material = ShaderProgram.create(ShaderProgram2.getOrLoad("360VideoFade"), "360Video",
                    RenderStates.getOverlay());
            alphaUniform = (FloatUniform) material.findUniform("u_alpha");
            camPosUniform = (Vector3Uniform) material.findUniform("u_camPos");
            scaleOffsetUniform = (Vector4Uniform) material.findUniform("u_scale_offset");
            invViewProjUniform = (MatrixUniform) material.findUniform("u_inverseViewProjection");
            videoSampler = material.findTextureBinding("u_tex1");
            mesh = GlCache.getQuad();
        }

        // Alpha starts at 0, so the video is invisible until the countdown ends.
        alphaUniform.value = 0;
        onStart = new ListenerList();
        onEnd = new ListenerList();

        meshNode = new MeshNode();
        meshNode.setMaterial(material);
        meshNode.mesh = mesh;

        attachRenderer(meshNode);
    }

    @Override
    public void update(float dt) {
        if (countdown > 0) {
            countdown -= dt;
            adUnit.eventBus.fire(EventType.PauseMediaCommand);
        } else {
            if (!started) {
                started = true;
            }

            // While fading out, this branch is skipped, so a beginFadeOut during the fade-in stops
            // the rise and starts the fall from the current alpha.
            if (!finished && !fading) {
                // Alpha rises by about a third per second, so going from 0 to the 1.1 cap takes
                // about 3.3 s; reaching the cap ends the fade-in and switches the material to the
                // opaque state.
                alphaUniform.value += dt * 0.3333f;
                if (alphaUniform.value > 1.1f) {
                    alphaUniform.value = 1.1f;
                    finished = true;
                    renderer.getMaterial().renderState = RenderStates.getOpaque();
                    if (onStart != null) {
                        onStart.fire();
                    }
                }
            }

            if (fading) {
                alphaUniform.value -= dt * 0.3333f;
                // The fade-out uses the same rate, so from 1.1 it reaches 0 in about 3.3 s; fading
                // is cleared first, so onEnd fires once.
                if (alphaUniform.value <= 0) {
                    fading = false;
                    if (onEnd != null) {
                        onEnd.fire();
                    }
                }
            }
        }
    }

    @Override
    public void setScene(Scene scene) {
        super.setScene(scene);

        this.position = this.scene.camera.position;

        Quaternion rotation = new Quaternion();
        // Rotations of about pi/2 around X, pi around Y and pi/2 around Z are composed, then
        // combined with a uniform scale of 100 and the camera position to form the transform.
        rotation = Quaternion.rotateZ(Quaternion.rotateY(Quaternion.rotateX(rotation, 1.5707963f), 3.1415925f), 1.5707963f);

        this.transform = Matrix4x4.scaled(new Matrix4x4(), new Vector3(100f, 100f, 100f));
        this.transform = Matrix4x4.multiply(Matrix4x4.fromRotationTranslation(rotation, position),this.transform);
    }

    public void setTexture(Texture texture) {
        this.videoSampler.texture = texture;
    }

    public void setStereo(boolean stereo) {
        this.stereo = stereo;
    }

    @Override
    public void render() {
        // The sphere path never looks these uniforms up, so they are null there and must not be
        // touched.
        if (!transparentMode) {
            Matrix4x4 invVP = Matrix4x4.inverse(TransformState.viewProjectionMatrix);
            invViewProjUniform.values = invVP.elements;

            Vector3 cameraPosition = getScene().camera.position;
            camPosUniform.copyFrom(cameraPosition);

            if (stereo) {
                // Stereo source: sample one half of the frame for each view
                if (TransformState.eyeIndex == 0) {
                    // Eye 0 and eye 1 differ only in the last value, 0 against 0.5; mono passes 1,
                    // 1, 0, 0 to cover the whole frame.
                    scaleOffsetUniform.setValues(1f, 0.5f, 0f, 0f);
                } else {
                    scaleOffsetUniform.setValues(1f, 0.5f, 0f, 0.5f);
                }
            } else {
                scaleOffsetUniform.setValues(1f, 1f, 0f, 0f);
            }
        }

        super.render();
    }

    public void beginFadeOut() {
        fading = true;
        // The render state moves back from opaque to translucent for the fade-out.
        renderer.getMaterial().renderState = RenderStates.getTranslucent();
    }
}
