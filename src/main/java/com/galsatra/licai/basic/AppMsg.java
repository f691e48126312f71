/*
 * Builds a styled message bar and shows it in a parent chosen by the caller for a fixed time.
 * makeText creates the text view from a Style. setParent and setAnimation must be called before
 * show(), because show adds the view to that parent and loads both animation resources. After the
 * style's duration the out animation runs, and once that animation's own duration has passed the
 * view is removed from the parent.
 */
package com.galsatra.licai.basic;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.galsatra.licai.util.DensityUtil;

/**
 * A one-line message bar that is added to a parent view for the style's duration.
 */
public class AppMsg {

    /**
     * Display settings a message takes at creation: how long it stays and which background
     * resource it uses.
     */
    public static class Style {
        private int duration;
        private int background;

        /**
         * @param duration how long the message stays, in ms
         * @param background colour resource of the bar
         */
        public Style(int duration, int background) {
            this.duration = duration;
            this.background = background;
        }
    }

    private Activity activity;
    private TextView view;
    private Style style;
    private ViewGroup parent;
    private int inAnimation;
    private int outAnimation;

    public static AppMsg makeText(Activity activity, CharSequence text, Style style) {
        AppMsg msg = new AppMsg();
        msg.activity = activity;
        msg.style = style;
        msg.view = new TextView(activity);
        msg.view.setText(text);
        msg.view.setTextColor(Color.WHITE);
        msg.view.setGravity(Gravity.CENTER);
        // The vertical padding is given in dp and converted to pixels for the screen density.
        msg.view.setPadding(0, DensityUtil.dip2px(10), 0, DensityUtil.dip2px(10));
        msg.view.setBackgroundResource(style.background);
        return msg;
    }

    public void setParent(ViewGroup parent) {
        this.parent = parent;
    }

    public void setAnimation(int inAnimation, int outAnimation) {
        this.inAnimation = inAnimation;
        this.outAnimation = outAnimation;
    }

    public void show() {
        // The bar spans the parent's full width and is as tall as its text.
        parent.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.startAnimation(AnimationUtils.loadAnimation(activity, inAnimation));
        // Both delays are posted on the message's own view, so they run on the UI thread.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                Animation out = AnimationUtils.loadAnimation(activity, outAnimation);
                view.startAnimation(out);
                // Removal waits for the out animation's duration, so the bar is not cut off while
                // it is still animating.
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        parent.removeView(view);
                    }
                }, out.getDuration());
            }
        }, style.duration);
    }
}
