/*
 * Wraps the app's SQLite database to store, list, fetch, delete and re-comment measurement
 * records, and to store and list privacy dates. open() must run before any other method, because
 * it fills the database field that each query, insert, update and delete uses; close() releases it
 * through the helper. Reads go through query with the contract's allColumns and a per-row
 * converter that reads values by column position, so any change to allColumns order must be
 * mirrored in cursorToMeasurement and cursorToPrivacyDate. Inserts leave out the _id column so
 * SQLite assigns it, and a measurement insert is refused when a row with the same start time and
 * serial number already exists.
 */
package db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import priretor.Measurement;
import priretor.PrivacyDate;

import java.util.ArrayList;

public class MsrmntDBDataSource {
    /**
     * Stays null until open() is called, so every other public method fails with a
     * NullPointerException if it is called first.
     */
    private SQLiteDatabase database;
    private final MeasurementDbHelper dbHelper;
    private static final String TAG = "MsrmntDBDataSource";

    public MsrmntDBDataSource(Context context) {
        // Creating the helper does not open a database; that happens in open().
        dbHelper = new MeasurementDbHelper(context);
    }

    /**
     * Converts the cursor's current row by fixed index, so it depends on the query having used
     * MeasurementEntry.allColumns in its declared order. The caller must position the cursor on a
     * row and advance it afterwards.
     */
    private Measurement cursorToMeasurement(Cursor cursor) {
        Measurement measuremtToAdd = new Measurement();
        measuremtToAdd._id = cursor.getInt(0);
        measuremtToAdd.anpasszeitIST = cursor.getFloat(1);
        measuremtToAdd.anpasszeitSOLL = cursor.getShort(2);
        measuremtToAdd.testTimeIST = cursor.getFloat(3);
        measuremtToAdd.pressureUnitID = cursor.getShort(4);
        measuremtToAdd.temperatureunitID = cursor.getShort(5);
        measuremtToAdd.testTimeSOLL = cursor.getShort(6);
        measuremtToAdd.addressID = cursor.getInt(7);
        measuremtToAdd.testerID = cursor.getInt(8);
        measuremtToAdd.timeCycle = cursor.getShort(9);
        measuremtToAdd.lostQuant = cursor.getFloat(10);
        measuremtToAdd.pipeDiameter = cursor.getShort(11);
        measuremtToAdd.pipeLength = cursor.getFloat(12);
        measuremtToAdd.pressureSoll = cursor.getFloat(13);
        measuremtToAdd.pruefKritIST = cursor.getFloat(14);
        measuremtToAdd.pruefKritSOLL = cursor.getFloat(15);
        measuremtToAdd.watreRefill = cursor.getFloat(16);
        measuremtToAdd.comment = cursor.getString(17);
        measuremtToAdd.customerName = cursor.getString(18);
        measuremtToAdd.customerStreet = cursor.getString(19);
        measuremtToAdd.customerPostalCode = cursor.getString(20);
        measuremtToAdd.customerCity = cursor.getString(21);
        measuremtToAdd.customerAdditionalText = cursor.getString(22);
        measuremtToAdd.id = cursor.getString(23);
        measuremtToAdd.pressureUnit = cursor.getString(24);
        measuremtToAdd.projectNumber = cursor.getString(25);
        measuremtToAdd.startTimeMeasuremnt = cursor.getString(26);
        measuremtToAdd.temperatureUnit = cursor.getString(27);
        measuremtToAdd.testerName = cursor.getString(28);
        measuremtToAdd.iDate = cursor.getInt(29);
        measuremtToAdd.pressureValues = cursor.getBlob(30);
        measuremtToAdd.temperatureValues = cursor.getBlob(31);
        // Narrowing to byte wraps values outside -128 to 127; for example, a stored 300 becomes
        // 44.
        measuremtToAdd.measurementModeID = (byte) cursor.getShort(32);
        // Spalte 33 (TEMPERATUREVALUESISNEGATIVE) wird nicht gelesen
        measuremtToAdd.dbPressureValues = measuremtToAdd.getPressureFromBytes(measuremtToAdd.pressureValues);
        measuremtToAdd.dbTemperatureValues = measuremtToAdd.getTempFromBytes(measuremtToAdd.temperatureValues);
        measuremtToAdd.serialNumber = cursor.getString(34);
        measuremtToAdd.werkStoffe = cursor.getInt(35);
        measuremtToAdd.pruefVerfahren = cursor.getInt(36);
        measuremtToAdd.gasArt = cursor.getInt(37);
        return measuremtToAdd;
    }

