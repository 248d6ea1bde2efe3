/*
 * Asset type codes as stored in the type field of each asset table record.
 */
package co.brivalix.sdk.scene2;

public enum AssetType {
    InvalidType(0),
    Mesh(1),
    Texture2D(2),
    Material(3),
    MaterialWithSource(4);

    private int value;

    private AssetType(int value){
        this.value = value;
    }

    /**
     * Maps a stored code to its constant; 0 and every unlisted code, such as 9, become
     * InvalidType.
     */
    public static AssetType fromValue(int v){
        switch(v){
            case 1:
                return Mesh;
            case 2:
                return Texture2D;
            case 3:
                return Material;
            case 4:
                return MaterialWithSource;
            default:
                return InvalidType;
        }
    }

    public int getValue()
    {
        return this.value;
    }
}
