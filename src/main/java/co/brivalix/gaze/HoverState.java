/*
 * Hover element that GazeCursor shows, hides and advances, and whose color it uses.
 */
package co.brivalix.gaze;

import math.Vector4;

public interface HoverState {
    void advance(float dt);

    void show();

    void hide();

    void resetState();

    Vector4 getColor();
}
