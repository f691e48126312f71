/*
 * Draws a pill-shaped grey track over the whole view, then a second pill from the left edge whose
 * width is currentCount percent of the view width. setCurrentCount stores the value and redraws.
 */
package com.galsatra.licai.basic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A horizontal bar with rounded ends, filled currentCount out of a maximum of 100.
 */
public class SpringProgressView extends View {

    private static final float MAX_COUNT = 100f;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private float currentCount;

    public SpringProgressView(Context context) {
        this(context, null);
    }

    public SpringProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public float getCurrentCount() {
        return currentCount;
    }

    public void setCurrentCount(float currentCount) {
        this.currentCount = currentCount;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A corner radius of half the height makes both ends fully round.
        float round = getHeight() / 2f;
        rect.set(0, 0, getWidth(), getHeight());
        paint.setColor(Color.parseColor("#e5e5e5"));
        canvas.drawRoundRect(rect, round, round, paint);
        // Reuses the track rectangle with only its right edge moved: a 400-wide view at 25 fills
        // up to x = 100.
        rect.right = getWidth() * currentCount / MAX_COUNT;
        paint.setColor(Color.parseColor("#eb4623"));
        canvas.drawRoundRect(rect, round, round, paint);
    }
}
