package co.brivalix.sdk.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import co.brivalix.localstore.CacheLocation;
import co.brivalix.localstore.ResourceStore;

import math.Matrix4x4;
import math.Quaternion;
import math.Vector2;
import math.Vector3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MeshRayCasterTest {
    private static final float EPS = 1e-4f;

    /**
     * A camera whose direction comes from the view matrix, the way Scene.update and
     * CameraController.update derive it each frame.
     */
    private static CameraController cameraLookingAt(Vector3 eye, Vector3 target) {
        CameraController camera = new CameraController();
        camera.position = eye;
        camera.lookAtTarget = target;
        camera.updateView();
        // The identity projection and this view matrix must be set before update(0), which derives
        // the camera direction from them.
        TransformState.setMatrices(camera.getViewMatrix(), new Matrix4x4());
        camera.update(0);
        return camera;
    }

    @Test
    public void gazeRayFindsUvAndPointOnAPlacedQuad() {
        // A 2 x 1 panel, 3 units in front of a camera at the origin.
        Mesh quad = GlCache.createQuad(2f, 1f);
        // Identity rotation, so the 2 x 1 panel spans x from -1 to 1 and y from -0.5 to 0.5 at z =
        // -3.
        Matrix4x4 placed = Matrix4x4.fromRotationTranslation(new Quaternion(), new Vector3(0, 0, -3));
        MeshRayCaster caster = new MeshRayCaster(quad, placed);

        CameraController centre = cameraLookingAt(new Vector3(), new Vector3(0, 0, -3));
        Vector2 uv = caster.raycastUv(centre);
        assertEquals(0.5f, uv.x, EPS);
        assertEquals(0.5f, uv.y, EPS);
        Vector3 point = caster.raycastPoint(centre);
        assertEquals(-3f, point.z, EPS);

        // The target lies on the panel: u = 0.5 + 0.5 / 2 = 0.75 and v = 0.5 + 0.25 / 1 = 0.75, so
        // v grows upward.
        uv = caster.raycastUv(cameraLookingAt(new Vector3(), new Vector3(0.5f, 0.25f, -3)));
        assertEquals(0.75f, uv.x, EPS);
        assertEquals(0.75f, uv.y, EPS);

        // Beside the panel, and behind the camera, there is no hit.
        assertNull(caster.raycastUv(cameraLookingAt(new Vector3(), new Vector3(1.5f, 0, -3))));
        // Only hits in front of the camera count. The panel plane behind the ray does not.
        assertNull(caster.raycastUv(cameraLookingAt(new Vector3(), new Vector3(0, 0, 3))));
    }

    @Test
    public void casterFollowsItsNodeAndReturnsWorldPoints() {
        Mesh quad = GlCache.createQuad(1f, 1f);
        SceneNode node = new SceneNode();
        // Built from the node, not from a matrix, so each cast reads the node's transform as it is
        // then.
        MeshRayCaster caster = new MeshRayCaster(quad, node);
        CameraController camera = cameraLookingAt(new Vector3(), new Vector3(2, 0, -4));

        assertNull(caster.raycastUv(camera));

        // Moved into the line of sight and scaled up after the caster was made.
        node.transform = Matrix4x4.scaled(Matrix4x4.fromRotationTranslation(new Quaternion(), new Vector3(2, 0, -4)), new Vector3(3, 3, 3));
        Vector3 point = caster.raycastPoint(camera);
        assertEquals(2f, point.x, EPS);
        assertEquals(-4f, point.z, EPS);
        // 0.3 units right of centre on a 3-unit-wide panel seen from the same eye.
        camera = cameraLookingAt(new Vector3(), new Vector3(2.3f, 0, -4));
        // u = 0.5 + 0.3 / 3 = 0.6.
        assertEquals(0.6f, caster.raycastUv(camera).x, EPS);
    }

    @Test
    public void sphereFadesStatesAndReleasedMeshesBehave() throws Exception {
        // Every vertex of a subdivided sphere, the twelve corners too, lies on the unit sphere.
        for (Vector3 v : new IcoSphereBuilder().getSphere(1).getVertices()) {
            assertEquals(1f, (float) Math.sqrt(v.x * v.x + v.y * v.y + v.z * v.z), EPS);
        }

        // A fade whose callback starts the next one runs both callbacks.
        FadeEffect fade = new FadeEffect();
        final boolean[] fadedIn = {false};
        fade.fadeOut(1f, () -> fade.fadeIn(1f, () -> fadedIn[0] = true));
        fade.update(1.5f);
        // The first update finishes the fade out and starts the fade in. The second finishes that.
        fade.update(1.5f);
        assertTrue(fadedIn[0]);

        // A value of the wrong type gives the default state.
        assertTrue(RenderStates.parse("{\"DepthWrite\":0}").depthWrite);

        // A released legacy mesh draws nothing.
        LegacyMesh legacy = new LegacyMesh(new float[] {0, 0, 0, 1, 0, 0, 0, 1, 0}, null, null, null, new int[] {0, 1, 2});
        legacy.release();
        // Drawing after release must do nothing and must not throw.
        legacy.draw();

        // A file that is no image loads as no texture.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        CacheLocation.init(RuntimeEnvironment.getApplication());
        // getBasePath is concatenated directly, so it must end with a separator.
        File notImage = new File(ResourceStore.getBasePath() + "notImage.png");
        notImage.getParentFile().mkdirs();
        Files.write(notImage.toPath(), "not an image".getBytes("UTF-8"));
        assertNull(Texture.loadFromFile(null, "notImage.png"));
    }
}
