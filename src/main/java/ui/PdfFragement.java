/*
 * Shows a measurement as a PDF report: onCreate loads the measurement by the ID in the arguments,
 * and onCreateView draws its values into a bar or line chart, captures that chart as a bitmap and
 * hands it, with the page count from getPageCount, to a PdfGenerationTask. The task reports back
 * through onProcessStatus, which shows a spinner and then either renders the finished file in the
 * PDFView or, given the path " ", swaps in the measurement detail fragment; at the end it opens a
 * mail chooser with the PDF attached. The generated path is kept in pdfPath, where " " means no
 * file yet, and onDetach cancels the task and deletes that file.
 */
package ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.charts.LineChart;
import com.rothenberger.rodatamobile.R;

import priretor.Measurement;

import db.MsrmntDBDataSource;

import helper.ChartDrawer;
import helper.OnNotifyContainerClass;
import helper.OnPDFProcessFinished;
import helper.PdfGenerationTask;
import helper.SettingsPreferences;

import java.io.File;

public class PdfFragement extends Fragment implements OnPageChangeListener, OnLoadCompleteListener, OnPDFProcessFinished {

    private static final String TAG = "PdfFragement";
    private PDFView pdfView;
    private Measurement measurement;

    /**
     * Static, so all instances share it; newInstance sets it only for a non-null callback, and
     * onCreate overwrites it with a cast of the host activity, which throws ClassCastException if
     * the host does not implement OnNotifyContainerClass.
     */
    private static OnNotifyContainerClass mCallBack;

    private ProgressDialog dialog;
    private SettingsPreferences prefs;

    private LinearLayout LiLaGenerate;
    private LinearLayout LiLaView;

    /**
     * Chooses the bar chart over the line chart and is passed on to ChartDrawer for both setup and
     * data.
     */
    private boolean isGebrauch = false;
    /**
     * A single space is the "no report yet" marker; every check against pdfPath compares with " ".
     */
    private String pdfPath = " ";

    /**
     * Set only when an ID other than -1 was loaded; without it onCreateView shows the bare layout
     * and starts no generation.
     */
    private boolean measurementAvailable = false;
    private PdfGenerationTask pdfTask;

    public PdfFragement() {
    }


    /**
     * The ID lands in the arguments bundle so onCreate can read it back, also after the fragment
     * is recreated.
     */
    public static PdfFragement newInstance(int ID, measurementActivity callback) {

        if (callback != null) {
            mCallBack = callback;
        }

        PdfFragement fragement = new PdfFragement();
        Bundle bundle = new Bundle();

        bundle.putInt("ID", ID);

        fragement.setArguments(bundle);

        return fragement;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {

            // prefs exists only when arguments are present, but onCreateView and getPageCount read
            // it only when measurementAvailable, which is set in this same branch.
            prefs = new SettingsPreferences(getActivity());
            // the activity that hosts this fragment now, also after it was recreated
            mCallBack = (OnNotifyContainerClass) getActivity();

            int ID = getArguments().getInt("ID");

            if (ID != -1) {
                MsrmntDBDataSource dataSource = new MsrmntDBDataSource(getActivity());

                dataSource.open();
                measurement = dataSource.getMeasurement(ID);
                dataSource.close();

                // Only the listed mode IDs take the bar chart path.
                isGebrauch = (measurement.measurementModeID == 6 || measurement.measurementModeID == 7 || measurement.measurementModeID == 14
                        || measurement.measurementModeID == 16 || measurement.measurementModeID == 19
                        || measurement.measurementModeID == 23 || measurement.measurementModeID == 24
                        || measurement.measurementModeID == 27 || measurement.measurementModeID == 28);
                measurementAvailable = true;
            }

            prepareFontsAndStrings();
        }
    }

