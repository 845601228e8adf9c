/*
 * Renders one Measurement into an A4 PDF report on a background thread, saves it under RoDATA_App
 * on external storage, and reports the saved path through OnPDFProcessFinished. The constructor
 * derives mode flags from measurementModeID and builds every Paint. doInBackground then loops over
 * pages, drawing the header, the mode-specific body and the footer on each. The body comes from
 * drawGebrauch (a one-page layout) or from drawAnother, which draws the summary on pages 1–2 and
 * hands value tables to drawValues and drawHeadersOfValueTables. pageNumber and drawedItemsCount
 * are fields shared between those calls, so pages must be drawn in ascending order on one
 * instance. Any failure ends the run with a single space as the published path.
 */
package helper;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.Toast;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.rothenberger.rodatamobile.R;

import priretor.CompanyAddress;
import priretor.Measurement;
import priretor.MeasurementMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.concurrent.FutureTask;

// AsyncTask<TypeOfVarArgParams , ProgressValue , ResultValue>
public class PdfGenerationTask extends AsyncTask<Bitmap, String, String> {

    /**
     * Log tag used only when reporting whether createNewFile made a new file.
     */
    private static final String TAG = "PdfGenerationTask";
    /**
     * The six flags below are fixed in the constructor from measurementModeID. Together they
     * choose the layout: any of them sends every page to drawGebrauch. All except isFestigkeit
     * also force a one-page document.
     */
    private final boolean isGebrauchItIndiretto;
    private final boolean isGebrauchItDiretto;
    private final boolean isGebrauchG600;
    private final boolean isGebrauchVP952;
    private final boolean isGebrauchGK63;
    private final boolean isFestigkeit;
    private final MeasurementMode mode;
    /**
     * Page count requested by the caller. doInBackground ignores it for the five single-page modes
     * and uses it unchanged for everything else, including isFestigkeit.
     */
    private final int mPageCount;
    /**
     * Line chart drawn on page 1 of drawAnother when doInBackground gets a null bitmap. mChartBar
     * plays the same role for drawGebrauch.
     */
    private final LineChart mChart;
    private final BarChart mChartBar;
    private final Measurement measurement;
    /**
     * When false, drawValues copies both arrays from index anpasszeitIST / timeCycle onward,
     * dropping sepIndex rows, and times start at 0. When true, the full arrays are shown and
     * adjust-phase rows get negative times.
     */
    private final boolean displayAnpass;
    /**
     * Either the calling fragment or, when no fragment is given, the activity. The cast in the
     * constructor throws ClassCastException if that object does not implement
     * OnPDFProcessFinished.
     */
    private final OnPDFProcessFinished mCallBack;
    /**
     * Source of assets, string resources, the package manager and the UI thread used for toasts
     * and chart layout.
     */
    private final Activity activity;
    private final SettingsPreferences prefs;
    /**
     * This counter survives across pages. It starts at 0 and is raised once per value row drawn
     * with the adjust phase shown.
     */
    private int drawedItemsCount = 0;
    /**
     * Set by doInBackground before each page is drawn and read by drawFooter for the page label,
     * so the footer always shows the 1-based loop index.
     */
    private int pageNumber = 0;
    /**
     * The Paints below are built once in prepareFontsAndStrings and shared by all pages. Each name
     * gives the face and the text size in PDF points; the page is about 595 by 841 points.
     */
    private Paint pntArial10Bold;
    private Paint pntArial8;
    private Paint pntArial6;
    private Paint pntArial10;
    private Paint pntArial10Centered;
    private Paint pntTahoma12;
    private Paint pntArial12WhiteCentered;
    /**
     * Holds a single space until doInBackground picks a file. It falls back to a single space on
     * any failure. onProgressUpdate reads this field rather than its argument, so the field must
     * be set before publishProgress.
     */
    private String pdfPath = " ";
    private Paint pntArialBold18;
    /**
     * Comment texts that mark a failed test. drawGebrauch compares measurement.comment with these
     * by exact equality. On a match it blanks the lost-quantity values and prints the comment in
     * 18-point bold.
     */
    private ArrayList<String> testInvalidStrings = new ArrayList<>(Arrays.asList("Prüfung ungültig", "Esame non valido"));

    /**
     * Constructor
     *
     * @param doc measurement to render.
     */
    public PdfGenerationTask(Activity act, Measurement doc, int pageCount, LineChart lineChart, BarChart gebrauchBarChart, Fragment caller, boolean checkAnpass) {
        // measurement information
        this.activity = act;
        // The measurement must be stored first: every flag below, and the mode object, is derived
        // from its measurementModeID.
        this.measurement = doc;
        // ID 28 sets both this flag and isGebrauchItDiretto. In drawGebrauch that mode is rated by
        // the ItDiretto thresholds and still gets the askGasProvider line reserved for
        // isGebrauchG600.
        this.isGebrauchG600 = this.measurement.measurementModeID == 6 || this.measurement.measurementModeID == 28;
        this.isGebrauchVP952 = this.measurement.measurementModeID == 7;
        // IDs 23 and 24 share the GK63 rating strings in drawGebrauch.
        this.isGebrauchGK63 = this.measurement.measurementModeID == 23 || this.measurement.measurementModeID == 24;
        this.isGebrauchItDiretto = this.measurement.measurementModeID == 28;
        this.isGebrauchItIndiretto = this.measurement.measurementModeID == 27;
        // IDs 14, 16 and 19 use the drawGebrauch layout with pressure results instead of gas type
        // and lost quantity. Unlike the other five flags, this one does not cap the page count at
        // 1.
        this.isFestigkeit = this.measurement.measurementModeID == 14 || this.measurement.measurementModeID == 16 || this.measurement.measurementModeID == 19;

        // prefs
        this.prefs = new SettingsPreferences(this.activity);

        // init mode
        this.mode = new MeasurementMode(this.measurement.measurementModeID, activity);

        // page count
        this.mPageCount = pageCount;

        // call back view
        if (caller == null) {
            // With no fragment, the hosting activity receives the status callbacks.
            this.mCallBack = (OnPDFProcessFinished) this.activity;
        } else {
            this.mCallBack = (OnPDFProcessFinished) caller;
        }

        // chart
        this.mChart = lineChart;
        // The bar chart is only used by drawGebrauch, the line chart only by drawAnother page 1.
        this.mChartBar = gebrauchBarChart;

        // show anpass values
        this.displayAnpass = checkAnpass && (this.measurement.measurementModeID == 1
                || this.measurement.measurementModeID == 2
                || this.measurement.measurementModeID == 3
                || this.measurement.measurementModeID == 4
                || this.measurement.measurementModeID == 10
                || this.measurement.measurementModeID == 15
                || this.measurement.measurementModeID == 17
                || this.measurement.measurementModeID == 20
                || this.measurement.measurementModeID == 22);

        // prepare
        prepareFontsAndStrings();
    }

    /**
     * Prepare Fonts
     */
    private void prepareFontsAndStrings() {

        // regular font
        Typeface tfArial = Typeface.createFromAsset(this.activity.getAssets(), "arial.ttf");
        // NORMAL and BOLD variants are derived from the arial.ttf asset, so all Arial paints share
        // one loaded typeface.
        Typeface tfNormal = Typeface.create(tfArial, Typeface.NORMAL);
        // The 8-point paint carries almost all labels and values in both body layouts and in the
        // value tables.
        this.pntArial8 = new Paint();
        this.pntArial8.setTextAlign(Paint.Align.LEFT);
        this.pntArial8.setColor(Color.BLACK);
        this.pntArial8.setTextSize(8);
        this.pntArial8.setTypeface(tfNormal);
        this.pntArial8.setFlags(Paint.ANTI_ALIAS_FLAG);
        // setFlags replaces the whole flag set with ANTI_ALIAS_FLAG, and setAntiAlias then sets
        // the same bit again. The same pair is repeated for each Paint.
        this.pntArial8.setAntiAlias(true);

        // The 6-point paint is used only by drawFooter for the version, report date, page and
        // serial number lines.
        this.pntArial6 = new Paint();
        this.pntArial6.setTextAlign(Paint.Align.LEFT);
        this.pntArial6.setColor(Color.BLACK);
        this.pntArial6.setTextSize(6);
        this.pntArial6.setTypeface(tfNormal);
        this.pntArial6.setFlags(Paint.ANTI_ALIAS_FLAG);
        this.pntArial6.setAntiAlias(true);

        // The 10-point regular paint draws the four company address lines in drawHeader.
        this.pntArial10 = new Paint();
        this.pntArial10.setTextAlign(Paint.Align.LEFT);
        this.pntArial10.setColor(Color.BLACK);
        this.pntArial10.setTextSize(10);
        this.pntArial10.setTypeface(tfNormal);
        this.pntArial10.setFlags(Paint.ANTI_ALIAS_FLAG);
        this.pntArial10.setAntiAlias(true);

        // Centered alignment makes the x passed to drawText the middle of the text. drawFooter
        // uses it to center the tester name under the signature line.
        this.pntArial10Centered = new Paint();
        this.pntArial10Centered.setTextAlign(Paint.Align.CENTER);
        this.pntArial10Centered.setColor(Color.BLACK);
        this.pntArial10Centered.setTextSize(10);
        this.pntArial10Centered.setTypeface(tfNormal);
        this.pntArial10Centered.setFlags(Paint.ANTI_ALIAS_FLAG);
        this.pntArial10Centered.setAntiAlias(true);

        // bold fonts
        Typeface tfBold = Typeface.create(tfArial, Typeface.BOLD);

        // The 18-point bold paint is used only for a comment found in testInvalidStrings.
        this.pntArialBold18 = new Paint();
        this.pntArialBold18.setTextAlign(Paint.Align.LEFT);
        this.pntArialBold18.setColor(Color.BLACK);
        this.pntArialBold18.setTextSize(18);
        this.pntArialBold18.setTypeface(tfBold);
        this.pntArialBold18.setFlags(Paint.ANTI_ALIAS_FLAG);
        this.pntArialBold18.setAntiAlias(true);

        // The 10-point bold paint draws the askGasProvider notice for isGebrauchG600.
        this.pntArial10Bold = new Paint();
        this.pntArial10Bold.setTextAlign(Paint.Align.LEFT);
        this.pntArial10Bold.setColor(Color.BLACK);
        this.pntArial10Bold.setTextSize(10);
        this.pntArial10Bold.setTypeface(tfBold);
        this.pntArial10Bold.setFlags(Paint.ANTI_ALIAS_FLAG);
        this.pntArial10Bold.setAntiAlias(true);

        // tahome font
        Typeface tfTahoma = Typeface.createFromAsset(this.activity.getAssets(), "Tahoma.ttf");
        // Tahoma is loaded from its own asset. Only its bold variant is used, for the app name box
        // and the report title in drawHeader.
        Typeface tfTahomaBold = Typeface.create(tfTahoma, Typeface.BOLD);

        // No text alignment is set here, so this paint keeps Paint's default LEFT alignment.
        this.pntTahoma12 = new Paint();
        this.pntTahoma12.setColor(Color.BLACK);
        this.pntTahoma12.setTextSize(12);
        this.pntTahoma12.setTypeface(tfTahomaBold);
        this.pntTahoma12.setAntiAlias(true);

        // White centered text for the captions on the black bars drawn by fillRect. Callers pass
        // the bar's horizontal center as x.
        this.pntArial12WhiteCentered = new Paint();
        this.pntArial12WhiteCentered.setTextAlign(Paint.Align.CENTER);
        this.pntArial12WhiteCentered.setColor(Color.WHITE);
        this.pntArial12WhiteCentered.setTextSize(12);
        this.pntArial12WhiteCentered.setTypeface(tfBold);
        this.pntArial12WhiteCentered.setFlags(Paint.ANTI_ALIAS_FLAG);
        this.pntArial12WhiteCentered.setAntiAlias(true);
    }

