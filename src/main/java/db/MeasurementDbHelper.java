package db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class MeasurementDbHelper extends SQLiteOpenHelper {

    // If you change the database schema, you must increment the database version.
    private static final int DATABASE_VERSION = 2;
    private static final String DATABASE_NAME = "RoData.db";

    MeasurementDbHelper(final Context context) {

        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs only when the database file does not exist yet. The two tables have no keys between
     * them, so their creation order does not matter.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(MeasurementContract.MeasurementEntry.SQL_CREATE_ENTRIES);
        db.execSQL(MeasurementContract.PrivacyDateEntry.SQL_CREATE_ENTRIES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrade discards all stored data and recreates the tables
        db.execSQL(MeasurementContract.MeasurementEntry.SQL_DELETE_ENTRIES);
        db.execSQL(MeasurementContract.PrivacyDateEntry.SQL_DELETE_ENTRIES);
        // Both drops must run first, because the CREATE TABLE statements have no IF NOT EXISTS.
        onCreate(db);
    }
}
