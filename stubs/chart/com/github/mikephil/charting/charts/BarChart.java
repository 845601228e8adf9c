/*
 * Stand-in for the chart library com.github.mikephil.charting (3.0.x API), which no registry here
 * serves: only the members the app calls, written from its callers. The views really draw.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IValueFormatter;

/**
 * Each entry as a bar from zero to its value, centred on its x, with its value above it.
 */
public class BarChart extends BarLineChartBase<BarData> {
    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    float xSpace() {
        return mData.getBarWidth() / 2f;
    }

    @Override
    void drawDataSets(Canvas canvas) {
        Paint bar = new Paint();
        Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
        text.setTextAlign(Paint.Align.CENTER);
        text.setColor(mData.getValueTextColor());
        text.setTextSize(dp(mData.getValueTextSize()));
        if (mData.getValueTypeface() != null)
            text.setTypeface(mData.getValueTypeface());
        IValueFormatter formatter = mData.getValueFormatter();
        float half = mData.getBarWidth() / 2f;
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            BarDataSet set = (BarDataSet) mData.getDataSetByIndex(i);
            for (int j = 0; j < set.getValues().size(); j++) {
                BarEntry e = set.getValues().get(j);
                bar.setColor(set.getColor(j));
                float top = toPixelY(Math.max(e.getY(), 0f), set.getAxisDependency());
                float bottom = toPixelY(Math.min(e.getY(), 0f), set.getAxisDependency());
                float x = toPixelX(e.getX());
                canvas.drawRect(toPixelX(e.getX() - half), top, toPixelX(e.getX() + half), bottom, bar);
                if (mData.isDrawValuesEnabled()) {
                    String label = formatter != null ? formatter.getFormattedValue(e.getY(), e, i, viewPortHandler)
                            : String.valueOf(e.getY());
                    canvas.drawText(label, x, top - dp(3f), text);
                }
            }
        }
    }

}
