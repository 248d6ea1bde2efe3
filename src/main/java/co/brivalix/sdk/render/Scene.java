/*
 * Holds a linked list of scene nodes and drives them each frame. update() measures elapsed time,
 * advances queued animations, calls each node's update, applies the adds and removes queued since
 * the last frame, and then updates the camera view. render() draws one eye: it drains GL errors,
 * resets render state, clears buffers when required, puts the eye-times-camera matrix and the
 * projection into TransformState, and draws each node with the opaque state. The node and
 * gaze-target lists change only inside applyPendingChanges, so nodes can queue adds and removes
 * while those lists are being iterated.
 */
package co.brivalix.sdk.render;

import android.opengl.GLES20;

import co.brivalix.events.FrameResult;
import co.brivalix.events.FrameUpdater;
import co.brivalix.gaze.GazeTarget;
import co.brivalix.input.NavigationInput;
import co.brivalix.sdk.BrivalixSDK;
import co.brivalix.sdk.PlatformType;
import math.Matrix4x4;
import math.Vector3;
import math.Vector4;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * A container for Scene Nodes.
 */
public class Scene {
    static final String TAG = "Scene";

    public LinkedList<SceneNode> nodes;
    public CameraController camera;
    public Vector3 cameraPosition;
    public Vector3 cameraTarget;
    public RenderHook renderHook;
    public NavigationInput navigationInput;

    private ArrayList<SceneNode> nodesToAdd;

    private ArrayList<SceneNode> nodesToRemove;

    /**
     * Kept in step with nodes: any node that implements GazeTarget is added here and removed here
     * inside applyPendingChanges.
     */
    private ArrayList<GazeTarget> gazeTargets;
    private long lastNanoTime;
    /**
     * Seconds between the last two update calls, truncated to whole milliseconds (see update).
     */
    private float deltaTime;
    /**
     * Exponential moving average of frames per second; each update keeps 90% of the old value and
     * adds 10% of the newest rate.
     */
    private float smoothedFps = 0;
    static final float FPS_SMOOTHING = .9f;
    public Vector4 clearColor;
    private List<AnimationEntry> animations;
    /**
     * Negates x; renderWithMatrices applies it when mirroring.
     */
    private Matrix4x4 mirrorMatrix;

    public Scene() {
        clearColor = new Vector4();
        nodes = new LinkedList<>();
        gazeTargets = new ArrayList<>();
        lastNanoTime = System.nanoTime();
        animations = new ArrayList<>();
        nodesToAdd = new ArrayList<>();
        nodesToRemove = new ArrayList<>();

        mirrorMatrix = new Matrix4x4(new float[]{
                -1, 0, 0, 0,
                0, 1, 0, 0,
                0, 0, 1, 0,
                0, 0, 0, 1
        });

    }

    /**
     * A WaitFor entry counts its wait down by delta and is skipped until the wait reaches zero or
     * below. After that, the updater's returned FrameResult sets the next state: null means run
     * again next frame, Stop removes the entry, and any other result is stored. The i-- after a
     * removal stops the next entry from being skipped when later elements shift down.
     */
    private void updateAnimations(float delta) {
        for (int i = 0; i < animations.size(); i++) {
            AnimationEntry entry = animations.get(i);
            if (entry.state.action == FrameResult.FrameAction.WaitFor) {
                entry.state.waitTime -= delta;
                if (entry.state.waitTime > 0) {
                    continue;
                }
            }

            FrameResult nextFrame = entry.target.update(delta);
            if (nextFrame == null) {
                entry.state = FrameResult.nextFrame();
            } else if (nextFrame.action == FrameResult.FrameAction.Stop) {
                animations.remove(i);
                i--;
            } else {
                entry.state = nextFrame;
            }
        }
    }

    /**
     * Returns the first node of the given type in list order, or null; nodes still queued by
     * addNode are not found until applyPendingChanges has run.
     */
    public <T> T findNode(Class<T> type) {
        for (SceneNode node : nodes) {
            if (type.isInstance(node)) {
                return (T) node;
            }
        }

        return null;
    }

    /**
     * Only queues the node, so the list is never changed during iteration, which would throw
     * ConcurrentModificationException; the node joins nodes, and gets its scene set, at the end of
     * the next update.
     */
    public SceneNode addNode(SceneNode node) {
        nodesToAdd.add(node);
        return node;
    }

    /**
     * Update the state of the scene.
     * Also performs any pending node updates (add / delete)
     */
    public void update() {
        long currentTime = System.nanoTime();
        // The long nanosecond difference is divided by 1000 twice in integer arithmetic before the
        // float division, so 16,666,667 ns becomes 16666, then 16, then 0.016 s.
        deltaTime = (currentTime - lastNanoTime) / 1000 / 1000 / 1000f;

        lastNanoTime = currentTime;
        // With deltaTime 0.016 the newest rate is 62.5, so a previous average of 60 becomes 60 *
        // 0.9 + 62.5 * 0.1 = 60.25.
        smoothedFps = smoothedFps * FPS_SMOOTHING + (1f / deltaTime) * (1 - FPS_SMOOTHING);

        updateAnimations(deltaTime);

        for (SceneNode node : nodes) {
            node.update(deltaTime);
        }

        // Runs after the node loop, so adds and removes queued by nodes during their own update
        // take effect before this frame renders.
        applyPendingChanges();
        if (camera != null) {
            // Calculate any orientation or movement on the camera.
            camera.updateView();
        }
    }

