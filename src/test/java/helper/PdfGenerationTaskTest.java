/*
 * Runs PdfGenerationTask.doInBackground directly on the test thread and reads back the PDF it
 * writes, extracting the text with PDFBox. reportPath builds a measurement with one pressure value
 * equal to the target pressure and one temperature value carrying the lost quantity, and returns
 * the path the task gives back; reportText loads the file at that path. setUp creates the
 * RoDATA_App folder on external storage, and the last test deletes it again to make writing fail.
 */
package helper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Environment;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import priretor.Measurement;
import ui.PdfFragement;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The branches of the one-page report of the Gebrauch modes.
 */
@RunWith(RobolectricTestRunner.class)
public class PdfGenerationTaskTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Created before each test; aReportThatCannotBeWrittenGivesNoPath deletes it to reach the
        // branch where the report cannot be written.
        new File(Environment.getExternalStorageDirectory(), "RoDATA_App").mkdirs();
    }

    private String reportPath(int modeId, double lostQuantity, float pressureSoll, String comment) {
        Measurement m = new Measurement();
        m.measurementModeID = (byte) modeId;
        m.comment = comment;
        m.pressureSoll = pressureSoll;
        m.timeCycle = 60;
        // Only these two single values, the mode and the comment change from case to case, so each
        // rating below follows from lostQuantity and pressureSoll alone.
        m.dbPressureValues = new double[]{pressureSoll};
        m.dbTemperatureValues = new double[]{lostQuantity};
        PdfGenerationTask task = new PdfGenerationTask(activity, m, 1, new LineChart(activity), new BarChart(activity),
                new PdfFragement(), false);
        // A blank 40 by 20 bitmap is the only image handed to the task; the return value is the
        // written file's path.
        return task.doInBackground(Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888));
    }

    private String reportText(int modeId, double lostQuantity, float pressureSoll, String comment) throws Exception {
        try (PDDocument document = Loader.loadPDF(new File(reportPath(modeId, lostQuantity, pressureSoll, comment)))) {
            return new PDFTextStripper().getText(document);
        }
    }

    private void assertRating(String expected, int modeId, double lostQuantity, float pressureSoll) throws Exception {
        String text = reportText(modeId, lostQuantity, pressureSoll, "ok");
        // Matching with the trailing newline keeps "Pipe can be used" from also matching "Pipe can
        // be used (GK63)"; on failure the message shows mode, quantity and the whole text.
        assertTrue(modeId + " " + lostQuantity + ": " + text, text.contains(expected + "\n"));
    }

    @Test
    public void evaluationThresholdsOfTheGebrauchModes() throws Exception {
        // Mode 7 at target 23: 1.0 rates good, 5.0 is still usable and 5.1 is not, so 5.0 is the
        // last usable value.
        assertRating("Pipe in good condition", 7, 1.0, 23);
        assertRating("Pipe can be used", 7, 5.0, 23);
        assertRating("Pipe can not be used", 7, 5.1, 23);
        // Mode 24 gets the same usable rating with "(GK63)" added.
        assertRating("Pipe can be used (GK63)", 24, 3.0, 23);
        // mode 27 tightens the limits to 0.4 and 2.0 at a target pressure of 30
        assertRating("Pipe in good condition", 27, 0.5, 22);
        // The same 0.5 rates good at target 22 but only usable at 30, where it is above 0.4; 2.1
        // is above 2.0 and fails.
        assertRating("Pipe can be used", 27, 0.5, 30);
        assertRating("Pipe can not be used", 27, 2.1, 30);
        // Mode 6 gets no rating at all.
        assertRating("No evaluation", 6, 3.0, 23);
    }

    @Test
    public void invalidTestShowsItsCommentInsteadOfTheLostQuantity() throws Exception {
        // With this comment the report prints it in place of the lost quantity line and leaves out
        // every "Pipe" rating.
        String text = reportText(7, 3.0, 23, "Prüfung ungültig");
        assertTrue(text, text.contains("Prüfung ungültig"));
        assertFalse(text, text.contains("3.0 Lost quantity"));
        assertFalse(text, text.contains("Pipe"));
    }

    @Test
    public void aReportThatCannotBeWrittenGivesNoPath() {
        // File.delete removes a directory only when it is empty, so nothing may be written there
        // before; the task then returns a single space instead of a path.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "RoDATA_App").delete());
        assertEquals(" ", reportPath(7, 1.0, 23, "ok"));
    }
}
