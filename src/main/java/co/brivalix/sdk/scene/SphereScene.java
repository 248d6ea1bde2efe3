/*
 * Casts the camera ray onto a sphere mesh each frame to get a texture-space hit, shows a crosshair
 * while there is a hit, and tells hit listeners when the hit point moves. The ray caster and
 * crosshair are built on the first update, because they need the renderer mesh, transform and
 * scene, which are set later. For gaze picking, listeners are asked first and then the overlay
 * layer. The Enter navigation key reaches listeners through NavigationListener, which reads
 * lastHit.
 */
package co.brivalix.sdk.scene;

import co.brivalix.gaze.GazeTarget;
import co.brivalix.gaze.HoverState;
import co.brivalix.input.NavigationInput;
import co.brivalix.sdk.overlay.CrosshairOverlay;
import co.brivalix.sdk.render.MeshRayCaster;
import co.brivalix.sdk.render.Scene;
import co.brivalix.sdk.render.SceneNode;
import co.brivalix.sdk.render.scene.RenderState;

import math.Vector2;

import java.util.ArrayList;
import java.util.List;

public class SphereScene extends SceneNode implements GazeTarget {
    public RenderState overlayLayer;
    public static final int TEXTURE_WIDTH = 1024;
    public static final int TEXTURE_HEIGHT = 512;
    private MeshRayCaster raycaster;
    private CrosshairOverlay crosshair;
    private boolean initialized = false;
    /**
     * Raw UV from the last raycast, null when raycastUv returned null; NavigationListener reads
     * it.
     */
    Vector2 lastHit;
    List<HitListener> hitListeners = new ArrayList<>();

    @Override
    public HoverState findTarget(Vector2 point) {
        // Listeners are checked before the overlay layer's hit test, and the first non-null state
        // is returned.
        for (HitListener l : hitListeners) {
            HoverState state = l.resolveHit();
            if (state != null) {
                return state;
            }
        }

        // Only active objects that also implement HoverState qualify, and the first one in hitTest
        // order wins.
        for (SceneObject obj : overlayLayer.hitTest(point)) {
            if (obj instanceof HoverState && obj.active) {
                return (HoverState)obj;
            }
        }

        return null;
    }

    @Override
    public void onGaze(Vector2 point, float dt) {

    }

    @Override
    public void update(float dt) {
        if (!initialized) {
            raycaster = new MeshRayCaster(renderer.mesh, transform);
            crosshair = new CrosshairOverlay(scene);
            overlayLayer.add(crosshair);
            initialized = true;
        }

        Vector2 newHit = raycaster.raycastUv(scene.camera);
        // Exit fires only when both the old and the new hit exist and differ, so going from a hit
        // to no hit sends no exit.
        if (newHit != null && lastHit != null && (newHit.x != lastHit.x || newHit.y != lastHit.y)) {
            for (HitListener l : hitListeners) {
                l.onHitExit(lastHit.x, lastHit.y);
            }
        }

        // lastHit keeps the raw UV value; the remapping below works on a new vector.
        lastHit = newHit;

        if (newHit == null) {
            crosshair.active = false;
        } else {
            newHit = new Vector2(newHit.x, 1 - newHit.y);
            newHit = newHit.scale(2);
            newHit.x -= 1;
            newHit.y -= 1;
            crosshair.active = true;
        }

        if (overlayLayer != null) {
            overlayLayer.update(dt);
        }
    }

    @Override
    public void onGazeEnd(Vector2 point) {

    }

    @Override
    public void reset() {

    }

    @Override
    public MeshRayCaster getRayCaster() {
        return raycaster;
    }

    public void addHitListener(HitListener l) {
        hitListeners.add(l);
    }

    public void removeHitListener(HitListener l) {
        hitListeners.remove(l);
    }

    @Override
    public void setScene(Scene scene) {
        super.setScene(scene);

        // Each call registers a new NavigationListener for NAV_ENTER.
        scene.navigationInput.addNamedListener(new NavigationListener(this), NavigationInput.NAV_ENTER);
    }

    public interface HitListener {
        HoverState resolveHit();
        void onHitEnter(float x, float y);
        void onHitExit(float x, float y);
    }
}
