/*
 * Drives measurementActivity the way a user reaches it through AppRun: store a measurement, launch
 * the app, open the list and tap the top row. rowAt scrolls the detail RecyclerView until a row is
 * laid out and returns its view, so tests read labels and values by adapter position. The tests
 * cover the section and row layout with comment saving, switching between the details and chart
 * tabs with the adjustment-values menu item, the parents used for up navigation, a measurement
 * without samples, and a screen started without extras.
 */
package ui;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import android.support.v4.app.NavUtils;
import android.support.v7.widget.Toolbar;

import com.github.mikephil.charting.charts.LineChart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Robolectric;

import com.rothenberger.rodatamobile.R;

import db.MsrmntDBDataSource;
import helper.SettingsPreferences;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MeasurementDetailTest {

    static View rowAt(RecyclerView rows, int position) {
        // findViewHolderForAdapterPosition only finds holders that are laid out, so the list
        // scrolls first and the main looper gets 100 ms to run the queued layout.
        rows.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void showsSectionsAndRowsAndSavesTheEditedComment() throws Exception {
        // Six samples: pressure falling from 150 by 0.5, temperature steady at 20, the first 30
        // seconds being adjustment.
        int id = AppRun.store(2, "Tight", 30, AppRun.series(6, 150, -0.5), AppRun.series(6, 20, 0));
        measurementActivity activity = AppRun.openFromList(0);
        RecyclerView rows = (RecyclerView) ((ViewGroup) activity.findViewById(R.id.container)).getChildAt(0);

        // rows 0-2 customer, 3-12 measurement data, 13-19 pressure and temperature, 20 result,
        // 21 comment, 22 table header, then six samples; one header before each of six sections
        assertEquals(29 + 6, rows.getAdapter().getItemCount());
        assertEquals("Customer information", ((TextView) rowAt(rows, 0).findViewById(R.id.section_text)).getText().toString());
        assertEquals("Customer 2", ((TextView) rowAt(rows, 1).findViewById(android.support.design.R.id.content)).getText().toString());
        assertEquals("Pressure and temperature", ((TextView) rowAt(rows, 15).findViewById(R.id.section_text)).getText().toString());
        assertEquals("Start pressure", ((TextView) rowAt(rows, 17).findViewById(R.id.id)).getText().toString());
        // Start pressure is the fourth sample, the first after three 10-second adjustment samples:
        // 150 - 3 × 0.5 = 148.5.
        assertEquals("148.5 mbar", ((TextView) rowAt(rows, 17).findViewById(android.support.design.R.id.content)).getText().toString());
        assertEquals("Comment", ((TextView) rowAt(rows, 25).findViewById(R.id.section_text)).getText().toString());

        EditText comment = (EditText) rowAt(rows, 26);
        assertEquals("Tight", comment.getText().toString());
        // Only the text is changed, with no save action, yet the read-back below expects it
        // already in the database.
        comment.setText("Tight, checked again");

        MsrmntDBDataSource dataSource = new MsrmntDBDataSource(RuntimeEnvironment.getApplication());
        dataSource.open();
        assertEquals("Tight, checked again", dataSource.getMeasurement(id).comment);
        dataSource.close();
    }

    @Test
    public void tabsFollowTheMenuAndBackGoesUpToTheListAndTheStart() throws Exception {
        AppRun.store(2, "Tight", 30, AppRun.series(6, 150, -0.5), AppRun.series(6, 20, 0));
        measurementActivity activity = AppRun.openFromList(0);
        activity.findViewById(R.id.rdBtnChart).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Adjustment values are shown at first, so all six samples are plotted.
        assertEquals(6, ((LineChart) activity.findViewById(R.id.chart1)).getData().getDataSetByIndex(0).getValues().size());

        Toolbar toolbar = activity.findViewById(R.id.app_bar);
        // Toggling the check item unticks it and stores false as the display-adjustment setting.
        toolbar.getMenu().performIdentifierAction(R.id.action_check, 0);
        assertFalse(toolbar.getMenu().findItem(R.id.action_check).isChecked());
        assertFalse(new SettingsPreferences(activity).getDisplayAnpassValues());

        // Switching to the details and back redraws the chart with the new setting.
        activity.findViewById(R.id.rdBtnMsrmnt).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((ViewGroup) activity.findViewById(R.id.container)).getChildAt(0) instanceof RecyclerView);
        activity.findViewById(R.id.rdBtnChart).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the three adjustment samples are left out now
        assertEquals(3, ((LineChart) activity.findViewById(R.id.chart1)).getData().getDataSetByIndex(0).getValues().size());

        // back and up lead to the list, and up from there to the start screen (the host's
        // navigateUpTo starts nothing, so the targets are checked)
        assertEquals(MeasurementListActivity.class.getName(), NavUtils.getParentActivityIntent(activity).getComponent().getClassName());
        // Built directly, since the host's navigateUpTo starts nothing that could be followed.
        MeasurementListActivity list = Robolectric.buildActivity(MeasurementListActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), NavUtils.getParentActivityIntent(list).getComponent().getClassName());
    }

    @Test
    public void measurementWithoutSamplesAndScreenWithoutMeasurementOpen() throws Exception {
        // No samples and no adjustment time.
        AppRun.store(2, "No samples", 0, new double[0], new double[0]);
        measurementActivity activity = AppRun.openFromList(0);
        RecyclerView rows = (RecyclerView) ((ViewGroup) activity.findViewById(R.id.container)).getChildAt(0);
        // Without samples the start pressure row shows 0.0 mbar.
        assertEquals("0.0 mbar", ((TextView) rowAt(rows, 17).findViewById(android.support.design.R.id.content)).getText().toString());

        // without an ID the detail fragment gets -1 and shows nothing
        activity = Robolectric.buildActivity(measurementActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // No child views means the detail list is empty.
        assertEquals(0, ((RecyclerView) ((ViewGroup) activity.findViewById(R.id.container)).getChildAt(0)).getChildCount());
    }
}
