/*
 * Tuning values for the 360 controls panel: camera distance, the intro, closed and low rotations,
 * view-direction thresholds, and the close tween's duration, alpha and scale.
 */
package co.brivalix.ads.adunit;

import android.util.JsonReader;

import org.w3c.dom.Node;

public class CameraConfig
{
  public float cameraDepth = 1.5F;
  public float introRotation = -0.1F;
  public float lowRotation = -1.45F;
  public float closedRotation = -1.25F;
  /**
   * Compared with the camera direction's y component: below -0.7 opens the panel, above -0.4
   * closes it, and values in between change nothing.
   */
  public float lookDownLimit = -0.7F;
  public float lookUpLimit = -0.4F;
  public float closeDuration = 0.75F;
  public float closedAlpha = 0.5F;
  public float closedScale = 0.5F;
  

  public CameraConfig() { }

  public CameraConfig(JsonReader reader) throws Exception
  {
    throw new Exception();
  }
  
  public CameraConfig(Node xml)  throws Exception
  {
    throw new Exception();
  }
}