    public void render(Matrix4x4 eyeTransform, Matrix4x4 projection, int eyeIndex) {
        if (camera == null) {
            return;
        }

        int error;
        // Drains errors left by earlier GL calls, so an error seen later in this pass comes from
        // this pass.
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR)
            BrivalixSDK.Log.info("Clearing GL error(Scene.OnRender):" + error);

        // Reset state for render pass.
        RenderState.resetCache();
        // LEQUAL lets a fragment pass at a depth equal to the stored one, not only at nearer
        // depths.
        GLES20.glDepthFunc(GLES20.GL_LEQUAL);
        // Lets shaders adjust per view
        TransformState.eyeIndex = eyeIndex;

        // Eye 0 always clears color and depth; later eyes also clear only when the platform's
        // renderer is Oculus.
        if (eyeIndex == 0 || BrivalixSDK.GetVRPlatform().getVRRenderer().equals(PlatformType.Oculus)) {
            GLES20.glClearColor(clearColor.x, clearColor.y, clearColor.z, clearColor.w);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        }

        Matrix4x4 cameraMatrix = camera.getViewMatrix();
        // The camera view is applied first and the eye transform after it: combined = eyeTransform
        // * view.
        Matrix4x4 combined = Matrix4x4.multiply(eyeTransform, cameraMatrix);
        TransformState.setMatrices(combined, projection);

        // Draw non-transparent objects.
        RenderState renderState = RenderStates.getOpaque();
        // The opaque state is bound once, before the loop over all nodes.
        renderState.bind();
        for (SceneNode node : nodes) {
            node.render();
        }

        // Runs after every node has drawn, with the same camera.
        if (renderHook != null) {
            renderHook.onRender(camera);
        }
    }

    public void addAnimation(FrameUpdater animation) {
        animations.add(new AnimationEntry(FrameResult.nextFrame(), animation));
    }

    /**
     * The entry starts in WaitFor with the delay, so updateAnimations does not call the updater
     * until that many seconds of deltaTime have passed.
     */
    public void addDelayedAnimation(FrameUpdater animation, float delay) {
        animations.add(new AnimationEntry(FrameResult.waitFor(delay), animation));
    }

    /**
     * Builds matrices from raw float arrays; with mirror set, the view is multiplied on the right
     * by the x-negating matrix, which flips x before the view is applied.
     */
    public void renderWithMatrices(float[] unityView, float[] projection, int eyeIndex, boolean mirror) {
        Matrix4x4 view = new Matrix4x4(unityView);
        Matrix4x4 proj = new Matrix4x4(projection);

        if (mirror) {
            view = Matrix4x4.multiply(view, mirrorMatrix);
        }

        render(view, proj, eyeIndex);
    }

    /**
     * Collects every match, in list order, into a new list; the result is an empty list, not null,
     * when nothing matches.
     */
    public <T> List<T> findNodes(Class<T> type) {
        ArrayList<T> returned = new ArrayList<>();
        for (SceneNode node : nodes) {
            if (type.isInstance(node)) {
                returned.add((T) node);
            }
        }
        return returned;
    }

    /**
     * Adds run before removes, so a node queued for both in the same frame is added and then
     * removed, with onRemove called. setScene is called before the node joins the list. A removed
     * node still gets onRemove even if it was never in nodes.
     */
    public void applyPendingChanges() {
        for (SceneNode node : nodesToAdd) {
            node.setScene(this);
            nodes.add(node);
            if (node instanceof GazeTarget) {
                gazeTargets.add((GazeTarget) node);
            }
        }
        nodesToAdd.clear();

        for (SceneNode node : nodesToRemove) {
            node.onRemove();
            nodes.remove(node);
            if (node instanceof GazeTarget) {
                gazeTargets.remove(node);
            }
        }
        nodesToRemove.clear();
    }

    /**
     * Compares by identity and removes every entry for that updater, stepping i back after each
     * removal.
     */
    public void removeAnimation(FrameUpdater anim) {
        for (int i = 0; i < animations.size(); i++) {
            if (animations.get(i).target == anim) {
                animations.remove(i);
                i--;
            }
        }
    }

    public void removeNode(SceneNode node) {
        nodesToRemove.add(node);
    }

    /**
     * Returns the live list, so callers see later changes, and any edit they make changes the
     * scene's own list.
     */
    public List<GazeTarget> getGazeTargets() {
        return gazeTargets;
    }

    public float getDeltaTime() {
        return deltaTime;
    }

    private class AnimationEntry {
        public FrameResult state;
        public FrameUpdater target;

        public AnimationEntry(FrameResult state, FrameUpdater target) {
            this.state = state;
            this.target = target;
        }
    }
}
