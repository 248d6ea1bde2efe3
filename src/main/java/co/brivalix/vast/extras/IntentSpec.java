/*
 * Describes one Android Intent and how to dispatch it: as an activity, as a service or as a
 * broadcast. A spec is filled from a JSON object, a Parcel, a plain data URI, or a store name with
 * an app id, and when data is absent resolveUri derives it from the store and app id. build turns
 * the fields into an Intent. start then adds FLAG_ACTIVITY_NEW_TASK and dispatches by method,
 * reporting failures through HandleError instead of throwing.
 */
package co.brivalix.vast.extras;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;

import co.brivalix.errorhandling.SDKException;
import co.brivalix.sdk.DebugConfig;
import co.brivalix.sdk.BrivalixSDK;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class IntentSpec implements Parcelable {

    public enum IntentMethod {
        StartActivity("startActivity"),
        StartService("startService"),
        SendBroadcast("sendBroadcast");

        public final String value;

        IntentMethod(String value) {
            this.value = value;
        }

        /**
         * Case-sensitive match on the lower-camel value strings, the same ones writeToParcel
         * writes. Anything else gives null, including the empty string written for a null method,
         * and a null argument throws.
         */
        public static IntentMethod fromString(String value) {
            IntentMethod enumVal = null;

            switch (value) {
                case "startActivity":
                    enumVal = IntentMethod.StartActivity;
                    break;
                case "startService":
                    enumVal = IntentMethod.StartService;
                    break;
                case "sendBroadcast":
                    enumVal = IntentMethod.SendBroadcast;
                    break;
            }

            return  enumVal;
        }
    };

    private IntentMethod method = IntentMethod.StartActivity; // startActivty, startService, sendBroadcast
    /**
     * Default action for specs built from a bare URI or from a store and app id. JSON can override
     * it, and the Parcel path turns an empty string into null.
     */
    private String action = Intent.ACTION_VIEW;
    private String data;
    private List<String> categories = new ArrayList<>();
    private String type; //MIME
    private String componentPackage;
    private String componentClass;
    private int flags = 0;
    private List<Extra> extras = new ArrayList<>();
    /**
     * store and appId only feed resolveUri and isValid. writeToParcel does not write them, so a
     * copy rebuilt from a Parcel has both set to null.
     */
    private String store;
    private String appId;

    /**
     * Reads fields in exactly the order writeToParcel writes them. That writer stores null strings
     * as "", so the empty strings are turned back into null here and build then skips them.
     */
    public IntentSpec(Parcel in) {
        this.action = in.readString();
        this.data = in.readString();
        this.method = IntentMethod.fromString(in.readString());

        this.categories = new ArrayList<>();
        in.readStringList(categories);
        this.type = in.readString();

        this.componentPackage = in.readString();
        this.componentClass = in.readString();
        this.flags = in.readInt();
        this.extras = new ArrayList<>();
        in.readTypedList(extras, Extra.CREATOR);

        if(this.action.length() == 0) this.action = null;
        if(this.data.length() == 0) this.data  = null;
        if(this.type.length() == 0) this.type = null;
        if(this.componentPackage.length() == 0) this.componentPackage  = null;
        if(this.componentClass.length() == 0) this.componentClass = null;
    }

    public IntentSpec(String data) {
        this.data = data;
    }

    /**
     * An unknown store leaves data null, yet isValid still returns true because store and app id
     * are set, so build returns an Intent with nothing set.
     */
    public IntentSpec(String store, String appId) {
        this.store = store;
        this.appId = appId;
        Uri uri = resolveUri();
        data = uri == null ? null : uri.toString();
    }

    public IntentSpec(JsonReader reader) throws IOException {
        reader.beginObject();
        while(reader.hasNext()) {
            switch (reader.nextName()) {
                case "IntentMethod":
                    this.method = IntentMethod.fromString(reader.nextString());
                    break;

                case "Action":
                    this.action = reader.nextString();
                    break;

                case "Data":
                    this.data = reader.nextString();
                    break;

                case "Type":
                    this.type = reader.nextString();
                    break;

                case "ComponentPackage":
                    this.componentPackage = reader.nextString();
                    break;

                case "ComponentClass":
                    this.componentClass = reader.nextString();
                    break;

                case "Flags":
                    this.flags = reader.nextInt();
                    break;

                case "Categories":
                    readCategories(reader);
                    break;

                case "Extras":
                    readExtras(reader);
                    break;

                case "Store":
                    this.store = reader.nextString();
                    break;

                case "AppID":
                    this.appId = reader.nextString();
                    break;

                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        if (this.data == null || this.data.length() == 0) { // no data given: derive it from store and app id
            if (this.store != null && this.appId != null) {
                Uri uri = resolveUri();
                data = uri == null ? null : uri.toString();
            }
        }
    }

    /**
     * A spec with store and app id counts as valid even when resolveUri could not make a URI from
     * them.
     */
    public boolean isValid() {
        return data != null || (store != null && appId != null);
    }

    /**
     * Returns true when dispatch throws nothing. Any Throwable, from build or from the platform
     * call, is printed, reported along with the data string, and turned into false.
     */
    public boolean start(Context context){

        try {
            Intent intent = build();

            if(DebugConfig.isDebugEnabled()) {
                logExtras(intent);
            }

            // Added after build because build calls setFlags, which would replace this flag.
            // Android requires this flag to start an activity from a context that is not an
            // activity. If build returned null, this call throws and start returns false.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // A null method makes this switch throw NullPointerException, so start returns false.
            switch (method) {
                case StartService:
                    context.startService(intent);
                    break;
                case SendBroadcast:
                    context.sendBroadcast(intent);
                    break;
                case StartActivity:
                    context.startActivity(intent);
                    break;
            }


            return true;
        } catch (Throwable t) {
            t.printStackTrace();
            BrivalixSDK.HandleError(new SDKException("Error starting intent: " + data, t));
        }
        return false;
    }


    /**
     * Returns null when the spec is invalid. It returns an empty Intent when only store and app id
     * are present and data is null. Otherwise it sets, in order, the action, data, categories,
     * type, component, flags (replacing any earlier ones) and extras.
     */
    public Intent build() {

        Intent intent = null;
        if(isValid()){
            intent = new Intent();
            if(data != null) {
                if(action != null) {
                    intent.setAction(action);
                }
                intent.setData(Uri.parse(data));
                if(categories != null && categories.size() > 0) {
                    for(String category : categories) {
                        intent.addCategory(category);
                    }
                }

                // Uses setDataAndType because setType alone would clear the data just set, so the
                // existing data is passed back in.
                if(type != null) intent.setDataAndType(intent.getData(), type);

                // The explicit component is set only when both package and class are known; either
                // one alone is ignored.
                if(componentClass != null && componentPackage != null) {
                    intent.setComponent(new ComponentName(componentPackage, componentClass));
                }

                intent.setFlags(flags);

                if(extras != null) {
                    for(Extra extra : extras) {
                        extra.addToIntent(intent);
                    }
                }
            }

        }
        return intent;
    }


    public int describeContents() {
        return 0;
    }

    /**
     * Lists categories and extras as items each followed by a semicolon, extras by Name only, and
     * writes "null" for missing fields.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append("IntentMethod:");
        if(method != null) {
            sb.append(method.value);
        }else{
            sb.append("null");
        }
        sb.append(",");

        sb.append("Action:");
        if(action != null) {
            sb.append(action);
        }else{
            sb.append("null");
        }
        sb.append(",");

        sb.append("Data:");
        if(data != null) {
            sb.append(data);
        }else{
            sb.append("null");
        }
        sb.append(",");

        sb.append("Categories:");


        if(categories != null) {
            for(String category : categories) {
                sb.append(category);
                sb.append(";");
            }
        }else{
            sb.append("null");
        }
        sb.append(",");

        sb.append("Type:");
        if(type != null) {
            sb.append(type);
        }else{
            sb.append("null");
        }
        sb.append(",");

        sb.append("ComponentPackage:");
        if(componentPackage != null) {
            sb.append(componentPackage);
        }else{
            sb.append("null");
        }
        sb.append(",");

        sb.append("ComponentClass:");
        if(componentClass != null) {
            sb.append(componentClass);
        }else{
            sb.append("null");
        }
        sb.append(",");

        sb.append("Flags:");
        sb.append(flags);


        sb.append("Extras:");
        if(extras != null) {
            for(Extra extra : extras) {
                sb.append(extra.Name);
                sb.append(";");
            }
        }else{
            sb.append("null");
        }
        sb.append(",");


        sb.append("Store:");
        if(store != null) {
            sb.append(store);
        }else{
            sb.append("null");
        }
        sb.append(",");

        sb.append("AppID:");
        if(appId != null) {
            sb.append(appId);
        }else{
            sb.append("null");
        }

        return sb.toString();
    }

    /**
     * The write order must match the Parcel constructor. Null strings become "" because the reader
     * maps "" back to null, and the method is written as its value string so fromString can read
     * it back.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.action == null ? "" : this.action);
        dest.writeString(this.data == null ? "" : this.data);
        dest.writeString(this.method == null ? "" : this.method.value);
        dest.writeStringList(this.categories);
        dest.writeString(this.type == null ? "" : this.type);
        dest.writeString(this.componentPackage == null ? "" : this.componentPackage);
        dest.writeString(this.componentClass == null ? "" : this.componentClass);
        dest.writeInt(this.flags);
        dest.writeTypedList(this.extras);
    }

    public static final Parcelable.Creator<IntentSpec> CREATOR = new QuadsCreator();

    public IntentMethod getMethod() { return this.method; }

    public String getData() {
        return this.data;
    }

    private void readCategories(JsonReader reader) throws IOException {
        reader.beginArray();
        while(reader.hasNext()) {
            categories.add(reader.nextString());
        }
        reader.endArray();
    }

    private void readExtras(JsonReader reader) throws IOException {
        reader.beginArray();
        while(reader.hasNext()) {
            extras.add(new Extra(reader));
        }
        reader.endArray();
    }



    private Uri resolveUri() {
        if(store != null && appId != null) {
            if(this.store.toLowerCase().equals("cardboard")) {
                return marketUri();
            }
            else if (this.store.toLowerCase().equals("oculus")) {
                return oculusUri();
            }
            else if (this.store.toLowerCase().equals("http")) {
                return Uri.parse(this.appId);
            }
        }
        return null;
    }

    private Uri marketUri() {
        return Uri.parse("market://details?id=" + this.appId);
    }

    private Uri oculusUri() {
        Uri.Builder uriBuilder = new Uri.Builder()
                .scheme("oculus.store")
                .authority("link")
                .appendPath("products")
                .appendQueryParameter("item_id", this.appId)
                .appendQueryParameter("back_finishes", "false");

        return uriBuilder.build();
    }

    /**
     * Logs one debug line per extra in the Intent, with its name, runtime class and toString, or
     * "Null::" plus the name for a null value. It does nothing when the Intent has no extras.
     */
    private static void logExtras(Intent intent) {

        Bundle bundle = intent.getExtras();
        if(bundle != null) {
            for(String name : bundle.keySet()){
                Object value = bundle.get(name);
                if(value != null) {
                    BrivalixSDK.Log.debug(String.format(
                            "Name:%s -- Type:%s -- Value:%s", name
                            , value.getClass().toString()
                            , value.toString()));
                }else {
                    BrivalixSDK.Log.debug("Null::" + name);
                }
            }
        }
    }
}
