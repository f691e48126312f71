/*
 * Builds text item views for a wheel. getItem makes a view when none is given, either a centred
 * TextView or an inflated layout, then finds the TextView, sets its size and puts in the text from
 * getItemText. Subclasses only supply the count and the text.
 */
package com.renvotec.view.wheelcity.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A wheel adapter whose items are texts. Each item is the layout itemResource (a plain
 * TextView when it is 0); the text goes into its view itemTextResource (the item itself when
 * that is 0).
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

    /** Text size in sp, used until setTextSize is called. */
    public static final int DEFAULT_TEXT_SIZE = 18;

    protected Context context;
    protected LayoutInflater inflater;
    protected int itemResource;
    protected int itemTextResource;
    private int textSize = DEFAULT_TEXT_SIZE;

    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.itemResource = itemResource;
        this.itemTextResource = itemTextResource;
    }

    public void setItemTextResource(int itemTextResource) {
        this.itemTextResource = itemTextResource;
    }

    /** Text size of the items, in sp. */
    public void setTextSize(int textSize) {
        // Applied inside getItem, so views a WheelView has already cached keep the old size until
        // its cache is cleared.
        this.textSize = textSize;
    }

    protected abstract CharSequence getItemText(int index);

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // With no layout the item is the TextView itself, so itemTextResource must then be 0
            // for the cast below to find it.
            if (itemResource == 0) {
                TextView view = new TextView(context);
                view.setGravity(Gravity.CENTER);
                convertView = view;
            } else {
                convertView = inflater.inflate(itemResource, parent, false);
            }
        }
        // With a layout, itemTextResource must name a TextView inside it; a missing id gives null
        // here and a failure on the next call.
        TextView text = (TextView) (itemTextResource == 0
                ? convertView : convertView.findViewById(itemTextResource));
        // Size and text are set on every call, so a reused convertView never keeps an earlier
        // item's text.
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        text.setText(getItemText(index));
        return convertView;
    }
}
