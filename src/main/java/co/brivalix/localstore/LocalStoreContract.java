/*
 * Holds the table names, column names and DDL for the two log tables. DatabaseHelper calls create
 * and drop on them. Both tables use BaseColumns._ID as an integer primary key and store every
 * other column, timestamps included, as TEXT.
 */
package co.brivalix.localstore;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import co.brivalix.errorhandling.SDKException;

public final class LocalStoreContract {

    /**
     * The leading space is needed because the type is appended straight to a column name, giving
     * "eventID TEXT".
     */
    private static final String TEXT_TYPE = " TEXT";
    private static final String COMMA_SEP = ",";

    public static abstract class ErrorLogTable implements BaseColumns {
        public static final String TABLE_NAME = "ErrorLog";
        public static final String COLUMN_EVENT_ID = "eventID";
        public static final String COLUMN_ERROR_TYPE = "errorType";
        public static final String COLUMN_TIMESTAMP = "timestamp";
        public static final String COLUMN_EVENT_DATA = "eventData";

        /**
         * Builds "CREATE TABLE ErrorLog (_id INTEGER PRIMARY KEY,eventID TEXT,errorType
         * TEXT,timestamp TEXT,eventData TEXT )".
         */
        private static final String SQL_CREATE =
                "CREATE TABLE " + ErrorLogTable.TABLE_NAME + " (" +
                        ErrorLogTable._ID + " INTEGER PRIMARY KEY," +
                        ErrorLogTable.COLUMN_EVENT_ID + TEXT_TYPE + COMMA_SEP +
                        ErrorLogTable.COLUMN_ERROR_TYPE + TEXT_TYPE + COMMA_SEP +
                        ErrorLogTable.COLUMN_TIMESTAMP + TEXT_TYPE + COMMA_SEP +
                        ErrorLogTable.COLUMN_EVENT_DATA + TEXT_TYPE +
                        " )";

        /**
         * IF EXISTS lets drop run on a database where the table was never created, as can happen
         * during onUpgrade.
         */
        private static final String SQL_DELETE = "DROP TABLE IF EXISTS " + ErrorLogTable.TABLE_NAME;

        public static void create(SQLiteDatabase db){
            // execSQL runs this single statement, and it throws if the table already exists.
            db.execSQL(SQL_CREATE);
        }

        public static void onError(SQLiteDatabase db, SDKException error){

        }

        public static void drop(SQLiteDatabase db){
            db.execSQL(SQL_DELETE);
        }
    }

    /**
     * Same layout as ErrorLogTable but without the errorType column.
     */
    public static abstract class EventLogTable implements BaseColumns {
        public static final String TABLE_NAME = "EventLog";
        public static final String COLUMN_EVENT_ID = "eventID";
        public static final String COLUMN_TIMESTAMP = "timestamp";
        public static final String COLUMN_EVENT_DATA = "eventData";

        /**
         * Builds "CREATE TABLE EventLog (_id INTEGER PRIMARY KEY,eventID TEXT,timestamp
         * TEXT,eventData TEXT )".
         */
        private static final String SQL_CREATE =
                "CREATE TABLE " + EventLogTable.TABLE_NAME + " (" +
                        EventLogTable._ID + " INTEGER PRIMARY KEY," +
                        EventLogTable.COLUMN_EVENT_ID + TEXT_TYPE + COMMA_SEP +
                        EventLogTable.COLUMN_TIMESTAMP + TEXT_TYPE + COMMA_SEP +
                        EventLogTable.COLUMN_EVENT_DATA + TEXT_TYPE +
                        " )";

        private static final String SQL_DELETE =
                "DROP TABLE IF EXISTS " + EventLogTable.TABLE_NAME;

        public static void create(SQLiteDatabase db){
            db.execSQL(SQL_CREATE);
        }

        public static void onError(SQLiteDatabase db){

        }

        public static void drop(SQLiteDatabase db){
            db.execSQL(SQL_DELETE);
        }
    }

}
