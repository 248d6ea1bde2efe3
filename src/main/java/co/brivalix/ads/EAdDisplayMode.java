/*
 * Two display modes; fromIndex maps 0 and 1 to them in declaration order and throws
 * IllegalArgumentException for any other value.
 */
package co.brivalix.ads;

public enum EAdDisplayMode {
    VR,
    MonoscopicPortal;

    public static EAdDisplayMode fromIndex(int i) throws IllegalArgumentException
    {
        switch (i) {
            case 0:
                return VR;
            case 1:
                return MonoscopicPortal;
        }
        throw new IllegalArgumentException();
    }
}
