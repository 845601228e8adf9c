/*
 * Reads every stored measurement once in onCreate through a short-lived MsrmntDBDataSource and
 * shows the list in a vertical RecyclerView through MyAdapterList. The activity implements both
 * item listener interfaces and hands itself to the adapter, and row events come back to
 * onItemClick and onItemLongClick with an adapter position. A tap starts measurementActivity with
 * the row's id and the whole Measurement as extras. A confirmed long press deletes the entry from
 * the database, removes it from the measurements field and tells the adapter which position went
 * away.
 */
package ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.rothenberger.rodatamobile.R;

import adapters.MyAdapterList;

import db.MsrmntDBDataSource;

import priretor.Measurement;

import java.util.ArrayList;

/**
 * Lists the stored measurements, newest first. A tap opens the measurement, a long press deletes
 * it after a confirmation.
 */
public class MeasurementListActivity extends AppCompatActivity
        implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    /**
     * Handed to the adapter in onCreate; the delete handler removes entries from it by adapter
     * position, so it relies on this list being in the adapter's order.
     */
    private ArrayList<Measurement> measurements;
    private MyAdapterList adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_measurement_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);

        // The toolbar was just installed as the action bar; the null check only guards the two
        // calls that turn on the up arrow, whose taps arrive as android.R.id.home in
        // onOptionsItemSelected.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The source is opened and closed around this single read, and the list then lives on in
        // memory, so database changes made elsewhere show only when the activity is created again.
        MsrmntDBDataSource dataSource = new MsrmntDBDataSource(this);
        dataSource.open();
        measurements = dataSource.readFromDB();
        dataSource.close();

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.measurementList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The activity is passed three times; it is the context and also the implementer of both
        // item listener interfaces whose handlers follow.
        adapter = new MyAdapterList(this, this, this, measurements);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Measurement measurement = adapter.getItem(position);
        Intent intent = new Intent(this, measurementActivity.class);
        // The id travels as its own extra beside the whole Measurement; the detail tests build the
        // same pair of extras.
        intent.putExtra("ID", measurement._id);
        intent.putExtra("Measurement", measurement);
        startActivity(intent);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        // Final so the dialog's listener, which runs only after the user confirms, can still reach
        // it and the captured position.
        final Measurement measurement = adapter.getItem(position);
        new AlertDialog.Builder(this)
                .setMessage(R.string.deleteMeasurement)
                .setNegativeButton(R.string.noString, null)
                .setPositiveButton(R.string.yesString, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MsrmntDBDataSource dataSource = new MsrmntDBDataSource(MeasurementListActivity.this);
                        dataSource.open();
                        // The database row goes first, then the in-memory entry at the position
                        // captured when the dialog opened.
                        dataSource.deleteEntry(measurement._id);
                        dataSource.close();
                        measurements.remove(position);
                        // Tells the adapter about this one removed row rather than rebinding the
                        // whole list.
                        adapter.notifyItemRemoved(position);
                    }
                })
                .show();
        // Returning true consumes the long press, so no ordinary click follows it.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up goes to the parent activity declared for this screen; the detail tests check that
        // this parent is MainActivity.
        if (item.getItemId() == android.R.id.home) {
            NavUtils.navigateUpFromSameTask(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
