/*
 * Opens the SQLite database that holds the event and error log tables. Any schema version change,
 * upward or downward, drops both tables and recreates them, so every stored log row is discarded.
 */
package co.brivalix.localstore;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Raising this runs onUpgrade on existing installs, which wipes both log tables.
     */
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "Brivalix.db";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        LocalStoreContract.EventLogTable.create(db);
        LocalStoreContract.ErrorLogTable.create(db);
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LocalStoreContract.EventLogTable.drop(db);
        LocalStoreContract.ErrorLogTable.drop(db);
        onCreate(db);
    }
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Without this override SQLiteOpenHelper throws on a downgrade. Here a downgrade reuses
        // the same drop-and-recreate path.
        onUpgrade(db, oldVersion, newVersion);
    }
}
