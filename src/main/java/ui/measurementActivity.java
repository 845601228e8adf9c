/*
 * Activity that shows one measurement in a single container, switching between a detail fragment,
 * a chart fragment and a PDF fragment through three radio buttons. Each switch replaces the
 * container's fragment and pops any existing back stack entry, so entries do not pile up; the back
 * key navigates up instead of popping fragments. Comments entered in the detail fragment come back
 * through onListFragmentInteraction and are saved to the database. The menu toggle writes the same
 * display preference that the settings checkbox and the chart fragment use.
 */
package ui;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;

import com.rothenberger.rodatamobile.R;

import priretor.Measurement;

import db.MsrmntDBDataSource;

import helper.ChartDrawer;
import helper.OnNotifyContainerClass;
import helper.OnPDFProcessFinished;
import helper.SettingsPreferences;

public class measurementActivity extends AppCompatActivity
        implements MeasurementDetailFragment.OnListFragmentInteractionListener, OnPDFProcessFinished, OnNotifyContainerClass {
    private static final String TAG = "measurementActivity";
    private RadioButton rdBtnMeasurement;
    private RadioButton rdBtnChart;
    private RadioButton rdBtnPDF;
    private SettingsPreferences prefs;
    /**
     * Stays -1 when the intent carries no extras; the first detail fragment is then created with
     * -1.
     */
    private int measurementId = -1;
    private Measurement measurement;

    @Override
    public void onProcessStatus(String msg, ChartDrawer.PDFProcessStates stat) {
        Log.d(TAG, "onProcessStatus");
    }

    @Override
    public void OnNotifyRadioBtnId(int id) {
        // Only id 1 is handled and selects the measurement button; setChecked does not fire the
        // click listener, so the fragment is not swapped.
        if (id == 1) {
            rdBtnMeasurement.setChecked(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_measurement);
        Toolbar toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        prefs = new SettingsPreferences(this);

        rdBtnMeasurement = (RadioButton) findViewById(R.id.rdBtnMsrmnt);
        rdBtnChart = (RadioButton) findViewById(R.id.rdBtnChart);
        rdBtnPDF = (RadioButton) findViewById(R.id.rdBtnPDF);

        MyOCL myOCL = new MyOCL();

        rdBtnMeasurement.setOnClickListener(myOCL);
        rdBtnChart.setOnClickListener(myOCL);
        rdBtnPDF.setOnClickListener(myOCL);

        if (getIntent().getExtras() != null) {
            measurementId = (Integer) getIntent().getExtras().get("ID");
        }
        // The radio handlers take the ID from this object's _id, while the first fragment and
        // saved comments use the "ID" extra.
        measurement = (Measurement) getIntent().getSerializableExtra("Measurement");

        // Only on a fresh start; after recreation the fragment manager restores the container
        // itself.
        if (savedInstanceState == null) {
            MeasurementDetailFragment newFragment = MeasurementDetailFragment.newInstance(measurementId);
            FragmentTransaction transaction =
                    getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.container, newFragment);
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStack();
            }
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    @Override
    public void onBackPressed() {
        // Back leaves the screen via up navigation, so the fragment back stack is never popped by
        // the back key.
        NavUtils.navigateUpFromSameTask(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_check:
                // The check mark is flipped here by hand, then stored; the preference is read when
                // a chart fragment is created, so an already shown chart keeps its current
                // display.
                item.setChecked(!item.isChecked());
                prefs.setDisplayAnpassValues(item.isChecked());
                return true;
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_measurement, menu);

        // Restores the check mark from the stored preference each time the menu is built.
        boolean displayAnpassValues = prefs.getDisplayAnpassValues();
        menu.findItem(R.id.action_check).setChecked(displayAnpassValues);

        return true;
    }

    @Override
    public void onListFragmentInteraction(String comment) {
        //save the comment in the database
        MsrmntDBDataSource dataSource = new MsrmntDBDataSource(this);
        dataSource.open();
        // The comment is saved against the ID from the intent extra.
        dataSource.updateComment(comment, measurementId);
        dataSource.close();
    }

    private class MyOCL implements View.OnClickListener {
        public MyOCL() {
        }

        @Override
        public void onClick(View v) {
            // Create a new fragment and transaction
            if (v == rdBtnMeasurement && rdBtnMeasurement.isChecked()) {
                MeasurementDetailFragment newFragment = MeasurementDetailFragment.newInstance(measurement._id);
                FragmentTransaction transaction =
                        getSupportFragmentManager().beginTransaction();

                // Replace whatever is in the container view with this fragment,
                // and add the transaction to the back stack
                transaction.replace(R.id.container, newFragment);
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getSupportFragmentManager().popBackStack();
                }
                transaction.addToBackStack(null);

                // Commit the transaction
                transaction.commit();
            }

            if (v == rdBtnChart && rdBtnChart.isChecked()) {
                chartFragment newFragment = chartFragment.newInstance(measurement._id);
                FragmentTransaction transaction =
                        getSupportFragmentManager().beginTransaction();

                transaction.replace(R.id.container, newFragment);
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getSupportFragmentManager().popBackStack();
                }
                transaction.addToBackStack(null);

                transaction.commit();
            }

            if (v == rdBtnPDF && rdBtnPDF.isChecked()) {
                // Besides the ID, the PDF fragment is given this activity.
                PdfFragement newFragment = PdfFragement.newInstance(measurement._id, measurementActivity.this);
                FragmentTransaction transaction =
                        getSupportFragmentManager().beginTransaction();

                transaction.replace(R.id.container, newFragment);
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getSupportFragmentManager().popBackStack();
                }
                transaction.addToBackStack(null);

                transaction.commit();
            }
        }
    }

}
