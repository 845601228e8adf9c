/*
 * Fragment that loads one measurement by ID from the database in onCreate and shows it in
 * onCreateView as either a bar chart or a line chart, depending on its measurement mode. onCreate
 * sets measurementAvailable and isGebrauch, which onCreateView then reads; when no measurement was
 * found the layout is shown without drawing.
 */
package ui;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.rothenberger.rodatamobile.R;

import priretor.Measurement;

import db.MsrmntDBDataSource;

import helper.ChartDrawer;
import helper.SettingsPreferences;

public class chartFragment extends Fragment {
    private static final String TAG = "chartFragment";
    private Measurement measurement;
    private boolean measurementAvailable;
    private boolean isGebrauch;
    private SettingsPreferences prefs;

    /**
     * The ID travels in the arguments under "ID"; -1 means no measurement and skips the database.
     */
    public static chartFragment newInstance(int measurementID) {
        chartFragment fragment = new chartFragment();
        Bundle args = new Bundle();
        args.putInt("ID", measurementID);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Starts false so that missing arguments, an ID of -1 or a failed lookup all leave the
        // charts undrawn.
        measurementAvailable = false;

        if (getArguments() != null) {
            // prefs is created only when arguments exist; onCreateView reads it only when a
            // measurement loaded, which also needs arguments.
            prefs = new SettingsPreferences(getActivity());
            int measurementId = getArguments().getInt("ID");

            if (measurementId != -1) {
                MsrmntDBDataSource dbDataSource = new MsrmntDBDataSource(getActivity());
                // The data source is opened only for this one read and closed straight after.
                dbDataSource.open();
                measurement = dbDataSource.getMeasurement(measurementId);
                dbDataSource.close();
            }
        }

        // A measurement whose _id is -1 is treated as not found.
        if (measurement != null && measurement._id != -1) {
            // These mode IDs are drawn as a bar chart; every other mode uses the line chart.
            isGebrauch = ((measurement.measurementModeID == 6) || (measurement.measurementModeID == 7) || (measurement.measurementModeID == 14)
                    || (measurement.measurementModeID == 16) || (measurement.measurementModeID == 19) || (measurement.measurementModeID == 23)
                    || (measurement.measurementModeID == 24) || (measurement.measurementModeID == 27) || (measurement.measurementModeID == 28)
            );

            measurementAvailable = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_chart, container, false);

        if (measurementAvailable) {
            LineChart chart1 = (LineChart) view.findViewById(R.id.chart1);
            BarChart chart2 = (BarChart) view.findViewById(R.id.chartBar);

            // Exactly one of the two chart views is visible; the other is removed from the layout
            // with GONE.
            if (isGebrauch) {
                chart2.setVisibility(View.VISIBLE);
                chart1.setVisibility(View.GONE);
            } else {
                chart1.setVisibility(View.VISIBLE);
                chart2.setVisibility(View.GONE);
            }

            //Set custom Font
            Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "OpenSans-Light.ttf");

            //draw the chart for the measurement
            ChartDrawer chartDrawer = new ChartDrawer(chart1, chart2, getActivity(), tf, measurement, prefs.getDisplayAnpassValues(), false);
            // The chart is set up for the chosen type first, then receives the temperature and
            // pressure series.
            chartDrawer.initChart(isGebrauch);
            chartDrawer.setData(measurement.dbTemperatureValues, measurement.dbPressureValues, isGebrauch);
        }

        return view;
    }
}