    /**
     * Returns the new row's _id, or -1 when a matching measurement already exists.
     * SQLiteDatabase.insert also returns -1 on failure, so callers cannot tell a duplicate from an
     * insert error. The long row id is cast to int.
     */
    public int addMeasurementGetID(Measurement measurement) {
        // A row with the same startTimeMeasuremnt and serialNumber counts as the same measurement,
        // so importing it twice stores it once.
        if(checkMeasurement(measurement.startTimeMeasuremnt, measurement.serialNumber)) return -1;
        ContentValues values = new ContentValues();
        values.put(MeasurementContract.MeasurementEntry.COLUMN_NAME_ANPASSZEITIST, measurement.anpasszeitIST);
        values.put(MeasurementContract.MeasurementEntry.COLUMN_NAME_ANPASSZEITSOLL, measurement.anpasszeitSOLL);
        values.put(MeasurementContract.MeasurementEntry.COLUMN_NAME_TESTTIMEIST, measurement.testTimeIST);
        values.put(MeasurementContract.MeasurementEntry.COLUMN_NAME_PRESSUREUNITID, measurement.pressureUnitID);
        values.put(MeasurementContract.MeasurementEntry.COLUMN_NAME_TEMPERATUREUNITID, measurement.temperatureunitID);
        values.put(MeasurementContract.MeasurementEntry.COLUMN_NAME_TESTTIMESOLL, measurement.testTimeSOLL);
        values.put(MeasurementContract.MeasurementEntry.COLUMN_NAME_ADDRESSID, measurement.addressID);
        values.put(MeasurementContract.MeasurementEntry.COLUMN_NAME_TESTERID, measurement.testerID);
        values.put(MeasurementContract.MeasurementEntry.COLUMN_NAME_TIMECYCLE, measurement.timeCycle);
        values.put(MeasurementContract.MeasurementEntry.COLUMN_NAME_LOSTQUANT, measurement.lostQuant);
        values.put(MeasurementContract.MeasurementEntry.COLUMN_NAME_PIPEDIAMETER, measurement.pipeDiameter);
        values.put(MeasurementContract.MeasurementEntry.COLUMN_NAME_PIPELENGTH, measurement.pipeLength);
        values.put(MeasurementContract.MeasurementEntry.COLUMN_NAME_PRESSURESOLL, measurement.pressureSoll);
        values.put(MeasurementContract.MeasurementEntry.COLUMN_NAME_PRUEFKRITIST, measurement.pruefKritIST);
        values.put(MeasurementContract.MeasurementEntry.COLUMN_NAME_PRUEFKRITSOLL, measurement.pruefKritSOLL);
        values.put(MeasurementContract.MeasurementEntry.COLUMN_NAME_WATREREFILL, measurement.watreRefill);
        values.put(MeasurementContract.MeasurementEntry.COLUMN_NAME_COMMENT, measurement.comment);
        values.put(MeasurementContract.MeasurementEntry.COLUMN_NAME_COSTUMERNAME, measurement.customerName);
        values.put(MeasurementContract.MeasurementEntry.COLUMN_NAME_CUSTOMERSTREET, measurement.customerStreet);
        values.put(MeasurementContract.MeasurementEntry.COLUMN_NAME_CUSTOMERPOSTALCODE, measurement.customerPostalCode);
        values.put(MeasurementContract.MeasurementEntry.COLUMN_NAME_CUSTOMERCITY, measurement.customerCity);
        values.put(MeasurementContract.MeasurementEntry.COLUMN_NAME_CUSTOMERADDITIONALTEXT, measurement.customerAdditionalText);
        values.put(MeasurementContract.MeasurementEntry.COLUMN_NAME_ID, measurement.id);
        values.put(MeasurementContract.MeasurementEntry.COLUMN_NAME_PRESSUREUNIT, measurement.pressureUnit);
        values.put(MeasurementContract.MeasurementEntry.COLUMN_NAME_PROJECTNUMBER, measurement.projectNumber);
        values.put(MeasurementContract.MeasurementEntry.COLUMN_NAME_TEMPERATUREUNIT, measurement.temperatureUnit);
        values.put(MeasurementContract.MeasurementEntry.COLUMN_NAME_TESTERNAME, measurement.testerName);
        values.put(MeasurementContract.MeasurementEntry.COLUMN_NAME_DATE, measurement.iDate);
        values.put(MeasurementContract.MeasurementEntry.COLUMN_NAME_PRESSUREVALUES, measurement.pressureValues);
        values.put(MeasurementContract.MeasurementEntry.COLUMN_NAME_TEMPERATUREVALUES, measurement.temperatureValues);
        values.put(MeasurementContract.MeasurementEntry.COLUMN_NAME_MEASUREMENTMODE, measurement.measurementModeID);
        values.put(MeasurementContract.MeasurementEntry.COLUMN_NAME_STARTTIMEMEASUREMNT, measurement.startTimeMeasuremnt);
        values.put(MeasurementContract.MeasurementEntry.COLUMN_NAME_SERIALNUMBER, measurement.serialNumber);
        values.put(MeasurementContract.MeasurementEntry.COLUMN_NAME_WERKSTOFFE, measurement.werkStoffe);
        values.put(MeasurementContract.MeasurementEntry.COLUMN_NAME_PRUEFVERFAHREN, measurement.pruefVerfahren);
        values.put(MeasurementContract.MeasurementEntry.COLUMN_NAME_GASTYPE, measurement.gasArt);
        return (int) database.insert(MeasurementContract.MeasurementEntry.TABLE_NAME, null, values);
    }

