/*
 * Sets up and fills two chart views for one Measurement: a line chart with temperature on a red
 * left axis and pressure on a blue right axis, and a bar chart, with the isGebrauch flag choosing
 * which one. initChart styles the legend, the axes and the limit lines. setData turns the double
 * arrays into entries; on later calls it refills the existing data sets instead of rebuilding
 * them. The measurement's mode ID decides whether samples before sepIndex are shown with a dashed
 * marker, whether the bar chart shows a narrow band around 1 or three threshold lines, and which
 * thresholds apply. A comment equal to one of the invalid-test strings leaves the bar chart empty,
 * showing that comment as red no-data text.
 */
package helper;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.rothenberger.rodatamobile.R;

import priretor.Measurement;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Klasse die die Charts für den Graphen ANSICHT erstellt
 */

public class ChartDrawer implements OnChartValueSelectedListener {

    public enum PDFProcessStates
    {
        PreExecute,
        ProgressUpdate,
        PostExecute
    }

    private Activity basicActivity;
    private LineChart mChart;
    private BarChart mChartBar;
    private Typeface mTfLight;
    /**
     * Supplies the mode ID, sepIndex, timeCycle, pressureSoll and comment; the constructor
     * dereferences it at once, so it must not be null.
     */
    private Measurement measurement;
    /**
     * True for export rendering: line-chart text grows to 18 instead of 10 or 12, while bar-chart
     * text shrinks to 9 or 8 instead of 11 or 10, and limit lines thin from 2 to 1.
     */
    private boolean forPDF;
    /**
     * Fixed in the constructor; decides whether setData keeps samples before sepIndex, whether the
     * x axis gets the sepIndex marker, and whether time labels are shifted so sepIndex reads as
     * zero.
     */
    private boolean displayAnpass;
    /**
     * Compared by exact, case-sensitive equals against measurement.comment; a match replaces the
     * bars with a red text message, and a null comment never matches.
     */
    private ArrayList<String> testInvalidStrings = new ArrayList<>(Arrays.asList("Prüfung ungültig", "Esame non valido"));

    /**
     * Konstruktor
     * @param mChart LineChart für den Temeratur/Druck Plot
     * @param mChartBar BarChart für den Gebrauch Plot
     * @param basicActivity Die Activity auf der er angezeigt werden soll
     * @param mTfLight Typeface light
     */
    public ChartDrawer(LineChart mChart, BarChart mChartBar, Activity basicActivity, Typeface mTfLight, Measurement measurement, boolean needAnpass, boolean forPDF)
    {
        this.mChart = mChart;
        this.mChartBar = mChartBar;
        this.basicActivity = basicActivity;
        this.mTfLight = mTfLight;
        this.measurement = measurement;
        this.forPDF=forPDF;
        // True only when the caller asks for it and the mode ID is one of 1, 2, 3, 4, 10, 15, 17,
        // 20 or 22; for example, needAnpass true with mode 14 gives false, so setData drops the
        // early samples.
        displayAnpass = needAnpass && (this.measurement.measurementModeID == 1
                || this.measurement.measurementModeID == 2
                || this.measurement.measurementModeID == 3
                || this.measurement.measurementModeID == 4
                || this.measurement.measurementModeID == 10 || this.measurement.measurementModeID == 15
                || this.measurement.measurementModeID == 17
                || this.measurement.measurementModeID == 20 || this.measurement.measurementModeID == 22);

    }