    /**
     * Loads typefaces from the assets, so it needs an attached activity and must run from onCreate
     * or later.
     */
    private void prepareFontsAndStrings() {
        Typeface arialTypeFace = Typeface.createFromAsset(getActivity().getAssets(), "arial.ttf");

        Typeface arialRegular = Typeface.create(arialTypeFace, Typeface.NORMAL);

        Paint PDF_H8 = new Paint();
        PDF_H8.setTextAlign(Paint.Align.LEFT);
        PDF_H8.setColor(Color.BLACK);
        PDF_H8.setTextSize(8);
        PDF_H8.setTypeface(arialRegular);
        PDF_H8.setFlags(Paint.ANTI_ALIAS_FLAG);

        Paint PDF_H6 = new Paint();
        PDF_H6.setTextAlign(Paint.Align.LEFT);
        PDF_H6.setColor(Color.BLACK);
        PDF_H6.setTextSize(6);
        PDF_H6.setTypeface(arialRegular);
        PDF_H6.setFlags(Paint.ANTI_ALIAS_FLAG);

        Paint PDF_Gray_H6 = new Paint();
        PDF_Gray_H6.setTextAlign(Paint.Align.LEFT);
        PDF_Gray_H6.setColor(Color.GRAY);
        PDF_Gray_H6.setTextSize(6);
        PDF_Gray_H6.setTypeface(arialRegular);
        PDF_Gray_H6.setFlags(Paint.ANTI_ALIAS_FLAG);

        Paint PDF_H10 = new Paint();
        PDF_H10.setTextAlign(Paint.Align.LEFT);
        PDF_H10.setColor(Color.BLACK);
        PDF_H10.setTextSize(10);
        PDF_H10.setTypeface(arialRegular);
        PDF_H10.setFlags(Paint.ANTI_ALIAS_FLAG);


        Typeface arialBold = Typeface.create(arialTypeFace, Typeface.BOLD);

        Paint PDF_Bold_H18 = new Paint();
        PDF_Bold_H18.setTextAlign(Paint.Align.LEFT);
        PDF_Bold_H18.setColor(Color.BLACK);
        PDF_Bold_H18.setTextSize(18);
        PDF_Bold_H18.setTypeface(arialBold);
        PDF_Bold_H18.setFlags(Paint.ANTI_ALIAS_FLAG);

        Paint PDF_Bold_H10 = new Paint();
        PDF_Bold_H10.setTextAlign(Paint.Align.LEFT);
        PDF_Bold_H10.setColor(Color.BLACK);
        PDF_Bold_H10.setTextSize(10);
        PDF_Bold_H10.setTypeface(arialBold);
        PDF_Bold_H10.setFlags(Paint.ANTI_ALIAS_FLAG);

        Paint PDF_Bold_Gray_H12 = new Paint();
        PDF_Bold_Gray_H12.setTextAlign(Paint.Align.LEFT);
        PDF_Bold_Gray_H12.setColor(Color.WHITE);
        PDF_Bold_Gray_H12.setTextSize(12);
        PDF_Bold_Gray_H12.setTypeface(arialBold);
        PDF_Bold_Gray_H12.setFlags(Paint.ANTI_ALIAS_FLAG);


        Typeface myfont = Typeface.createFromAsset(getActivity().getAssets(), "Tahoma.ttf");
        Typeface custome = Typeface.create(myfont, Typeface.BOLD);

        Paint PDF_Bold_Tahoma_H12 = new Paint();
        PDF_Bold_Tahoma_H12.setColor(Color.BLACK);
        PDF_Bold_Tahoma_H12.setTextSize(12);
        PDF_Bold_Tahoma_H12.setTypeface(custome);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pdf_fragement, container, false);

        pdfView = (PDFView) view.findViewById(R.id.pdfView);

        LiLaGenerate = (LinearLayout) view.findViewById(R.id.LiLaGenerate);
        LiLaView = (LinearLayout) view.findViewById(R.id.LiLaView);

        if (measurementAvailable) {

            LineChart temperatureChart = (LineChart) view.findViewById(R.id.chart1);

            BarChart barChart = (BarChart) view.findViewById(R.id.chartBar);
            ChartDrawer chartDrawer;

            Bitmap chartBitmap = null;

            // Only one chart stays visible; the other is set to GONE so it takes no room in the
            // layout.
            if (isGebrauch) {
                barChart.setVisibility(View.VISIBLE);
                temperatureChart.setVisibility(View.GONE);

            } else {
                temperatureChart.setVisibility(View.VISIBLE);
                setMargins(temperatureChart);

                barChart.setVisibility(View.GONE);
            }

            Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "OpenSans-Light.ttf");

            // ProgressDialog
            dialog = new ProgressDialog(getActivity());

