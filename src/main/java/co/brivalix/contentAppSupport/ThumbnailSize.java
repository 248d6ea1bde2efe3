/*
 * Three thumbnail sizes, each tied to an integer code. fromValue maps 1 back to Medium, and any
 * code outside 0 to 2 to null.
 */
package co.brivalix.contentAppSupport;

public enum ThumbnailSize
{
    Small(0),
    Medium(1),
    Large(2);

    private final int value;

    private ThumbnailSize(int value)
    {
        this.value = value;
    }

    public int getValue()
    {
        return value;
    }

    public static ThumbnailSize fromValue(int value)
    {
        switch (value)
        {
            case 0:
                return Small;
            case 1:
                return Medium;
            case 2:
                return Large;
            default:
                return null;
        }
    }
}
