/*
 * Stand-in for the chart library com.github.mikephil.charting (3.0.x API), which no registry here
 * serves: only the members the app calls, written from its callers. The views really draw.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A chart with an x axis below its data and a y axis on each side: grid background, grid lines,
 * axis labels from the axes' formatters, limit lines with their labels, and the legend on top.
 */
public abstract class BarLineChartBase<T extends ChartData<?>> extends Chart<T> {
    /**
     * Every axis here divides its range into about six label steps; MPAndroidChart takes this
     * count from each axis instead, where it is six by default.
     */
    private static final int LABEL_COUNT = 6;

    private final YAxis axisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis axisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private boolean drawGridBackground;
    /**
     * These four touch flags are only stored, because this stub handles no touch events, so
     * changing them alters nothing; in MPAndroidChart they allow or block dragging, scaling, pinch
     * zoom and highlighting while dragging.
     */
    private boolean dragEnabled = true;
    private boolean scaleEnabled = true;
    private boolean pinchZoom;
    private boolean highlightPerDragEnabled = true;
    // the visible ranges: x, and y of the left and the right axis
    private float xMin, xMax;
    private final float[] yMin = new float[2];
    private final float[] yMax = new float[2];

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
        highlightPerDragEnabled = enabled;
    }

    /**
     * Space added on both sides of the x range, so that the outer bars are whole.
     */
    abstract float xSpace();

    abstract void drawDataSets(Canvas canvas);

    float toPixelX(float x) {
        RectF r = viewPortHandler.getContentRect();
        return r.left + (x - xMin) / (xMax - xMin) * r.width();
    }

    float toPixelY(float y, YAxis.AxisDependency dependency) {
        RectF r = viewPortHandler.getContentRect();
        int i = dependency.ordinal();
        return r.bottom - (y - yMin[i]) / (yMax[i] - yMin[i]) * r.height();
    }

    private Paint textPaint(AxisBase component) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(component.getTextColor());
        paint.setTextSize(dp(component.getTextSize()));
        if (component.getTypeface() != null)
            paint.setTypeface(component.getTypeface());
        return paint;
    }

    private void calcRanges() {
        xMin = Float.MAX_VALUE;
        xMax = -Float.MAX_VALUE;
        boolean[] used = new boolean[2];
        yMin[0] = yMin[1] = Float.MAX_VALUE;
        yMax[0] = yMax[1] = -Float.MAX_VALUE;
        for (Object o : mData.getDataSets()) {
            DataSet<?> set = (DataSet<?>) o;
            if (set.getValues().isEmpty())
                continue;
            int i = set.getAxisDependency().ordinal();
            used[i] = true;
            yMin[i] = Math.min(yMin[i], set.getYMin());
            yMax[i] = Math.max(yMax[i], set.getYMax());
            xMin = Math.min(xMin, set.getXMin());
            xMax = Math.max(xMax, set.getXMax());
        }
        xMin -= xSpace();
        xMax += xSpace();
        if (xAxis.getAxisMinimum() != null)
            xMin = xAxis.getAxisMinimum();
        if (xAxis.getAxisMaximum() != null)
            xMax = xAxis.getAxisMaximum();
        if (xMax <= xMin) {
            xMin -= 1f;
            xMax += 1f;
        }
        // an axis without data sets takes the range of the other one
        for (int i = 0; i < 2; i++) {
            if (!used[i]) {
                yMin[i] = yMin[1 - i];
                yMax[i] = yMax[1 - i];
            }
            YAxis axis = i == 0 ? axisLeft : axisRight;
            float space = (yMax[i] - yMin[i]) * 0.1f;
            yMin[i] = axis.getAxisMinimum() != null ? axis.getAxisMinimum() : yMin[i] - space;
            yMax[i] = axis.getAxisMaximum() != null ? axis.getAxisMaximum() : yMax[i] + space;
            if (yMax[i] <= yMin[i]) {
                yMin[i] -= 1f;
                yMax[i] += 1f;
            }
        }
    }

    /**
     * The step between labels from min to max: a round step (1, 2 or 5 times a power of ten) that
     * is no smaller than the axis's granularity.
     */
    private static double labelStep(float min, float max, AxisBase axis) {
        double raw = (max - min) / LABEL_COUNT;
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double step = raw / magnitude > 5 ? 10 * magnitude : raw / magnitude > 2 ? 5 * magnitude
                : raw / magnitude > 1 ? 2 * magnitude : magnitude;
        return Math.max(step, axis.getMinimumStep());
    }

    private static List<Float> labelValues(float min, float max, double step) {
        List<Float> values = new ArrayList<>();
        for (double v = Math.ceil(min / step) * step; v <= max + step * 1e-6; v += step)
            values.add((float) v);
        return values;
    }

    /** Without a formatter a label has as many decimals as the step between labels needs. */
    private static String label(float value, AxisBase axis, double step) {
        IAxisValueFormatter formatter = axis.getValueFormatter();
        int decimals = step >= 1 ? 0 : (int) Math.ceil(-Math.log10(step) - 1e-6);
        return formatter != null ? formatter.getFormattedValue(value, axis)
                : String.format(Locale.getDefault(), "%." + decimals + "f", value);
    }

    private float labelWidth(YAxis axis, int i) {
        if (!axis.isEnabled() || !axis.isDrawLabelsEnabled())
            return dp(5f);
        Paint paint = textPaint(axis);
        float width = 0f;
        double step = labelStep(yMin[i], yMax[i], axis);
        for (float v : labelValues(yMin[i], yMax[i], step))
            width = Math.max(width, paint.measureText(label(v, axis, step)));
        return width + dp(10f);
    }

    @Override
    void drawData(Canvas canvas) {
        calcRanges();
        float legendHeight = legend.isEnabled() ? dp(legend.getTextSize()) + dp(10f) : 0f;
        float xLabelHeight = 0f;
        if (xAxis.isEnabled() && xAxis.isDrawLabelsEnabled()) {
            Paint paint = textPaint(xAxis);
            float width = 0f;
            double step = labelStep(xMin, xMax, xAxis);
            for (float v : labelValues(xMin, xMax, step))
                width = Math.max(width, paint.measureText(label(v, xAxis, step)));
            double angle = Math.toRadians(xAxis.getLabelRotationAngle());
            xLabelHeight = (float) (Math.abs(Math.sin(angle)) * width + Math.abs(Math.cos(angle)) * paint.getTextSize()) + dp(8f);
        }
        RectF content = viewPortHandler.getContentRect();
        content.set(getPaddingLeft() + labelWidth(axisLeft, 0), getPaddingTop() + legendHeight,
                getWidth() - getPaddingRight() - labelWidth(axisRight, 1), getHeight() - getPaddingBottom() - xLabelHeight);
        if (content.width() <= 0 || content.height() <= 0)
            return;

        if (drawGridBackground) {
            Paint grid = new Paint();
            grid.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, grid);
        }
        drawXAxis(canvas, content);
        drawYAxis(canvas, content, axisLeft, 0);
        drawYAxis(canvas, content, axisRight, 1);

        canvas.save();
        canvas.clipRect(content);
        drawDataSets(canvas);
        canvas.restore();

        for (LimitLine line : xAxis.getLimitLines())
            drawLimitLine(canvas, line, toPixelX(line.getLimit()), true);
        for (YAxis axis : new YAxis[]{axisLeft, axisRight}) {
            if (!axis.isEnabled())
                continue;
            for (LimitLine line : axis.getLimitLines())
                drawLimitLine(canvas, line, toPixelY(line.getLimit(), axis.getAxisDependency()), false);
        }
        if (legend.isEnabled())
            drawLegend(canvas);
    }

    private Paint gridPaint() {
        Paint paint = new Paint();
        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(dp(0.5f));
        return paint;
    }

    private void drawXAxis(Canvas canvas, RectF content) {
        if (!xAxis.isEnabled())
            return;
        Paint text = textPaint(xAxis);
        text.setTextAlign(xAxis.getLabelRotationAngle() == 0 ? Paint.Align.CENTER : Paint.Align.RIGHT);
        double step = labelStep(xMin, xMax, xAxis);
        for (float v : labelValues(xMin, xMax, step)) {
            float px = toPixelX(v);
            if (xAxis.isDrawGridLinesEnabled())
                canvas.drawLine(px, content.top, px, content.bottom, gridPaint());
            if (xAxis.isDrawLabelsEnabled()) {
                float py = content.bottom + dp(4f) + text.getTextSize();
                canvas.save();
                canvas.rotate(-xAxis.getLabelRotationAngle(), px, py);
                canvas.drawText(label(v, xAxis, step), px, py, text);
                canvas.restore();
            }
        }
        if (xAxis.isDrawAxisLineEnabled())
            canvas.drawLine(content.left, content.bottom, content.right, content.bottom, gridPaint());
    }

    private void drawYAxis(Canvas canvas, RectF content, YAxis axis, int i) {
        if (!axis.isEnabled())
            return;
        Paint text = textPaint(axis);
        text.setTextAlign(i == 0 ? Paint.Align.RIGHT : Paint.Align.LEFT);
        float labelX = i == 0 ? content.left - dp(5f) : content.right + dp(5f);
        double step = labelStep(yMin[i], yMax[i], axis);
        for (float v : labelValues(yMin[i], yMax[i], step)) {
            float py = toPixelY(v, axis.getAxisDependency());
            if (axis.isDrawGridLinesEnabled())
                canvas.drawLine(content.left, py, content.right, py, gridPaint());
            if (axis.isDrawLabelsEnabled())
                canvas.drawText(label(v, axis, step), labelX, py + text.getTextSize() / 3f, text);
        }
        if (axis.isDrawAxisLineEnabled()) {
            float x = i == 0 ? content.left : content.right;
            canvas.drawLine(x, content.top, x, content.bottom, gridPaint());
        }
    }

    private void drawLimitLine(Canvas canvas, LimitLine line, float position, boolean vertical) {
        RectF content = viewPortHandler.getContentRect();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(line.getLineColor());
        paint.setStrokeWidth(dp(line.getLineWidth()));
        paint.setPathEffect(line.getDashPathEffect());
        Path path = new Path();
        if (vertical) {
            path.moveTo(position, content.top);
            path.lineTo(position, content.bottom);
        } else {
            path.moveTo(content.left, position);
            path.lineTo(content.right, position);
        }
        canvas.drawPath(path, paint);
        if (line.getLabel() == null || line.getLabel().isEmpty())
            return;
        Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
        text.setColor(line.getTextColor());
        text.setTextSize(dp(line.getTextSize()));
        if (line.getTypeface() != null)
            text.setTypeface(line.getTypeface());
        boolean top = line.getLabelPosition() == LimitLine.LimitLabelPosition.RIGHT_TOP;
        if (vertical) {
            text.setTextAlign(Paint.Align.LEFT);
            float y = top ? content.top + text.getTextSize() : content.bottom - dp(4f);
            canvas.drawText(line.getLabel(), position + dp(4f), y, text);
        } else {
            text.setTextAlign(Paint.Align.RIGHT);
            float y = top ? position - dp(4f) : position + text.getTextSize() + dp(2f);
            canvas.drawText(line.getLabel(), content.right - dp(4f), y, text);
        }
    }

    private void drawLegend(Canvas canvas) {
        Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
        text.setColor(legend.getTextColor());
        text.setTextSize(dp(legend.getTextSize()));
        if (legend.getTypeface() != null)
            text.setTypeface(legend.getTypeface());
        Paint form = new Paint();
        form.setStrokeWidth(dp(3f));
        // The legend is always drawn in one row at the top left here, while MPAndroidChart places
        // it below the chart at the left by default.
        float x = getPaddingLeft() + dp(5f);
        float y = getPaddingTop() + dp(5f) + text.getTextSize() / 2f;
        for (Object o : mData.getDataSets()) {
            DataSet<?> set = (DataSet<?>) o;
            form.setColor(set.getColor(0));
            canvas.drawLine(x, y, x + dp(16f), y, form);
            x += dp(20f);
            String label = set.getLabel() == null ? "" : set.getLabel();
            canvas.drawText(label, x, y + text.getTextSize() / 3f, text);
            x += text.measureText(label) + dp(12f);
        }
    }
}
