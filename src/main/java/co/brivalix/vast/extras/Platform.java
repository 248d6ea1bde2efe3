/*
 * Maps a platform name, ignoring case, to a constant: "oculus", "cardboard", or "http" for
 * HttpLink; any other string yields null.
 */
package co.brivalix.vast.extras;

public enum Platform {
    Oculus,
    Cardboard,
    HttpLink;

    public static Platform fromString(String s){
        Platform result = null;

        switch (s.toLowerCase()){
            case "oculus":
                result = Oculus;
                break;
            case "cardboard":
                result = Cardboard;
                break;
            case "http":
                result = HttpLink;
                break;
        }

        return result;
    }
}
