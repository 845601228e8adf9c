/*
 * Defines the names and SQL for two SQLite tables: one holding privacy acceptance date strings,
 * and one holding measurement records with numeric settings, customer and tester text, and raw
 * byte arrays of pressure and temperature readings. Each nested class pairs its column names with
 * an allColumns array and with CREATE and DROP statements. MeasurementDbHelper runs the CREATE
 * statements when the database is first made, and runs the DROP statements before recreating the
 * tables on upgrade. MsrmntDBDataSource queries with allColumns and reads result columns by
 * position, so the order of each array is a contract shared with those readers.
 */
package db;

import android.provider.BaseColumns;

/**
 * Holds only constants in nested classes and is package-private, so only code in the db package
 * can build SQL from it.
 */
final class MeasurementContract {

    /**
     * The private constructor stops instances from being made, since every member is static.
     */
    private MeasurementContract() {}

    /**
     * Describes the privacy date table, whose rows are inserted by addPrivacyGetId and listed by
     * readPrivacyDatesFromDB.
     */
    static class PrivacyDateEntry implements BaseColumns {
        static final String TABLE_NAME = "PrivacyDateEntry";
        /**
         * Holds the same name as the BaseColumns _ID constant this class inherits, so either
         * constant addresses the AUTOINCREMENT row key.
         */
        static final String COLUMN_NAME__ID = "_id";

        /**
         * Both dates are stored as TEXT strings exactly as the caller passes them, and are read
         * back with getString without parsing.
         */
        static final String COLUMN_NAME_ACCEPT_DATE = "acceptDate";
        static final String COLUMN_NAME_FILE_DATE = "fileDate";

        /**
         * Positions in this array are the cursor indexes cursorToPrivacyDate reads: 0 is _id, 1 is
         * acceptDate and 2 is fileDate.
         */
        static final String[] allColumns = {
            COLUMN_NAME__ID,
            COLUMN_NAME_ACCEPT_DATE,
            COLUMN_NAME_FILE_DATE
        };

        /**
         * The leading space separates the type from the column name it is appended to.
         */
        private static final String TEXT_TYPE = " TEXT";
        private static final String COMMA_SEP = ",";
        /**
         * Concatenates to "CREATE TABLE PrivacyDateEntry (_id INTEGER PRIMARY KEY
         * AUTOINCREMENT,acceptDate TEXT,fileDate TEXT )". AUTOINCREMENT keeps row ids increasing
         * and unreused, which readPrivacyDatesFromDB relies on when it sorts by _id.
         */
        static final String SQL_CREATE_ENTRIES =
                "CREATE TABLE " + PrivacyDateEntry.TABLE_NAME + " (" +
                        PrivacyDateEntry.COLUMN_NAME__ID + " INTEGER PRIMARY KEY AUTOINCREMENT" +
                        COMMA_SEP + PrivacyDateEntry.COLUMN_NAME_ACCEPT_DATE + TEXT_TYPE +
                        COMMA_SEP + PrivacyDateEntry.COLUMN_NAME_FILE_DATE + TEXT_TYPE +
                        " )";

        /**
         * IF EXISTS lets the helper's upgrade run even when the table was never created.
         */
        static final String SQL_DELETE_ENTRIES = "DROP TABLE IF EXISTS " + PrivacyDateEntry.TABLE_NAME;
    }

    /**
     * Describes the measurement table, with one row per stored measurement.
     */
    static class MeasurementEntry implements BaseColumns {
        static final String TABLE_NAME = "Measurement";
        /**
         * This is the integer row key that getMeasurement, deleteEntry and updateComment select
         * by.
         */
        static final String COLUMN_NAME__ID = "_id";

