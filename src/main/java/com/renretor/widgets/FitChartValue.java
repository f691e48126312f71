/*
 * Holds one chart section's value and color, plus a paint and start and sweep angles that code in
 * the same package sets through package-private setters and reads back.
 */
package com.renretor.widgets;

import android.graphics.Paint;

/**
 * Define a FitChart value.
 *
 * Each value represent a section in the chart.
 *
 */
public class FitChartValue {
    private final float value;
    private final int color;
    /**
     * Null until setPaint is called; the angles stay 0 until set.
     */
    private Paint paint;
    private float startAngle;
    private float sweepAngle;

    public FitChartValue(float value, int color) {
        this.value = value;
        this.color = color;
    }

    public float getValue() {
        return value;
    }

    int getColor() {
        return color;
    }

    /**
     * Changes the color of the Paint object passed in to this value's color.
     */
    void setPaint(Paint paint) {
        this.paint = paint;
        this.paint.setColor(color);
    }

    void setStartAngle(float startAngle) {
        this.startAngle = startAngle;
    }

    void setSweepAngle(float sweepAngle) {
        this.sweepAngle = sweepAngle;
    }

    float getStartAngle() {
        return startAngle;
    }

    float getSweepAngle() {
        return sweepAngle;
    }

    Paint getPaint() {
        return paint;
    }
}
