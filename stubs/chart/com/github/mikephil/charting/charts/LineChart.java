/*
 * Stand-in for the chart library com.github.mikephil.charting (3.0.x API), which no registry here
 * serves: only the members the app calls, written from its callers. The views really draw.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

/**
 * Each data set as a line in its colour, with circles at the points while they are enabled.
 */
public class LineChart extends BarLineChartBase<LineData> {
    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    float xSpace() {
        return 0f;
    }

    @Override
    void drawDataSets(Canvas canvas) {
        Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
        line.setStyle(Paint.Style.STROKE);
        Paint circle = new Paint(Paint.ANTI_ALIAS_FLAG);
        for (LineDataSet set : mData.getDataSets()) {
            line.setColor(set.getColor(0));
            line.setStrokeWidth(dp(set.getLineWidth()));
            circle.setColor(set.getCircleColor());
            Path path = new Path();
            boolean first = true;
            for (Entry e : set.getValues()) {
                float px = toPixelX(e.getX());
                float py = toPixelY(e.getY(), set.getAxisDependency());
                if (first)
                    path.moveTo(px, py);
                else
                    path.lineTo(px, py);
                first = false;
                if (set.isDrawCirclesEnabled())
                    canvas.drawCircle(px, py, dp(4f), circle);
            }
            canvas.drawPath(path, line);
        }
    }
}
