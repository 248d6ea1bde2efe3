/*
 * Surface that GazeCursor raycasts for UV hits and queries for hover states in local coordinates
 * from -1 to 1.
 */
package co.brivalix.gaze;

import math.Vector2;
import co.brivalix.sdk.render.MeshRayCaster;

public interface GazeTarget {
    HoverState findTarget(Vector2 localCoords);

    void onGaze(Vector2 localCoords, float dt);

    void onGazeEnd(Vector2 localCoords);

    MeshRayCaster getRayCaster();

    void reset();

    boolean isHovered();
}
