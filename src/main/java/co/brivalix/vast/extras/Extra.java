/*
 * Holds one named, typed value bound for an Android Intent extra, filled either from a JSON object
 * or from a Parcel, and written back out to a Parcel or an Intent. Name, Type and Value are public
 * mutable fields; for array and list types Values holds the elements and Value refers to that same
 * array. Numbers stay boxed as they were read (Double from JSON, the parcel's own width
 * otherwise), so writeToParcel and addToIntent narrow them to the declared Type as they write. The
 * parcel layout is the name, the type's constant name, then a type-specific payload, and the
 * parcel constructor reads it in the same order writeToParcel writes it.
 */
package co.brivalix.vast.extras;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Extra implements Parcelable {

    public final static String TAG = "Extra";

    /**
     * Key for the Intent extra and the first string in the parcel.
     */
    public String Name;
    /**
     * The single value, or for array and list types the very same Object[] as Values.
     */
    public Object Value;
    /**
     * Element array for array and list types; it stays null for single-valued types.
     */
    public Object[] Values;
    /**
     * Null when the type name is unknown or, from JSON, absent.
     */
    public ExtraType Type;

    /**
     * Reads fields in exactly the order writeToParcel wrote them; reading a step out of order
     * would misalign every later value. Each array payload is an int count followed by that many
     * elements, boxed into one Object[] shared by Value and Values.
     */
    public Extra(Parcel parcel) {
        this.Name = parcel.readString();
        this.Type = ExtraType.parse(parcel.readString());

        switch (this.Type) {
            case DoubleArray:
            {
                // A count of 0 gives an empty array, not null.
                int count = parcel.readInt();
                Object[] readDoubles = new Object[count];
                for (int i = 0; i < count; i++) {
                    readDoubles[i] = parcel.readDouble();
                }
                this.Value = readDoubles;
                this.Values = readDoubles;
                break;
            }
            case Double:
                this.Value = parcel.readDouble();
                break;
            case IntArray:
            {
                int count = parcel.readInt();
                Object[] readInts = new Object[count];
                for (int i = 0; i < count; i++) {
                    readInts[i] = parcel.readInt();
                }
                this.Value = readInts;
                this.Values = readInts;
                break;
            }
            case Int:
                this.Value = parcel.readInt();
                break;
            case FloatArray:
            {
                int count = parcel.readInt();
                Object[] readFloats = new Object[count];
                for (int i = 0; i < count; i++) {
                    readFloats[i] = parcel.readFloat();
                }
                this.Value = readFloats;
                this.Values = readFloats;
            }
                break;
            case Float:
                this.Value = parcel.readFloat();
                break;
            case ByteArray:
            {
                int count = parcel.readInt();
                Object[] readBytes = new Object[count];
                for (int i = 0; i < count; i++) {
                    readBytes[i] = parcel.readByte();
                }
                this.Value = readBytes;
                this.Values = readBytes;
                break;
            }
            case Byte:
                this.Value = parcel.readByte();
                break;
            case LongArray:
            {
                int count = parcel.readInt();
                Object[] readLongs = new Object[count];
                for (int i = 0; i < count; i++) {
                    readLongs[i] = parcel.readLong();
                }
                this.Value = readLongs;
                this.Values = readLongs;
                break;
            }
            case Long:
                this.Value = parcel.readLong();
                break;
            case BooleanArray:
            {
                int count = parcel.readInt();
                Object[] readBooleans = new Object[count];
                for (int i = 0; i < count; i++) {
                    // Booleans travel as one byte and only 1 reads as true, so any other byte
                    // gives false.
                    readBooleans[i] = (parcel.readByte() == 1);
                }
                this.Value = readBooleans;
                this.Values = readBooleans;
                break;
            }
            case Boolean:
                this.Value = parcel.readByte() == 1;
                break;
            case ShortArray:
            {
                int count = parcel.readInt();
                Object[] readShorts = new Object[count];
                for (int i = 0; i < count; i++) {
                    // Shorts are written as ints, so these elements stay boxed Integer, whereas
                    // the single Short case below casts back to Short.
                    readShorts[i] = parcel.readInt();
                }
                this.Value = readShorts;
                this.Values = readShorts;
                break;
            }
            case Short:
                this.Value = (short) parcel.readInt();
                break;
            case StringArray:
            {
                int count = parcel.readInt();
                Object[] readStrings = new Object[count];
                for (int i = 0; i < count; i++) {
                    readStrings[i] = parcel.readString();
                }
                this.Value = readStrings;
                this.Values = readStrings;
                break;
            }
            case String:
                this.Value = parcel.readString();
                break;
            case IntegerArrayList:
            {
                // Same wire format as IntArray; only addToIntent tells the two apart, by building
                // an ArrayList.
                int count = parcel.readInt();
                Object[] readIntegers = new Object[count];
                for (int i = 0; i < count; i++) {
                    readIntegers[i] = parcel.readInt();
                }
                this.Value = readIntegers;
                this.Values = readIntegers;
                break;
            }
            case StringArrayList:
            {
                // Same wire format as StringArray.
                int count = parcel.readInt();
                Object[] readStrings = new Object[count];
                for (int i = 0; i < count; i++) {
                    readStrings[i] = parcel.readString();
                }
                this.Value = readStrings;
                this.Values = readStrings;
                break;
            }
            default:
                // Deliberately blank
                break;
        }
    }

    /**
     * Reads one JSON object whose keys may come in any order; keys other than Type, Name and Value
     * are skipped, and a missing key leaves its field null. Numbers arrive as Double whatever the
     * Type. Example: {"Name":"level","Type":"Int","Value":3} gives Type Int and Value 3.0 as a
     * Double, narrowed to 3 only when written out.
     */
    public Extra(JsonReader jsonReader) throws IOException {
        jsonReader.beginObject();

        while (jsonReader.hasNext()) {
            switch (jsonReader.nextName()) {
                case "Type":
                    // An unrecognised type name leaves Type null instead of throwing.
                    this.Type = ExtraType.parse(jsonReader.nextString());
                    break;
                case "Name":
                    this.Name = jsonReader.nextString();
                    break;
                case "Value":
                    // Any other token (such as an object) is skipped and leaves Value unset.
                    switch (jsonReader.peek()) {
                        case NUMBER:
                            this.Value = jsonReader.nextDouble();
                            break;
                        case STRING:
                            this.Value = jsonReader.nextString();
                            break;
                        case BOOLEAN:
                            this.Value = jsonReader.nextBoolean();
                            break;
                        case NULL:
                            this.Value = null;
                            // nextNull still has to consume the token, or the following nextName
                            // call would meet the null instead of a name.
                            jsonReader.nextNull();
                            break;
                        case BEGIN_ARRAY:
                            // Sets both Values and Value.
                            readArray(jsonReader);
                            break;
                        default:
                            jsonReader.skipValue();
                            break;
                    }
                    break;
                default:
                    jsonReader.skipValue();
                    break;
            }
        }

        // Leaves the reader just past this object, so a caller can go on to the next token.
        jsonReader.endObject();
    }

    /**
     * Collects numbers as Double, strings, and booleans; a nested array, object or null element is
     * skipped.
     */
    private void readArray(JsonReader jsonReader) throws IOException {
        jsonReader.beginArray();

        List<Object> readValues = new ArrayList<>();

        // Example: [1, "a", true, null, [2]] yields {1.0, "a", true}; skipped elements leave no
        // gap, so later indices shift down.
        while (jsonReader.hasNext()) {
            switch (jsonReader.peek()) {
                case NUMBER:
                    readValues.add(jsonReader.nextDouble());
                    break;
                case STRING:
                    readValues.add(jsonReader.nextString());
                    break;
                case BOOLEAN:
                    readValues.add(jsonReader.nextBoolean());
                    break;
                default:
                    jsonReader.skipValue();
                    break;
            }
        }

        // Value and Values share one array; addToIntent sizes its targets from Values while
        // copyValuesInto walks Value, which only lines up because they are the same array.
        this.Values = readValues.toArray(new Object[readValues.size()]);
        this.Value = this.Values;

        jsonReader.endArray();
    }

    /**
     * Copies each element into the typed array, numbers narrowed to its element type. The target
     * must be at least as long as Value.
     */
    private <T> T[] copyValuesInto(T[] newValues) {
        Object[] oldValues = (Object[])Value;
        // The array's runtime component type, e.g. Integer for new Integer[n], picks the
        // narrowing, since T itself is erased.
        Class<?> type = newValues.getClass().getComponentType();
        for (int i = 0; i < oldValues.length; i++) {
            // Non-numbers pass through unchanged; one whose class does not fit the array (a String
            // into an Integer[]) throws ArrayStoreException.
            newValues[i] = (T)narrow(oldValues[i], type);
        }
        return newValues;
    }

    /**
     * A number, as JSON (Double) or a parcel (Integer...) gives it, as the boxed type; any other
     * value unchanged.
     */
    private static Object narrow(Object value, Class<?> type) {
        if (!(value instanceof Number)) return value;
        Number number = (Number) value;
        // Example: a Double -1.7 with Integer.class gives -1, since intValue truncates toward
        // zero.
        if (type == Integer.class) return number.intValue();
        if (type == Float.class) return number.floatValue();
        if (type == Byte.class) return number.byteValue();
        if (type == Long.class) return number.longValue();
        if (type == Short.class) return number.shortValue();
        // Double.class, and any type not tested above, ends up here as a Double.
        return number.doubleValue();
    }

    /**
     * Works on values in the form either the parcel or the JSON constructor produces: numbers are
     * narrowed to the Extra's type. A null Type adds nothing.
     */
    public void addToIntent(Intent intent) {
        Double[] readDoubles;
        Integer[] readInts;
        Float[] readFloats;
        Byte[] readBytes;
        Long[] readLongs;
        Boolean[] readBooleans;
        String[] readStrings;
        ArrayList<Integer> readIntegers;
        ArrayList<String> readStringList;
        if (Type != null) {
            switch (Type) {
                case DoubleArray:
                    // Each array case sizes its target from Values, the same array copyValuesInto
                    // reads through Value, so the copy never runs past the target.
                    readDoubles = copyValuesInto(new Double[Values.length]);
                    intent.putExtra(Name, readDoubles);
                    break;
                case IntArray:
                    readInts = copyValuesInto(new Integer[Values.length]);
                    intent.putExtra(Name, readInts);
                    break;
                case FloatArray:
                    readFloats = copyValuesInto(new Float[Values.length]);
                    intent.putExtra(Name, readFloats);
                    break;
                case ByteArray:
                    readBytes = copyValuesInto(new Byte[Values.length]);
                    intent.putExtra(Name, readBytes);
                    break;
                case LongArray:
                    readLongs = copyValuesInto(new Long[Values.length]);
                    intent.putExtra(Name, readLongs);
                    break;
                case BooleanArray:
                    readBooleans = copyValuesInto(new Boolean[Values.length]);
                    intent.putExtra(Name, readBooleans);
                    break;
                case ShortArray:
                    // ShortArray is delivered as Integer[], so receivers see Integer elements,
                    // matching how the parcel constructor reads shorts.
                    readInts = copyValuesInto(new Integer[Values.length]);
                    intent.putExtra(Name, readInts);
                    break;
                case StringArray:
                    readStrings = copyValuesInto(new String[Values.length]);
                    intent.putExtra(Name, readStrings);
                    break;
                case IntegerArrayList:
                    // Each element is narrowed to Integer, so a JSON 2.0 becomes 2 in the list.
                    readIntegers = new ArrayList<>();
                    for (Object someInt : Values) {
                        readIntegers.add((Integer) narrow(someInt, Integer.class));
                    }
                    intent.putExtra(Name, readIntegers);
                    break;
                case StringArrayList:
                    readStringList = new ArrayList<>();
                    for (Object obj : Values) {
                        // A non-String element throws ClassCastException here.
                        readStringList.add((String) obj);
                    }
                    intent.putExtra(Name, readStringList);
                    break;
                case Double:
                    // Double, like Boolean and String below, needs no narrowing: both constructors
                    // already box it as that type.
                    intent.putExtra(Name, (Double) Value);
                    break;
                case Int:
                    intent.putExtra(Name, (Integer) narrow(Value, Integer.class));
                    break;
                case Float:
                    intent.putExtra(Name, (Float) narrow(Value, Float.class));
                    break;
                case Byte:
                    intent.putExtra(Name, (Byte) narrow(Value, Byte.class));
                    break;
                case Long:
                    intent.putExtra(Name, (Long) narrow(Value, Long.class));
                    break;
                case Boolean:
                    intent.putExtra(Name, (Boolean) Value);
                    break;
                case Short:
                    // A JSON 40000.0 becomes the Short -25536, since shortValue wraps modulo
                    // 65536.
                    intent.putExtra(Name, (Short) narrow(Value, Short.class));
                    break;
                case String:
                    intent.putExtra(Name, (String) Value);
                    break;
            }
        }
    }
    /**
     * Constant names double as the wire format: writeToParcel writes toString(), and both
     * constructors read it back through parse.
     */
    public enum ExtraType {
        DoubleArray,
        IntArray,
        FloatArray,
        ByteArray,
        LongArray,
        BooleanArray,
        ShortArray,
        StringArray,
        IntegerArrayList,
        StringArrayList,
        Double,
        Int,
        Float,
        Byte,
        Long,
        Boolean,
        Short,
        String;

        /**
         * valueOf needs the exact, case-sensitive constant name, so "Int" parses but "int" or
         * "Integer" gives null.
         */
        public static ExtraType parse(String input) {
            ExtraType type = null;

            try {
                type = ExtraType.valueOf(input);
            } catch (IllegalArgumentException e) {
                // Leave type as null for an unknown name
            }

            return type;
        }
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must mirror the parcel constructor: name, type name, then payload; changing one side
        // alone breaks unparceling.
        dest.writeString(this.Name);
        // Type has to be non-null here, since its constant name is what the reader parses.
        dest.writeString(this.Type.toString());

        // Numbers in the JSON form (Double) or the parcel form (Integer, Float...) are narrowed
        // here. Example: 3.9 with Int writes 3; 300.0 with Byte writes 44, because the cast wraps.
        switch (this.Type) {
            case DoubleArray:
                // Each array payload leads with the element count the reader uses to size its
                // array.
                dest.writeInt(Values.length);
                for (Object d : Values) {
                    // Elements are cast straight to Double, so they must already be Double, as
                    // both constructors produce for this type.
                    dest.writeDouble((Double)d);
                }
                break;
            case Double:
                dest.writeDouble((Double)Value);
                break;
            case IntArray:
                dest.writeInt(Values.length);
                for (Object i : Values) {
                    dest.writeInt(((Number)i).intValue());
                }
                break;
            case Int:
                dest.writeInt(((Number)Value).intValue());
                break;
            case FloatArray:
                dest.writeInt(Values.length);
                for (Object f : Values) {
                    dest.writeFloat(((Number)f).floatValue());
                }
                break;
            case Float:
                dest.writeFloat(((Number)Value).floatValue());
                break;
            case ByteArray:
                dest.writeInt(Values.length);
                for (Object b : Values) {
                    dest.writeByte(((Number)b).byteValue());
                }
                break;
            case Byte:
                dest.writeByte(((Number)Value).byteValue());
                break;
            case LongArray:
                dest.writeInt(Values.length);
                for (Object l : Values) {
                    dest.writeLong(((Number)l).longValue());
                }
                break;
            case Long:
                dest.writeLong(((Number)Value).longValue());
                break;
            case BooleanArray:
                dest.writeInt(Values.length);
                for (Object b : Values) {
                    // Booleans go as byte 1 or 0, matching the reader's test for 1.
                    dest.writeByte((byte)((Boolean)b ? 1 : 0));
                }
                break;
            case Boolean:
                dest.writeByte((byte)(((Boolean)Value) ? 1 : 0));
                break;
            case ShortArray:
                dest.writeInt(Values.length);
                for (Object s : Values) {
                    // Narrowed with shortValue but written as a full int, the width the reader
                    // expects.
                    dest.writeInt(((Number)s).shortValue());
                }
                break;
            case Short:
                dest.writeInt(((Number)Value).shortValue());
                break;
            case StringArray:
                dest.writeInt(Values.length);
                for (Object s : Values) {
                    dest.writeString((String)s);
                }
                break;
            case String:
                dest.writeString((String)Value);
                break;
            case IntegerArrayList:
                // The list types reuse the format of their array counterparts.
                dest.writeInt(Values.length);
                for (Object i : Values) {
                    dest.writeInt(((Number)i).intValue());
                }
                break;
            case StringArrayList:
                dest.writeInt(Values.length);
                for (Object s : Values) {
                    dest.writeString((String)s);
                }
                break;
            default:
                // Blank deliberately
                break;
        }
    }

    /**
     * Android looks up this public static CREATOR field by name to rebuild Extra objects from a
     * parcel.
     */
    public static final Parcelable.Creator<Extra> CREATOR = new Parcelable.Creator<Extra>() {
        public Extra createFromParcel(Parcel parcel) {
            return new Extra(parcel);
        }

        public Extra[] newArray(int i) {
            return new Extra[i];
        }
    };
}
