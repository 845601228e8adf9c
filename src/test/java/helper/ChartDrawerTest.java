/*
 * Builds a ChartDrawer over fresh LineChart and BarChart views in a Robolectric activity with
 * native graphics, feeds it sample arrays and inspects what the charts end up holding. Each
 * drawing follows the order the drawer needs: constructor, initChart, then setData. setUp runs
 * before each test and is called again inside a test so the next drawing starts on new chart
 * views. The bar test renders the chart to a bitmap and counts pure red pixels.
 */
package helper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import priretor.Measurement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The branches of ChartDrawer that decide what is drawn.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChartDrawerTest {
    private Activity activity;
    private LineChart lineChart;
    private BarChart barChart;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        lineChart = new LineChart(activity);
        barChart = new BarChart(activity);
    }

    /**
     * sepIndex 3 matches the assertions below: ten samples drawn with adjustment values become
     * seven without them, so the first three are the ones dropped.
     */
    private static Measurement measurement(int modeId, String comment) {
        Measurement m = new Measurement();
        m.measurementModeID = (byte) modeId;
        m.comment = comment;
        m.timeCycle = 10;
        m.sepIndex = 3;
        return m;
    }

    private int drawnSamples(Measurement m, boolean displayAnpass) {
        // The sixth argument is displayAnpass; the null and the last false are the same in every
        // drawing here.
        ChartDrawer drawer = new ChartDrawer(lineChart, barChart, activity, null, m, displayAnpass, false);
        drawer.initChart(false);
        // Ten zero samples, since only the number of line points is checked.
        drawer.setData(new double[10], new double[10], false);
        return lineChart.getData().getDataSetByIndex(0).getValues().size();
    }

    @Test
    public void adjustmentSamplesAreShownOnlyWhenWantedAndTheModeHasThem() {
        // Mode 2 with adjustment values wanted keeps all 10 points and adds one x-axis limit line,
        // against 7 points and no line when they are switched off.
        assertEquals(10, drawnSamples(measurement(2, "ok"), true));
        assertEquals(1, lineChart.getXAxis().getLimitLines().size());

        // New chart views, so the limit lines and data of the previous drawing cannot be counted
        // again.
        setUp();
        assertEquals(7, drawnSamples(measurement(2, "ok"), false));
        assertEquals(0, lineChart.getXAxis().getLimitLines().size());

        // mode 5 has no adjustment time: its first samples are dropped even when wanted
        setUp();
        assertEquals(7, drawnSamples(measurement(5, "ok"), true));
    }

    @Test
    public void invalidTestShowsItsCommentInsteadOfBars() {
        // Mode 6 with initChart(true) and the comment "Prüfung ungültig": setData must leave the
        // bar chart without any data.
        ChartDrawer drawer = new ChartDrawer(lineChart, barChart, activity, null, measurement(6, "Prüfung ungültig"), true, false);
        drawer.initChart(true);
        drawer.setData(new double[]{1, 2}, new double[]{40, 40}, true);
        assertNull(barChart.getData());

        // Laying out at 600 by 300 gives the chart a size to render into; more than 50 pure red
        // pixels are taken as the comment drawn where the bars would be.
        barChart.layout(0, 0, 600, 300);
        Bitmap bitmap = barChart.getChartBitmap();
        int red = 0;
        for (int x = 0; x < bitmap.getWidth(); x++)
            for (int y = 0; y < bitmap.getHeight(); y++)
                if (bitmap.getPixel(x, y) == Color.RED)
                    red++;
        assertTrue(red > 50);
    }
}
