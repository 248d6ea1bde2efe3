package co.brivalix.vast;

/**
 * Common part of the InLine and Wrapper bodies of an Ad: the ad system, the error URL and the
 * impression.
 */
public abstract class BaseAd {
	public String adSystem;
	public String adSystemVersion;
	/**
	 * Stays null when no Error element is parsed.
	 */
	public String error;
	public Impression impression;
}
