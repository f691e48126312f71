/*
 * Draws a ring chart. setValues turns each value into a start angle and a sweep once, then stores
 * them on the value with a new stroke paint. onDraw fits a square ring into the view, draws a full
 * background ring first and then each stored arc over it.
 */
package com.renretor.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A ring chart. Each value, in order, becomes an arc of the ring in its own colour, starting at
 * the top and going clockwise; its sweep is value / (max - min) of the full circle.
 */
public class FitChart extends View {

    /**
     * The full grey ring under the arcs; any part of the circle the values do not cover shows this
     * colour.
     */
    private final Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    private final List<FitChartValue> values = new ArrayList<FitChartValue>();
    /**
     * minValue and maxValue are read only by setValues, so changing them affects the arcs only
     * from the next setValues call.
     */
    private float minValue = 0f;
    private float maxValue = 100f;
    private float strokeSize;

    public FitChart(Context context) {
        this(context, null);
    }

    public FitChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The stroke is 12 dp converted to pixels, and it is used for both the background ring and
        // every arc.
        strokeSize = 12 * getResources().getDisplayMetrics().density;
        backPaint.setStyle(Paint.Style.STROKE);
        backPaint.setStrokeWidth(strokeSize);
        backPaint.setColor(Color.parseColor("#e5e5e5"));
    }

    public void setMinValue(float minValue) {
        this.minValue = minValue;
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
    }

    public void setValues(Collection<FitChartValue> values) {
        this.values.clear();
        // Canvas angles run clockwise from three o'clock, so -90 starts at the top. With min 0 and
        // max 100, values 25 and 50 give arcs from -90 with a sweep of 90, then from 0 with a
        // sweep of 180.
        float startAngle = -90f;
        for (FitChartValue value : values) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeSize);
            // The passed value objects are changed in place: each gets its own paint, start angle
            // and sweep.
            value.setPaint(paint);
            float sweepAngle = value.getValue() / (maxValue - minValue) * 360f;
            value.setStartAngle(startAngle);
            value.setSweepAngle(sweepAngle);
            startAngle += sweepAngle;
            this.values.add(value);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        // The ring is inset by half the stroke so the stroke stays inside the square. For a 300 x
        // 200 view with a 24 px stroke, size is 200, left is 50 + 12 = 62 and top is 12, giving
        // the rectangle 62,12 to 238,188.
        float left = (getWidth() - size) / 2 + strokeSize / 2;
        float top = (getHeight() - size) / 2 + strokeSize / 2;
        ring.set(left, top, left + size - strokeSize, top + size - strokeSize);
        canvas.drawArc(ring, 0, 360, false, backPaint);
        for (FitChartValue value : values) {
            canvas.drawArc(ring, value.getStartAngle(), value.getSweepAngle(), false, value.getPaint());
        }
    }
}
