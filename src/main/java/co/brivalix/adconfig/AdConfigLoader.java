/*
 * Reads a JSON ad configuration file from the cache directory into a static map from placement ID
 * to a list of ad IDs, then serves a randomly chosen cached ad file for a placement as an open
 * stream. load must run first, because pickAdStream refuses to work until load has finished
 * without an I/O or parse error. load hands its reader to readPlacements, which calls
 * readPlacement once per array element, so all three parsing methods share one JsonReader that
 * each leaves positioned for the next.
 */
package co.brivalix.adconfig;

import android.util.JsonReader;

import co.brivalix.localstore.CacheLocation;
import co.brivalix.vast.VASTException;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class AdConfigLoader {

    private static final String VAST_DIR = "/VAST/";
    private static final String ADS_CONFIG_FILE = "ads.cfg";
    /**
     * Shared by all callers: load fills it and pickAdStream reads it. Every list stored here is
     * non-empty, because readPlacement skips placements without ads.
     */
    private static Map<String, List<String>> placements;
    /**
     * Becomes true only at the end of a load that threw no IOException.
     */
    private static boolean loaded = false;

    /**
     * Picks uniformly among the placement's ad IDs, so with ads a and b each has an even chance.
     * The returned stream is open and belongs to the caller, who must close it.
     */
    public static InputStream pickAdStream (String placementId) throws VASTException {

        if (!loaded) {
            throw new VASTException("No Ad, not init", null);
        }

        List<String> placementAdIds = placements.get(placementId);

        if (placementAdIds == null) {
            throw new VASTException("No Ad, placement not found", null);
        }

        Random r = new Random();
        // nextInt needs a positive bound, and the list has at least one entry because
        // readPlacement stores only placements that have ads.
        int adIndex = r.nextInt(placementAdIds.size());

        String adId = placementAdIds.get(adIndex);

        try {
            return new FileInputStream(CacheLocation.getCacheDir() + VAST_DIR + adId);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw new VASTException("No Ad, ad not found", e);
        }
    }

    /**
     * Expects the reader to sit at the start of the Placements array and leaves it just past the
     * array's end.
     */
    private static Map<String, List<String>> readPlacements (JsonReader reader) throws IOException {

        Map<String, List<String>> p = new HashMap<>();

        reader.beginArray();

        while (reader.hasNext()) {
            readPlacement(reader, p);
        }

        reader.endArray();

       return p;
    }

    public static void load () {

        // Try-with-resources closes the reader and the stream on every exit, including the early
        // returns in the catch blocks.
        try (InputStream stream = new FileInputStream(CacheLocation.getCacheDirPath() + ADS_CONFIG_FILE);
             JsonReader reader = new JsonReader(new BufferedReader(new InputStreamReader(stream)))) {

            reader.beginObject();

            // Unknown top-level keys are skipped with skipValue.
            while (reader.hasNext()) {

                String name = reader.nextName();

                switch (name) {
                    case "Placements":
                        // If the key appears twice, the later array replaces the earlier map.
                        placements = readPlacements(reader);
                        break;
                    default:
                        reader.skipValue();
                        break;
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        } catch (IOException e) {
            // A parse error returns early as well, so loaded is not set.
            e.printStackTrace();
            return;
        }
        // Reached only when parsing finished, so a half-read file never marks the loader ready.
        loaded = true;
    }

    /**
     * Reads one placement object: for example, {"ID":"p1","Ads":["a1","a2"]} adds p1 mapped to
     * [a1, a2]. Keys may come in any order, and unknown keys are skipped.
     */
    private static void readPlacement (JsonReader reader, Map<String, List<String>> placements) throws IOException {

        String id = null;
        List<String> adIds = new ArrayList<>();

        reader.beginObject();

        while (reader.hasNext()) {
            String name = reader.nextName();

            switch (name) {
                case "ID":
                    id = reader.nextString();
                    break;
                case "Ads":
                    reader.beginArray();
                    while (reader.hasNext()) {
                        adIds.add(reader.nextString());
                    }
                    reader.endArray();
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();

        // A placement with no ID or no ads is dropped, and a repeated ID replaces the earlier
        // list.
        if (adIds.size() > 0 && id != null) {
            placements.put(id, adIds);
        }
    }
}