        static final String COLUMN_NAME_ANPASSZEITIST = "anpasszeitIST";
        static final String COLUMN_NAME_ANPASSZEITSOLL = "anpasszeitSOLL";
        static final String COLUMN_NAME_TESTTIMEIST = "testTimeIST";
        static final String COLUMN_NAME_PRESSUREUNITID = "pressureUnitID";
        static final String COLUMN_NAME_TEMPERATUREUNITID = "temperatureunitID";
        static final String COLUMN_NAME_TESTTIMESOLL = "testTimeSOLL";
        static final String COLUMN_NAME_ADDRESSID = "addressID";
        static final String COLUMN_NAME_TESTERID = "testerID";
        static final String COLUMN_NAME_TIMECYCLE = "timeCycle";
        static final String COLUMN_NAME_LOSTQUANT = "lostQuant";
        static final String COLUMN_NAME_PIPEDIAMETER = "pipeDiameter";
        static final String COLUMN_NAME_PIPELENGTH = "pipeLength";
        static final String COLUMN_NAME_PRESSURESOLL = "pressureSoll";
        static final String COLUMN_NAME_PRUEFKRITIST = "pruefKritIST";
        static final String COLUMN_NAME_PRUEFKRITSOLL = "pruefKritSOLL";
        static final String COLUMN_NAME_WATREREFILL = "watreRefill";
        static final String COLUMN_NAME_COMMENT = "comment";
        static final String COLUMN_NAME_COSTUMERNAME = "customerName";
        static final String COLUMN_NAME_CUSTOMERSTREET = "customerStreet";
        static final String COLUMN_NAME_CUSTOMERPOSTALCODE = "customerPostalCode";
        static final String COLUMN_NAME_CUSTOMERCITY = "customerCity";
        static final String COLUMN_NAME_CUSTOMERADDITIONALTEXT = "customerAdditionalText";
        /**
         * The text column "id" is separate from the integer key "_id", and nothing in this package
         * looks rows up by it.
         */
        static final String COLUMN_NAME_ID = "id";
        static final String COLUMN_NAME_PRESSUREUNIT = "pressureUnit";
        static final String COLUMN_NAME_PROJECTNUMBER = "projectNumber";
        /**
         * Together with serialnumber, this column is the key checkMeasurement uses to refuse
         * duplicate inserts, and readFromDB sorts on it.
         */
        static final String COLUMN_NAME_STARTTIMEMEASUREMNT = "startTimeMeasuremnt";
        static final String COLUMN_NAME_TEMPERATUREUNIT = "temperatureUnit";
        static final String COLUMN_NAME_TESTERNAME = "testerName";
        /**
         * The iDate column is declared INTEGER and is written and read as an int.
         */
        static final String COLUMN_NAME_DATE = "iDate";
        /**
         * Both value columns hold raw bytes, which Measurement decodes into its dbPressureValues
         * and dbTemperatureValues fields after reading.
         */
        static final String COLUMN_NAME_PRESSUREVALUES = "pressureValues";
        static final String COLUMN_NAME_TEMPERATUREVALUES = "temperatureValues";
        static final String COLUMN_NAME_MEASUREMENTMODE = "measurementMode";
        /**
         * addMeasurementGetID puts no value for this column, so new rows leave it NULL, and
         * cursorToMeasurement skips its index 33.
         */
        static final String COLUMN_NAME_TEMPERATUREVALUESISNEGATIVE = "temperatureValuesIsNegative";
        static final String COLUMN_NAME_SERIALNUMBER = "serialnumber";
        static final String COLUMN_NAME_WERKSTOFFE = "werkstoffe";
        static final String COLUMN_NAME_PRUEFVERFAHREN = "pruefVerfahren";
        static final String COLUMN_NAME_GASTYPE = "gasArt";

