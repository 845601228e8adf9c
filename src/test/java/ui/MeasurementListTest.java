/*
 * Drives the measurement list screen through AppRun. With an empty database the list has no rows.
 * With two stored measurements the rows show newest first, and a tap on a row starts the
 * measurement screen with that row's ID and measurement. A long press followed by the positive
 * button of the confirm dialog removes the row from both the adapter and the database.
 */
package ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import com.rothenberger.rodatamobile.R;

import db.MsrmntDBDataSource;
import priretor.Measurement;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MeasurementListTest {

    @Test
    public void emptyList() throws Exception {
        RecyclerView rows = AppRun.openList().findViewById(R.id.measurementList);
        assertEquals(0, rows.getAdapter().getItemCount());
    }

    @Test
    public void listsNewestFirstOpensAndDeletes() throws Exception {
        int older = AppRun.store(2, "first", 30, AppRun.series(5, 100, 0), AppRun.series(5, 20, 0));
        int newer = AppRun.store(6, "second", 0, AppRun.series(2, 40, 0), AppRun.series(2, 1, 0));
        MeasurementListActivity list = AppRun.openList();
        RecyclerView rows = list.findViewById(R.id.measurementList);
        // Rows are laid out after the screen opens, so the test idles until both child views
        // exist. The measurement stored second is expected in the top row.
        AppRun.idleUntil(() -> rows.getChildCount() == 2);
        assertEquals("Location Town 6", ((TextView) rows.getChildAt(0).findViewById(R.id.tvCity)).getText().toString());
        assertEquals("Location Town 2", ((TextView) rows.getChildAt(1).findViewById(R.id.tvCity)).getText().toString());

        // Row 1 holds the older measurement, so the started intent must carry its ID and the
        // comment "first" inside the serialized Measurement.
        rows.getChildAt(1).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(measurementActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(older, open.getIntExtra("ID", -1));
        assertEquals("first", ((Measurement) open.getSerializableExtra("Measurement")).comment);

        rows.getChildAt(0).performLongClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The deletion runs from the dialog's click handler, so the main looper is idled to let
        // the adapter update before its count is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, rows.getAdapter().getItemCount());
        MsrmntDBDataSource dataSource = new MsrmntDBDataSource(RuntimeEnvironment.getApplication());
        dataSource.open();
        // A fresh data source reads the database directly. The test expects _id -1 for the deleted
        // newer row, while the older row keeps its own ID.
        assertEquals(-1, dataSource.getMeasurement(newer)._id);
        assertEquals(older, dataSource.getMeasurement(older)._id);
        dataSource.close();
    }
}
