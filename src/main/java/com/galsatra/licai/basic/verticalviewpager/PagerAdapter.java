package com.galsatra.licai.basic.verticalviewpager;

import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies the pages of a {@link VerticalViewPager}, like the support library's PagerAdapter.
 */
public abstract class PagerAdapter {

    /** The number of pages. */
    public abstract int getCount();

    /** Adds the page for the given position to the container and returns the key object for it. */
    public abstract Object instantiateItem(ViewGroup container, int position);

    /** Removes a page. The base has nothing to remove, so subclasses that add views remove them. */
    public void destroyItem(ViewGroup container, int position, Object object) {
    }

    /** Whether the page view belongs to the key object returned by instantiateItem. */
    public abstract boolean isViewFromObject(View view, Object object);
}
