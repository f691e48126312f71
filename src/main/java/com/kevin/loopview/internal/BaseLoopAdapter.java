/*
 * Adapts LoopData to a ViewPager with one page per item. For each position it asks the subclass
 * for a fresh view, wires a tap on it to the listener and adds it to the container, and it removes
 * the view again when the pager drops that page. The view is its own page key, so the pager
 * matches views by identity.
 */
package com.kevin.loopview.internal;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * One page per item of a LoopData. Subclasses make the page view; a tap on a page goes to the
 * OnItemClickListener.
 */
public abstract class BaseLoopAdapter extends PagerAdapter {

    public interface OnItemClickListener {
        /**
         * @param position index of the item in LoopData.items
         * @param realPosition the pager's own position of the page
         */
        void onItemClick(PagerAdapter parent, View view, int position, int realPosition);
    }

    protected final LoopData loopData;
    private OnItemClickListener onItemClickListener;

    public BaseLoopAdapter(LoopData loopData) {
        this.loopData = loopData;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /** The view that shows the item. */
    protected abstract View createItemView(ItemData item);

    @Override
    public int getCount() {
        // Read from the list on every call, so the count always reflects the current contents of
        // loopData.items.
        return loopData.items.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // A new view is built each time the pager needs a page; nothing is reused across
        // positions.
        final View view = createItemView(loopData.items.get(position));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // Both index arguments get the same value because pages and items map one to
                    // one; the listener is read at tap time, so one set later still applies.
                    onItemClickListener.onItemClick(BaseLoopAdapter.this, view, position, position);
                }
            }
        });
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Works because instantiateItem returned the view itself as the page object.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