        /**
         * The position of each name here is the index cursorToMeasurement reads, from 0 for _id to
         * 37 for gasArt, 38 entries in all. Inserting a name anywhere but the end shifts every
         * later index.
         */
        static final String[] allColumns = {
            COLUMN_NAME__ID,
            COLUMN_NAME_ANPASSZEITIST,
            COLUMN_NAME_ANPASSZEITSOLL,
            COLUMN_NAME_TESTTIMEIST,
            COLUMN_NAME_PRESSUREUNITID,
            COLUMN_NAME_TEMPERATUREUNITID,
            COLUMN_NAME_TESTTIMESOLL,
            COLUMN_NAME_ADDRESSID,
            COLUMN_NAME_TESTERID,
            COLUMN_NAME_TIMECYCLE,
            COLUMN_NAME_LOSTQUANT,
            COLUMN_NAME_PIPEDIAMETER,
            COLUMN_NAME_PIPELENGTH,
            COLUMN_NAME_PRESSURESOLL,
            COLUMN_NAME_PRUEFKRITIST,
            COLUMN_NAME_PRUEFKRITSOLL,
            COLUMN_NAME_WATREREFILL,
            COLUMN_NAME_COMMENT,
            COLUMN_NAME_COSTUMERNAME,
            COLUMN_NAME_CUSTOMERSTREET,
            COLUMN_NAME_CUSTOMERPOSTALCODE,
            COLUMN_NAME_CUSTOMERCITY,
            COLUMN_NAME_CUSTOMERADDITIONALTEXT,
            COLUMN_NAME_ID,
            COLUMN_NAME_PRESSUREUNIT,
            COLUMN_NAME_PROJECTNUMBER,
            COLUMN_NAME_STARTTIMEMEASUREMNT,
            COLUMN_NAME_TEMPERATUREUNIT,
            COLUMN_NAME_TESTERNAME,
            COLUMN_NAME_DATE,
            COLUMN_NAME_PRESSUREVALUES,
            COLUMN_NAME_TEMPERATUREVALUES,
            COLUMN_NAME_MEASUREMENTMODE,
            COLUMN_NAME_TEMPERATUREVALUESISNEGATIVE,
            COLUMN_NAME_SERIALNUMBER,
            COLUMN_NAME_WERKSTOFFE,
            COLUMN_NAME_PRUEFVERFAHREN,
            COLUMN_NAME_GASTYPE
        };