    /**
     * Initialisiert die Darstellung des Charts
     */
    public void initChart(boolean isGebrauch) {

        // Modes 14, 16 and 19 get the narrow pressure-band bar layout instead of the
        // three-threshold layout.
        boolean isEFAGebrauch = (measurement.measurementModeID == 14 || measurement.measurementModeID == 16 || measurement.measurementModeID == 19);

        // Only the chart chosen by isGebrauch is configured; the other view is left untouched by
        // this call.
        if(!isGebrauch)
        {
            mChart.getDescription().setEnabled(false);
            mChart.setPadding(15,5,15,10);

            mChart.setTouchEnabled(true);

            mChart.setDragDecelerationFrictionCoef(0.9f);

            // enable scaling and dragging
            mChart.setDragEnabled(true);
            // Scaling is off for the line chart, while the bar chart below allows scaling and
            // pinch zoom.
            mChart.setScaleEnabled(false);
            mChart.setDrawGridBackground(true);
            mChart.setHighlightPerDragEnabled(true);

            // if disabled, scaling can be done on x- and y-axis separately
            mChart.setPinchZoom(false);

            // set an alternative background color
            mChart.setBackgroundColor(Color.WHITE);

            Legend l = mChart.getLegend();
            l.setForm(Legend.LegendForm.LINE);
            l.setTypeface(mTfLight);
            l.setTextSize(18f);
            l.setTextColor(Color.BLACK);
            l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
            l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
            l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
            l.setDrawInside(false);

            XAxis xAxis = mChart.getXAxis();
            xAxis.setTypeface(mTfLight);
            // Bottom labels turn sample indices into elapsed time; passing false selects the time
            // branch of MyValueFormatter.
            xAxis.setValueFormatter(new MyValueFormatter(false));

            xAxis.setTextSize(!forPDF ? 10f : 18f);
            xAxis.setTextColor(Color.BLACK);
            xAxis.setDrawGridLines(true);
            xAxis.setDrawAxisLine(true);
            xAxis.setDrawLabels(true);
            xAxis.setLabelRotationAngle(45);
            xAxis.setGranularityEnabled(true);
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

            if(displayAnpass)
            {
                // Dashed vertical marker at x = sepIndex; setData keeps the earlier samples in
                // this case, so the marker sits on the sample at that index.
                LimitLine anpassungsEnde = new LimitLine(measurement.sepIndex, basicActivity.getString(R.string.testString));
                anpassungsEnde.setLineWidth(2f);
                anpassungsEnde.setLineColor(Color.rgb(154, 205, 50));
                anpassungsEnde.enableDashedLine(10f, 10f, 0f);
                anpassungsEnde.setTextSize(!forPDF ? 10f : 18f);

                xAxis.addLimitLine(anpassungsEnde);
            }

            YAxis leftAxis = mChart.getAxisLeft();
            leftAxis.setTypeface(mTfLight);
            // Axis text colours match the data-set colours chosen in setData: red temperature on
            // the left, blue pressure on the right.
            leftAxis.setTextColor(Color.RED);
            leftAxis.setDrawGridLines(true);
            leftAxis.setGranularityEnabled(true);
            leftAxis.setDrawLabels(true);
            leftAxis.setTextSize(!forPDF ? 12f : 18f); // Größe der Beschriftung
            // Both value axes print one decimal with a dot, whatever the locale.
            leftAxis.setValueFormatter(new MyYAxisFormatter(false));

            YAxis rightAxis = mChart.getAxisRight();
            rightAxis.setTypeface(mTfLight);
            rightAxis.setTextColor(Color.BLUE);
            rightAxis.setDrawGridLines(true);
            rightAxis.setGranularityEnabled(true);
            rightAxis.setDrawLabels(true);
            rightAxis.setTextSize(!forPDF ? 12f : 18f); // Größe der Beschriftung
            rightAxis.setValueFormatter(new MyYAxisFormatter(false));
        }
        else
        {
            //Um die Prüfung ungültig mit rot Text anzuzeigen
            if(testInvalidStrings.contains(measurement.comment)) {
                // The chart's info paint is reused and changed to size 40 and red, so the no-data
                // text shows the comment; no axes or legend are set up in this case.
                Paint p = mChartBar.getPaint(Chart.PAINT_INFO);
                p.setTextSize(40);
                p.setColor(Color.RED);
                mChartBar.setPaint(p, Chart.PAINT_INFO);
                mChartBar.setNoDataText(measurement.comment);
            }
            else {
                mChartBar.getDescription().setEnabled(false);
                mChartBar.setTouchEnabled(true);
                // In the normal case the no-data text stays blue, in contrast to the red
                // invalid-test message.
                mChartBar.setNoDataTextColor(Color.BLUE);
                mChartBar.setDragDecelerationFrictionCoef(0.9f);

                // enable scaling and dragging
                mChartBar.setDragEnabled(true);
                // Unlike the line chart, the bar chart allows scaling and pinch zoom.
                mChartBar.setScaleEnabled(true);
                mChartBar.setDrawGridBackground(true);
                mChartBar.setHighlightPerDragEnabled(true);

                // if disabled, scaling can be done on x- and y-axis separately
                mChartBar.setPinchZoom(true);

                // set an alternative background color
                mChartBar.setBackgroundColor(Color.WHITE);

                Legend l = mChartBar.getLegend();
                l.setForm(Legend.LegendForm.LINE);
                l.setTypeface(mTfLight);
                l.setTextSize(!forPDF ? 11f : 9f);
                l.setTextColor(Color.BLACK);
                l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
                l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
                l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
                l.setDrawInside(false);

                XAxis xAxis = mChartBar.getXAxis();
                xAxis.setTypeface(mTfLight);

                xAxis.setTextSize(!forPDF ? 11f : 9f);
                xAxis.setTextColor(Color.BLACK);

                xAxis.setDrawGridLines(false);
                xAxis.setDrawAxisLine(true);
                xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
                // Bar positions carry no labels; only the bar values from MyDataFormatter and the
                // left axis are labelled.
                xAxis.setDrawLabels(false);

                // The pressure-band layout has a single line at 1 and a y range of 0.95 to 1.05,
                // so small deviations are visible; a bar of 1.02 reaches just below the top.
                if(isEFAGebrauch)
                {
                    // Loads the label font from the app assets on every call;
                    // Typeface.createFromAsset throws if the asset is missing.
                    Typeface labelTypeface = Typeface.createFromAsset(this.basicActivity.getAssets(), "OpenSans-Regular.ttf");

                    LimitLine schweMin = new LimitLine(1f, "Solldruck 1 bar");
                    schweMin.setLineWidth(!forPDF ? 2f :1f );
                    schweMin.enableDashedLine(10f, 10f, 0f);
                    schweMin.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_BOTTOM);
                    schweMin.setTextSize(!forPDF ? 10f : 8f);
                    schweMin.setTypeface(labelTypeface);

                    YAxis leftAxis = mChartBar.getAxisLeft();
                    leftAxis.setTypeface(mTfLight);
                    leftAxis.setTextColor(Color.BLACK);

                    leftAxis.addLimitLine(schweMin);
                    leftAxis.setAxisMaximum(1.05f);
                    leftAxis.setAxisMinimum(0.95f);
                    leftAxis.setDrawGridLines(false);
                    leftAxis.setGranularityEnabled(false);
                    leftAxis.setDrawLabels(true);
                    leftAxis.setTextSize(!forPDF ? 11f : 9f); // Größe der Beschriftung
                }
                else
                {
                    // Threshold lines are chosen by mode. Modes 23 and 24 get the GK63 texts at 7,
                    // 5 and 1. Mode 26 with pressureSoll of 30 gets 3, 2 and 0.4. Every other mode
                    // gets the standard texts at 7, 5 and 1.
                    LimitLine upper_limit;
                    LimitLine mitte_limit;
                    LimitLine lower_limit;
                    Typeface labelTypeface = Typeface.createFromAsset(this.basicActivity.getAssets(), "OpenSans-Regular.ttf");

                    if(measurement.measurementModeID == 15 || measurement.measurementModeID == 17
                            || measurement.measurementModeID == 20 || measurement.measurementModeID == 22
                            || measurement.measurementModeID == 23 || measurement.measurementModeID == 24|| measurement.measurementModeID == 26|| measurement.measurementModeID == 27|| measurement.measurementModeID == 28)
                    {
                        if(measurement.measurementModeID == 23 || measurement.measurementModeID == 24)
                        {
                            upper_limit = new LimitLine(7f, basicActivity.getString(R.string.pipeInCanNotBeUsedGK63));
                            upper_limit.setLineWidth(!forPDF ? 2f : 1f);
                            upper_limit.enableDashedLine(10f, 10f, 0f);
                            upper_limit.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_BOTTOM);
                            upper_limit.setTextSize(!forPDF ? 10f : 8f);
                            upper_limit.setTypeface(labelTypeface);

                            mitte_limit = new LimitLine(5f, basicActivity.getString(R.string.pipeInCanBeUsedGK63));
                            mitte_limit.setLineWidth(!forPDF ? 2f : 1f);
                            mitte_limit.enableDashedLine(10f, 10f, 0f);
                            mitte_limit.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_BOTTOM);
                            mitte_limit.setTextSize(!forPDF ? 10f : 8f);
                            mitte_limit.setTypeface(labelTypeface);

                            lower_limit = new LimitLine(1f, basicActivity.getString(R.string.pipeInGoodStatusGK63));
                            lower_limit.setLineWidth(!forPDF ? 2f : 1f);
                            lower_limit.enableDashedLine(10f, 10f, 0f);
                            lower_limit.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_BOTTOM);
                            lower_limit.setTextSize(!forPDF ? 10f : 8f);
                            lower_limit.setTypeface(labelTypeface);
                        }else if(measurement.measurementModeID == 26)
                        {
                            // Exact float comparison: a pressureSoll of 29.99 falls through to the
                            // 7/5/1 lines.
                            if(measurement.pressureSoll==30.0f)
                            {
                                upper_limit = new LimitLine(3f, basicActivity.getString(R.string.pipeInCanNotBeUsed));
                                upper_limit.setLineWidth(!forPDF ? 2f : 1f);
                                upper_limit.enableDashedLine(10f, 10f, 0f);
                                upper_limit.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_BOTTOM);
                                upper_limit.setTextSize(!forPDF ? 10f : 8f);
                                upper_limit.setTypeface(labelTypeface);

                                mitte_limit = new LimitLine(2f, basicActivity.getString(R.string.pipeInCanBeUsed));
                                mitte_limit.setLineWidth(!forPDF ? 2f : 1f);
                                mitte_limit.enableDashedLine(10f, 10f, 0f);
                                mitte_limit.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_BOTTOM);
                                mitte_limit.setTextSize(!forPDF ? 10f : 8f);
                                mitte_limit.setTypeface(labelTypeface);

                                lower_limit = new LimitLine(0.4f, basicActivity.getString(R.string.pipeInGoodStatus));
                                lower_limit.setLineWidth(!forPDF ? 2f : 1f);
                                lower_limit.enableDashedLine(10f, 10f, 0f);
                                lower_limit.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_BOTTOM);
                                lower_limit.setTextSize(!forPDF ? 10f : 8f);
                                lower_limit.setTypeface(labelTypeface);


                            }
                            else {
                                upper_limit = new LimitLine(7f, basicActivity.getString(R.string.pipeInCanNotBeUsed));
                                upper_limit.setLineWidth(!forPDF ? 2f : 1f);
                                upper_limit.enableDashedLine(10f, 10f, 0f);
                                upper_limit.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_BOTTOM);
                                upper_limit.setTextSize(!forPDF ? 10f : 8f);
                                upper_limit.setTypeface(labelTypeface);

                                mitte_limit = new LimitLine(5f, basicActivity.getString(R.string.pipeInCanBeUsed));
                                mitte_limit.setLineWidth(!forPDF ? 2f : 1f);
                                mitte_limit.enableDashedLine(10f, 10f, 0f);
                                mitte_limit.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_BOTTOM);
                                mitte_limit.setTextSize(!forPDF ? 10f : 8f);
                                mitte_limit.setTypeface(labelTypeface);

                                lower_limit = new LimitLine(1f, basicActivity.getString(R.string.pipeInGoodStatus));
                                lower_limit.setLineWidth(!forPDF ? 2f : 1f);
                                lower_limit.enableDashedLine(10f, 10f, 0f);
                                lower_limit.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_BOTTOM);
                                lower_limit.setTextSize(!forPDF ? 10f : 8f);
                                lower_limit.setTypeface(labelTypeface);
                            }

                        }
                        else
                        {
                            // Modes 15, 17, 20, 22, 27 and 28 end here, with the same lines as the
                            // outer else branch.
                            upper_limit = new LimitLine(7f, basicActivity.getString(R.string.pipeInCanNotBeUsed));
                            upper_limit.setLineWidth(!forPDF ? 2f : 1f);
                            upper_limit.enableDashedLine(10f, 10f, 0f);
                            upper_limit.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_BOTTOM);
                            upper_limit.setTextSize(!forPDF ? 10f : 8f);
                            upper_limit.setTypeface(labelTypeface);

                            mitte_limit = new LimitLine(5f, basicActivity.getString(R.string.pipeInCanBeUsed));
                            mitte_limit.setLineWidth(!forPDF ? 2f : 1f);
                            mitte_limit.enableDashedLine(10f, 10f, 0f);
                            mitte_limit.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_BOTTOM);
                            mitte_limit.setTextSize(!forPDF ? 10f : 8f);
                            mitte_limit.setTypeface(labelTypeface);

                            lower_limit = new LimitLine(1f, basicActivity.getString(R.string.pipeInGoodStatus));
                            lower_limit.setLineWidth(!forPDF ? 2f : 1f);
                            lower_limit.enableDashedLine(10f, 10f, 0f);
                            lower_limit.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_BOTTOM);
                            lower_limit.setTextSize(!forPDF ? 10f : 8f);
                            lower_limit.setTypeface(labelTypeface);
                        }

                    }
                    else
                    {
                        // Reached by all other modes that are not in the pressure-band group.
                        upper_limit = new LimitLine(7f, basicActivity.getString(R.string.pipeInCanNotBeUsed));
                        upper_limit.setLineWidth(!forPDF ? 2f : 1f);
                        upper_limit.enableDashedLine(10f, 10f, 0f);
                        upper_limit.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_BOTTOM);
                        upper_limit.setTextSize(!forPDF ? 10f : 8f);
                        upper_limit.setTypeface(labelTypeface);

                        mitte_limit = new LimitLine(5f, basicActivity.getString(R.string.pipeInCanBeUsed));
                        mitte_limit.setLineWidth(!forPDF ? 2f : 1f);
                        mitte_limit.enableDashedLine(10f, 10f, 0f);
                        mitte_limit.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_BOTTOM);
                        mitte_limit.setTextSize(!forPDF ? 10f : 8f);
                        mitte_limit.setTypeface(labelTypeface);

                        lower_limit = new LimitLine(1f, basicActivity.getString(R.string.pipeInGoodStatus));
                        lower_limit.setLineWidth(!forPDF ? 2f : 1f);
                        lower_limit.enableDashedLine(10f, 10f, 0f);
                        lower_limit.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_BOTTOM);
                        lower_limit.setTextSize(!forPDF ? 10f : 8f);
                        lower_limit.setTypeface(labelTypeface);
                    }

                    YAxis leftAxis = mChartBar.getAxisLeft();
                    leftAxis.setTypeface(mTfLight);
                    leftAxis.setTextColor(Color.BLACK);

                    // All three lines go on the left axis, the only y axis that stays enabled for
                    // bars.
                    leftAxis.addLimitLine(upper_limit);
                    leftAxis.addLimitLine(mitte_limit);
                    leftAxis.addLimitLine(lower_limit);

                    // A minimum of 0 keeps bars anchored at zero. The maximum set below equals the
                    // top line, so the axis spans 0 to 3 for mode 26 at 30 and 0 to 7 otherwise.
                    leftAxis.setAxisMinimum(0f);
                    leftAxis.setDrawGridLines(false);
                    leftAxis.setGranularityEnabled(false);
                    leftAxis.setDrawLabels(true);
                    leftAxis.setTextSize(!forPDF ? 11f : 9f); // Größe der Beschriftung
                    if(measurement.measurementModeID == 26 && measurement.pressureSoll==30.0f)
                    {
                        leftAxis.setAxisMaximum(3f);
                    }
                    else {
                        leftAxis.setAxisMaximum(7f);
                    }
                }

                YAxis rightAxis = mChartBar.getAxisRight();
                // With the right axis off, the bars are read against the left scale and its limit
                // lines alone.
                rightAxis.setEnabled(false);

            }

        }
    }

    /**
     * Method für das Einfügen zum Plotten
     * @param temp Temperatur Array
     * @param press Druck Array
     * @param isGebrauch true für Gebrauch falsch dafür Anpassung/Heizen/Schweißen
     */
    public void setData(double[] temp,double[] press, boolean isGebrauch) {

        //EFA-Gebrauch
        boolean isEFAGebrauch = (measurement.measurementModeID == 14 || measurement.measurementModeID == 16 || measurement.measurementModeID == 19);

        // Line-chart path: each array becomes its own index-based entry list. The bar path below
        // reads only one of the two arrays.
        if(!isGebrauch)
        {

            ArrayList<Entry> tempValues = new ArrayList<>();
            int iTemp = 0;
            // Without displayAnpass, samples before sepIndex are skipped and the rest are
            // renumbered from 0. With sepIndex 3 and 10 samples, x runs 0 to 6 for samples 3 to 9;
            // with displayAnpass, all 10 stay at x 0 to 9.
            for (int i = 0; i < temp.length; i++) {
                float tempF = (float) temp[i];
                if(!displayAnpass)
                {
                    if(i >= measurement.sepIndex)
                    {
                        tempValues.add(new Entry(iTemp, tempF));
                        iTemp++;
                    }
                }
                else
                {
                    tempValues.add(new Entry(iTemp, tempF));
                    iTemp++;
                }
            }

            ArrayList<Entry> pressValues = new ArrayList<>();
            int iPress = 0;
            // Same filter as for temperature, so both lists stay aligned when the arrays have
            // equal length.
            for (int i = 0; i < press.length; i++) {
                float pressF = (float) press[i];
                if(!displayAnpass)
                {
                    if(i >= measurement.sepIndex)
                    {
                        pressValues.add(new Entry(iPress, pressF));
                        iPress++;
                    }
                }
                else
                {
                    pressValues.add(new Entry(iPress, pressF));
                    iPress++;
                }
            }


            // Reuse path: expects data set 0 to be temperature and data set 1 to be pressure, as
            // built in the else branch. Only the values change; colours, granularity and the axis
            // end from the first build are kept.
            if (mChart.getData() != null &&
                    mChart.getData().getDataSetCount() > 0) {
                LineDataSet lineDataSetTemp = (LineDataSet)mChart.getData().getDataSetByIndex(0);
                LineDataSet lineDataSetPress = (LineDataSet)mChart.getData().getDataSetByIndex(1);

                lineDataSetTemp.setValues(tempValues);
                lineDataSetPress.setValues(pressValues);

                // Both notifications are needed: the data recomputes its min/max, then the chart
                // recomputes its axes before the next redraw.
                mChart.getData().notifyDataChanged();
                mChart.notifyDataSetChanged();
            }
            else
            {
                //Temperatur
                LineDataSet tempDataSet = new LineDataSet(tempValues, basicActivity.getString(R.string.temperatureString));
                tempDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
                tempDataSet.setColor(Color.RED);
                // Circles are drawn only for a single point, which otherwise would have no line
                // segment to show.
                tempDataSet.setDrawCircles(tempValues.size() == 1);
                tempDataSet.setCircleColor(Color.RED);
                tempDataSet.setLineWidth(2f);
                tempDataSet.setFillAlpha(65);
                tempDataSet.setFillColor(Color.RED);
                tempDataSet.setHighLightColor(Color.RED);

                // A span under 1 replaces granularity with the span itself: temperatures from 20.2
                // to 20.8 give 0.6, and a constant series gives 0.
                if((tempDataSet.getYMax() - tempDataSet.getYMin())<1) {
                    mChart.getAxisLeft().setGranularityEnabled(false);
                    mChart.getAxisLeft().setGranularity((tempDataSet.getYMax() - tempDataSet.getYMin()));
                }

                //Druck
                LineDataSet pressDataSet = new LineDataSet(pressValues, basicActivity.getString(R.string.pressureString));
                pressDataSet.setAxisDependency(YAxis.AxisDependency.RIGHT);
                pressDataSet.setColor(Color.BLUE);
                pressDataSet.setDrawCircles(pressValues.size() == 1);
                pressDataSet.setCircleColor(Color.BLUE);
                pressDataSet.setLineWidth(2f);
                pressDataSet.setFillAlpha(65);
                pressDataSet.setFillColor(Color.BLUE);
                pressDataSet.setHighLightColor(Color.BLUE);

                // Same span rule for the right axis: pressures from 1.1 to 1.4 give granularity
                // 0.3.
                if((pressDataSet.getYMax() - pressDataSet.getYMin())<1)
                {
                    mChart.getAxisRight().setGranularityEnabled(false);
                    mChart.getAxisRight().setGranularity((pressDataSet.getYMax() - pressDataSet.getYMin()));
                }

                // Data set order is temperature first, pressure second; the reuse path above
                // depends on it.
                LineData data = new LineData(tempDataSet, pressDataSet);
                // Point values stay hidden; the text colour and size only take effect if values
                // are turned on later.
                data.setDrawValues(false);
                data.setValueTextColor(Color.BLACK);
                data.setValueTextSize(9f);

                // Sets the bar chart's x-axis maximum from the pressure sample count, e.g. 40
                // samples give 40; this only happens when the line data is first built.
                addEndpointsToAxis(press);

                mChart.setData(data);
            }

        }
        else {
//Gebrauch
            if(testInvalidStrings.contains(measurement.comment)) {
                // Same red message as in initChart; no entries are added, so the chart stays empty
                // and shows the comment.
                Paint p = mChartBar.getPaint(Chart.PAINT_INFO);
                p.setTextSize(40);
                p.setColor(Color.RED);
                mChartBar.setPaint(p, Chart.PAINT_INFO);
                mChartBar.setNoDataText(measurement.comment);
            }
            else {
                // Pressure-band modes plot raw pressure per sample; other modes plot temperature
                // rounded to one decimal.
                if (isEFAGebrauch) {
                    ArrayList<BarEntry> entries = new ArrayList<>();
                    for (int i = 0; i < press.length; i++) {
                        float value = (float) press[i];
                        // Bars use the plain sample index as x, with no sepIndex filtering.
                        entries.add(new BarEntry(i, value));
                    }
                    if (mChartBar.getData() != null &&
                            mChartBar.getData().getDataSetCount() > 0) {
                        // Reuse path refills data set 0 in place; the label and formatter from the
                        // first build are kept.
                        BarDataSet set = (BarDataSet)mChartBar.getData().getDataSetByIndex(0);


                        set.setValues(entries);
                        mChartBar.getData().notifyDataChanged();
                        mChartBar.notifyDataSetChanged();
                    } else {
                        // The legend text IST-Druck is a fixed literal, not a string resource.
                        BarDataSet dataSet = new BarDataSet(entries, "IST-Druck");
                        dataSet.setColors(new int[]{Color.BLUE});

                        ArrayList<IBarDataSet> setList = new ArrayList<>();
                        setList.add(dataSet);

                        BarData data = new BarData(setList);
                        data.setValueTextSize(10f);
                        // (true, true) prints the values unrounded through String.valueOf, e.g.
                        // 1.02 as 1.02.
                        data.setValueFormatter(new MyDataFormatter(true, true));
                        data.setValueTypeface(mTfLight);
                        // A width of 0.3 x-units leaves visible gaps between bars at neighbouring
                        // indices.
                        data.setBarWidth(0.3f);
                        mChartBar.setData(data);
                    }
                } else {
                    ArrayList<BarEntry> entries = new ArrayList<>();
                    for (int i = 0; i < temp.length; i++) {
                        // round keeps one decimal, e.g. 2.46 becomes 2.5, before the value is
                        // stored as a float.
                        float value = (float) round((float) temp[i]);
                        entries.add(new BarEntry(i, value));
                    }

                    if (mChartBar.getData() != null &&
                            mChartBar.getData().getDataSetCount() > 0) {
                        BarDataSet set = (BarDataSet) mChartBar.getData().getDataSetByIndex(0);
                        set.setValues(entries);
                        mChartBar.getData().notifyDataChanged();
                        mChartBar.notifyDataSetChanged();
                    } else {
                        // The legend label is built from three string resources in the form
                        // name(unit[symbol]).
                        BarDataSet dataSet = new BarDataSet(entries, basicActivity.getString(R.string.lostQuantity) +
                                "(" + basicActivity.getString(R.string.literProHour) + "[" + basicActivity.getString(R.string.lProH) + "])");
                        dataSet.setColors(new int[]{Color.BLUE});
                        ArrayList<IBarDataSet> setList = new ArrayList<>();
                        setList.add(dataSet);

                        BarData data = new BarData(setList);
                        data.setValueTextSize(10f);
                        // (true, false) prints one decimal with a dot, e.g. 2.46 as 2.5.
                        data.setValueFormatter(new MyDataFormatter(true, false));
                        data.setValueTypeface(mTfLight);
                        data.setBarWidth(0.3f);
                        mChartBar.setData(data);
                    }
                }
            }
        }
    }

    /**
     * Rounds half up to one decimal: dec is 10, so 12.345 becomes 123.45, rounds to 123 and
     * returns 12.3. Negative halves round toward positive infinity, e.g. -0.25 gives -0.2.
     */
    private double round(double value) {
        double dec = (int) Math.pow(10, 1);
        return Math.round(value * dec) / dec;
    }


    @Override
    public void onValueSelected(Entry e, Highlight h) {

    }

    @Override
    public void onNothingSelected() {

    }

    /**
     * Turns an x index into elapsed time as HH:mm:ss, at timeCycle seconds per sample. With
     * displayAnpass on, the time is shifted so index sepIndex reads 00:00:00.
     */
    private class MyValueFormatter implements IAxisValueFormatter
    {
        int xFactor;
        int xIndex = 0;
        private boolean isGebrauch;
        /**
         * Copied from the measurement when initChart builds this formatter; later changes to
         * measurement.sepIndex are not seen here.
         */
        int sepIndex = measurement.sepIndex;
        /**
         * Uses the default locale; HH is the 24-hour field, so elapsed times of a day or more wrap
         * around.
         */
        SimpleDateFormat newFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        MyValueFormatter(boolean isGebrauch) {
            this.isGebrauch = isGebrauch;
        }

        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            if(!isGebrauch)
            {
                xIndex++;

                if(xIndex == 2) {
                    xFactor = (int)(value - xFactor);
                }
                else if(xIndex == 1)
                {
                    xFactor = (int)value;
                }

                // With sepIndex 3, index 5 becomes 2 and index 1 becomes -2, so samples before the
                // marker read as negative times.
                if(displayAnpass && sepIndex>0)
                {
                    value = value - sepIndex;
                }
                // The value is truncated to int. For negatives the sign is flipped, so a positive
                // timeCycle always gives a non-negative second count. The lenient calendar rolls
                // excess seconds into minutes and hours: timeCycle 2 and value 40 give 80 seconds,
                // formatted as 00:01:20.
                Date dateTemp = (value >= 0) ? new GregorianCalendar(0,0,0,0,0, (measurement.timeCycle*(int)value)).getTime() : new GregorianCalendar(0,0,0,0,0, (measurement.timeCycle*-1)*(int)value).getTime();

                // The minus sign is added by hand, e.g. value -2 with timeCycle 2 prints
                // -00:00:04.
                return ((value >= 0) ? "" : "-") + newFormat.format(dateTemp);
            }
            else
            {
                // This branch prints one decimal in the default locale, without the comma-to-dot
                // replacement used by the other formatters.
                return String.format(Locale.getDefault(), "%.1f", value);
            }

        }

        @Override
        public int getDecimalDigits() {
            return 0;
        }
    }

    /**
     * Formats the value label above each bar; setData always builds it with isGebrauch true.
     */
    private class MyDataFormatter implements IValueFormatter
    {
        boolean isGebrauch;
        boolean isFestikeit;
        MyDataFormatter(boolean isGebrauch, boolean isFestikeit)
        {
            this.isGebrauch = isGebrauch;
            this.isFestikeit = isFestikeit;
        }

        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler)
        {
            // Under a locale with a decimal comma, %.1f gives 1,5, which the replace turns into
            // 1.5. With isGebrauch false, every value label is empty.
            return isGebrauch ? (isFestikeit ? String.valueOf(value) : String.format(Locale.getDefault(), "%.1f", value).replace(",", ".")) : "";
        }
    }

    /**
     * Labels both value axes of the line chart; initChart always passes false, so numbers are
     * printed.
     */
    private class MyYAxisFormatter implements IAxisValueFormatter
    {

        private boolean isGebrauch;

        MyYAxisFormatter(boolean isGebrauch)
        {
            this.isGebrauch = isGebrauch;
        }

        @Override
        public String getFormattedValue(float value, AxisBase axis)
        {
            // 12.34 prints as 12.3, with a dot even where the locale would write 12,3; with
            // isGebrauch true the label is empty.
            return (!isGebrauch) ? String.format(Locale.getDefault(), "%.1f", value).replace(",", ".") : "";
        }

        @Override
        public int getDecimalDigits() {
            return 0;
        }
    }

    /**
     * Changes only mChartBar's x axis, setting its maximum to press.length; the line chart's axes
     * are left as they are.
     */
    private void addEndpointsToAxis(double[] press)
    {
       mChartBar.getXAxis().setAxisMaximum(press.length);
    }
}
