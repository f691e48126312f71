/*
 * Draws a three-by-three grid of points and turns a finger drag across them into a string of point
 * numbers. Points are indexed 0..8 row by row. onTouchEvent adds each point the finger comes near
 * to the path list. onDraw draws lines between the path points, a trailing line from the last
 * point to the finger, and a dot inside each taken point. When the finger lifts, the path becomes
 * the password passed to the callback.
 */
package com.galsatra.licai.basic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 gesture lock. The finger is dragged across the points; each point is taken once. When the
 * finger lifts, the taken points are reported as one character each ('1'..'9', row by row) in the
 * order they were touched, and the drawing is cleared.
 */
public class Lock9View extends View {

    public interface CallBack {
        void onFinish(String password);
    }

    private CallBack callBack;
    /**
     * Indexes of the taken points in touch order; the contains check in onTouchEvent keeps any
     * index from appearing twice.
     */
    private final List<Integer> path = new ArrayList<Integer>();
    private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The latest finger position, where the trailing line ends.
     */
    private float touchX, touchY;

    public Lock9View(Context context) {
        this(context, null);
    }

    public Lock9View(Context context, AttributeSet attrs) {
        super(context, attrs);
        pointPaint.setStyle(Paint.Style.STROKE);
        pointPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        linePaint.setColor(Color.parseColor("#eb4623"));
        linePaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    private float cellSize() {
        // Cells are sized from the smaller side, so the grid stays square and centred in a view of
        // any shape.
        return Math.min(getWidth(), getHeight()) / 3f;
    }

    private float centerX(int i) {
        // A left margin centres the grid, then the point sits in the middle of column i % 3. In a
        // 300-wide view the cells are 100 wide, so point 4 sits at x = 150.
        return (getWidth() - cellSize() * 3) / 2 + cellSize() * (i % 3 + 0.5f);
    }

    private float centerY(int i) {
        // The same calculation vertically, using row i / 3.
        return (getHeight() - cellSize() * 3) / 2 + cellSize() * (i / 3 + 0.5f);
    }

    private float radius() {
        // The ring radius is a quarter of a cell. With cells of 100 the rings are 50 across, which
        // leaves a gap of 50 between neighbouring rings.
        return cellSize() / 4;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Square: the smaller of the offered sizes.
        int w = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int h = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        int size = Math.min(w, h);
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Joins each pair of consecutive path points in touch order.
        for (int i = 1; i < path.size(); i++) {
            int a = path.get(i - 1), b = path.get(i);
            canvas.drawLine(centerX(a), centerY(a), centerX(b), centerY(b), linePaint);
        }
        if (!path.isEmpty()) {
            int last = path.get(path.size() - 1);
            // Trailing line from the last taken point to the finger.
            canvas.drawLine(centerX(last), centerY(last), touchX, touchY, linePaint);
        }
        for (int i = 0; i < 9; i++) {
            boolean on = path.contains(i);
            pointPaint.setColor(on ? Color.parseColor("#eb4623") : Color.GRAY);
            canvas.drawCircle(centerX(i), centerY(i), radius(), pointPaint);
            if (on) {
                canvas.drawCircle(centerX(i), centerY(i), radius() / 3, linePaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            path.clear();
            // fall through: the point under the finger is taken at once
        case MotionEvent.ACTION_MOVE:
            for (int i = 0; i < 9; i++) {
                float dx = touchX - centerX(i), dy = touchY - centerY(i);
                // A point is caught when the finger comes within 1.5 ring radii of its centre
                // (2.25 is 1.5 squared). With a radius of 25 that is 37.5 px. Several points can
                // be added in one event, and they go in index order.
                if (!path.contains(i) && dx * dx + dy * dy <= 2.25f * radius() * radius()) {
                    path.add(i);
                }
            }
            break;
        case MotionEvent.ACTION_UP:
            if (!path.isEmpty()) {
                StringBuilder password = new StringBuilder();
                for (int i : path) {
                    // Index 0..8 becomes '1'..'9', so the path 0, 4, 8 gives "159".
                    password.append(i + 1);
                }
                // The path is cleared before the callback, so the invalidate below redraws an
                // empty grid.
                path.clear();
                if (callBack != null) {
                    callBack.onFinish(password.toString());
                }
            }
            break;
        case MotionEvent.ACTION_CANCEL:
            path.clear();
            break;
        }
        // Redraws after every event, so the trailing line follows the finger.
        invalidate();
        // Returning true after ACTION_DOWN keeps the rest of the gesture coming to this view.
        return true;
    }
}
