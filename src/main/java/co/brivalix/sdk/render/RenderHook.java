package co.brivalix.sdk.render;

/**
 * Called after the scene's nodes have been drawn, with the scene's camera.
 */
public class RenderHook
{
    public void onRender(CameraController camera)
    {
    }
}