    /**
     * Execute task.
     *
     * @return result.
     */
    @Override
    protected String doInBackground(Bitmap... params) {

        // define pdf document
        PdfDocument document = new PdfDocument();

        // pages count
        final int count;
        // These five modes always produce exactly one page whatever mPageCount says. isFestigkeit
        // is absent here, so it keeps mPageCount pages, each drawn by drawGebrauch.
        if (this.isGebrauchVP952 || this.isGebrauchG600 || this.isGebrauchGK63 || this.isGebrauchItDiretto || this.isGebrauchItIndiretto) {
            count = 1;
        } else {
            // For other modes the caller's count decides how many pages are drawn. Page 1 holds
            // the chart, page 2 the first 81 value rows, and each later page up to 174 more.
            count = this.mPageCount;
        }
        // Pages are numbered from 1 because drawAnother picks its layout by page number (page < 3,
        // page == 1). The PDF page info also takes this index.
        for (int i = 1; i <= count; i++) {

            // current page number
            this.pageNumber = i;

            // crate a page description
            PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder((int) 595.224, (int) 841.824, i).create();

            // start a page
            PdfDocument.Page page = document.startPage(pageInfo);

            // get a canvas
            Canvas canvas = page.getCanvas();

            // draw header
            int currentY = this.drawHeader(canvas, 0);

            // draw measurement items
            if (this.isGebrauchG600 || this.isGebrauchVP952 || this.isFestigkeit || this.isGebrauchGK63 || this.isGebrauchItDiretto || this.isGebrauchItIndiretto) {
                // params[0] is read for every page, so execute must be given at least one
                // argument, possibly null. A null bitmap makes the body render the chart view
                // itself. When drawing fails, the open page is finished and the document closed. A
                // single space is then stored, published and returned, and no file is written.
                if (!this.drawGebrauch(canvas, currentY, params[0])) {
                    // Finishing the page first keeps close() from running while a page is still
                    // open.
                    document.finishPage(page);
                    document.close();
                    // The field is reset before publishing because onProgressUpdate stores the
                    // field, not the published string.
                    pdfPath = " ";
                    publishProgress(" ");
                    return " ";
                }
            } else {
                // drawAnother gets the page index to choose between the summary layout (pages 1–2)
                // and the plain value table (page 3 onward).
                if (!this.drawAnother(canvas, currentY, i, params[0])) {
                    document.finishPage(page);
                    document.close();
                    pdfPath = " ";
                    publishProgress(" ");
                    return " ";
                }
            }

            // draw footer data
            this.drawFooter(canvas);

            // finish a page
            document.finishPage(page);
        }

        // prepare pdf file
        SimpleDateFormat format = new SimpleDateFormat("ddMMyyyy_HH_mm_ss", Locale.getDefault());
        // The timestamp has one-second resolution, so two reports made within the same second get
        // the same file name.
        String currentDateTime = format.format(Calendar.getInstance().getTime());
        // The file name is the localized measurementString resource, an underscore and the
        // timestamp, with the .pdf extension.
        String fName = this.activity.getString(R.string.measurementString) + "_" + currentDateTime + ".pdf";
        // The RoDATA_App directory must already exist. createNewFile throws IOException otherwise;
        // then, as for any failed write, a single space is published and returned.
        File file = new File(Environment.getExternalStorageDirectory() + "/RoDATA_App/" + fName);
        // The path is recorded before writing so that the catch block below can replace it with a
        // single space on failure.
        pdfPath = file.getPath();

        // createNewFile, the stream constructor, writeTo and close can each throw IOException. All
        // of them end in the same catch.
        try {

            // create new file
            boolean isNewFileCreated = file.createNewFile();

            // logg it
            Log.d(TAG, "new file created: " + isNewFileCreated);

            // initialize output stream
            OutputStream fOut = new FileOutputStream(file);

            // The inner finally closes the stream even when writeTo fails. The exception still
            // propagates to the outer catch, which clears pdfPath.
            try {
                // now write the pdf document files
                document.writeTo(fOut);
            } finally {
                // close output stream
                fOut.close();
            }

        } catch (IOException e) {
            // logg it
            e.printStackTrace();
            // On failure the document is still closed and the single space is both published and
            // returned, as with a drawing failure.
            pdfPath = " ";
        }

        // close document
        document.close();

        // publish progress
        publishProgress(pdfPath);

        // return a result
        return pdfPath;
    }

    /**
     * Draw Header
     */
    private int drawHeader(Canvas canvas, int currentY) {

        // logo
        if (this.prefs.getIsLogoSaved()) {
            // target file
            File fLogo = new File(this.prefs.getLogoName());
            // read logo
            Bitmap bitmapLogo = BitmapFactory.decodeFile(fLogo.getAbsolutePath());
            // define where to store; a deleted or unreadable logo file is left out
            if (bitmapLogo != null)
                canvas.drawBitmap(bitmapLogo, null, new RectF(20, 8, 220, 38), new Paint());
        }
        // app info block
        fillRect(canvas, canvas.getWidth() - 85 - 35, currentY, canvas.getWidth() - 35, currentY + 19, Color.LTGRAY);
        // The gray box is 85 points wide and ends 35 points from the right edge. The app name
        // starts 5 points inside it, with its baseline at 15 within the 19-point box.
        canvas.drawText(this.activity.getString(R.string.app_name), canvas.getWidth() - 85 - 30, currentY + 15, this.pntTahoma12);
        // draw title
        currentY += 58;
        canvas.drawText(this.mode.stringForPDF, 25 + 13, currentY, this.pntTahoma12);
        // separator between title
        currentY += 5;
        Paint pntBlack = new Paint();
        pntBlack.setColor(Color.BLACK);
        // The rule spans from x 30 to 35 points before the right edge, the same right margin as
        // the app name box.
        canvas.drawLine(25 + 5, currentY, canvas.getWidth() - 35, currentY, pntBlack);
        // company address
        CompanyAddress compAdress = new CompanyAddress(this.prefs.getCompanyName(),
                this.prefs.getCompanyName2(),
                this.prefs.getStreet(),
                this.prefs.getPostalCode(),
                this.prefs.getCity());
        // The address lines come from preferences at draw time, so each page reflects the current
        // settings. Lines that are empty leave a blank gap.
        currentY += 10;
        canvas.drawText(compAdress.name1, 25 + 13, currentY, this.pntArial10);
        currentY += 12;
        canvas.drawText(compAdress.name2, 25 + 13, currentY, this.pntArial10);
        currentY += 12;
        canvas.drawText(compAdress.Street, 25 + 13, currentY, this.pntArial10);
        currentY += 12;
        canvas.drawText((compAdress.PostalCode + " " + compAdress.City), 25 + 13, currentY, this.pntArial10);

        // The returned value is the baseline of the last address line. The body adds its own
        // offsets to it.
        return currentY;
    }

