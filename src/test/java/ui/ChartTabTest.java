/*
 * Stores one measurement with 30 seconds of adjustment time, opens it from the list as a user
 * would, switches to the chart tab and checks which chart is visible and what it drew. count scans
 * a bitmap for one exact colour between two fractions of its width, so a test can look at a
 * vertical strip of the plot only. Line modes are expected to use the line chart; Gebrauch mode 6
 * the bar chart with limit lines.
 */
package ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.rothenberger.rodatamobile.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChartTabTest {

    /**
     * Pixels of exactly this colour between the given fractions of the width.
     */
    static int count(Bitmap bitmap, int color, float fromX, float toX) {
        int n = 0;
        // The start is truncated to a whole column while the end is compared as a fraction, so 0f
        // to 1f covers every column once.
        for (int x = (int) (bitmap.getWidth() * fromX); x < bitmap.getWidth() * toX; x++)
            for (int y = 0; y < bitmap.getHeight(); y++)
                if (bitmap.getPixel(x, y) == color)
                    n++;
        return n;
    }

    private static measurementActivity openChartTab(int modeId, String comment, double[] pressures, double[] temperatures) throws Exception {
        // 30 is the adjustment time in seconds, three samples at the 10 second cycle;
        // openFromList(0) then taps the top row of the list.
        AppRun.store(modeId, comment, 30, pressures, temperatures);
        measurementActivity activity = AppRun.openFromList(0);
        activity.findViewById(R.id.rdBtnChart).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void lineModeShowsTemperatureAndPressureLines() throws Exception {
        // Twelve samples: pressure rising from 100 by 0.5, temperature falling from 20 by 0.2.
        measurementActivity activity = openChartTab(2, "ok", AppRun.series(12, 100, 0.5), AppRun.series(12, 20, -0.2));
        LineChart chart = activity.findViewById(R.id.chart1);
        assertEquals(View.VISIBLE, chart.getVisibility());
        // Only one of the two charts is shown at a time.
        assertEquals(View.GONE, activity.findViewById(R.id.chartBar).getVisibility());

        Bitmap bitmap = chart.getChartBitmap();
        // the middle of the plot holds only the two lines, grid lines and black x labels
        assertTrue(count(bitmap, Color.RED, 0.45f, 0.55f) > 0);
        assertTrue(count(bitmap, Color.BLUE, 0.45f, 0.55f) > 0);
    }

    @Test
    public void gebrauchModeShowsBarsAndLimitLines() throws Exception {
        // Three samples at a constant 40 with temperatures 0.5, 2.5 and 6; the left axis must
        // carry three limit lines.
        measurementActivity activity = openChartTab(6, "ok", AppRun.series(3, 40, 0), new double[]{0.5, 2.5, 6});
        BarChart chart = activity.findViewById(R.id.chartBar);
        assertEquals(View.VISIBLE, chart.getVisibility());
        assertEquals(3, chart.getAxisLeft().getLimitLines().size());

        Bitmap bitmap = chart.getChartBitmap();
        // Over 100 blue pixels stand for the bars, and at least one pixel of rgb(237, 91, 91) must
        // appear anywhere in the chart.
        assertTrue(count(bitmap, Color.BLUE, 0f, 1f) > 100);
        assertTrue(count(bitmap, Color.rgb(237, 91, 91), 0f, 1f) > 0);
    }
}
