/*
 * Lays its pages out one view height apart and moves between them by scrolling itself vertically,
 * so page n shows at scrollY = n × height. setAdapter has the adapter create every page up front
 * and keeps the returned key objects. Layout finds each child's page by asking the adapter which
 * key the child belongs to. onInterceptTouchEvent decides when a vertical drag belongs to the
 * pager. onTouchEvent follows the finger and, on release, picks a page from the position and fling
 * speed. snapTo animates to that page through the Scroller, and computeScroll advances the
 * animation frame by frame.
 */
package com.galsatra.licai.basic.verticalviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows its adapter's pages one at a time, full size, stacked top to bottom. A swipe or fling up
 * goes to the next page and down to the previous one. A swipe is left to the content under the
 * finger (a ScrollView, a WebView) as long as that content can still scroll in the swipe direction.
 */
public class VerticalViewPager extends ViewGroup {

    private PagerAdapter adapter;
    /**
     * Key objects from instantiateItem, indexed by page position.
     */
    private final List<Object> items = new ArrayList<Object>();
    /**
     * The page the pager rests on or is settling towards.
     */
    private int currentItem;
    private final Scroller scroller;
    private final int touchSlop;
    private final int minFlingVelocity;
    private VelocityTracker velocityTracker;
    /**
     * The down point feeds the slop and direction tests; lastY is the previous move, used to size
     * each scroll step.
     */
    private float downX, downY, lastY;
    /**
     * True while the pager owns a vertical drag; the intercept and touch handlers both read and
     * set it.
     */
    private boolean dragging;

    public VerticalViewPager(Context context) {
        this(context, null);
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
    }

    /** Replaces the pages with the adapter's pages, all created at once, and shows the first. */
    public void setAdapter(PagerAdapter adapter) {
        // The old pages are destroyed through the old adapter before the new adapter creates its
        // own.
        if (this.adapter != null) {
            for (int i = 0; i < items.size(); i++) {
                this.adapter.destroyItem(this, i, items.get(i));
            }
        }
        items.clear();
        this.adapter = adapter;
        currentItem = 0;
        scroller.abortAnimation();
        // Jumps straight back to the first page, stopping any settle that is running.
        scrollTo(0, 0);
        for (int i = 0; i < adapter.getCount(); i++) {
            items.add(adapter.instantiateItem(this, i));
        }
        requestLayout();
    }

    private int positionOf(View child) {
        for (int i = 0; i < items.size(); i++) {
            if (adapter.isViewFromObject(child, items.get(i))) {
                return i;
            }
        }
        // A child the adapter does not recognise is laid out as page 0.
        return 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
        for (int i = 0; i < getChildCount(); i++) {
            // Every page is measured to exactly the pager's size.
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int height = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Page n's top is n heights down; with a height of 800, page 2 spans 1600..2400.
            int top = positionOf(child) * height;
            child.layout(0, top, r - l, top + height);
        }
        // While a settle is running, the scroll position is left to it. Otherwise the pager
        // re-pins to the current page, which also corrects the offset after a size change.
        if (scroller.isFinished()) {
            scrollTo(0, currentItem * height);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        trackVelocity(ev);
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downX = ev.getX();
            downY = lastY = ev.getY();
            // A touch during the settle animation catches the page.
            dragging = !scroller.isFinished();
            // The page stops where it is, so it stays at the point where the finger caught it.
            scroller.abortAnimation();
            break;
        case MotionEvent.ACTION_MOVE:
            float dy = ev.getY() - downY;
            // The pager takes the drag only past the touch slop, only when the movement is more
            // vertical than horizontal, and only when nothing under the down point can still
            // scroll that way. An upward drag (dy < 0) tests direction 1, the content's own
            // downward scroll.
            if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(ev.getX() - downX)
                    && !canScroll(this, dy < 0 ? 1 : -1, downX, downY)) {
                dragging = true;
                // lastY is reset to the capture point, so the first scroll step does not jump by
                // the slop distance.
                lastY = ev.getY();
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            dragging = false;
            break;
        }
        // Returning true takes the rest of the gesture away from the child.
        return dragging;
    }

    /** Whether v or a descendant under the point (x, y), in v's coordinates, can scroll vertically. */
    private boolean canScroll(View v, int direction, float x, float y) {
        if (v.canScrollVertically(direction)) {
            return true;
        }
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                // The point is converted into the child's coordinates, allowing for the group's
                // own scroll. Children are tried from the top-most down.
                float cx = x + group.getScrollX() - child.getLeft();
                float cy = y + group.getScrollY() - child.getTop();
                if (cx >= 0 && cx < child.getWidth() && cy >= 0 && cy < child.getHeight()
                        && canScroll(child, direction, cx, cy)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        trackVelocity(ev);
        float y = ev.getY();
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downY = lastY = y;
            scroller.abortAnimation();
            break;
        case MotionEvent.ACTION_MOVE:
            // This test applies when the pager itself received the down event, with no child
            // handling it. The drag then starts on slop alone, without the child-scroll and
            // direction checks.
            if (!dragging && Math.abs(y - downY) > touchSlop) {
                dragging = true;
            }
            if (dragging) {
                int maxScroll = (items.size() - 1) * getHeight();
                // The scroll moves opposite to the finger and is clamped between the first and
                // last pages. A 30 px drag downward at scrollY 800 gives 770.
                int scrollY = (int) Math.max(0, Math.min(maxScroll, getScrollY() + lastY - y));
                scrollTo(0, scrollY);
            }
            lastY = y;
            break;
        case MotionEvent.ACTION_UP:
            // Velocity in pixels per second.
            velocityTracker.computeCurrentVelocity(1000);
            float velocity = velocityTracker.getYVelocity();
            int page;
            // Negative velocity means an upward fling. With a height of 800 and scrollY 900, an
            // upward fling gives floor(1.125) + 1 = 2, a downward fling gives ceil(1.125) − 1 = 1,
            // and a slow release gives round(1.125) = 1.
            if (velocity < -minFlingVelocity) {
                page = (int) Math.floor((float) getScrollY() / getHeight()) + 1;
            } else if (velocity > minFlingVelocity) {
                page = (int) Math.ceil((float) getScrollY() / getHeight()) - 1;
            } else {
                page = Math.round((float) getScrollY() / getHeight());
            }
            snapTo(page);
            break;
        case MotionEvent.ACTION_CANCEL:
            // A cancelled gesture settles back on the page the pager rested on.
            snapTo(currentItem);
            break;
        }
        return true;
    }

    private void trackVelocity(MotionEvent ev) {
        // A new gesture starts with an empty history; a single tracker is kept and reused across
        // gestures.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && velocityTracker != null) {
            velocityTracker.clear();
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
    }

    /** Scrolls smoothly to the given page, kept within the adapter's pages. */
    private void snapTo(int page) {
        dragging = false;
        // Out-of-range pages are clamped, so a fling past the last page settles on the last page.
        currentItem = Math.max(0, Math.min(items.size() - 1, page));
        // A 400 ms animation from the current scroll position to the page's offset.
        scroller.startScroll(0, getScrollY(), 0, currentItem * getHeight() - getScrollY(), 400);
        invalidate();
    }

    @Override
    public void computeScroll() {
        // Each frame scrolls to the scroller's current value and requests another frame until the
        // animation ends.
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            invalidate();
        }
    }
}
