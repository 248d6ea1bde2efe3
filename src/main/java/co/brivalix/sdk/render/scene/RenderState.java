package co.brivalix.sdk.render.scene;

import static android.opengl.GLES20.*;

import co.brivalix.sdk.render.RenderStates;
import co.brivalix.sdk.render.Texture;
import co.brivalix.sdk.scene.SceneObject;
import co.brivalix.sdk.scene.SphereScene;

import math.Vector2;

import java.util.ArrayList;
import java.util.List;

/**
 * Overlay layer: holds 2-D SceneObjects (buttons, progress bar, images), draws them into its own
 * 1024x512 texture, and hit-tests them in the layer's -1..1 space. It is bound like any texture.
 */
public class RenderState extends Texture {
    private List<SceneObject> objects = new ArrayList<>();
    private int framebuffer;

    /**
     * Creates GL objects, so it runs with the GL context current.
     */
    public RenderState() {
        int[] handles = new int[2];
        // Index 0 is the texture, index 1 the framebuffer.
        glGenTextures(1, handles, 0);
        glGenFramebuffers(1, handles, 1);
        glId = handles[0];
        framebuffer = handles[1];

        glBindTexture(GL_TEXTURE_2D, glId);
        // Storage only, sized by SphereScene's texture constants; render fills it.
        glTexImage2D(GL_TEXTURE_2D, 0, GL_RGBA, SphereScene.TEXTURE_WIDTH, SphereScene.TEXTURE_HEIGHT, 0, GL_RGBA, GL_UNSIGNED_BYTE, null);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
        glBindTexture(GL_TEXTURE_2D, 0);

        glBindFramebuffer(GL_FRAMEBUFFER, framebuffer);
        glFramebufferTexture2D(GL_FRAMEBUFFER, GL_COLOR_ATTACHMENT0, GL_TEXTURE_2D, glId, 0);
        // No depth attachment: objects are layered only by the order they were added.
        glBindFramebuffer(GL_FRAMEBUFFER, 0);
    }

    public void add(SceneObject object) {
        objects.add(object);
    }

    public void clear() {
        objects.clear();
    }

    /**
     * Objects whose hit area holds the point, in the order they were added.
     */
    public List<SceneObject> hitTest(Vector2 point) {
        // A new list on each call, empty when nothing is hit; objects without a hit area are never
        // hit.
        List<SceneObject> hits = new ArrayList<>();
        for (SceneObject object : objects) {
            if (object.hitArea != null && object.hitArea.contains(point)) {
                hits.add(object);
            }
        }
        return hits;
    }

    public void update(float dt) {
        // The size is read on each pass, so an object added during update is updated in the same
        // pass.
        for (int i = 0; i < objects.size(); i++) {
            objects.get(i).update(dt);
        }
    }

    /**
     * Draws every object (each skips itself when hidden) into the layer's texture over a
     * transparent clear; the caller's viewport is restored afterwards.
     */
    public void render() {
        int[] viewport = new int[4];
        // Saved so the caller's viewport survives the switch to the layer's size.
        glGetIntegerv(GL_VIEWPORT, viewport, 0);

        glBindFramebuffer(GL_FRAMEBUFFER, framebuffer);
        glViewport(0, 0, SphereScene.TEXTURE_WIDTH, SphereScene.TEXTURE_HEIGHT);
        glClearColor(0, 0, 0, 0);
        // Transparent clear: texels no object covers keep alpha 0.
        glClear(GL_COLOR_BUFFER_BIT);
        RenderStates.getOverlay().bind();

        for (int i = 0; i < objects.size(); i++) {
            objects.get(i).draw();
        }

        // Rebinds the default framebuffer, not whichever one was bound before render.
        glBindFramebuffer(GL_FRAMEBUFFER, 0);
        glViewport(viewport[0], viewport[1], viewport[2], viewport[3]);
    }

    public void release() {
        // The names are zeroed afterwards, so a second release deletes name 0, which GL ignores.
        glDeleteFramebuffers(1, new int[] { framebuffer }, 0);
        glDeleteTextures(1, new int[] { glId }, 0);
        framebuffer = 0;
        glId = 0;
    }
}