            // The drawer fills both charts' setup and data before the bitmap is taken, so the
            // capture below shows the real values.
            chartDrawer = new ChartDrawer(temperatureChart, barChart, getActivity(), tf, measurement, prefs.getDisplayAnpassValues(), true);
            chartDrawer.initChart(isGebrauch);

            chartDrawer.setData(measurement.dbTemperatureValues, measurement.dbPressureValues, isGebrauch);

            BarLineChartBase chart;

            if (isGebrauch)
                chart = barChart;
            else
                chart = temperatureChart;

            // First tries the drawing cache; if that throws, the chart is laid out at a fixed size
            // and captured again, and the finally block switches the cache off on every path.
            try {
                chart.setDrawingCacheEnabled(true);
                chart.buildDrawingCache(true);

                chartBitmap = chart.getChartBitmap();

                chart.setDrawingCacheEnabled(false);

            } catch (Exception e) {
                try {
                    // Gives the chart a 1600 by 1063 size so the bitmap has non-zero bounds; if
                    // this also fails, chartBitmap stays null and is still passed to the task.
                    chart.layout(0, 0, 1600, 1063);
                    chartBitmap = chart.getChartBitmap();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

            } finally {
                chart.setDrawingCacheEnabled(false);
            }

            // The generating layout stays up until onProcessStatus swaps the two layouts.
            LiLaView.setVisibility(View.INVISIBLE);
            LiLaGenerate.setVisibility(View.VISIBLE);

            // The task gets this fragment as its OnPDFProcessFinished listener, so every state
            // change arrives in onProcessStatus.
            pdfTask = new PdfGenerationTask(getActivity(), measurement, getPageCount(), temperatureChart, barChart, PdfFragement.this, prefs.getDisplayAnpassValues());
            pdfTask.execute(chartBitmap);
        }

