/*
 * Draws a vertical list of items that scrolls under a fixed middle band. Item views come from a
 * WheelViewAdapter, are measured to the wheel's width and are cached by index; the first item's
 * height sets the row height used for measuring, drawing and dragging. Touch moves change
 * scrollOffset, and once an item has been dragged more than half a row, currentItem moves and the
 * offset is carried over. setCurrentItem notifies the changing listeners, and releasing the finger
 * snaps the offset back to zero.
 */
package com.renvotec.view.wheelcity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import com.renvotec.view.wheelcity.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of items. The current item sits in the middle, marked by a band; the items
 * before and after it fill the rest of the height. Dragging up or down changes the current item.
 */
public class WheelView extends View {

    private WheelViewAdapter adapter;
    /**
     * Sets only the wrap_content height; drawing covers however much height the wheel actually
     * has.
     */
    private int visibleItems = 5;
    private int currentItem;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    /** Item views by index, measured to the wheel's width. */
    private final SparseArray<View> itemViews = new SparseArray<View>();
    /**
     * Taken from item 0 when the adapter is set; zero means no rows, and both onDraw and
     * onTouchEvent then do nothing.
     */
    private int itemHeight;
    /** How far the items are dragged down from their resting place, in pixels. */
    private float scrollOffset;
    /**
     * The Y of the previous touch event, so each move adds only the distance since the last event.
     */
    private float lastY;
    private final Paint bandPaint = new Paint();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bandPaint.setColor(0x33F67047);
    }

    /** Number of items shown when the height is wrap_content. */
    public void setVisibleItems(int count) {
        visibleItems = count;
        // Needed because onMeasure multiplies the row height by this count.
        requestLayout();
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        this.adapter = adapter;
        itemViews.clear();
        // Runs before the first layout too, when the width is still 0, so item 0 is then measured
        // at its natural width; the cache is cleared again in onSizeChanged.
        itemHeight = adapter.getItemsCount() > 0 ? itemView(0).getMeasuredHeight() : 0;
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Makes the item at index (kept within the items) the current one and, if it changed, tells
     * the changing listeners.
     */
    public void setCurrentItem(int index) {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        // Clamped to the valid range: with 10 items, 15 becomes 9 and -3 becomes 0.
        index = Math.max(0, Math.min(adapter.getItemsCount() - 1, index));
        // Listeners hear only real changes, but the wheel is redrawn either way.
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, index);
            }
        }
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    private View itemView(int index) {
        View view = itemViews.get(index);
        if (view == null) {
            // Called with a null convertView and parent, so every index gets its own view, built
            // once until the cache is cleared.
            view = adapter.getItem(index, null, null);
            int widthSpec = getWidth() > 0
                    ? MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            view.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // Laying out at the origin lets the view be drawn onto this canvas without being added
            // to a view hierarchy.
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            itemViews.put(index, view);
        }
        return view;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For example, rows of 40 px with 5 visible and 10 px padding top and bottom give 220;
        // resolveSize then lets the parent's spec limit or override it.
        int height = itemHeight * Math.max(visibleItems, 1) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Drops the cached views so they are measured again to the new width.
        itemViews.clear();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (adapter == null || itemHeight == 0) {
            return;
        }
        // The top of the middle row, where the current item rests when scrollOffset is 0.
        float centerTop = (getHeight() - itemHeight) / 2f;
        canvas.drawRect(0, centerTop, getWidth(), centerTop + itemHeight, bandPaint);
        // Integer division: a 200 px wheel with 40 px rows gives 200 / 2 / 40 + 2 = 4, so up to 4
        // items on each side are drawn, enough to cover half the height plus the drag offset.
        int around = getHeight() / 2 / itemHeight + 2;
        int first = Math.max(0, currentItem - around);
        int last = Math.min(adapter.getItemsCount() - 1, currentItem + around);
        for (int i = first; i <= last; i++) {
            canvas.save();
            // Item i sits (i - currentItem) rows from the middle, shifted by the drag; items drawn
            // outside the view are simply clipped.
            canvas.translate(0, centerTop + (i - currentItem) * itemHeight + scrollOffset);
            itemView(i).draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adapter == null || itemHeight == 0) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                // Stops a scrolling parent from taking the vertical drag away from the wheel.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                scrollOffset += event.getY() - lastY;
                lastY = event.getY();
                // An item dragged past half its height onto the middle becomes the current one.
                int target = currentItem - Math.round(scrollOffset / itemHeight);
                // At the first or last item the target cannot move further, so the remaining drag
                // is only limited by the clamp below.
                target = Math.max(0, Math.min(adapter.getItemsCount() - 1, target));
                // Worked through with 40 px rows on item 5 and a drag of 25: round(25 / 40) = 1
                // gives target 4, and 25 - 40 = -15 leaves item 4 drawn 15 px above the middle.
                scrollOffset -= (currentItem - target) * itemHeight;
                // Keeps the offset within half a row, so at the ends the wheel can be pulled past
                // the last item by at most half a row.
                scrollOffset = Math.max(-itemHeight / 2f, Math.min(itemHeight / 2f, scrollOffset));
                // Runs after the offset is adjusted, so a listener that triggers a redraw already
                // sees the new item in its place.
                setCurrentItem(target);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Settle the current item in the middle.
                scrollOffset = 0;
                invalidate();
                break;
        }
        // Every event is consumed, which is what makes the wheel receive the moves and the release
        // after a down event.
        return true;
    }
}
