/*
 * Finds a named element on an ad and falls back to the ad's response when the ad returns null; the
 * result can still be null.
 */
package co.brivalix.events;

public class VastLookup
{
	private VastLookup(){};
	
	public static co.brivalix.vast.extensions.VastElement lookup(co.brivalix.vast.VastAd vast, String urlName){
		co.brivalix.vast.extensions.VastElement model = vast.findElement(urlName);
		
		if(model == null)
			model = vast.getResponse().findElement(urlName);
		
		return model;
	}
}
