/*
 * Checks gaze hit-testing on an overlay layer. Rect turns texel rectangles into panel coordinates,
 * RenderState.hitTest lists every object under a point, and SphereScene.findTarget picks an active
 * HoverState from them. Panel and Button are minimal SceneObjects with only a hit area and an
 * active flag, so the results depend on placement alone. The last test builds a camera, a quad
 * renderer and a hit listener on a SphereScene, then updates it three times and counts exit
 * callbacks.
 */
package co.brivalix.sdk.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import co.brivalix.gaze.HoverState;
import co.brivalix.localstore.CacheLocation;
import co.brivalix.sdk.render.CameraController;
import co.brivalix.sdk.render.GlCache;
import co.brivalix.sdk.render.MeshNode;
import co.brivalix.sdk.render.Scene;
import co.brivalix.sdk.render.TransformState;
import co.brivalix.sdk.render.scene.RenderState;

import math.Matrix4x4;
import math.Quaternion;
import math.Vector2;
import math.Vector3;
import math.Vector4;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HitTestTest {

    /** A bare overlay object. */
    static class Panel extends SceneObject {
        Panel(Rect area, boolean active) {
            // update and draw are empty, so only hitArea and active affect the hit tests.
            super(null);
            hitArea = area;
            this.active = active;
        }

        @Override public void update(float deltaTime) { }
        @Override public void draw() { }
    }

    /** A bare gaze button. */
    static class Button extends Panel implements HoverState {
        Button(Rect area, boolean active) {
            super(area, active);
        }

        /**
         * The HoverState members do nothing and getColor returns null; these tests rely only on
         * the type.
         */
        @Override public void advance(float dt) { }
        @Override public void show() { }
        @Override public void hide() { }
        @Override public void resetState() { }
        @Override public Vector4 getColor() { return null; }
    }

    @Test
    public void rectMapsTexelsToPanelSpaceWithInclusiveEdges() {
        // The right half, upper half of the 1024 x 512 layer.
        Rect r = new Rect(512, 256, 512, 256);
        assertEquals(0f, r.x, 0f);
        assertEquals(1f, r.width, 0f);

        // Both 0 and 1 count as inside, so both edges are inclusive; points 0.01 outside either
        // edge are not.
        assertTrue(r.contains(new Vector2(0f, 0f)));
        assertTrue(r.contains(new Vector2(1f, 1f)));
        assertTrue(r.contains(new Vector2(0.5f, 0.5f)));
        assertFalse(r.contains(new Vector2(-0.01f, 0.5f)));
        assertFalse(r.contains(new Vector2(0.5f, 1.01f)));
    }

    @Test
    public void sphereSceneTargetsTheActiveButtonUnderTheGaze() {
        Panel logo = new Panel(new Rect(0, 0, 1024, 512), true);
        Button hidden = new Button(new Rect(0, 0, 256, 256), false);
        Button skip = new Button(new Rect(0, 0, 256, 256), true);
        Button like = new Button(new Rect(768, 0, 256, 256), true);
        RenderState layer = new RenderState();
        // The order added is the order hitTest reports: logo, hidden, skip, then like.
        for (SceneObject o : Arrays.asList(logo, hidden, skip, like)) {
            layer.add(o);
        }
        SphereScene screen = new SphereScene();
        screen.overlayLayer = layer;

        Vector2 lowerLeft = new Vector2(-0.9f, -0.9f);
        // hitTest returns every object whose area holds the point, inactive ones included, in
        // insertion order; like, at texel x 768, is left out.
        assertEquals(Arrays.asList(logo, hidden, skip), layer.hitTest(lowerLeft));
        // The panel is no button and the hidden button is skipped.
        assertSame(skip, screen.findTarget(lowerLeft));
        assertSame(like, screen.findTarget(new Vector2(0.9f, -0.9f)));
        // (0, 0.5) falls only in logo, which is no HoverState, so there is no target.
        assertNull(screen.findTarget(new Vector2(0f, 0.5f)));

        // After clear the layer holds nothing, so even the point that hit skip gives null.
        layer.clear();
        assertNull(screen.findTarget(lowerLeft));
    }

    @Test
    public void gazeRestingOnTheSphereFiresNoExit() {
        CacheLocation.init(RuntimeEnvironment.getApplication());
        Scene scene = new Scene();
        scene.camera = new CameraController();
        scene.camera.position = new Vector3();
        // The target (0.2, 0.1, -3) lies on the 2 by 1 quad placed at z -3, off its centre, so the
        // gaze stays on the quad each frame.
        scene.camera.lookAtTarget = new Vector3(0.2f, 0.1f, -3);
        // updateView builds the view matrix, setMatrices publishes it, and update(0) derives the
        // camera's direction from it; this order gives the camera a direction to cast along.
        scene.camera.updateView();
        TransformState.setMatrices(scene.camera.getViewMatrix(), new Matrix4x4());
        scene.camera.update(0);
        SphereScene screen = new SphereScene();
        screen.overlayLayer = new RenderState();
        screen.scene = scene;
        MeshNode renderer = new MeshNode();
        renderer.mesh = GlCache.createQuad(2f, 1f);
        screen.attachRenderer(renderer);
        // The transform is set after the renderer is attached and puts the quad 3 units in front
        // of the camera.
        screen.transform = Matrix4x4.fromRotationTranslation(new Quaternion(), new Vector3(0, 0, -3));
        final int[] exits = {0};
        screen.addHitListener(new SphereScene.HitListener() {
            public HoverState resolveHit() { return null; }
            public void onHitEnter(float x, float y) { }
            public void onHitExit(float x, float y) { exits[0]++; }
        });

        // Three frames with the gaze held still; any exit would mean a hit was lost between frames
        // although nothing moved.
        screen.update(0.02f);
        screen.update(0.02f);
        screen.update(0.02f);
        assertEquals(0, exits[0]);
    }
}
