/*
 * Forwards navigation key events to a SphereScene's hit listeners as a hit-enter at the scene's
 * last ray hit.
 */
package co.brivalix.sdk.scene;

import co.brivalix.input.KeyListener;

class NavigationListener implements KeyListener {
    final SphereScene owner;

    NavigationListener(SphereScene owner) {
        this.owner = owner;
    }

    @Override
    public void onKey(int e) {
        // The key code e is not inspected, and nothing fires while there is no current hit.
        if (owner.lastHit != null) {
            for (SphereScene.HitListener l : owner.hitListeners) {
                l.onHitEnter(owner.lastHit.x, owner.lastHit.y);
            }
        }
    }
}