    /**
     * Draw Another
     */
    private boolean drawAnother(Canvas canvas, int headerY, int page, Bitmap image) {
        // All positions below are offsets from headerY, normally 109. With a page width of 595,
        // (width - 80) / 2 is 257 by integer division. The left column therefore spans x 30–287,
        // the right column 302–559, and full-width bars 30–560.
        int currentY = headerY;
        // Height of every black caption bar, also used to place boxes directly under their
        // captions.
        int chartHeightStart = 25;
        int startX;
        int startY;
        // time format
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        // Every block is placed from here: with headerY 109 the caption bars start at y 119.
        currentY += 10;
        // draw containers
        if (page < 3) {
            // Pages 1 and 2 carry the full summary (customer, test data, pressures, result,
            // comment) plus either the chart or the first value table. Later pages go to the final
            // else and show only a value table.
            startX = 25 + 5;
            // customer data container
            fillRect(canvas, startX, currentY, startX + (canvas.getWidth() - 80) / 2, currentY + chartHeightStart, Color.BLACK);
            // measurements data container
            fillRect(canvas, startX + (canvas.getWidth() - 80) / 2 + 15, currentY, startX + (canvas.getWidth() - 80) / 2 + 15 + (canvas.getWidth() - 80) / 2, currentY + chartHeightStart, Color.BLACK);
            // pressure data container
            startY = currentY + 25 + 70;
            // startY is currentY + 95, i.e. 214 in the traced case. The pressure caption bar then
            // spans 222–247 and the result caption bar 262–287, 40 points lower and in the right
            // column.
            fillRect(canvas, startX, startY + 3 + 5, startX + (canvas.getWidth() - 80) / 2, startY + 3 + 5 + 25, Color.BLACK);
            // measurements result data container
            fillRect(canvas, startX + (canvas.getWidth() - 80) / 2 + 15, startY + 40 + 3 + 5, startX + (canvas.getWidth() - 80) / 2 + 15 + (canvas.getWidth() - 80) / 2, startY + 40 + 3 + 5 + 25, Color.BLACK);
            // comment container
            startY = startY + 3 + 5 + 25 + 90 + 10;
            // The comment bar starts at 214 + 3 + 5 + 25 + 90 + 10 = 347 in the traced case and
            // spans the full width.
            fillRect(canvas, startX, startY, startX + canvas.getWidth() - 80 + 15, startY + 25, Color.BLACK);
            canvas.drawText(this.activity.getString(R.string.commentString), (startX + (canvas.getWidth() - 80 + 15) / 2), startY + 15, this.pntArial12WhiteCentered);
            canvas.drawText(this.measurement.comment, startX + 5, startY + 10 + 25, this.pntArial8);
            startY = 50 + startY + 25;
            // chart container
            fillRect(canvas, startX, startY, startX + canvas.getWidth() - 80 + 15, startY + 25, Color.BLACK);
            // Page 1 captions the chart area, page 2 the value table; both use the bar placed at
            // startY, 422 in the traced case.
            String chartString = page == 1 ? this.activity.getString(R.string.pressureTempGrafikString) : this.activity.getString(R.string.pressureTempTableString);
            canvas.drawText(chartString, (startX + (canvas.getWidth() - 80 + 15) / 2), startY + 15, this.pntArial12WhiteCentered);
            // The chart is only drawn on page 1. The rectangle runs from startY + 40 to startY +
            // 315 (462–737 in the traced case) and is 5 points wider than the bars.
            if (page == 1) {
                // A bitmap from the caller takes priority. Only without one is the live chart view
                // rendered here.
                if (image == null) {
                    // draw chart image
                    int counter = 0;
                    // counter records how many steps finished before an exception, so the handlers
                    // can tell where it failed. It is 2 when the cache was built but
                    // getChartBitmap threw IllegalArgumentException. It is 4 only when the bitmap
                    // was drawn.
                    try {
                        this.mChart.setDrawingCacheEnabled(true);
                        ++counter;
                        this.mChart.buildDrawingCache(true);
                        ++counter;
                        Bitmap cacheBitmap = this.mChart.getChartBitmap();
                        ++counter;
                        canvas.drawBitmap(cacheBitmap, null, new RectF(startX, startY + 25 + 15, startX + canvas.getWidth() - 80 + 20, startY + 25 + 200 + 90), new Paint());
                        ++counter;
                        this.mChart.setDrawingCacheEnabled(false);
                    } catch (IllegalArgumentException exc) {
                        // Only an IllegalArgumentException thrown while fetching the chart bitmap
                        // triggers a retry. The chart is laid out at 1600 by 1063 and fetched once
                        // more. Failures at any other step end the page.
                        if (counter == 2) {
                            try {
                                // runOnUiThread only posts the layout when called from this
                                // background thread, so the retry below waits for it to run.
                                FutureTask<Void> layout = new FutureTask<>(new Runnable() {
                                    public void run() {
                                        // layout must run on the UI thread because it changes the
                                        // view. The FutureTask lets this background thread wait
                                        // for it.
                                        mChart.layout(0, 0, 1600, 1063);
                                    }
                                }, null);
                                this.activity.runOnUiThread(layout);
                                // get() blocks until the UI thread has run the layout. An
                                // exception thrown inside run surfaces as ExecutionException and
                                // reaches the catch below.
                                layout.get();
                                Bitmap cacheBitmap = this.mChart.getChartBitmap();
                                canvas.drawBitmap(cacheBitmap, null, new RectF(startX, startY + 25 + 15, startX + canvas.getWidth() - 80 + 20, startY + 25 + 200 + 90), new Paint());
                                // The retry path leaves counter at 2, so the finally block turns
                                // the drawing cache off a second time.
                                this.mChart.setDrawingCacheEnabled(false);
                            } catch (Exception ignored) {
                                // Toasts must be shown from the UI thread, hence runOnUiThread
                                // even for this message.
                                this.activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        Toast.makeText(activity.getBaseContext(), "Unable to Creat PDF\nPlease try again!", Toast.LENGTH_LONG).show();
                                    }
                                });
                                // Returning false makes doInBackground finish the page, close the
                                // document and publish a single space.
                                return false;
                            }
                        } else {
                            // The counter is copied to a final local so the anonymous Runnable can
                            // capture it. The toast then shows the step reached, e.g. "1: Unable
                            // to Creat PDF" when buildDrawingCache failed.
                            final int finalCounter = counter;
                            this.activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(activity.getBaseContext(), finalCounter + ": Unable to Creat PDF\nPlease try again!", Toast.LENGTH_LONG).show();
                                }
                            });
                            // Any IllegalArgumentException outside the bitmap step also aborts the
                            // PDF.
                            return false;
                        }
                    } catch (Exception ignored) {
                        // Exceptions other than IllegalArgumentException abort without a retry and
                        // without the step number in the message.
                        this.activity.runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(activity.getBaseContext(), "Unable to Creat PDF\nPlease try again!", Toast.LENGTH_LONG).show();
                            }
                        });
                        return false;
                    } finally {
                        // On full success the try block already disabled the cache (counter 4). On
                        // every other exit, including the early returns, the cache is turned off
                        // here.
                        if (counter != 4) {
                            this.mChart.setDrawingCacheEnabled(false);
                        }
                    }
                } else {
                    // The caller's bitmap is scaled into the same rectangle the chart view would
                    // use.
                    canvas.drawBitmap(image, null, new RectF(startX, startY + 25 + 15, startX + canvas.getWidth() - 80 + 20, startY + 25 + 200 + 90), new Paint());
                }
            } else {
                // Page 2 puts the first value table under its caption bar at startY.
                this.drawValues(canvas, startY, page);
            }
            // texts
            currentY += 10;
            // The caption is centered at startX + 257 / 2 = 158. Its baseline is at currentY + 8
            // (137 in the traced case), inside the 119–144 bar.
            canvas.drawText(this.activity.getString(R.string.customerData), startX + ((canvas.getWidth() - 80) / 2 / 2), currentY + 8, this.pntArial12WhiteCentered);
            // This returns currentY to the bottom of the caption bar (144 in the traced case),
            // where the open-topped containers start.
            currentY = currentY - 10 + chartHeightStart;
            this.drawContainer(canvas, startX, currentY, startX + (canvas.getWidth() - 80) / 2, currentY + 70 + 3, false);
            // The right caption is centered at 302 + 128 = 430, with the same baseline as the left
            // one (144 - 15 + 8 = 137).
            canvas.drawText(this.activity.getString(R.string.measurementDataString), startX + (canvas.getWidth() - 80) / 2 + 15 + ((canvas.getWidth() - 80) / 4), currentY - 15 + 8, this.pntArial12WhiteCentered);
            // The right container reaches 113 points down (to 257 in the traced case), 40 points
            // deeper than the customer box, to hold the longer test data list.
            this.drawContainer(canvas, startX + (canvas.getWidth() - 80) / 2 + 15, currentY, startX + (canvas.getWidth() - 80) / 2 + 15 + (canvas.getWidth() - 80) / 2, currentY + 110 + 3, false);
            // The baseline is 144 + 10 + 70 + 3 + 5 + 8 = 240, inside the pressure caption bar at
            // 222–247.
            canvas.drawText(this.activity.getString(R.string.pressureAndTempString), startX + ((canvas.getWidth() - 80) / 4), currentY + 10 + 70 + 3 + 5 + 8, this.pntArial12WhiteCentered);
            // The pressure container spans 247–340 in the traced case, starting at the bottom of
            // its caption bar.
            this.drawContainer(canvas, startX, currentY + chartHeightStart + 3 + 70 + 5, startX + (canvas.getWidth() - 80) / 2, currentY + chartHeightStart + 3 + 70 + 5 + 90 + 3, false);
            // The baseline is 280, inside the result caption bar at 262–287.
            canvas.drawText(this.activity.getString(R.string.measurementResultString), startX + (canvas.getWidth() - 80) / 2 + 15 + ((canvas.getWidth() - 80) / 4), currentY + 10 + 110 + 3 + 5 + 8, this.pntArial12WhiteCentered);
            // The result container spans 287–340, ending level with the pressure container.
            this.drawContainer(canvas, startX + (canvas.getWidth() - 80) / 2 + 15, currentY + chartHeightStart + 3 + 110 + 5, startX + (canvas.getWidth() - 80) / 2 + 15 + (canvas.getWidth() - 80) / 2, currentY + chartHeightStart + 3 + 110 + 5 + 50 + 3, false);
            // draw texts
            currentY += 10;
            // With width 595: customer values start at 64 + leftOffset = 124, test-data labels at
            // 312, and test-data values at 312 + 40 + 64 = 416.
            int valueStartXCust = (canvas.getWidth() - 80) / 8;
            int valueStartX = startX + (canvas.getWidth() - 80) / 2 + 15 + 10;
            int valueStartXMess = valueStartX + 40 + (canvas.getWidth() - 80) / 8;
            int leftOffset = 60;
            // The first customer row baseline is 154 in the traced case, the same y as infoY
            // below, so both columns start level.
            canvas.drawText(this.activity.getString(R.string.customerString) + ":", startX + 8, currentY, this.pntArial8);
            canvas.drawText(this.measurement.customerName, valueStartXCust + leftOffset, currentY, this.pntArial8);
            currentY += 10;
            // This row has a label only.
            canvas.drawText(this.activity.getString(R.string.telString) + ":", startX + 8, currentY, this.pntArial8);
            currentY += 10;
            canvas.drawText(this.activity.getString(R.string.addressString) + ":", startX + 8, currentY, this.pntArial8);
            canvas.drawText(this.measurement.customerStreet, valueStartXCust + leftOffset, currentY, this.pntArial8);
            currentY += 10;
            canvas.drawText((this.measurement.customerPostalCode + " " + this.measurement.customerCity), valueStartXCust + leftOffset, currentY, this.pntArial8);
            currentY += 10;
            // The testing address row takes its values from the customer street, postal code and
            // city.
            canvas.drawText(this.activity.getString(R.string.testintgAddress), startX + 8, currentY, this.pntArial8);
            canvas.drawText(this.measurement.customerStreet, valueStartXCust + leftOffset, currentY, this.pntArial8);
            currentY += 8;
            canvas.drawText((this.measurement.customerPostalCode + " " + this.measurement.customerCity), valueStartXCust + leftOffset, currentY, this.pntArial8);
            currentY += 12;
            canvas.drawText(this.activity.getString(R.string.strDate), startX + 8, currentY, this.pntArial8);
            canvas.drawText(measurement.startTimeMeasuremnt, valueStartXCust + leftOffset, currentY, this.pntArial8);
            // measurement information
            final int infoY = headerY + 10 + 10 + chartHeightStart;
            currentY = infoY;
            canvas.drawText(this.activity.getString(R.string.testerString) + ":", valueStartX, currentY, this.pntArial8);
            canvas.drawText(this.measurement.testerName, valueStartXMess, currentY, this.pntArial8);
            currentY += 10;
            canvas.drawText(this.activity.getString(R.string.testString) + ":", valueStartX, currentY, this.pntArial8);
            // The short test name may be split over two lines. The project number row follows it,
            // at infoY + 20 or infoY + 30 depending on whether a split happened.
            String operatingPressureText = this.mode.measurementShortName;
            int indexOfKlammer = operatingPressureText.indexOf("(", 0);
            String lang = prefs.getLanguage();
            // For mode 11 in Italian, the name is split at the first space at or after its middle.
            // For a 20-character name the search starts at index 10, and the space itself is
            // dropped.
            if (measurement.measurementModeID == 11 && lang.equals("it")) {
                int x = operatingPressureText.length();
                int SpacePosition = operatingPressureText.indexOf(" ", x / 2);
                String firstStr = operatingPressureText.substring(0, SpacePosition);
                String SecondStr = operatingPressureText.substring(SpacePosition + 1, x);
                canvas.drawText(firstStr, valueStartXMess, currentY, this.pntArial8);
                currentY += 10;
                canvas.drawText(SecondStr, valueStartXMess, currentY, this.pntArial8);
                currentY += 10;
                canvas.drawText(this.activity.getString(R.string.projectNumberString) + ":", valueStartX, currentY, this.pntArial8);
                canvas.drawText(this.measurement.projectNumber, valueStartXMess, currentY, this.pntArial8);
            } else if (indexOfKlammer > 0) {
                // Modes 29, 30 and 31 keep the name on one line even when it contains "(".
                if (measurement.measurementModeID == 29 || measurement.measurementModeID == 30 || measurement.measurementModeID == 31) {
                    canvas.drawText(this.mode.measurementShortName, valueStartXMess, currentY, this.pntArial8);
                    currentY += 10;
                    canvas.drawText(this.activity.getString(R.string.projectNumberString) + ":", valueStartX, currentY, this.pntArial8);
                    canvas.drawText(this.measurement.projectNumber, valueStartXMess, currentY, this.pntArial8);
                } else {
                    String firstStr = operatingPressureText.substring(0, indexOfKlammer - 1);
                    String SecondStr = operatingPressureText.substring(indexOfKlammer, operatingPressureText.length());
                    canvas.drawText(firstStr, valueStartXMess, currentY, this.pntArial8);
                    currentY += 10;
                    canvas.drawText(SecondStr, valueStartXMess, currentY, this.pntArial8);
                    currentY += 10;
                    canvas.drawText(this.activity.getString(R.string.projectNumberString) + ":", valueStartX, currentY, this.pntArial8);
                    canvas.drawText(this.measurement.projectNumber, valueStartXMess, currentY, this.pntArial8);
                }
            } else {
                // No "(" or one at index 0: the name stays on one line and the project number sits
                // at infoY + 20.
                canvas.drawText(this.mode.measurementShortName, valueStartXMess, currentY, this.pntArial8);
                currentY += 10;
                canvas.drawText(this.activity.getString(R.string.projectNumberString) + ":", valueStartX, currentY, this.pntArial8);
                canvas.drawText(this.measurement.projectNumber, valueStartXMess, currentY, this.pntArial8);
            }
            // Mode 10 adds the test procedure: 0 selects the LC string, any other value the LD
            // string.
            if (this.mode.id == 10) {
                currentY = infoY + 30;
                canvas.drawText(this.activity.getString(R.string.prufVerfahren) + ":", valueStartX, currentY, this.pntArial8);
                canvas.drawText(this.measurement.pruefVerfahren == 0 ? this.activity.getString(R.string.prufVerfahrenLC) : this.activity.getString(R.string.prufVerfahrenLD), valueStartXMess, currentY, this.pntArial8);
            }
            // An empty pipeType leaves the +40 row blank.
            if (!this.mode.pipeType.equals("")) {
                String medium = "";
                currentY = infoY + 40;
                // Italian mode 10 shows the medium in parentheses without the medium label. Other
                // modes except 25 and 26 prefix the label. Modes 25 and 26 show no medium.
                if (prefs.getLanguage().equals("it") && mode.id == 10) {
                    if (!mode.medium.isEmpty())
                        medium = " (" + mode.medium + ")";
                    canvas.drawText(this.activity.getString(R.string.pipeTypeString) + ":", valueStartX, currentY, this.pntArial8);
                    canvas.drawText(mode.pipeType + medium, valueStartXMess, currentY, this.pntArial8);
                } else if (mode.id == 25 || mode.id == 26) {
                    canvas.drawText(this.activity.getString(R.string.pipeTypeString) + ":", valueStartX, currentY, this.pntArial8);
                    canvas.drawText(mode.pipeType, valueStartXMess, currentY, this.pntArial8);
                } else {
                    if (!mode.medium.isEmpty())
                        medium = " (" + this.activity.getString(R.string.mediumString) + " " + mode.medium + ")";
                    canvas.drawText(this.activity.getString(R.string.pipeTypeString) + ":", valueStartX, currentY, this.pntArial8);
                    canvas.drawText(mode.pipeType + medium, valueStartXMess, currentY, this.pntArial8);
                }
            }
            // Mode 10 adds the material row: werkStoffe 0 selects the trBeton string, any other
            // value the andere string.
            if (this.mode.id == 10) {
                currentY = infoY + 50;
                canvas.drawText(this.activity.getString(R.string.werkstoffe) + ":", valueStartX, currentY, this.pntArial8);
                String werkStoffe = measurement.werkStoffe == 0 ? this.activity.getString(R.string.trBeton) : this.activity.getString(R.string.andere);
                canvas.drawText(werkStoffe, valueStartXMess, currentY, this.pntArial8);
            }
            // Only these four modes draw the +60 row. Modes 2, 4 and 26 show a capacity range, and
            // mode 10 the pipe diameter.
            if (this.mode.id == 2 || this.mode.id == 4 || this.mode.id == 10 || this.mode.id == 26) {
                // Anpasszet range and Durch Messer
                String anpassZeitRange = "";
                String title = "";
                if (this.mode.id == 2) {
                    // anpasszeitSOLL 10, 30 and 60 select the three volume bands. Any other value
                    // falls back to the smallest band.
                    switch (measurement.anpasszeitSOLL) {
                        case 10:
                            anpassZeitRange = "V < 100 l";
                            break;
                        case 30:
                            anpassZeitRange = "100 l =< V < 200 l";
                            break;
                        case 60:
                            anpassZeitRange = "V >= 200 l";
                            break;
                        default:
                            anpassZeitRange = "V < 100 l";
                            break;
                    }
                    title = this.activity.getString(R.string.pipeCapacityString);
                }
                if (this.mode.id == 4) {
                    // For mode 4 the band comes from anpasszeitSOLL - 60 in steps of 20 per 100 l.
                    // Example: 100 gives 40, v = 2, "200 l =< V < 300 l". Exactly 60 gives 0, "V <
                    // 100 l".
                    int Anpasszeit = measurement.anpasszeitSOLL - 60;
                    if (Anpasszeit == 0) {
                        anpassZeitRange = "V < 100 l";
                    } else {
                        int v = Anpasszeit / 20;
                        anpassZeitRange = v * 100 + " l =< V < " + (v + 1) * 100 + " l";
                    }
                    title = this.activity.getString(R.string.pipeCapacityString);
                }
                if (this.mode.id == 10) {
                    anpassZeitRange = String.valueOf(measurement.pipeDiameter);
                    title = this.activity.getString(R.string.durchMesserString);
                }
                if (this.mode.id == 26) {
                    // gasArt 0, 1 or 2 picks a capacity string. Other values leave the range
                    // empty, so only the title and colon appear.
                    switch (measurement.gasArt) {
                        case 0:
                            anpassZeitRange = this.activity.getString(R.string.pipelineCapacityLower100);
                            break;
                        case 1:
                            anpassZeitRange = this.activity.getString(R.string.pipelineCapacityBetween100and250);
                            break;
                        case 2:
                            anpassZeitRange = this.activity.getString(R.string.pipelineCapacityHigher250);
                            break;
                    }
                    title = this.activity.getString(R.string.pipeCapacityString);
                }
                currentY = infoY + 60;
                canvas.drawText(title + ":", valueStartX, currentY, this.pntArial8);
                canvas.drawText(anpassZeitRange, valueStartXMess, currentY, this.pntArial8);
            }
            // welche sprache ist
            lang = prefs.getLanguage();
            // Adjust times appear only when the measurement has an adjust phase. Italian values
            // are shifted 40 points right, and Italian mode 25 omits both rows.
            if (measurement.withAnpass) {
                if (lang.equals("it")) {
                    if (this.mode.id != 25) {
                        // anpasszeitSOLL is in minutes. The lenient calendar rolls it over into
                        // hours, and HH:mm:ss prints the time of day, e.g. 90 becomes 01:30:00.
                        // Values of 1440 and above wrap past 24 hours.
                        Date anpsdate = new GregorianCalendar(0, 0, 0, 0, measurement.anpasszeitSOLL, 0).getTime();
                        currentY = infoY + 70;
                        canvas.drawText(this.activity.getString(R.string.adjustTimeTargetString) + ":", valueStartX, currentY, this.pntArial8);
                        canvas.drawText((sdf.format(anpsdate) + " [hh:mm:ss]"), valueStartXMess + 40, currentY, this.pntArial8);
                        // anpasszeitIST is in seconds and is truncated to int. Example: 125.7
                        // becomes 125, printed 00:02:05.
                        Date anpir = new GregorianCalendar(0, 0, 0, 0, 0, (int) measurement.anpasszeitIST).getTime();
                        currentY += 10;
                        canvas.drawText(this.activity.getString(R.string.adjustTimeActualString) + ":", valueStartX, currentY, this.pntArial8);
                        canvas.drawText((sdf.format(anpir) + " [hh:mm:ss]"), valueStartXMess + 40, currentY, this.pntArial8);
                    }
                } else {
                    Date anpsdate = new GregorianCalendar(0, 0, 0, 0, measurement.anpasszeitSOLL, 0).getTime();
                    currentY = infoY + 70;
                    canvas.drawText(this.activity.getString(R.string.adjustTimeTargetString) + ":", valueStartX, currentY, this.pntArial8);
                    canvas.drawText((sdf.format(anpsdate) + " [hh:mm:ss]"), valueStartXMess, currentY, this.pntArial8);
                    Date anpir = new GregorianCalendar(0, 0, 0, 0, 0, (int) measurement.anpasszeitIST).getTime();
                    currentY += 10;
                    canvas.drawText(this.activity.getString(R.string.adjustTimeActualString) + ":", valueStartX, currentY, this.pntArial8);
                    canvas.drawText((sdf.format(anpir) + " [hh:mm:ss]"), valueStartXMess, currentY, this.pntArial8);
                }
            }
            // Test times use the same conversions as the adjust times: target in minutes, actual
            // in seconds. Italian values are shifted 40 points right.
            if (lang.equals("it")) {
                Date date = new GregorianCalendar(0, 0, 0, 0, measurement.testTimeSOLL, 0).getTime();
                currentY = infoY + 90;
                canvas.drawText(this.activity.getString(R.string.testTimeTargetString) + ":", valueStartX, currentY, this.pntArial8);
                canvas.drawText((sdf.format(date) + " [hh:mm:ss]"), valueStartXMess + 40, currentY, this.pntArial8);
                Date testTimeIST = new GregorianCalendar(0, 0, 0, 0, 0, (int) measurement.testTimeIST).getTime();
                currentY += 10;
                canvas.drawText(this.activity.getString(R.string.testTimeactualString) + ":", valueStartX, currentY, this.pntArial8);
                canvas.drawText((sdf.format(testTimeIST) + " [hh:mm:ss]"), valueStartXMess + 40, currentY, this.pntArial8);
            } else {
                Date date = new GregorianCalendar(0, 0, 0, 0, measurement.testTimeSOLL, 0).getTime();
                currentY = infoY + 90;
                canvas.drawText(this.activity.getString(R.string.testTimeTargetString) + ":", valueStartX, currentY, this.pntArial8);
                canvas.drawText((sdf.format(date) + " [hh:mm:ss]"), valueStartXMess, currentY, this.pntArial8);
                Date testTimeIST = new GregorianCalendar(0, 0, 0, 0, 0, (int) measurement.testTimeIST).getTime();
                currentY += 10;
                canvas.drawText(this.activity.getString(R.string.testTimeactualString) + ":", valueStartX, currentY, this.pntArial8);
                canvas.drawText((sdf.format(testTimeIST) + " [hh:mm:ss]"), valueStartXMess, currentY, this.pntArial8);
            }
            // measurement resultats
            currentY = infoY + 25 + 70;
            currentY += 3;
            currentY += 5 + 5;
            String msg;
            // Modes 1, 2 and 4 append a norm note to the target pressure label. Others leave the
            // label plain.
            switch (this.mode.id) {
                case 1:
                    msg = this.activity.getString(R.string.gasBelastungNormInfoString);
                    break;
                case 2:
                    msg = this.activity.getString(R.string.gasDichtNormInfoString);
                    break;
                case 4:
                    msg = this.activity.getString(R.string.wasserDichtNormInfoString);
                    break;
                default:
                    msg = "";
            }
            canvas.drawText(this.activity.getString(R.string.testPressureTargetString) + (msg.isEmpty() ? "" : " " + msg) + ":", 25 + 13, currentY, this.pntArial8);
            // v is 38 + 257 = 295, so values are drawn at x 235 and units 32 points further right,
            // at 267.
            int v = 38 + (canvas.getWidth() - 80) / 2;
            // Pressure unit 1 gets two decimals, every other unit one. The comma replacement turns
            // a locale format such as 1,50 into 1.50.
            String decFormat = measurement.pressureUnitID == 1 ? "%.2f" : "%.1f";
            String value = String.format(decFormat, measurement.pressureSoll).replace(",", ".");
            canvas.drawText(value, v - 60, currentY, this.pntArial8);
            canvas.drawText(measurement.pressureUnit, v - 60 + 32, currentY, this.pntArial8);
            currentY += 10;
            canvas.drawText(this.activity.getString(R.string.startPressureString) + ":", 25 + 13, currentY, this.pntArial8);
            // With an adjust phase the start pressure is the value at sepIndex, where the test
            // phase begins. Otherwise it is the first sample.
            value = String.format(measurement.pressureUnitID == 1 ? "%.2f" : "%.1f", measurement.dbPressureValues[measurement.withAnpass ? measurement.sepIndex : 0]).replace(",", ".");
            canvas.drawText(value, v - 60, currentY, this.pntArial8);
            canvas.drawText(measurement.pressureUnit, v - 60 + 32, currentY, this.pntArial8);
            currentY += 10;
            canvas.drawText(this.activity.getString(R.string.endPressureString) + ":", 25 + 13, currentY, this.pntArial8);
            value = String.format(measurement.pressureUnitID == 1 ? "%.2f" : "%.1f", measurement.dbPressureValues[measurement.dbPressureValues.length - 1]).replace(",", ".");
            canvas.drawText(value, v - 60, currentY, this.pntArial8);
            canvas.drawText(measurement.pressureUnit, v - 60 + 32, currentY, this.pntArial8);
            // The difference is end minus start, so a falling pressure prints as a negative
            // number, e.g. 50.0 to 49.6 gives -0.4.
            double pressureDiff = measurement.dbPressureValues[measurement.dbPressureValues.length - 1]
                    - measurement.dbPressureValues[measurement.withAnpass ? measurement.sepIndex : 0];
            currentY += 10;
            canvas.drawText(this.activity.getString(R.string.pressureDifferenceString) + ":", startX + 8, currentY, this.pntArial8);
            value = String.format(measurement.pressureUnitID == 1 ? "%.2f" : "%.1f", pressureDiff).replace(",", ".");
            canvas.drawText(value, v - 60, currentY, this.pntArial8);
            canvas.drawText(measurement.pressureUnit, v - 60 + 32, currentY, this.pntArial8);
            // Mode 5 has no temperature block. Other modes print start, end and difference 25
            // points below the pressure rows, taking the start index the same way as for pressure.
            if (this.mode.id != 5) {
                double temp1 = measurement.dbTemperatureValues[measurement.withAnpass ? measurement.sepIndex : 0];
                double temp2 = measurement.dbTemperatureValues[measurement.dbTemperatureValues.length - 1];
                double temp2_temp1 = temp2 - temp1;
                currentY += 25;
                canvas.drawText(this.activity.getString(R.string.startTemperatureString) + ":", startX + 8, currentY, this.pntArial8);
                value = String.format(Locale.getDefault(), "%.1f", temp1).replace(",", ".");
                canvas.drawText(value, v - 60, currentY, this.pntArial8);
                canvas.drawText(measurement.temperatureUnit, v - 60 + 32, currentY, this.pntArial8);
                currentY += 10;
                canvas.drawText(this.activity.getString(R.string.endTemperatureString) + ":", startX + 8, currentY, this.pntArial8);
                value = String.format(Locale.getDefault(), "%.1f", temp2).replace(",", ".");
                canvas.drawText(value, v - 60, currentY, this.pntArial8);
                canvas.drawText(measurement.temperatureUnit, v - 60 + 32, currentY, this.pntArial8);
                currentY += 10;
                canvas.drawText(this.activity.getString(R.string.temperatureDifferenceString) + ":", startX + 8, currentY, this.pntArial8);
                value = String.format(Locale.getDefault(), "%.1f", temp2_temp1).replace(",", ".");
                canvas.drawText(value, v - 60, currentY, this.pntArial8);
                canvas.drawText(measurement.temperatureUnit, v - 60 + 32, currentY, this.pntArial8);
            }
        } else {
            // Page 3 and later draw only a value table, directly below the header.
            this.drawValues(canvas, currentY, page);
        }

        // Only the chart rendering on page 1 can return false. All other paths report success.
        return true;
    }

    /**
     * Draw Values
     */
    private void drawValues(Canvas canvas, int currentY, int page) {
        // Column headers are drawn first, at the same column positions drawValues uses for its
        // rows.
        this.drawHeadersOfValueTables(canvas, currentY, page);
        Locale locale = Locale.getDefault();
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", locale);
        // Number of samples in the actual adjust time, by integer truncation. Example:
        // anpasszeitIST 300 and timeCycle 5 give 60.
        final int anpassZeit = (int) (measurement.anpasszeitIST / measurement.timeCycle);
        double[] pressureValues = measurement.dbPressureValues;
        double[] tempValues = measurement.dbTemperatureValues;
        // The trimmed arrays have length - sepIndex elements copied from index anpassZeit.
        // arraycopy throws unless anpassZeit plus that length fits in the source, i.e. anpassZeit
        // must not exceed sepIndex.
        if (!this.displayAnpass) {
            // we have to cut Anpass time
            pressureValues = new double[measurement.dbPressureValues.length - measurement.sepIndex];
            tempValues = new double[measurement.dbTemperatureValues.length - measurement.sepIndex];
            System.arraycopy(measurement.dbPressureValues, anpassZeit, pressureValues, 0, measurement.dbPressureValues.length - measurement.sepIndex);
            System.arraycopy(measurement.dbTemperatureValues, anpassZeit, tempValues, 0, measurement.dbTemperatureValues.length - measurement.sepIndex);
            // get array count
            int count = pressureValues.length;
            // Page 2 fits 27 rows in each of up to 3 columns, 81 values in all. The column count
            // is ceil(count / 27), capped at 3. Example: 60 values give columns of 27, 27 and 6;
            // 50 values give 27 and 23.
            if (page == 2) {
                int columns = 27;
                int callsToDraw = count > 3 * columns ? 3 : ((count / columns) + (count % columns > 0 ? 1 : 0));
                for (int i = 0; i < callsToDraw; i++) {
                    // remaining elements
                    int remFilledColumns = i * columns;
                    int remainingElements = count - remFilledColumns;
                    int size = remainingElements > columns ? columns : remainingElements;
                    // draw values to each container
                    for (int c = 0; c < size; c++) {
                        int value = remFilledColumns + c;
                        // Page 2 rows start at currentY + 63, 10 points apart. Columns are 150
                        // points apart, at x 30, 180 and 330.
                        int valueY = currentY + 60 + (c * 10) + 3;
                        int valueStartX = 25 + 5 + (i * 150);
                        // Time is index × timeCycle seconds, so the trimmed table starts at
                        // 00:00:00 with the first test-phase sample.
                        Date timeMeasuremnt = new GregorianCalendar(0, 0, 0, 0, 0, this.measurement.timeCycle * value).getTime();
                        double temp = tempValues[value];
                        canvas.drawText((sdf.format(timeMeasuremnt)), valueStartX, valueY, this.pntArial8);
                        // String.valueOf prints the raw double, e.g. 21.5 or 0.30000000000000004,
                        // not the rounded format used on page 1.
                        canvas.drawText(String.valueOf(temp), valueStartX + 45, valueY, this.pntArial8);
                        canvas.drawText(String.valueOf(pressureValues[value]), valueStartX + 45 + 45, valueY, this.pntArial8);
                    }
                }
            } else {
                // Pages 3 and later fit 58 rows × 3 columns = 174 values. Page 3 starts at index
                // 81, and page p > 3 at 81 + (p - 3) × 174. Example with 300 values: page 3 has
                // 219 remaining and fills 3 columns, page 4 has 45 and fills one.
                int remainingItems = count - 81 - (page > 3 ? (page - 3) * 174 : 0);
                int columns = 58;
                int callsToDraw = remainingItems > 3 * columns ? 3 : ((remainingItems / columns) + (remainingItems % columns > 0 ? 1 : 0));
                for (int i = 0; i < callsToDraw; i++) {
                    // remaining elements
                    int remFilledColumns = i * columns;
                    int remainingElements = remainingItems - remFilledColumns;
                    int size = remainingElements > columns ? columns : remainingElements;
                    // draw values to each container
                    for (int c = 0; c < size; c++) {
                        // Later pages start rows at currentY + 43, just below the header boxes
                        // that end at currentY + 24.
                        int valueY = currentY + 40 + (c * 10) + 3;
                        int valueStartX = 25 + 5 + (i * 150);
                        // The time and both values use the same absolute index, so each row's time
                        // matches its sample.
                        Date timeMeasuremnt = new GregorianCalendar(0, 0, 0, 0, 0, this.measurement.timeCycle * ((page > 3 ? (page - 3) * 174 : 0) + 81 + remFilledColumns + c)).getTime();
                        double temp = tempValues[(page > 3 ? (page - 3) * 174 : 0) + 81 + remFilledColumns + c];
                        canvas.drawText((sdf.format(timeMeasuremnt)), valueStartX, valueY, this.pntArial8);
                        canvas.drawText(String.valueOf(temp), valueStartX + 45, valueY, this.pntArial8);
                        canvas.drawText(String.valueOf(pressureValues[(page > 3 ? (page - 3) * 174 : 0) + 81 + remFilledColumns + c]), valueStartX + 45 + 45, valueY, this.pntArial8);
                    }
                }
            }
        } else {
            // With the adjust phase shown, the untrimmed arrays are paged with the same 81/174
            // split.
            int count = pressureValues.length;
            if (page == 2) {
                int columns = 27;
                int callsToDraw = count > 3 * columns ? 3 : ((count / columns) + (count % columns > 0 ? 1 : 0));
                for (int i = 0; i < callsToDraw; i++) {
                    // remaining elements
                    int remFilledColumns = i * columns;
                    int remainingElements = count - remFilledColumns;
                    int size = remainingElements > columns ? columns : remainingElements;
                    // draw values to each container
                    for (int c = 0; c < size; c++) {
                        int value = remFilledColumns + c;
                        // Rows before sepIndex get negative times, shown with a leading minus.
                        // Example: sepIndex 10 and index 3 give -7, printed as "-" plus 7 ×
                        // timeCycle seconds.
                        int relativeTime = value - measurement.sepIndex;
                        int valueY = currentY + 60 + (c * 10) + 3;
                        int valueStartX = 25 + 5 + (i * 150);
                        Date timeMeasuremnt = new GregorianCalendar(0, 0, 0, 0, 0, this.measurement.timeCycle * (relativeTime < 0 ? relativeTime * (-1) : relativeTime)).getTime();
                        double temp = tempValues[value];
                        canvas.drawText((relativeTime < 0 ? "-" : "") + sdf.format(timeMeasuremnt), valueStartX, valueY, this.pntArial8);
                        canvas.drawText(String.valueOf(temp), valueStartX + 45, valueY, this.pntArial8);
                        canvas.drawText(String.valueOf(pressureValues[value]), valueStartX + 45 + 45, valueY, this.pntArial8);
                        // A line under the last adjust-phase row (relative time -1) separates it
                        // from the first test-phase row at 00:00:00.
                        if (relativeTime == -1) {
                            canvas.drawLine(valueStartX, valueY + 2, valueStartX + 45 + 45 + 40, valueY + 2, this.pntArial8);
                        }
                        // Every row drawn in this branch raises the counter. Page 3 onward reads
                        // it for the time column, as described below.
                        this.drawedItemsCount++;
                    }
                }
            } else {
                int remainingItems = count - 81 - (page > 3 ? (page - 3) * 174 : 0);
                int columns = 58;
                int callsToDraw = remainingItems > 3 * columns ? 3 : ((remainingItems / columns) + (remainingItems % columns > 0 ? 1 : 0));
                for (int i = 0; i < callsToDraw; i++) {
                    // remaining elements
                    int remFilledColumns = i * columns;
                    int remainingElements = remainingItems - remFilledColumns;
                    int size = remainingElements > columns ? columns : remainingElements;
                    // draw values to each container
                    for (int c = 0; c < size; c++) {
                        // On page 3 and later the time column comes from drawedItemsCount, a
                        // counter shared across pages, not from the array index used for the
                        // values. After page 2 has drawn 81 rows, the counter is 81 when the first
                        // row of page 3 (array index 81) is drawn. Pages must therefore be drawn
                        // once each, in ascending order, on one task instance.
                        int relativeTime = this.drawedItemsCount - this.measurement.sepIndex;
                        int valueY = currentY + 40 + (c * 10) + 3;
                        int valueStartX = 25 + 5 + (i * 150);
                        Date timeMeasuremnt = new GregorianCalendar(0, 0, 0, 0, 0, this.measurement.timeCycle * (relativeTime < 0 ? relativeTime * (-1) : relativeTime)).getTime();
                        // Values still come from the absolute array index, while the time above
                        // comes from drawedItemsCount.
                        double temp = tempValues[(page > 3 ? (page - 3) * 174 : 0) + 81 + remFilledColumns + c];
                        canvas.drawText((relativeTime < 0 ? "-" : "") + sdf.format(timeMeasuremnt), valueStartX, valueY, this.pntArial8);
                        canvas.drawText(String.valueOf(temp), valueStartX + 45, valueY, this.pntArial8);
                        canvas.drawText(String.valueOf(pressureValues[(page > 3 ? (page - 3) * 174 : 0) + 81 + remFilledColumns + c]), valueStartX + 45 + 45, valueY, this.pntArial8);
                        // The separator line can fall on any page, wherever relative time -1
                        // lands.
                        if (relativeTime == -1) {
                            canvas.drawLine(valueStartX, valueY + 2, valueStartX + 45 + 45 + 40, valueY + 2, this.pntArial8);
                        }
                        this.drawedItemsCount++;
                    }
                }
            }
        }
    }

    /**
     * Draw Value tables
     */
    private void drawHeadersOfValueTables(Canvas canvas, int currentY, int page) {
        // The header column count repeats drawValues' page arithmetic but always uses the
        // untrimmed dbPressureValues length.
        if (page == 2) {
            int count = this.measurement.dbPressureValues.length;
            int columns = 27;
            int callsToDraw = count > 3 * columns ? 3 : ((count / columns) + (count % columns > 0 ? 1 : 0));
            for (int i = 0; i < callsToDraw; i++) {
                // calculate
                int headerRowY = currentY + 40;
                // insert time
                int valueStartX = 25 + 5 + (i * 150);
                canvas.drawText(this.activity.getString(R.string.timeString), valueStartX, headerRowY, this.pntArial8);
                canvas.drawText("[hh:mm:ss]", valueStartX, headerRowY + 10, this.pntArial8);
                // Closed boxes (isSecond true), 44 points wide each. Time covers 0–44, temperature
                // 44–88 and pressure 88–127 relative to the column start, sharing their borders.
                this.drawContainer(canvas, valueStartX, headerRowY - 8, valueStartX + 44, headerRowY + 14, true);
                // insert temperature
                canvas.drawText(this.activity.getString(R.string.temperatureString), valueStartX + 45, headerRowY, this.pntArial8);
                canvas.drawText(this.measurement.temperatureUnit, valueStartX + 45, headerRowY + 10, this.pntArial8);
                this.drawContainer(canvas, valueStartX + 44, headerRowY - 8, valueStartX + 44 + 44, headerRowY + 14, true);
                // insert pressure
                canvas.drawText(this.activity.getString(R.string.pressureString), (valueStartX + 45 + 45), headerRowY, this.pntArial8);
                canvas.drawText(this.measurement.pressureUnit, (valueStartX + 45 + 45), headerRowY + 10, this.pntArial8);
                this.drawContainer(canvas, valueStartX + 44 + 44, headerRowY - 8, valueStartX + 44 + 44 + 39, headerRowY + 14, true);
            }
        } else {
            // Later pages place the header at currentY + 10, giving boxes from +2 to +24. Page
            // offsets match drawValues: 81 values, then 174 per page.
            int remainingItems = this.measurement.dbPressureValues.length - 81 - (page > 3 ? (page - 3) * 174 : 0);
            int columns = 58;
            int callsToDraw = remainingItems > 3 * columns ? 3 : ((remainingItems / columns) + (remainingItems % columns > 0 ? 1 : 0));
            for (int i = 0; i < callsToDraw; i++) {
                // calculate
                int headerRowY = currentY + 10;
                // insert time
                int valueStartX = 25 + 5 + (i * 150);
                canvas.drawText(this.activity.getString(R.string.timeString), valueStartX, headerRowY, this.pntArial8);
                canvas.drawText("[hh:mm:ss]", valueStartX, headerRowY + 10, this.pntArial8);
                this.drawContainer(canvas, valueStartX, headerRowY - 8, valueStartX + 44, headerRowY + 14, true);
                // insert temperature
                canvas.drawText(this.activity.getString(R.string.temperatureString), valueStartX + 45, headerRowY, this.pntArial8);
                canvas.drawText(this.measurement.temperatureUnit, valueStartX + 45, headerRowY + 10, this.pntArial8);
                this.drawContainer(canvas, valueStartX + 44, headerRowY - 8, valueStartX + 44 + 44, headerRowY + 14, true);
                // insert pressure
                canvas.drawText(this.activity.getString(R.string.pressureString), (valueStartX + 45 + 45), headerRowY, this.pntArial8);
                canvas.drawText(this.measurement.pressureUnit, (valueStartX + 45 + 45), headerRowY + 10, this.pntArial8);
                this.drawContainer(canvas, valueStartX + 44 + 44, headerRowY - 8, valueStartX + 44 + 44 + 39, headerRowY + 14, true);
            }
        }
    }

    /**
     * One-page layout for the Gebrauch and Festigkeit modes. Customer and test data blocks are
     * followed by a full-width result box, a comment box and the bar chart. It returns false only
     * when the chart cannot be rendered, and doInBackground then aborts the PDF.
     */
    private boolean drawGebrauch(Canvas canvas, int headerY, Bitmap image) {

        // Traced with headerY 109: caption bars at 119–144, containers at 144–217, infoY 154,
        // result box at 237, comment bar at 322 and chart at 432–762, above the footer signature
        // line at 786.
        int currentY = 10 + headerY;
        int startX = 25 + 5;
        // Despite the name, this is a vertical offset: the caption baseline shift and part of
        // infoY.
        int dataContainerLeftOffset = 10;
        int chartHeightStart = 25;
        // customer data container
        fillRect(canvas, startX, currentY, startX + (canvas.getWidth() - 80) / 2, currentY + chartHeightStart, Color.BLACK);
        // measurements data container
        fillRect(canvas, startX + (canvas.getWidth() - 80) / 2 + 15, currentY, startX + (canvas.getWidth() - 80) / 2 + 15 + (canvas.getWidth() - 80) / 2, currentY + chartHeightStart, Color.BLACK);
        // texts
        currentY += dataContainerLeftOffset;
        // The caption baseline is 5 points into the bar here, against 8 in drawAnother.
        canvas.drawText(this.activity.getString(R.string.customerData), startX + ((canvas.getWidth() - 80) / 4), currentY + 5, this.pntArial12WhiteCentered);
        currentY = currentY - 10 + chartHeightStart;
        this.drawContainer(canvas, startX, currentY, startX + (canvas.getWidth() - 80) / 2, currentY + 70 + 3, false);
        canvas.drawText(this.activity.getString(R.string.measurementDataString), startX + (canvas.getWidth() - 80) / 2 + 15 + ((canvas.getWidth() - 80) / 4), currentY - 15 + 5, this.pntArial12WhiteCentered);
        // Both containers here are 73 points tall. drawAnother's right box is deeper because it
        // lists more rows.
        this.drawContainer(canvas, startX + (canvas.getWidth() - 80) / 2 + 15, currentY, startX + (canvas.getWidth() - 80) / 2 + 15 + (canvas.getWidth() - 80) / 2, currentY + 70 + 3, false);
        // draw texts
        currentY += 10;
        // Customer values start at 50 + 64 = 114 with width 595. This layout has no separate
        // leftOffset.
        int valueStartXCust = 50 + (canvas.getWidth() - 80) / 8;
        int valueStartX = startX + (canvas.getWidth() - 80) / 2 + 15 + 10;
        int valueStartXMess = valueStartX + 40 + (canvas.getWidth() - 80) / 8;
        canvas.drawText(this.activity.getString(R.string.customerString) + ":", startX + 8, currentY, this.pntArial8);
        canvas.drawText(this.measurement.customerName, valueStartXCust, currentY, this.pntArial8);
        currentY += 10;
        canvas.drawText(this.activity.getString(R.string.telString) + ":", startX + 8, currentY, this.pntArial8);
        currentY += 10;
        canvas.drawText(this.activity.getString(R.string.addressString) + ":", startX + 8, currentY, this.pntArial8);
        canvas.drawText(this.measurement.customerStreet, valueStartXCust, currentY, this.pntArial8);
        // A 20-point step leaves a blank line between the address and the testing address, which
        // is filled from the same customer street, postal code and city.
        currentY += 20;
        canvas.drawText(this.activity.getString(R.string.testintgAddress), startX + 8, currentY, this.pntArial8);
        canvas.drawText(this.measurement.customerStreet, valueStartXCust, currentY, this.pntArial8);
        currentY += 8;
        canvas.drawText((this.measurement.customerPostalCode + " " + this.measurement.customerCity), valueStartXCust, currentY, this.pntArial8);
        currentY += 12;
        canvas.drawText(this.activity.getString(R.string.strDate), startX + 8, currentY, this.pntArial8);
        canvas.drawText(measurement.startTimeMeasuremnt, valueStartXCust, currentY, this.pntArial8);
        // measurement information
        final int infoY = headerY + 10 + dataContainerLeftOffset + chartHeightStart;
        currentY = infoY;
        canvas.drawText(this.activity.getString(R.string.testerString) + ":", valueStartX, currentY, this.pntArial8);
        canvas.drawText(this.measurement.testerName, valueStartXMess, currentY, this.pntArial8);
        currentY += 10;
        canvas.drawText(this.activity.getString(R.string.testString) + ":", valueStartX, currentY, this.pntArial8);
        String operatingPressureText = this.mode.measurementShortName;
        int indexOfKlammer = operatingPressureText.indexOf("(", 0);
        // Split as in drawAnother: the part before "(" and the space before it goes on line one,
        // and the rest plus mode.operatingPressure on line two.
        if (indexOfKlammer > 0) {
            String firstStr = operatingPressureText.substring(0, indexOfKlammer - 1);
            String SecondStr = operatingPressureText.substring(indexOfKlammer, operatingPressureText.length()) + this.mode.operatingPressure;
            canvas.drawText(firstStr, valueStartXMess, currentY, this.pntArial8);
            currentY += 10;
            canvas.drawText(SecondStr, valueStartXMess, currentY, this.pntArial8);
        } else if (measurement.measurementModeID == 6 || measurement.measurementModeID == 7) {
            String s = this.activity.getString(R.string.inAccordWith) + " " + this.mode.norm + " ";
            String operatingPString = s + this.mode.operatingPressure;
            canvas.drawText(this.mode.measurementShortName, valueStartXMess, currentY, this.pntArial8);
            currentY += 8;
            canvas.drawText(operatingPString, valueStartXMess, currentY, this.pntArial8);
        } else {
            canvas.drawText(this.mode.measurementShortName, valueStartXMess, currentY, this.pntArial8);
            currentY += 8;
            canvas.drawText(this.mode.operatingPressure, valueStartXMess, currentY, this.pntArial8);
        }
        // The project number is always at infoY + 30, whatever branch above ran.
        currentY = infoY + 30;
        canvas.drawText(this.activity.getString(R.string.projectNumberString) + ":", valueStartX, currentY, this.pntArial8);
        canvas.drawText(this.measurement.projectNumber, valueStartXMess, currentY, this.pntArial8);
        // Festigkeit modes show only the target pressure, at infoY + 50, printed as a raw double
        // with the unit.
        if (this.isFestigkeit) {
            currentY = infoY + 50;
            canvas.drawText(this.activity.getString(R.string.testPressureTargetString) + ":", valueStartX, currentY, this.pntArial8);
            canvas.drawText((String.valueOf(measurement.pressureSoll).replace(",", ".") + " " + measurement.pressureUnit), valueStartXMess, currentY, this.pntArial8);
        } else {
            // Other modes show gas type, working pressure and actual test time at infoY + 40, 50
            // and 60.
            currentY = infoY + 40;
            canvas.drawText(this.activity.getString(R.string.gasTypeString) + ":", valueStartX, currentY, this.pntArial8);
            String gasArt = "";
            // gasArt 1 to 4 select a gas name. Any other value leaves the row with its label only.
            switch (measurement.gasArt) {
                case 1:
                    gasArt = this.activity.getString(R.string.ErdGas);
                    break;
                case 2:
                    gasArt = this.activity.getString(R.string.luft);
                    break;
                case 3:
                    gasArt = this.activity.getString(R.string.stickstoff);
                    break;
                case 4:
                    gasArt = this.activity.getString(R.string.kohlendioxid);
                    break;
            }
            // Mode 27 overrides the gas name only when pressureSoll equals exactly 22 or 30.
            // werkStoffe 0 appends withoutAir, any other value withAir.
            if (this.measurement.measurementModeID == 27) {
                if (this.measurement.pressureSoll == 22) {
                    gasArt = (this.activity.getString(R.string.methan) + " " +
                            (measurement.werkStoffe == 0 ? this.activity.getString(R.string.withoutAir) : this.activity.getString(R.string.withAir)));
                }
                if (this.measurement.pressureSoll == 30) {
                    gasArt = (this.activity.getString(R.string.lpg) + " " +
                            (measurement.werkStoffe == 0 ? this.activity.getString(R.string.withoutAir) : this.activity.getString(R.string.withAir)));
                }
            }
            canvas.drawText(gasArt, valueStartXMess, currentY, this.pntArial8);
            currentY += 10;
            canvas.drawText(this.activity.getString(R.string.workingPressureString) + ":", valueStartX, currentY, this.pntArial8);
            // The working pressure is the first stored sample. Mode 27 omits the referencePressure
            // suffix.
            if (this.measurement.measurementModeID != 27) {
                canvas.drawText(String.valueOf(measurement.dbPressureValues[0]).replace(",", ".") + " " + measurement.pressureUnit + " " + this.activity.getString(R.string.referencePressure), valueStartXMess, currentY, this.pntArial8);
            } else {
                canvas.drawText(String.valueOf(measurement.dbPressureValues[0]).replace(",", ".") + " " + measurement.pressureUnit, valueStartXMess, currentY, this.pntArial8);
            }
            // The actual test time in seconds is truncated to int and shown as HH:mm:ss, as in
            // drawAnother.
            Date testTimeIST = new GregorianCalendar(0, 0, 0, 0, 0, (int) measurement.testTimeIST).getTime();
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
            currentY += 10;
            canvas.drawText(this.activity.getString(R.string.testTimeactualString) + ":", valueStartX, currentY, this.pntArial8);
            canvas.drawText((sdf.format(testTimeIST) + " [hh:mm:ss]"), valueStartXMess, currentY, this.pntArial8);
        }
        // The result box starts 83 below infoY: a 25-point caption bar, then an open container
        // down to 75 points below its top.
        currentY = infoY + 83;
        fillRect(canvas, startX, currentY, startX + canvas.getWidth() - 80 + 15, currentY + 25, Color.BLACK);
        canvas.drawText(this.activity.getString(R.string.measurementResultString), (startX + (canvas.getWidth() - 80 + 15) / 2), currentY + 16, this.pntArial12WhiteCentered);
        this.drawContainer(canvas, startX, currentY, startX + canvas.getWidth() - 80 + 15, currentY + 25 + 50, false);
        // draw results
        currentY += 25;
        // valueStartX is reused for the result column: 40 + 64 = 104, with values drawn 30 further
        // right at 134.
        valueStartX = 40 + (canvas.getWidth() - 80) / 8;
        if (this.isFestigkeit) {
            // For Festigkeit modes the actual pressure is the first stored pressure sample,
            // printed raw.
            canvas.drawText(this.activity.getString(R.string.testPressureActualString) + ":", startX + 5, currentY + 15, this.pntArial8);
            canvas.drawText(String.valueOf(measurement.dbPressureValues[0]).replace(",", "."), valueStartX + 30, currentY + 15, this.pntArial8);
        } else {
            // For an invalid test, only the label is drawn, with blank values and no rating.
            if (this.testInvalidStrings.contains(this.measurement.comment)) {
                canvas.drawText(this.activity.getString(R.string.lostQuantity) + ":", startX + 5, currentY + 15, this.pntArial8);
                canvas.drawText(" ", valueStartX + 30, currentY + 15, this.pntArial8);
                canvas.drawText(" ", valueStartX + 30, currentY + 30, this.pntArial8);
            } else {
                canvas.drawText(this.activity.getString(R.string.lostQuantity) + ":", startX + 5, currentY + 15, this.pntArial8);
                String lostQua = "";
                // The lost quantity is taken from dbTemperatureValues[0]. The same value drives
                // the rating below.
                lostQua = String.valueOf(measurement.dbTemperatureValues[0]).replace(",", ".") + " " + this.activity.getString(R.string.lostQuantity) + "[" + this.activity.getString(R.string.lProH) + "]";
                canvas.drawText(lostQua, valueStartX + 30, currentY + 15, this.pntArial8);
                double val = measurement.dbTemperatureValues[0];
                String msg;
                // The bounds are inclusive: at most 1.0 is good, at most 5.0 usable, above that
                // not usable. Example: 3.2 gives pipeInCanBeUsed, and exactly 1.0 gives
                // pipeInGoodStatus.
                if (isGebrauchVP952 || isGebrauchItDiretto) {
                    if (val <= 1.0) {
                        msg = this.activity.getString(R.string.pipeInGoodStatus);
                    } else if (val <= 5.0) {
                        msg = this.activity.getString(R.string.pipeInCanBeUsed);
                    } else {
                        msg = this.activity.getString(R.string.pipeInCanNotBeUsed);
                    }
                } else if (isGebrauchGK63) {
                    if (val <= 1.0) {
                        msg = this.activity.getString(R.string.pipeInGoodStatusGK63);
                    } else if (val <= 5.0) {
                        msg = this.activity.getString(R.string.pipeInCanBeUsedGK63);
                    } else {
                        msg = this.activity.getString(R.string.pipeInCanNotBeUsedGK63);
                    }
                } else if (isGebrauchItIndiretto) {
                    double check;
                    double check2;
                    if (measurement.pressureSoll == 30) {
                        check = 0.4;
                        check2 = 2.0;
                    } else {
                        check = 1.0;
                        check2 = 5.0;
                    }
                    if (val <= check) {
                        msg = this.activity.getString(R.string.pipeInGoodStatus);
                    } else if (val <= check2) {
                        msg = this.activity.getString(R.string.pipeInCanBeUsed);
                    } else {
                        msg = this.activity.getString(R.string.pipeInCanNotBeUsed);
                    }
                } else {
                    msg = this.activity.getString(R.string.noEvaluation);
                }
                canvas.drawText(msg, valueStartX + 30, currentY + 30, this.pntArial8);
            }
        }
        // The comment bar starts 60 below the results' caption bottom, at 322 in the traced case.
        currentY += 60;
        fillRect(canvas, startX, currentY, startX + canvas.getWidth() - 80 + 15, currentY + 25, Color.BLACK);
        canvas.drawText(this.activity.getString(R.string.commentString), (startX + ((canvas.getWidth() - 80 + 15) / 2)), currentY + 10 + 3, this.pntArial12WhiteCentered);
        // An invalid-test comment is drawn 10 points lower in 18-point bold. Other comments use
        // the 8-point paint, again on one unwrapped line.
        if (this.testInvalidStrings.contains(this.measurement.comment)) {
            canvas.drawText(this.measurement.comment, startX + 5, currentY + 10 + 25 + 10, this.pntArialBold18);
        } else {
            canvas.drawText(this.measurement.comment, startX + 5, currentY + 10 + 25, this.pntArial8);
        }
        // Shown for IDs 6 and 28, the two IDs that set isGebrauchG600.
        if (isGebrauchG600) {
            canvas.drawText(this.activity.getString(R.string.askGasProvider), startX + 40, currentY + 10 + 25 + 30 + 10, this.pntArial10Bold);
        }
        // A 2-point black rule, 78 below the comment bar's top, separates the comment from the
        // chart.
        fillRect(canvas, startX, currentY + 78, startX + canvas.getWidth() - 80 + 15, currentY + 78 + 2, Color.BLACK);
        // Chart handling mirrors drawAnother page 1, including the counter and the retry at 1600
        // by 1063. The target rectangle spans currentY + 110 to currentY + 440.
        if (image == null) {
            int counter = 0;
            try {
                this.mChartBar.setDrawingCacheEnabled(true);
                ++counter;
                this.mChartBar.buildDrawingCache(true);
                ++counter;
                Bitmap cacheBitmap = this.mChartBar.getChartBitmap();
                ++counter;
                canvas.drawBitmap(cacheBitmap, null, new RectF(startX, currentY + 60 + 50, startX + canvas.getWidth() - 80 + 20, currentY + 50 + 300 + 90), new Paint());
                ++counter;
                this.mChartBar.setDrawingCacheEnabled(false);
            } catch (IllegalArgumentException exc) {
                if (counter == 2) {
                    try {
                        // the retry waits for the layout posted to the UI thread
                        FutureTask<Void> layout = new FutureTask<>(new Runnable() {
                            public void run() {
                                // The bar chart is laid out on the UI thread. The background
                                // thread waits on the FutureTask before fetching the bitmap again.
                                mChartBar.layout(0, 0, 1600, 1063);
                            }
                        }, null);
                        this.activity.runOnUiThread(layout);
                        layout.get();
                        Bitmap cacheBitmap = this.mChartBar.getChartBitmap();
                        canvas.drawBitmap(cacheBitmap, null, new RectF(startX, currentY + 60 + 50, startX + canvas.getWidth() - 80 + 20, currentY + 50 + 300 + 90), new Paint());
                        this.mChartBar.setDrawingCacheEnabled(false);
                    } catch (Exception ignored) {
                        this.activity.runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(activity.getBaseContext(), "Unable to Creat PDF\nPlease try again!", Toast.LENGTH_LONG).show();
                            }
                        });
                        // As in drawAnother, a failed retry shows a toast and makes doInBackground
                        // discard the document.
                        return false;
                    }
                } else {
                    final int finalCounter = counter;
                    this.activity.runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(activity.getBaseContext(), finalCounter + ": Unable to Creat PDF\nPlease try again!", Toast.LENGTH_LONG).show();
                        }
                    });
                    return false;
                }
            } catch (Exception ignored) {
                this.activity.runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(activity.getBaseContext(), "Unable to Creat PDF\nPlease try again!", Toast.LENGTH_LONG).show();
                    }
                });
                return false;
            } finally {
                // counter 4 means the try block already disabled the cache. Every other exit,
                // including the returns above, disables it here.
                if (counter != 4) {
                    this.mChartBar.setDrawingCacheEnabled(false);
                }
            }
        } else {
            // A caller-supplied bitmap is scaled into the same rectangle as the live chart.
            canvas.drawBitmap(image, null, new RectF(startX, currentY + 60 + 50, startX + canvas.getWidth() - 80 + 20, currentY + 50 + 300 + 90), new Paint());
        }
        // Reached after the chart, or the caller's bitmap, has been drawn.
        return true;
    }

    /**
     * Draw Footer
     */
    private void drawFooter(Canvas c) {
        // a line for the tester
        c.drawLine(c.getWidth() - 140, c.getHeight() - 55, c.getWidth() - 40, c.getHeight() - 55, new Paint());
        // insert name of the tester
        c.drawText(measurement.testerName, c.getWidth() - 140 + 48, c.getHeight() - 45, this.pntArial10Centered);
        // retrieve current date
        Date currentDate = new Date();
        // create a date format to retrieve the year only
        SimpleDateFormat formatYYYY = new SimpleDateFormat("yyyy", Locale.getDefault());
        String currentYear = formatYYYY.format(currentDate);
        // create date object to get the version
        PackageInfo packageInfo = null;
        // Looks up this app's own package to print its version. The NameNotFoundException is only
        // logged.
        try {
            packageInfo = this.activity.getPackageManager().getPackageInfo(this.activity.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // A null versionName is replaced by a single space, so the line reads "V  ," instead of
        // printing null.
        String versionName = packageInfo.versionName != null ? packageInfo.versionName : " ";
        // insert information about the creator of the application
        c.drawText((this.activity.getString(R.string.app_name) + " V " + versionName + ", (c) Sample Instruments " + currentYear), 25, c.getHeight() - 35, this.pntArial6);
        SimpleDateFormat formatForDateNow = new SimpleDateFormat("dd.MM.yyyy - HH:mm", Locale.getDefault());
        String reportDate = formatForDateNow.format(currentDate);
        // With width 595, xP is 257 + 25 - 30 = 252. The report date and device class lines start
        // there, between the left-hand text and the right-hand column at 495.
        int xP = ((c.getWidth() - 80) / 2) + 25 - 30;
        // Footer text rows sit 35 and 30 points above the bottom edge (806 and 811 on an 841-point
        // page). The right column holds the page number taken from pageNumber.
        c.drawText((this.activity.getString(R.string.reportString) + ": " + reportDate), xP, c.getHeight() - 35, this.pntArial6);
        // set page number
        c.drawText((this.activity.getString(R.string.pageString) + ": " + this.pageNumber), c.getWidth() - 35 - 65, c.getHeight() - 35, this.pntArial6);
        // Fixed text, the same on every page and every report.
        c.drawText("GW Digital V3", 25, c.getHeight() - 30, this.pntArial6);
        c.drawText(this.activity.getString(R.string.DeviceClassString) + ": L", xP, c.getHeight() - 30, this.pntArial6);
        // The serial number is printed beneath the page number in the right column.
        c.drawText((this.activity.getString(R.string.SerialNumberString) + ": " + measurement.serialNumber), c.getWidth() - 35 - 65, c.getHeight() - 30, this.pntArial6);
    }

    /**
     * Draw Rectangle
     */
    private void drawContainer(Canvas c, int x1, int y1, int x2, int y2, boolean isSecond) {
        // A new stroke Paint of width 1 is built on each call. Container borders are always black.
        Paint pntContainerBorder = new Paint();
        pntContainerBorder.setStyle(Paint.Style.STROKE);
        pntContainerBorder.setStrokeWidth(1);
        pntContainerBorder.setColor(Color.BLACK);
        c.drawLine(x1, y1, x1, y2, pntContainerBorder);
        c.drawLine(x1, y2, x2, y2, pntContainerBorder);
        c.drawLine(x2, y1, x2, y2, pntContainerBorder);
        // Without isSecond only the left, bottom and right sides are drawn. The caption bar above
        // supplies the top edge. The table header boxes pass true to get all four sides.
        if (isSecond) {
            c.drawLine(x1, y1, x2, y1, pntContainerBorder);
        }
    }

    /**
     * Fill Rectangle
     */
    private void fillRect(Canvas c, int left, int top, int right, int bottom, int color) {
        // Fills the given rectangle with a solid color. It is used for the black caption bars, the
        // gray app name box and the 2-point rule.
        Paint pntContainerBorder = new Paint();
        pntContainerBorder.setStyle(Paint.Style.FILL);
        pntContainerBorder.setColor(color);
        c.drawRect(new RectF(left, top, right, bottom), pntContainerBorder);
    }

    /**
     * Pre-execute task.
     */
    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before doInBackground, telling the callback that generation has
        // started.
        super.onPreExecute();
        // The path argument is empty here. The real path is only delivered by onProgressUpdate.
        this.mCallBack.onProcessStatus("", ChartDrawer.PDFProcessStates.PreExecute);
    }

    /**
     * Progress update.
     */
    @Override
    protected void onProgressUpdate(String... progress) {
        // Each run of doInBackground publishes exactly once, either at the end or on a drawing
        // failure. The stored path is therefore either the written file or a single space.
        this.prefs.setPath(this.pdfPath);
        this.mCallBack.onProcessStatus(this.pdfPath, ChartDrawer.PDFProcessStates.ProgressUpdate);
    }

    /**
     * Post-execute task.
     */
    @Override
    protected void onPostExecute(String result) {
        // The result string is not read here. Callers find the outcome in the path stored by
        // onProgressUpdate, while this flag and the PostExecute callback mark that the run has
        // ended.
        this.prefs.setPdfCreated(true);
        this.mCallBack.onProcessStatus("", ChartDrawer.PDFProcessStates.PostExecute);
    }
}
