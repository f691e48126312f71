/*
 * WheelView asks for the count, then calls getItem with a null convertView and parent, caching
 * each view it receives.
 */
package com.renvotec.view.wheelcity.adapters;

import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies the items of a WheelView.
 */
public interface WheelViewAdapter {
    int getItemsCount();

    /**
     * Returns the view of one item, reusing convertView when it is not null.
     */
    View getItem(int index, View convertView, ViewGroup parent);
}
