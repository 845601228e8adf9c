/*
 * Stores a measurement of a given mode, opens measurementActivity directly with the same ID and
 * Measurement extras the list sends, and walks the positions of the detail list's adapter by view
 * type. check finds the single comment row, reads its text back through a freshly bound holder,
 * and then checks what follows it: nothing for Gebrauch modes, otherwise a table section header,
 * the table header row and one value or separator row per sample. bound creates and binds a holder
 * outside the RecyclerView, so any position can be read without scrolling. The tests group the
 * modes as the detail code tells them apart.
 */
package ui;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.rothenberger.rodatamobile.R;

import db.MsrmntDBDataSource;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The row positions that MeasurementDetailFragment.addSections and MyAdapterDetail must agree on,
 * for each group of modes they tell apart.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailRowRulesTest {
    // view types of the sectioned list: section header, then MyAdapterDetail's types plus one
    private static final int SECTION = 0, COMMENT = 2, TABLE_HEADER = 3, VALUE = 4, SEPARATOR = 5;
    /**
     * Eight samples, so a list with a table ends at commentAt + 3 + 8 rows.
     */
    private static final int SAMPLES = 8;

    private static RecyclerView.Adapter<RecyclerView.ViewHolder> details(int modeId, String comment) {
        // 30 seconds of adjustment; pressures run 100 to 100.7 and temperatures 20 to 20.7 in
        // steps of 0.1.
        int id = AppRun.store(modeId, comment, 30, AppRun.series(SAMPLES, 100, 0.1), AppRun.series(SAMPLES, 20, 0.1));
        MsrmntDBDataSource dataSource = new MsrmntDBDataSource(RuntimeEnvironment.getApplication());
        dataSource.open();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), measurementActivity.class)
                .putExtra("ID", id).putExtra("Measurement", dataSource.getMeasurement(id));
        dataSource.close();
        measurementActivity activity = Robolectric.buildActivity(measurementActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The detail list is the container's first child.
        RecyclerView rows = (RecyclerView) ((ViewGroup) activity.findViewById(R.id.container)).getChildAt(0);
        @SuppressWarnings("unchecked")
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = rows.getAdapter();
        return adapter;
    }

    private static RecyclerView.ViewHolder bound(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter, int position) {
        ViewGroup parent = new android.widget.FrameLayout(RuntimeEnvironment.getApplication());
        // The view type comes from the position, as RecyclerView itself would choose it, before
        // the holder is bound to that position.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(parent, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    private static String sectionTitle(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter, int position) {
        // Fails at once if the position is not a section header.
        assertEquals(SECTION, adapter.getItemViewType(position));
        return ((TextView) bound(adapter, position).itemView.findViewById(R.id.section_text)).getText().toString();
    }

    private static void check(int modeId, boolean gebrauch, boolean commentHeader) {
        String comment = "Comment of mode " + modeId;
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = details(modeId, comment);
        // Stays -1 until the comment row is found; a second comment row fails the assertion in the
        // loop.
        int commentAt = -1;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItemViewType(i) == COMMENT) {
                assertEquals("mode " + modeId + ": one comment row", -1, commentAt);
                commentAt = i;
            }
        }
        // The comment row's item view is the EditText itself.
        assertEquals("mode " + modeId, comment, ((EditText) bound(adapter, commentAt).itemView).getText().toString());
        assertEquals("mode " + modeId, "Customer information", sectionTitle(adapter, 0));
        // Mode 6 has no "Comment" header before its comment row.
        if (commentHeader)
            assertEquals("mode " + modeId, "Comment", sectionTitle(adapter, commentAt - 1));
        if (gebrauch) {
            // In Gebrauch modes the comment row is the last row.
            assertEquals("mode " + modeId, commentAt + 1, adapter.getItemCount());
            return;
        }
        // With the comment at position c: c+1 is the table's section header, c+2 the table header
        // row, and c+3 to c+10 the eight samples, each a value or a separator row.
        assertEquals("mode " + modeId, "Pressure/temperature table", sectionTitle(adapter, commentAt + 1));
        assertEquals("mode " + modeId, TABLE_HEADER, adapter.getItemViewType(commentAt + 2));
        assertEquals("mode " + modeId, commentAt + 3 + SAMPLES, adapter.getItemCount());
        for (int i = commentAt + 3; i < adapter.getItemCount(); i++) {
            int type = adapter.getItemViewType(i);
            assertEquals("mode " + modeId + " row " + i, true, type == VALUE || type == SEPARATOR);
        }
    }

    @Test
    public void withAdjustmentTimeAndPipeVolume() {
        // Only the comment and the rows after it are checked, so all non-Gebrauch groups must end
        // in the same comment-then-table tail.
        check(2, false, true);
        check(29, false, true);
    }

    @Test
    public void withAdjustmentTimeWithoutPipeVolume() {
        check(1, false, true);
        check(10, false, true);
        check(25, false, true);
    }

    @Test
    public void withoutAdjustmentTime() {
        check(8, false, true);
        check(13, false, true);
        check(5, false, true);
        check(11, false, true);
    }

    @Test
    public void gebrauch() {
        // Gebrauch modes 7 and 14 keep the Comment header; mode 6 does not.
        check(7, true, true);
        check(14, true, true);
        check(6, true, false);
    }
}
