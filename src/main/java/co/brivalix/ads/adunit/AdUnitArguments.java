/*
 * Mutable holder for one ad display mode.
 */
package co.brivalix.ads.adunit;

import co.brivalix.ads.EAdDisplayMode;

public class AdUnitArguments {
    public EAdDisplayMode displayMode;
}