    // Check if we already have item in database
    private boolean checkMeasurement(String testStartTime, String serial) {
        // Bound ? placeholders carry both values, so quotes in the start time or serial number
        // cannot change the query.
        String where = MeasurementContract.MeasurementEntry.COLUMN_NAME_STARTTIMEMEASUREMNT + " = ? AND " +
                MeasurementContract.MeasurementEntry.COLUMN_NAME_SERIALNUMBER + " = ?";
        String[] args = {testStartTime, serial};
        Cursor cursor = database.query(MeasurementContract.MeasurementEntry.TABLE_NAME,
                MeasurementContract.MeasurementEntry.allColumns,
                where, args, null, null, null);
        // Any matching row counts as existing, and the cursor is closed before returning so it is
        // not left open after each insert.
        boolean exists = cursor != null && cursor.getCount() > 0;
        if (cursor != null) {
            cursor.close();
        }
        return exists;

    }

    /**
     * The first call makes the helper create the tables, or drop and recreate them if the stored
     * version differs, before a writable handle is returned.
     */
    public void open() {
        this.database = dbHelper.getWritableDatabase();
    }


    /**
     * Closes the database the helper opened; open() must be called again before any further query.
     */
    public void close() {
        dbHelper.close();
    }

    /**
     * Returns every measurement, ordered by the start time string in descending order. Because the
     * column is TEXT, the order is by character comparison rather than by parsed time. On an empty
     * table, moveToFirst fails, isAfterLast is already true and an empty list is returned.
     * sepIndex and withAnpass are not set here, unlike in getMeasurement.
     */
    public ArrayList<Measurement> readFromDB() {
        ArrayList<Measurement> dbMeasurementList = new ArrayList<>();

        Cursor cursor = database.query(MeasurementContract.MeasurementEntry.TABLE_NAME,
                MeasurementContract.MeasurementEntry.allColumns, null, null,
                null, null, MeasurementContract.MeasurementEntry.COLUMN_NAME_STARTTIMEMEASUREMNT + " DESC");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Measurement m = cursorToMeasurement(cursor);
            dbMeasurementList.add(m);
            cursor.moveToNext();
        }

        // make sure to close the cursor
        cursor.close();