        /**
         * Each type carries a leading space for concatenation. SQLite maps these declared types to
         * affinities: INT2 and INTEGER get integer affinity, FLOAT gets real, and the VARCHAR
         * types get text.
         */
        private static final String FLOAT_TYPE = " FLOAT";
        private static final String INT2_TYPE = " INT2";
        private static final String INTEGER_TYPE = " INTEGER";
        private static final String TEXT_TYPE = " TEXT";
        /**
         * SQLite does not enforce the length given in VARCHAR(n), so longer strings are stored
         * whole.
         */
        private static final String VARCHAR32_TYPE = " VARCHAR(32)";
        private static final String VARCHAR50_TYPE = " VARCHAR(50)";
        private static final String VARCHAR16_TYPE = " VARCHAR(16)";
        private static final String VARCHAR24_TYPE = " VARCHAR(24)";
        private static final String VARCHAR10_TYPE = " VARCHAR(10)";
        private static final String BLOB_TYPE = " BLOB";
        private static final String VARCHAR8_TYPE = " VARCHAR(8)";
        private static final String COMMA_SEP = ",";
        /**
         * Builds "CREATE TABLE Measurement (_id INTEGER PRIMARY KEY AUTOINCREMENT,anpasszeitIST
         * FLOAT,anpasszeitSOLL INT2,..." up to "gasArt INT2 )". Queries name their columns through
         * allColumns, so the order here does not set cursor positions, but a column added to
         * allColumns must also be added here or queries fail.
         */
        static final String SQL_CREATE_ENTRIES =
                "CREATE TABLE " + MeasurementEntry.TABLE_NAME + " (" +
                        MeasurementEntry.COLUMN_NAME__ID + " INTEGER PRIMARY KEY AUTOINCREMENT" +
                        COMMA_SEP + MeasurementEntry.COLUMN_NAME_ANPASSZEITIST + FLOAT_TYPE +
                        COMMA_SEP + MeasurementEntry.COLUMN_NAME_ANPASSZEITSOLL + INT2_TYPE +
                        COMMA_SEP + MeasurementEntry.COLUMN_NAME_TESTTIMEIST + FLOAT_TYPE +
                        COMMA_SEP + MeasurementEntry.COLUMN_NAME_PRESSUREUNITID + INT2_TYPE +
                        COMMA_SEP + MeasurementEntry.COLUMN_NAME_TEMPERATUREUNITID + INT2_TYPE +
                        COMMA_SEP + MeasurementEntry.COLUMN_NAME_TESTTIMESOLL + INT2_TYPE +
                        COMMA_SEP + MeasurementEntry.COLUMN_NAME_ADDRESSID + INTEGER_TYPE +
                        COMMA_SEP + MeasurementEntry.COLUMN_NAME_TESTERID + INTEGER_TYPE +
                        COMMA_SEP + MeasurementEntry.COLUMN_NAME_TIMECYCLE + INT2_TYPE +
                        COMMA_SEP + MeasurementEntry.COLUMN_NAME_LOSTQUANT + FLOAT_TYPE +
                        COMMA_SEP + MeasurementEntry.COLUMN_NAME_PIPEDIAMETER + FLOAT_TYPE +
                        COMMA_SEP + MeasurementEntry.COLUMN_NAME_PIPELENGTH + INT2_TYPE +
                        COMMA_SEP + MeasurementEntry.COLUMN_NAME_PRESSURESOLL + FLOAT_TYPE +
                        COMMA_SEP + MeasurementEntry.COLUMN_NAME_PRUEFKRITIST + FLOAT_TYPE +
                        COMMA_SEP + MeasurementEntry.COLUMN_NAME_PRUEFKRITSOLL + FLOAT_TYPE +
                        COMMA_SEP + MeasurementEntry.COLUMN_NAME_WATREREFILL + FLOAT_TYPE +
                        COMMA_SEP + MeasurementEntry.COLUMN_NAME_COMMENT + VARCHAR32_TYPE +
                        COMMA_SEP + MeasurementEntry.COLUMN_NAME_COSTUMERNAME + VARCHAR50_TYPE +
                        COMMA_SEP + MeasurementEntry.COLUMN_NAME_CUSTOMERSTREET + VARCHAR50_TYPE +
                        COMMA_SEP + MeasurementEntry.COLUMN_NAME_CUSTOMERPOSTALCODE + VARCHAR10_TYPE +
                        COMMA_SEP + MeasurementEntry.COLUMN_NAME_CUSTOMERCITY + VARCHAR50_TYPE +
                        COMMA_SEP + MeasurementEntry.COLUMN_NAME_CUSTOMERADDITIONALTEXT + VARCHAR50_TYPE +
                        COMMA_SEP + MeasurementEntry.COLUMN_NAME_ID + TEXT_TYPE +
                        COMMA_SEP + MeasurementEntry.COLUMN_NAME_PRESSUREUNIT + VARCHAR50_TYPE +
                        COMMA_SEP + MeasurementEntry.COLUMN_NAME_PROJECTNUMBER + VARCHAR16_TYPE +
                        COMMA_SEP + MeasurementEntry.COLUMN_NAME_STARTTIMEMEASUREMNT + TEXT_TYPE +
                        COMMA_SEP + MeasurementEntry.COLUMN_NAME_TEMPERATUREUNIT + VARCHAR50_TYPE +
                        COMMA_SEP + MeasurementEntry.COLUMN_NAME_TESTERNAME + VARCHAR24_TYPE +
                        COMMA_SEP + MeasurementEntry.COLUMN_NAME_DATE + INTEGER_TYPE +
                        COMMA_SEP + MeasurementEntry.COLUMN_NAME_PRESSUREVALUES + BLOB_TYPE +
                        COMMA_SEP + MeasurementEntry.COLUMN_NAME_TEMPERATUREVALUES + BLOB_TYPE +
                        COMMA_SEP + MeasurementEntry.COLUMN_NAME_MEASUREMENTMODE + INT2_TYPE +
                        COMMA_SEP + MeasurementEntry.COLUMN_NAME_TEMPERATUREVALUESISNEGATIVE + BLOB_TYPE +
                        COMMA_SEP + MeasurementEntry.COLUMN_NAME_SERIALNUMBER + VARCHAR8_TYPE +
                        COMMA_SEP + MeasurementEntry.COLUMN_NAME_WERKSTOFFE + INT2_TYPE +
                        COMMA_SEP + MeasurementEntry.COLUMN_NAME_PRUEFVERFAHREN + INT2_TYPE +
                        COMMA_SEP + MeasurementEntry.COLUMN_NAME_GASTYPE + INT2_TYPE +
                        " )";

        /**
         * The helper's onUpgrade runs this before onCreate, which discards every stored
         * measurement.
         */
        static final String SQL_DELETE_ENTRIES =
                "DROP TABLE IF EXISTS " + MeasurementEntry.TABLE_NAME;
    }
}
