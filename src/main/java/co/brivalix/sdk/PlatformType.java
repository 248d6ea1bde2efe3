package co.brivalix.sdk;

/**
 * The VR runtime the SDK renders for.
 */
public enum PlatformType {
	/**
	 * Returned by p.getVRRenderer for Google VR.
	 */
	Cardboard,
	Oculus
}
