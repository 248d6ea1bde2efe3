/*
 * Base for the phases of an ad unit. Subclasses implement begin, end and per-item onEvent, while
 * pause, update and onTouch do nothing unless overridden. The constructor keeps the host ad unit
 * and reads its scene once.
 */
package co.brivalix.ads.adunit;

import co.brivalix.ads.AdUnit;
import co.brivalix.ads.adunit.items.VastAdItem;
import co.brivalix.sdk.render.Scene;

public abstract class AdUnitState {
    protected AdUnit host;
    protected Scene scene;
    public abstract void begin();
    public void pause()
    {
    }
    public abstract void end();
    public abstract void onEvent(VastAdItem adItem);
    
    public void update(float dt)
    {
    }
    public void onTouch(float[] origin, float[] traverse, boolean down, boolean buttonOrTrigger)
    {
    }
    public AdUnitState(AdUnit adUnit)
    {
    	host = adUnit;
    	// Read only once, so a state built before the host has a scene keeps whatever getScene
    	// returned then.
    	scene = adUnit.getScene();
    }
}
