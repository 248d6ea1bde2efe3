/*
 * A SceneFile with no content; toScene always returns null.
 */
package co.brivalix.sdk.scene2;

import co.brivalix.sdk.render.Scene;

public class EmptySceneFile extends SceneFile {

    @Override
    public Scene toScene()
    {
        return null;

    }
}
