package co.brivalix.events;

public class VastLookup
{
	private VastLookup(){};
	
	public static co.brivalix.vast.model.VastElement lookup(co.brivalix.vast.VastAd vast, String urlName){
		co.brivalix.vast.model.VastElement model = vast.findElement(urlName);
		
		if(model == null)
			model = vast.getRoot().findElement(urlName);
		
		return model;
	}
}