        return view;
    }

    private void setMargins(View v) {
        // Padding is in pixels on all four sides.
        v.setPadding(40, 40, 40, 40);
    }

    private void viewPDF(String pdfPath) {
        File file = new File(pdfPath);
        // A plain file Uri is enough for the in-app viewer; only the mail intent needs a
        // FileProvider Uri.
        Uri path = Uri.fromFile(file);
        displayFromUri(path);
    }

    private void displayFromUri(Uri uri) {

        // Opens on the first page, with annotations drawn and a scroll handle; this fragment
        // receives the page and load callbacks.
        PDFView.Configurator c = pdfView.fromUri(uri);
        c.defaultPage(0);
        c.onPageChange(this);
        c.enableAnnotationRendering(true);
        c.onLoad(this);

        DefaultScrollHandle defaultScrollHandle = new DefaultScrollHandle(getActivity());
        Log.d(TAG, "+++++++++++++++++++defaultScrollHandle: " + defaultScrollHandle);
        c.scrollHandle(defaultScrollHandle);
        c.load();
    }


    /**
     * Required by OnPageChangeListener; nothing reacts to page changes.
     */
    @Override
    public void onPageChanged(int page, int pageCount) {

    }

    /**
     * Required by OnLoadCompleteListener; nothing is done once loading ends.
     */
    @Override
    public void loadComplete(int nbPages) {

    }


    @Override
    public void onDetach() {
        super.onDetach();
        // A report still in the making no longer reaches this fragment.
        if (pdfTask != null)
            pdfTask.cancel(false);

        // The report file is removed once the fragment leaves, so each visit generates a fresh
        // one.
        if (!pdfPath.equals(" ")) {
            File pdfFile = new File(pdfPath);
            pdfFile.delete();
        }
    }

    /**
     * Sends the generated report through any app that handles ACTION_SEND with a PDF attachment.
     */
    private void startMailIntent() {

        if (!pdfPath.equals(" ")) {
            // Holds one empty address, so the user picks the recipient in the mail app.
            String[] emailToRecipients = {""};

            File file = new File(pdfPath);

            // A report that is missing or unreadable ends the whole host activity instead of
            // sending nothing.
            if (!file.exists() || !file.canRead()) {
                if (getActivity() != null)
                    getActivity().finish();
                return;
            }

            // The authority string has to match the provider declared for the app, or
            // getUriForFile throws IllegalArgumentException.
            Uri uri = FileProvider.getUriForFile(getActivity(), "com.rothenberger.rodatamobile.provider", file);

            Intent emailIntent = new Intent(Intent.ACTION_SEND);

            emailIntent.putExtra(Intent.EXTRA_EMAIL, emailToRecipients);
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "PDF Report");

            emailIntent.setType("application/pdf");
            emailIntent.putExtra(Intent.EXTRA_STREAM, uri);

            // Without this grant the receiving app could not open the content Uri.
            emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            startActivity(Intent.createChooser(emailIntent, "Send email using:"));
        }
    }


    @Override
    public void onProcessStatus(String path, ChartDrawer.PDFProcessStates state) {
        switch (state) {

            case PreExecute:
                // dialog is created in onCreateView just before the task starts, so it exists by
                // the time PreExecute arrives.
                dialog.setMessage(getString(R.string.proccessingString) + "...");
                dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                dialog.show();
                break;

            case ProgressUpdate:

                // A real path means the report is ready and gets rendered; " " means no report was
                // made, and the detail view is shown instead.
                if (!path.equals(" ")) {
                    pdfPath = path;

                    LiLaView.setVisibility(View.VISIBLE);
                    LiLaGenerate.setVisibility(View.INVISIBLE);
                    viewPDF(path);
                } else {
                    dialog.dismiss();

                    // Replaces the container with the detail fragment for the same measurement,
                    // dropping one existing back stack entry first if there is one.
                    MeasurementDetailFragment fragment = MeasurementDetailFragment.newInstance(measurement._id);

                    FragmentManager fm = getFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.replace(R.id.container, fragment);

                    if (fm.getBackStackEntryCount() > 0) {
                        fm.popBackStack();
                    }

                    ft.addToBackStack(null);
                    ft.commit();

                    // Tells the host to select radio button ID 1 so its buttons match the detail
                    // view now shown.
                    mCallBack.OnNotifyRadioBtnId(1);
                }

                break;

            // Once the task ends, a stored path leads straight to the mail chooser; otherwise only
            // the viewer layout is shown.
            case PostExecute:
                if (dialog != null) {
                    dialog.dismiss();
                }


                if (!pdfPath.equals(" ")) {
                    startMailIntent();
                } else {
                    LiLaView.setVisibility(View.VISIBLE);
                    LiLaGenerate.setVisibility(View.INVISIBLE);
                }
                break;
        }
    }


    // Two fixed pages plus one list page per started block of 174 values beyond the first 81
    private int getPageCount() {

        // Stays 2 whenever the counted values are 81 or fewer.
        int listpageCount = 2;

        // This branch counts every pressure value; the else branch, also used when the preference
        // is on but the mode is not listed, first drops the values that fall within anpasszeitIST.
        if (prefs.getDisplayAnpassValues() && (measurement.measurementModeID == 1 || measurement.measurementModeID == 2 || measurement.measurementModeID == 3 || measurement.measurementModeID == 4 ||
                measurement.measurementModeID == 15 || measurement.measurementModeID == 17 || measurement.measurementModeID == 20 || measurement.measurementModeID == 22)) {

            if (measurement.dbPressureValues.length > 81) {


                // Example: 300 values give remaining 219, 219 / 174 = 1, and the leftover 45 adds
                // one, so 2 list pages plus 2 gives 4.
                int remaining = measurement.dbPressureValues.length - 81;


                if (remaining > 0) {
                    listpageCount = (remaining / (58 * 3));

                    if (remaining % (58 * 3) > 0) {
                        listpageCount += 1;
                    }

                    listpageCount = listpageCount + 2;

                }

            }

        } else {

            // Example: 400 values with anpasszeitIST / timeCycle = 50 give 350, minus 81 leaves
            // 269, so 1 full block plus 1 partial, giving 2 + 2 = 4 pages.
            if (measurement.dbPressureValues.length - (measurement.anpasszeitIST / measurement.timeCycle) > 81) {

                int remaining = (int) (measurement.dbPressureValues.length - (measurement.anpasszeitIST / measurement.timeCycle));
                if (remaining - 81 > 0) {
                    remaining = remaining - 81;
                    listpageCount = (remaining / (58 * 3));

                    if (remaining % (58 * 3) > 0) {
                        listpageCount += 1;
                    }

                    listpageCount = listpageCount + 2;
                }


            }
        }
        return listpageCount;
    }
}
