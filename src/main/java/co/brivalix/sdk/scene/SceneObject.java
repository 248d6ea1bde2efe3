/*
 * Base for scene items that are updated and drawn and that carry an active flag and a hit
 * rectangle, with one unit quad mesh shared by every subclass.
 */
package co.brivalix.sdk.scene;

import co.brivalix.sdk.render.GlCache;
import co.brivalix.sdk.render.Mesh;
import co.brivalix.sdk.render.Scene;

public abstract class SceneObject {
    private static Mesh sharedLayer;
    private boolean disposed = false;
    public boolean active;
    public Rect hitArea;
    protected Scene scene;

    public SceneObject(Scene scene) {
        this.scene = scene;
    }

    static public void releaseSharedLayer() {
        if (sharedLayer != null) {
            sharedLayer.release();
            sharedLayer = null;
        }
    }

    public abstract void update(float deltaTime);

    public abstract void draw();

    public boolean isDisposed() {
        return disposed;
    }

    /**
     * Built lazily on first use; after releaseSharedLayer nulls it, the next call builds a new
     * one.
     */
    protected Mesh getSharedLayer() {
        if (sharedLayer == null) {
            sharedLayer = GlCache.getQuad(0f, 0f, 1f, 1f);
        }

        return sharedLayer;
    }
}
