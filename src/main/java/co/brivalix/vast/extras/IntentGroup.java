/*
 * Holds an ordered list of IntentSpec launch descriptions and fires them through startIntents,
 * either every one or only until the first one that starts. A group is built from Base64 text of
 * gzipped JSON, from a Parcel, from a single spec, or from a ready list with a mode. The mode and
 * the list are its only state, and writeToParcel and the Parcel constructor must handle them in
 * the same order: first the mode name, then the typed list.
 */
package co.brivalix.vast.extras;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;
import android.util.JsonReader;

import co.brivalix.errorhandling.SDKException;
import co.brivalix.sdk.BrivalixSDK;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

public class IntentGroup implements Parcelable {

    public static final Parcelable.Creator<IntentGroup> CREATOR = new IntentGroupCreator();

    public static enum GroupMode {
        All,
        TillSuccess;

        /**
         * Matches without regard to case, so "ALL", "all" and the enum name "All" written by
         * writeToParcel all give All. Any other text gives null, and a null argument throws from
         * toLowerCase.
         */
        public static GroupMode fromString(String value) {
            GroupMode enumVal = null;

            switch (value.toLowerCase()) {
                case "all":
                    enumVal = GroupMode.All;
                    break;
                case "tillsuccess":
                    enumVal = GroupMode.TillSuccess;
                    break;
            }

            return  enumVal;
        }
    };

    private GroupMode mode = GroupMode.TillSuccess;
    private ArrayList<IntentSpec> intents = new ArrayList<>();

    public IntentGroup(Parcel in) {
        this.mode = GroupMode.fromString(in.readString());
        in.readTypedList(this.intents, IntentSpec.CREATOR);
    }

    public IntentGroup(IntentSpec intent) {
        this.intents.add(intent);
    }

    /**
     * Expects Base64 with no line breaks, wrapping gzipped JSON shaped like
     * {"Mode":"All","Intents":[{...}]}. Base64.decode throws IllegalArgumentException on malformed
     * text, and that is not caught here. Data that is not gzip fails in the GZIPInputStream
     * constructor, which reads the header at once. Every later read error is passed to
     * HandleError, and the group keeps whatever mode and specs were read before the failure.
     */
    public IntentGroup(String jsonGZipB64) {
        byte[] gzippedJson = Base64.decode(jsonGZipB64, Base64.NO_WRAP);
        ByteArrayInputStream byteStream = new ByteArrayInputStream(gzippedJson);
        GZIPInputStream gzstream;
        try {
            gzstream = new GZIPInputStream(byteStream);
        } catch (IOException e) {
            System.out.println(e.getMessage());
            BrivalixSDK.HandleError(new SDKException("Error decoding store data", e));
            return;
        }
        InputStreamReader reader = new InputStreamReader(gzstream);
        JsonReader json = new JsonReader(reader);

        try {
            json.beginObject();
            while (json.hasNext()) {

                String name = json.nextName();
                if ( name.equals("Mode")) {
                    this.mode = GroupMode.fromString(json.nextString());
                } else if (name.equals("Intents")) {
                    json.beginArray();
                    while (json.hasNext()) {
                        this.intents.add(new IntentSpec(json));
                    }
                    json.endArray();
                } else {
                    json.skipValue(); //skip unknown fields
                }
            }
            json.endObject();

        } catch (IOException ex) {
            ex.printStackTrace();
            BrivalixSDK.HandleError(new SDKException("Error decoding store data", ex));
        } catch (Throwable ex) {
            ex.printStackTrace();
            BrivalixSDK.HandleError(new SDKException("Error decoding store data", ex));
        }

    }

    /**
     * Stores the passed list itself rather than a copy, so later changes by the caller show
     * through getIntents and startIntents.
     */
    public IntentGroup(ArrayList<IntentSpec> intents, GroupMode mode) {
        this.intents = intents;
        this.mode = mode;
    }

    /**
     * Returns the first spec's hashCode, or 0 when the list is null or empty.
     */
    public int firstIntentHash() {

        if(this.intents != null && this.intents.size() > 0) {
            return this.intents.get(0).hashCode();
        } else return 0;
    }

    /**
     * Returns true if at least one spec started. Example with three specs where only the second
     * succeeds: TillSuccess starts the first two and then breaks, while All tries all three, and
     * both return true. A null mode from an unknown string never breaks, so it behaves like All.
     */
    public boolean startIntents(Context context) {
        boolean shouldTrack = false;
        for(IntentSpec intent : this.intents) {
            boolean success = false;
            try {
                success = intent.start(context);
                if (success) shouldTrack = true;
            } catch (Throwable t) {
                t.printStackTrace();
                BrivalixSDK.HandleError(new SDKException("Error starting intent:" + intent.getData(), t));
            }

            if(success && this.mode == GroupMode.TillSuccess) {
                break;
            }

        }

        return shouldTrack;
    }

    public GroupMode getMode() {
        return this.mode;
    }

    public ArrayList<IntentSpec> getIntents() {
        return this.intents;
    }


    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mode.toString());
        dest.writeTypedList(this.intents);
    }



}