        return dbMeasurementList;
    }

    /**
     * Returns the row with the given _id. If none matches, it returns a freshly constructed
     * Measurement instead of null. Because _id is the primary key, the loop sees at most one row.
     */
    public Measurement getMeasurement(int id) {
        Measurement m = new Measurement();
        String where = MeasurementContract.MeasurementEntry.COLUMN_NAME__ID + " = ?";
        String[] args = {String.valueOf(id)};
        Cursor cursor = database.query(MeasurementContract.MeasurementEntry.TABLE_NAME,
                MeasurementContract.MeasurementEntry.allColumns, where, args,
                null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            m = cursorToMeasurement(cursor);
            cursor.moveToNext();
        }

        cursor.close();
        // Fills the derived fields only for single-record fetches, after the cursor is closed.
        getSepIndexAndAnpass(m);
        return m;
    }

    /**
     * Berechnet via measurementModeID ob ein Anpass--Zeit vorgelegen hatte und die Anzahl der Datenpunkte welcher für diese verwendet wurden.
     * @param m Messung, deren sepIndex und withAnpass gesetzt werden
     */
    private void getSepIndexAndAnpass(Measurement m){
        // Float division truncated toward zero: for example, anpasszeitIST 35.0 with timeCycle 10
        // gives 3.5, which becomes 3. With timeCycle 0, a positive anpasszeitIST gives Infinity,
        // cast to Integer.MAX_VALUE, and 0.0 gives NaN, cast to 0.
        m.sepIndex = (int) (m.anpasszeitIST/m.timeCycle);
        // For these nine mode IDs, sepIndex is raised to at least 1; for example, 5.0 / 10 gives
        // 0, which becomes 1 in mode 1.
        if((m.sepIndex==0) && (m.measurementModeID == 1 || m.measurementModeID == 2 || m.measurementModeID == 3
                || m.measurementModeID == 4 || m.measurementModeID == 10 || m.measurementModeID == 15
                || m.measurementModeID == 17 || m.measurementModeID == 20 || m.measurementModeID == 22))
            m.sepIndex = 1;
        // The flag is true for fourteen mode IDs: the nine above plus 25, 26, 29, 30 and 31. For
        // those five extra modes, sepIndex can stay 0.
        m.withAnpass = (m.measurementModeID == 1 || m.measurementModeID == 2 || m.measurementModeID == 3
                || m.measurementModeID == 4 || m.measurementModeID == 10 || m.measurementModeID == 15
                || m.measurementModeID == 17 || m.measurementModeID == 20 || m.measurementModeID == 22
                || m.measurementModeID == 25 || m.measurementModeID == 26 || m.measurementModeID == 29
                || m.measurementModeID == 30 || m.measurementModeID == 31);
    }

    /**
     * The int id is concatenated into the WHERE clause; if no row has that _id, nothing is deleted
     * and no error is raised.
     */
    public void deleteEntry(int id) { //Delete measurement based on id
        String condition = MeasurementContract.MeasurementEntry.COLUMN_NAME__ID +
                " = " + id;
        database.delete(MeasurementContract.MeasurementEntry.TABLE_NAME, condition, null);
    }

    /**
     * Changes only the comment column of the row whose _id matches, and leaves the row unchanged
     * if none does.
     */
    public void updateComment(String comment, int id) {
        ContentValues values = new ContentValues();
        values.put(MeasurementContract.MeasurementEntry.COLUMN_NAME_COMMENT, comment);
        String condition = MeasurementContract.MeasurementEntry.COLUMN_NAME__ID + "=" + id;
        database.update(MeasurementContract.MeasurementEntry.TABLE_NAME, values, condition, null);
    }

    /**
     * Returns all privacy dates with the highest _id first; since AUTOINCREMENT ids only grow,
     * this puts the most recently inserted date first. An empty table gives an empty list.
     */
    public ArrayList<PrivacyDate> readPrivacyDatesFromDB() {
        ArrayList<PrivacyDate> dbPrivateDateList = new ArrayList<>();
        Cursor cursor = database.query(MeasurementContract.PrivacyDateEntry.TABLE_NAME,
                MeasurementContract.PrivacyDateEntry.allColumns, null, null,
                null, null, MeasurementContract.PrivacyDateEntry.COLUMN_NAME__ID + " DESC");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            PrivacyDate m = cursorToPrivacyDate(cursor);
            dbPrivateDateList.add(m);
            cursor.moveToNext();
        }

        // make sure to close the cursor
        cursor.close();
        return dbPrivateDateList;
    }

    /**
     * Reads by position, matching the order of PrivacyDateEntry.allColumns.
     */
    private PrivacyDate cursorToPrivacyDate(Cursor cursor) {
        PrivacyDate dateToAdd = new PrivacyDate();
        dateToAdd._id = cursor.getInt(0);
        dateToAdd.acceptDate = cursor.getString(1);
        dateToAdd.fileDate = cursor.getString(2);
        return dateToAdd;
    }

    /**
     * Stores both strings unchanged and returns the new _id cast to int, or -1 if the insert
     * fails. Unlike measurements, privacy dates are not checked for duplicates.
     */
    public int addPrivacyGetId(String acceptDate, String fileDate) {
        ContentValues values = new ContentValues();
        values.put(MeasurementContract.PrivacyDateEntry.COLUMN_NAME_ACCEPT_DATE, acceptDate);
        values.put(MeasurementContract.PrivacyDateEntry.COLUMN_NAME_FILE_DATE, fileDate);
        return (int) database.insert(MeasurementContract.PrivacyDateEntry.TABLE_NAME, null, values);
    }
}
