/*
 * Shows a ViewPager of images with a row of dots on top of it. refreshData swaps in a new adapter
 * built over the given LoopData and rebuilds the dots, and the page listener lights the dot for
 * whichever page is selected. Auto-advance is a runnable on a main-thread handler that reposts
 * itself. startAutoLoop and onAttachedToWindow schedule it and onDetachedFromWindow cancels it, so
 * it only runs while the view is attached. The click listener is stored on the view and handed to
 * every adapter, so it outlives a data refresh.
 */
package com.kevin.loopview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.kevin.loopview.internal.BaseLoopAdapter;
import com.kevin.loopview.internal.ItemData;
import com.kevin.loopview.internal.LoopData;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * An ad banner: one image page per item, with a dot per page along the bottom. After
 * startAutoLoop it moves to the next page every few seconds, from the last page back to the first,
 * while it is attached to a window.
 */
public class AdLoopView extends RelativeLayout {

    /**
     * In milliseconds; used both for the first delay after starting and for each repeat.
     */
    private static final long LOOP_INTERVAL = 4000;

    private final ViewPager viewPager;
    private final LinearLayout dots;
    /**
     * Bound to the main looper, so page changes run on the UI thread whatever thread startAutoLoop
     * is called from.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Starts empty so the runnable and getLoopData work before refreshData is ever called.
     */
    private LoopData loopData = new LoopData();
    private BaseLoopAdapter adapter;
    private BaseLoopAdapter.OnItemClickListener onItemClickListener;
    /**
     * Set by startAutoLoop and never cleared here, so a view that is detached and attached again
     * picks the loop back up.
     */
    private boolean autoLoop;

    private final Runnable loopRunnable = new Runnable() {
        @Override
        public void run() {
            int count = loopData.items.size();
            if (count > 1) {
                // Wraps from the last page to the first: with 3 items on page 2, (2 + 1) % 3 = 0.
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % count);
            }
            // Reposts even when there are fewer than two items, so a loop started before data
            // arrives begins moving once refreshData supplies more pages.
            handler.postDelayed(this, LOOP_INTERVAL);
        }
    };

    public AdLoopView(Context context) {
        this(context, null);
    }

    public AdLoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        dots = new LinearLayout(context);
        dots.setGravity(Gravity.CENTER);
        LayoutParams dotsParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        dotsParams.addRule(ALIGN_PARENT_BOTTOM);
        dotsParams.bottomMargin = dp(8);
        addView(dots, dotsParams);
        // setCurrentItem from the loop also fires onPageSelected, so the dots follow both swipes
        // and automatic moves.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectDot(position);
            }
        });
    }

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Shows the given items, one page each, starting from the first. */
    public void refreshData(LoopData data) {
        loopData = data;
        adapter = new BaseLoopAdapter(data) {
            @Override
            protected View createItemView(ItemData item) {
                ImageView imageView = new ImageView(getContext());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ImageLoader.getInstance().displayImage(item.imgUrl, imageView);
                return imageView;
            }
        };
        // Carries over a listener set before this refresh; without it, taps on the new pages would
        // go unreported.
        adapter.setOnItemClickListener(onItemClickListener);
        viewPager.setAdapter(adapter);
        dots.removeAllViews();
        // A single image gets no dots; with none, selectDot has no children to change.
        if (data.items.size() > 1) {
            for (int i = 0; i < data.items.size(); i++) {
                GradientDrawable dot = new GradientDrawable();
                dot.setShape(GradientDrawable.OVAL);
                dot.setColor(Color.WHITE);
                View dotView = new View(getContext());
                ViewCompat.setBackground(dotView, dot);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(6), dp(6));
                params.leftMargin = params.rightMargin = dp(3);
                dots.addView(dotView, params);
            }
            selectDot(0);
        }
    }

    private void selectDot(int position) {
        for (int i = 0; i < dots.getChildCount(); i++) {
            // The selected dot is fully opaque and the others are drawn at 0.4 alpha; a position
            // with no matching dot leaves them all dimmed.
            dots.getChildAt(i).setAlpha(i == position ? 1f : 0.4f);
        }
    }

    public LoopData getLoopData() {
        return loopData;
    }

    /** Page taps are reported with the item's index in getLoopData().items. */
    public void setOnClickListener(BaseLoopAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        // Before the first refreshData there is no adapter; the stored listener is applied when
        // one is built.
        if (adapter != null) {
            adapter.setOnItemClickListener(onItemClickListener);
        }
    }

    public void startAutoLoop() {
        autoLoop = true;
        // Clearing first means repeated calls never leave two runnables queued, which would double
        // the speed.
        handler.removeCallbacks(loopRunnable);
        // When the view is not yet attached, posting is left to onAttachedToWindow, which checks
        // autoLoop.
        if (ViewCompat.isAttachedToWindow(this)) {
            handler.postDelayed(loopRunnable, LOOP_INTERVAL);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoLoop) {
            handler.removeCallbacks(loopRunnable);
            handler.postDelayed(loopRunnable, LOOP_INTERVAL);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling here stops the self-reposting runnable so the handler no longer runs it for a
        // view that has left the window.
        handler.removeCallbacks(loopRunnable);
        super.onDetachedFromWindow();
    }
}
